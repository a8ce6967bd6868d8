/*
 * Tracks one subway train for an arrival alarm. parse copies fields from an arrival JSON record
 * and keeps its text in jsonStr, so the transient JSONObject can be rebuilt after serialization.
 * reload asks ArrivalInfoHelper for fresh data about the same train, querying the record's station
 * first and stn2 once departure is recorded. Its callback re-parses the response and calls
 * checkUpdate, which signals notifyCallback or the ArrivalAlarmActivity list. isDone uses the ETA
 * to move the state through departure and then arrival; equality uses stn1, stn2 and train, while
 * ordering uses the ETA.
 */
package com.zalnetra.subway.entity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalnetra.subway.ArrivalAlarmActivity;
import com.zalnetra.subway.ArrivalInfoHelper;
import com.zalnetra.subway.Station;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalInfo implements Serializable, Comparable<ArrivalInfo> {
	private static final String TAG = ArrivalInfo.class.getSimpleName();

	private static final long serialVersionUID = 7669503016493107624L;
	public String lineNo;
	public Calendar eta;
	public int remainStation;
	public String train;

	private String jsonStr;							// json 객체 : 직렬화 대상
	private transient JSONObject json;				// 파싱된 json 객체 : 직렬화 제외, 필요시 jsonStr 으로 복원

	private Station stn1;				// 출발역 정보
	private Station stn2;				// 종착역 정보
	private String arvlMsg;
	private String arvlMsg2;
	private String arvlMsg3;
	private int subwayId;			

	private long etaSec;

	/**
	 * Time of the first reload that moved the query to stn2, and 0 until then; isDone finishes a
	 * two-station alarm only after this is set.
	 */
	private long arr1At;
	private long arr2At;
	private boolean isDone = false;
	private boolean isDeptDone = false;				//출발역 통과 
	private boolean isNotifyDept = false;		// 출발역 통과 알림 여부 . 
	private boolean isNotifyArr = false;		// 종착역 도착 알림 여부 . 
	/**
	 * Set by the first non-null response after departure; besides that callback, only toString
	 * reads it.
	 */
	private boolean isStn2Detected = false;
	/**
	 * Creation time in millis; isDone ends alarms that have no stn2 five hours after this.
	 */
	private long createdAt;
	/**
	 * Time of the last parse, or 0 before any. reload refreshes when this is over 60 s old, and
	 * getRemainString measures from it.
	 */
	private long lastUpdated = 0L;
	private transient Handler notifyCallback;				// 설정되어 있으면 갱신시 리스트페이지 대신 호출되는 notify callback

	/** 종착역 기준으로 조회를 바꿀 때 사용하는 예상 소요시간(분) */
	private int estmatedMinute = 60;


	/**
	 * Leaves json and jsonStr null, so getString and getInt throw IllegalStateException until
	 * parse or createForTest has run.
	 */
	public ArrivalInfo() {
		this.createdAt = System.currentTimeMillis();
	}


	/**
	 * item must be non-null, because parse calls toString on it.
	 */
	public ArrivalInfo(JSONObject item) {
		this.json = item;
		this.createdAt = System.currentTimeMillis();
		parse(item);
	}


	/**
	 * Read only at the first reload after departure, when the ETA becomes now plus this many
	 * minutes.
	 */
	public void setEstmatedMinute(int estmatedMinute) {
		this.estmatedMinute = estmatedMinute;
	}

	/**
	 * 알람 대기완료 여부 
	 */
	public boolean isDone() {
		
		// Once set, the flag stays true and the time checks are skipped, unless setDone clears it.
		if (isDone) return isDone;
		
		// With no destination there is one stage: the alarm ends five hours after creation, or
		// when the ETA is over a minute past (ETA 10:00 ends after 10:01).
		if ( stn2 == null ) {
			if ( createdAt + 5 * 60 * 60 * 1000L < System.currentTimeMillis() ) { // 5시간 이상 기다린다면, 종료처리.
				isDone = true;
				isDeptDone = true;
			} else if ( eta != null && eta.getTimeInMillis() + 1 * 60 * 1000L < System.currentTimeMillis() ) {
				isDone = true;
				isDeptDone = true;
			}
		} else {

			boolean isPassedEta = ( eta != null && eta.getTimeInMillis() + 1 * 60 * 1000L < System.currentTimeMillis() );				// ETA 가 1분 이상 지났는지 여부 

			// This works in two stages. The first passed ETA marks departure from stn1; reload()
			// then moves the ETA toward stn2 (arr1At), and passing that ETA finishes the alarm.
			if (!isDeptDone) {
				if (isPassedEta) {
					// stn1 이 출발완료라면
					isDeptDone = true;
				}
			} else if (arr1At > 0) {
				// arr1At > 0 means reload has already switched to stn2 and reset the ETA, so a
				// passed ETA here means arrival.
				if (isPassedEta) {
					isDone = true;
				}
			}
		}
		
		return isDone;
	}


	/**
	 * 출발 완료 여부 체크  
	 * isDone == false , isDeptDone == true 라면 stn1 에서 stn2 변경되어야 함. 
	 */
	public boolean isDeptDone() {
		return isDeptDone;
	}

	
	/**
	 * Setting true while stn2 is set makes the next reload query stn2 and begins the second isDone
	 * stage.
	 */
	public void setDeptDone( boolean doneState ) {
		isDeptDone = doneState;
	}

	
	/**
	 * Sets the ETA to now plus bArvlTm seconds (318 gives about 5 min 18 s ahead) and stamps
	 * lastUpdated. Missing keys give 0 or an empty string.
	 */
	public void parse( JSONObject item ) {
		this.json = item;

		this.jsonStr = json.toString();
		this.lastUpdated = System.currentTimeMillis();

		// sec to time
		Calendar tmp = Calendar.getInstance();
		tmp.add(Calendar.SECOND, item.optInt( "bArvlTm", 0 ));

		eta = tmp;
		remainStation = item.optInt( "curstatnsn", 0 );
		this.arvlMsg = item.optString( "arvlMsg" );
		this.arvlMsg2 = item.optString( "arvlMsg2" );
		this.arvlMsg3 = item.optString( "arvlMsg3" );
		this.train = item.optString( "bTrainNo" );
		this.subwayId = item.optInt( "subwayId" );
	}


	/**
	 * Each call either returns early or starts at most one asynchronous request; the results
	 * arrive through cb.
	 */
	public void reload() {
		long current = getCurrentETA().getTimeInMillis();

		final long now = System.currentTimeMillis();
		final long remain = current - now;
		Log.d(TAG, "stn name : " + getString( "statnNm" ) );

		// 대기중 미이동 상태라면 패스 
		if ( isDone ) {
			Log.d(TAG, "isDone .. not call api ");
			return;
		}

		 // A refresh happens when the ETA is under 5 minutes away or the data is over 60 s old. An
		 // ETA 3 minutes away refreshes on every call; one 10 minutes away refreshes only after a
		 // minute. A past ETA gives a negative remain, so it always refreshes.
		 if ( remain < 5 * 60 * 1000L || now - lastUpdated > 60 * 1000L ) {
        	try {
        		
        		// json is null after deserialization, so it is rebuilt from jsonStr; a parse error
        		// is caught below, and then no request is made.
        		if (json == null) {
        			json = new JSONObject(jsonStr);
        		}
    			// The line and train number always come from the last parsed record; only the
    			// station id may be replaced below.
    			String keyStatnId = json.optString( "statnId" );
    			final String keySubwayId = json.optString( "subwayId" );
    			final String keyTrainNo = json.optString( "bTrainNo" );
    			
    			// 출발역 상태 처리 
    			if (isDeptDone && stn2 != null ) {
    				// 출발역 통과 후 조회역이 종착역과 다르면 종착역 기준으로 조회하고 ETA 는 예상 소요시간으로 갱신. 
    				if (!keyStatnId.equals(stn2.statnId)) {
    					// After departure, stn2 is queried instead. At the first such reload
    					// (arr1At is then set) the ETA becomes now plus estmatedMinute, e.g. 60
    					// minutes ahead, until a response replaces it.
    					if (arr1At == 0) {
    						arr1At = now;
    						Calendar tmp = Calendar.getInstance();
    						tmp.add(Calendar.MINUTE, estmatedMinute);
    						eta = tmp;
    					}

    					eta.getTimeInMillis();

    					// From here the request asks about stn2 for the same train and line.
    					keyStatnId = stn2.statnId;
    				}
				}
    			
				ArrivalInfoHelper.ArrivalCallback cb = new ArrivalInfoHelper.ArrivalCallback() {
					@Override
					public void onSuccess(JSONObject resp) {
						Log.d(TAG, "onSucess ");
						// Every answer, even a null one, resets the count, so isRemoval holds only
						// when the latest request failed.
						failureCount = 0;
						if ( resp != null ) {
							// 출발역 체크 
							if (isDeptDone && !isStn2Detected) {
								isStn2Detected = true;
							}
							// parse replaces the ETA and lastUpdated, so the next isDone check
							// uses the new data.
							parse(resp);
							checkUpdate();
						} else {
							System.out.println("resp : null");
							//출발역 체크
							if (stn2 == null) {					//종착역 정보를 가져오지 못함. 
								System.out.println("ArrivalInfo.reload().new ArrivalCallback()onSuccess().item null");
								isDone = true;
							} else {
								if (stn1 != null) {
									isDeptDone = true;
								}
							}

						}
					}

					@Override
					public void onFailure( String msg ) {
						Log.d(TAG, "onFailure " + msg);
						// A failure keeps the old ETA but still refreshes the view.
						failureCount ++;
						checkUpdate();
					}
				};
				
				ArrivalInfoHelper helper = ArrivalInfoHelper.getInstance();
				// Without a helper instance the call ends here, with no request and no update.
				if ( helper == null ) return;
				
				helper.getArrInfo( keyStatnId, keySubwayId, keyTrainNo, cb );
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "ignore reload");
		}
	}
	
	protected int failureCount;
	
	/**
	 * A handler set through setNotifyCallback takes precedence and receives message 0. Otherwise
	 * the ArrivalAlarmActivity list is refreshed, but only if that activity and its adapter exist.
	 */
	protected void checkUpdate(){
		if ( notifyCallback != null ) {
			notifyCallback.sendEmptyMessage(0);
		} else {
			ArrivalAlarmActivity activity = ArrivalAlarmActivity.getInstance();
			if ( activity == null ) return;
			if ( activity.getAdapter() == null ) return;
			activity.notifyDataSetChanged();
		}
	}

	/**
	 * 표출용 String 값 getter .
	 */
	public String getArrivalString() {
		return "";
	}

	/**
	 * 
	 * @param key
	 * @return String type value of key.
	 */
	public String getString(String key) {

		// Throws IllegalStateException before any data exists; after deserialization it rebuilds
		// json from jsonStr on first use. A missing key gives an empty string.
		if ( json == null && jsonStr == null ) {
			throw new IllegalStateException();
		}

		if (json == null && jsonStr != null) {
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json.optString(key);
	}


	/**
	 * Uses the same lazy rebuild as getString; a missing or non-numeric key gives 0.
	 */
	public int getInt(String key) {
		if ( json == null && jsonStr == null ) {
			throw new IllegalStateException();
		}

		if (json == null && jsonStr != null) {
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json.optInt(key);
	}


	public long getCreatedAt() {
		return createdAt;
	}


	/**
	 * 열차번호 
	 */
	public String getTrain () {
		// Reads bTrainNo from the stored JSON rather than from the train field.
		return getString( "bTrainNo" );
	}

	/**
	 * 3 호선, 4 호선.. 분당선 등 
	 */
	public String getLineNo () {
		return lineNo;
	}


	/**
	 * 현재 왔다면 0 
	 */
	public int getRemainStation() {
		// A finished alarm reports 0 stations, whatever curstatnsn last said.
		if (isDone) {
			return 0;
		} else {
			return remainStation;
		}
	}

	
	public void setRemainStation( int remainStation ) {
		this.remainStation = remainStation;
	}

	/**
	 * 남은 시간을 표출해주는 메소드.
	 * 시간에 따라 포매팅 편차 발생.
	 */
	public String getRemainString() {
		StringBuilder sb = new StringBuilder();

		// Counts seconds from the last update to the ETA, not from now. An ETA 125 s after
		// lastUpdated gives "2분 5초", and one 40 s after gives "40초".
		int remainTime = (int)( eta.getTimeInMillis()/1000L - lastUpdated/1000L );
		
		// A negative gap also marks the alarm done, so isDone becomes true as a side effect of
		// formatting.
		if ( remainTime < 0 || isDone ) { // 도착. 
			isDone = true;
			sb.append("도착");
		} else {

			if ( remainTime >= 60 ) {
				sb.append(remainTime / 60);
				sb.append("분 ");
			}
			sb.append(remainTime % 60);
			sb.append("초");

		}

		return sb.toString();
	}

	/**
	 * 계산된 ETA 를 가져오는 메서드 (없으면 현재 시각)
	 */
	public Calendar getCurrentETA() {
		// With no ETA the current time is returned, so reload sees remain near 0 and refreshes,
		// and compareTo sorts the item as now.
		if ( eta == null  ) {
			return Calendar.getInstance();
		}
		Log.d(TAG, "getCurrentETA " +  eta.getTime().toString() );
		return eta;
	}


	public String getArvlMsg() {
		return arvlMsg;
	}

	public String getArvlMsg2() {
		return arvlMsg2;
	}


	public String getArvlMsg3() {
		return arvlMsg3;
	}


	public void setStn1( Station stn ) {
		stn1 = stn;
	}

	
	public void setStn2( Station stn ) {
		stn2 = stn;
	}

	
	public Station getStn1() {
		return stn1; 
	}
	
	
	public Station getStn2() {
		return stn2; 
	}


	public boolean isNotifyArr() {
		return isNotifyArr;
	}


	public boolean isNotifyDept() {
		return isNotifyDept;
	}


	public void setNotifyArr( boolean cond ) {
		isNotifyArr = cond;
	}


	public void setNotifyDept( boolean cond ) {
		isNotifyDept = cond;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same three fields equals compares, so equal objects hash alike; the ETA and
		// the flags are ignored.
		result = prime * result + ((stn1 == null) ? 0 : stn1.hashCode());
		result = prime * result + ((stn2 == null) ? 0 : stn2.hashCode());
		result = prime * result + ((train == null) ? 0 : train.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArrivalInfo other = (ArrivalInfo) obj;
		if (stn1 == null) {
			if (other.stn1 != null)
				return false;
		} else if (!stn1.equals(other.stn1))
			return false;
		if (stn2 == null) {
			if (other.stn2 != null)
				return false;
		} else if (!stn2.equals(other.stn2))
			return false;
		if (train == null) {
			if (other.train != null)
				return false;
		} else if (!train.equals(other.train))
			return false;
		return true;
	}


	@Override
	public int compareTo(ArrivalInfo another) {
		// Sorts by ETA, earliest first; a negative difference places this item before another.
		return (int) (getCurrentETA().getTimeInMillis() - another.getCurrentETA().getTimeInMillis());
	}


	/**
	 * The handler is transient, so after deserialization it is gone and checkUpdate falls back to
	 * the activity.
	 */
	public void setNotifyCallback( Handler handler ) {
		notifyCallback = handler;
	}


	public String toPrettyString() {
		try {
			// Uses a two-space indent and returns null if formatting fails. json is transient and
			// is rebuilt from jsonStr after deserialization.
			if (json == null) json = new JSONObject(jsonStr);
			return json.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	public long getLastUpdated() {
		return lastUpdated;
	}


	/**
	 * 현재위치를 가져오는 메소드
	 * 출발했냐 안했냐에 따라 1역 / 2역을 가져온다.
	 */
	public Station getCurrentStation() {
		// Before departure the alarm concerns stn1, and after it stn2, which is null when no
		// destination was set.
		if (!isDeptDone) {
			return stn1;
		} else {
			return stn2;
		}
	}


	/**
	 * Puts a fixed sample response into jsonStr and parses it. A JSONException is only printed,
	 * which leaves json and the parsed fields as they were.
	 */
	public void createForTest(Context context) {
		this.jsonStr = "{\"bStatnSn\":\"17\",\"statnList\":\"1004000425\",\"delayTime\":\"0\",\"bArvlTm\":\"10\",\"subwayList\":\"1004\",\"bTrainKind\":\"0\",\"subwayId\":\"1004\",\"gpsX\":\"126.97826062361709\",\"gpsY\":\"37.55861385535108\",\"bStatnId\":\"16\",\"trainLine\":\"0\",\"statnNm\":\"\ud68c\ud604\",\"acdntCn\":\" \",\"arvlCd\":\"1\",\"cStatnNm\":\"\uba85\ub3d9\ubc29\uba74\",\"bStatnNm\":\"\ub2f9\uace0\uac1c\ud589\",\"bTrainNo\":\"4232\",\"arvlMsg\":\" \",\"subwayHeading\":\"\uc624\ub978\ucabd\",\"trnsitCo\":\"1\",\"arvlMsg3\":\"\ud68c\ud604\",\"arvlMsg2\":\"\ud68c\ud604 \ub3c4\ucc29\",\"updnLine\":\"\uc0c1\ud589\",\"bArvlDt\":\"10\",\"trainLineNm\":\"\ub2f9\uace0\uac1c\ud589 - \uba85\ub3d9\ubc29\uba74\",\"trainCd\":\"1\",\"statnSn\":\"17\",\"statnId\":\"1004000425\",\"curstatnsn\":\"0\"}," + 
		"{\"bStatnSn\":\"23\",\"statnList\":\"1004000425\",\"delayTime\":\"0\",\"bArvlTm\":\"773\",\"subwayList\":\"1004\",\"bTrainKind\":\"0\",\"subwayId\":\"1004\",\"gpsX\":\"126.97826062361709\",\"gpsY\":\"37.55861385535108\",\"bStatnId\":\"22\",\"trainLine\":\"0\",\"statnNm\":\"\ud68c\ud604\",\"acdntCn\":\" \",\"arvlCd\":\"99\",\"cStatnNm\":\"\uba85\ub3d9\ubc29\uba74\",\"bStatnNm\":\"\ub2f9\uace0\uac1c\ud589\",\"bTrainNo\":\"4698\",\"arvlMsg\":\" \",\"subwayHeading\":\"\uc624\ub978\ucabd\",\"trnsitCo\":\"1\",\"arvlMsg3\":\"\ub3d9\uc791\",\"arvlMsg2\":\"12\ubd84 53\ucd08 \ud6c4 (\ub3d9\uc791)\",\"updnLine\":\"\uc0c1\ud589\",\"bArvlDt\":\"773\",\"trainLineNm\":\"\ub2f9\uace0\uac1c\ud589 - \uba85\ub3d9\ubc29\uba74\",\"trainCd\":\"2\",\"statnSn\":\"17\",\"statnId\":\"1004000425\",\"curstatnsn\":\"6\"}," + 
		"{\"bStatnSn\":\"14\",\"statnList\":\"1004000425\",\"delayTime\":\"0\",\"bArvlTm\":\"318\",\"subwayList\":\"1004\",\"bTrainKind\":\"0\",\"subwayId\":\"1004\",\"gpsX\":\"126.97826062361709\",\"gpsY\":\"37.55861385535108\",\"bStatnId\":\"13\",\"trainLine\":\"1\",\"statnNm\":\"\ud68c\ud604\",\"acdntCn\":\" \",\"arvlCd\":\"99\",\"cStatnNm\":\"\uc11c\uc6b8\ubc29\uba74\",\"bStatnNm\":\"\uc0ac\ub2f9\ud589\",\"bTrainNo\":\"4225\",\"arvlMsg\":\" \",\"subwayHeading\":\"\uc67c\ucabd\",\"trnsitCo\":\"1\",\"arvlMsg3\":\"\ub3d9\ub300\ubb38\uc5ed\uc0ac\ubb38\ud654\uacf5\uc6d0\",\"arvlMsg2\":\"5\ubd84 18\ucd08 \ud6c4 (\ub3d9\ub300\ubb38\uc5ed\uc0ac\ubb38\ud654\uacf5\uc6d0)\",\"updnLine\":\"\ud558\ud589\",\"bArvlDt\":\"318\",\"trainLineNm\":\"\uc0ac\ub2f9\ud589 - \uc11c\uc6b8\ubc29\uba74\",\"trainCd\":\"1\",\"statnSn\":\"17\",\"statnId\":\"1004000425\",\"curstatnsn\":\"3\"}," + 
		"{\"bStatnSn\":\"9\",\"statnList\":\"1004000425\",\"delayTime\":\"0\",\"bArvlTm\":\"986\",\"subwayList\":\"1004\",\"bTrainKind\":\"0\",\"subwayId\":\"1004\",\"gpsX\":\"126.97826062361709\",\"gpsY\":\"37.55861385535108\",\"bStatnId\":\"8\",\"trainLine\":\"1\",\"statnNm\":\"\ud68c\ud604\",\"acdntCn\":\" \",\"arvlCd\":\"99\",\"cStatnNm\":\"\uc11c\uc6b8\ubc29\uba74\",\"bStatnNm\":\"\uc0ac\ub2f9\ud589\",\"bTrainNo\":\"4227\",\"arvlMsg\":\" \",\"subwayHeading\":\"\uc67c\ucabd\",\"trnsitCo\":\"1\",\"arvlMsg3\":\"\uae38\uc74c\",\"arvlMsg2\":\"16\ubd84 26\ucd08 \ud6c4 (\uae38\uc74c)\",\"updnLine\":\"\ud558\ud589\",\"bArvlDt\":\"986\",\"trainLineNm\":\"\uc0ac\ub2f9\ud589 - \uc11c\uc6b8\ubc29\uba74\",\"trainCd\":\"1\",\"statnSn\":\"17\",\"statnId\":\"1004000425\",\"curstatnsn\":\"8\"}" +
		"],\"resultList2\":[{\"operPblinstt\":\"\uc11c\uc6b8\uba54\ud2b8\ub85c\",\"statnFid\":\"1004000426\",\"zipNo\":\"100060\",\"adres\":\"\uc11c\uc6b8\ud2b9\ubcc4\uc2dc \uc911\uad6c \ub0a8\ucc3d\ub3d946\",\"statnFnm\":\"\uc11c\uc6b8\",\"subwayList\":\"1004:1004000425,\",\"statnTid\":\"1004000424\",\"trnsitCo\":\"1\",\"subwayId\":\"1004\",\"statnNm\":\"\ud68c\ud604\",\"statnTnm\":\"\uba85\ub3d9\",\"telNo\":\"02-6110-4251\",\"fxNum\":\" \",\"y\":\"451014.62434\",\"statnNmEng\":\"Hoehyeon\",\"statnId\":\"1004000425\",\"x\":\"198079.39113\",\"subwayNm\":\"4\ud638\uc120\"}";
		try {
			json = new JSONObject(jsonStr);
			parse( json );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Holds for a finished alarm whose latest request failed; calling isDone here can also advance
	 * the alarm's state.
	 */
	public boolean isRemoval() {
		return isDone() && failureCount > 0;
	}


	@Override
	public String toString() {
		return "ArrivalInfo [eta=" + eta + ", stn1=" + stn1 + ", stn2=" + stn2 + ", isDone=" + isDone + ", isDeptDone=" + isDeptDone
				+ ", isNotifyDept=" + isNotifyDept + ", isNotifyArr=" + isNotifyArr + ", isStn2Detected=" + isStn2Detected
				+ ", failureCount=" + failureCount + "]";
	}


	/**
	 * Setting false lets isDone re-evaluate from the current departure flag and ETA.
	 */
	public void setDone(boolean val) {
		isDone = val;
	}

}
