/*
 * Keeps the app's station SQLite database current and answers station lookups from it. needUpdate
 * and doUpdate both go through initServerData, which finds a reachable host, records it in
 * serverIdx and caches the archive MD5 the host reports. doUpdate then downloads the zip, checks
 * its MD5, extracts subway.db through a temp file and calls open. open detects the schema (which
 * station table, arrival table, timetable column), reads the version row and loads StationData
 * from the same handle. checkDbFile copies the bundled raw database when no file exists.
 * setVersionCode must run before setUseragent, because the version is baked into the agent string.
 */
package com.zalnetra.subway;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.location.Location;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.zalnetra.subway.config.BuildConfigFactory;
import com.zalnetra.subway.entity.ArrivalStation;
import com.zalnetra.subway.entity.SqlStation;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DB연동을 위한 데이터 소스를 이용 디테일 정보 연동
 */
public class SubwayDataSource {

	/**
	 * Hosts tried by initServerData in rotating order from a random start; doReportPathError and
	 * isUrlTestMode use only the first entry.
	 */
	protected static final String[] SERVERS= { "http://apps.metro.example", "http://apps3.metro.example","http://apps2.metro.example", "http://apps4.metro.example"};
	protected static final String URL_PREFIX= "/subway/";
	private static final String URL_SUFFIX= "data.php";
	private final String URL_REPORT= "report.php";
	
	/**
	 * Built by setUseragent and sent as the User-Agent header on every request; null until
	 * setUseragent has run.
	 */
	private static String userAgent;
	
	/**
	 * Set by setVersionCode; sent as the vcode parameter and compared with the server's minvcode
	 * in needUpdate.
	 */
	private static int versionCode;
	private static String versionName;
	private static final String TAG= "SubwayDataSource";

	/**
	 * 사용중인 서버 인덱스
	 */
	protected static int serverIdx=0;

	/**
	 * DB객체 공통으로 사용하는 컬럼명 {'*'}
	 */
	static String[] allColumns = new String[]{ "*" };
	/**
	 * 역 정보 테이블명
	 */
	static String TABLE_STNINFO="stninfo"; 

	
	/**
	 * SQLiteDatabase객체
	 */
	SQLiteDatabase db= null;

	/**
	 * Directory holding subway.db (the live database), subway.db.zip (the last verified download,
	 * hashed by getMD5) and the temp files used while downloading or extracting.
	 */
	private File dataDir= null;
	private File dbfile= null;
	private File zipFile= null;
	private File zipFileTmp= null;
	
	
	/**
	 * Read from the verinfo table by open; stays 0 when that table or its row is absent, which
	 * makes isUseable return false.
	 */
	private int dbVersion;
	private String dbReleaseDate;

	/**
	 * false일경우 DB객체가 제대로 열려 있지 않음.
	 */
	private boolean ready= false;
	/**
	 * Filled by fileExistsCheck and used by open as the IllegalStateException message.
	 */
	private String errorMessage= null;

	/**
	 * open only ever sets these two flags to true; a later open on a database without the feature
	 * does not clear them.
	 */
	private boolean isSupportFirstLastInfo=false;
	private boolean isSupportArrInfo=false;
	/** 서버가 알려준 데이터 zip 파일의 md5 */
	private String serverMd5="";
	
	/**
	 * Builds file paths only; no disk or database work happens here. Any exception from
	 * Subway.getAppDataDir falls back to the app's internal files directory.
	 */
	public SubwayDataSource(Context c){

		try{
			dataDir= Subway.getAppDataDir();
		}catch (Exception e) {
			dataDir= c.getFilesDir();
		}

		dbfile= new File(dataDir, "subway.db");
		zipFile= new File(dataDir, "subway.db.zip");
		zipFileTmp= new File(dataDir, "subway.db.tmp.zip");
	}

	private void checkOldFiles(Context c) {
		c.getExternalFilesDir(null);
	}
	/**
	 * Keeps only the text between the first '(' and the first ')', then appends the version, e.g.
	 * "X (Linux; Android 10) Y" with "1.2"/34 gives "Linux; Android 10 v1.2(34)". Without
	 * parentheses substring(0,-1) throws, the exception is swallowed and the whole input is kept.
	 */
	protected static void setUseragent(String uagent){
		int start= -1,end=-1;
		try{
			start= uagent.indexOf('(');
			end= uagent.indexOf(')');
			uagent= uagent.substring(start+1, end);
		}catch (Exception e) {
		}
		userAgent= uagent+String.format(" v%s(%d)", versionName, versionCode);
	}

	public static String getUserAgent(){
		return userAgent;
	}
	
	
	/**
	 * Needs both the archive and the database; the message comes from RouteActivity.context, so
	 * that must be set before this runs.
	 */
	protected boolean fileExistsCheck(){
		boolean ret= (zipFile.exists()&&dbfile.exists());
		if(ret==false){
			errorMessage= RouteActivity.context.getString(R.string.msgDBFileNotFound) ;
		}

		return ret;
	}
	
	/**
	 * 클래스 초기화 작업... . . .
	 */
	public void init(){

		// Dropping the handle to null also makes isReady report false until open succeeds again.
		if(db!=null){
			try{
				db.close();
				db= null;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		// The downloaded and extracted files are written into this directory, so it must exist
		// first.
		if(!dataDir.exists()) {
			dataDir.mkdirs();
		}

	}
	/**
	 * 서버 데이터 초기화
	 * @throws IOException
	 * @throws JSONException 
	 */
	private JSONObject initServerData() throws IOException, JSONException{
		Log.d( RouteActivity.TAG , "**## GET Server Data**");
		
		JSONObject json= null;
		
		OkHttpClient httpClient = new OkHttpClient();

		// The installation ID task is not awaited; its result is used only if it has already
		// finished successfully, otherwise a fixed fallback string is hashed for the mid header.
		Task<String> fbIdTask = FirebaseInstallations.getInstance().getId();
		String fbId;
		if (fbIdTask.isComplete() && fbIdTask.isSuccessful()) {
			fbId = fbIdTask.getResult();
		} else {
			Log.d(TAG, "initServerData: fbid is not ready");
			fbId = "failsafefbid";
		}
		Log.d(TAG, "initServerData: fbid" + fbId);
		Log.d(TAG, "initServerData: fbid" + fbId);
		Log.d(TAG, "initServerData: fbid" + fbId);
		Log.d(TAG, "initServerData: fbid" + fbId);
		Log.d(TAG, "initServerData: fbid" + fbId);
		Log.d(TAG, "initServerData: fbid" + fbId);
		Log.d(TAG, "initServerData: fbid" + fbId);
		//Firebase 설치 ID 해시
		String mid = getMD5(fbId);

		Response response=null;
		// Five-second limits per phase bound how long each unreachable host delays the move to the
		// next one.
		httpClient.setConnectTimeout(5, TimeUnit.SECONDS);
		httpClient.setWriteTimeout(5, TimeUnit.SECONDS);
		httpClient.setReadTimeout(5, TimeUnit.SECONDS);

		//임의의 서버부터 시작해서 실패하면 다음 서버로 시도
		Random rand = new Random(System.currentTimeMillis());
		// Example with four hosts and a start of 2: hosts 2, 3, 0, 1 are tried in that order. A
		// non-2xx status closes the body and counts as a failure, and the IOException of the
		// fourth failure is rethrown to the caller.
		int localIdx = rand.nextInt(SERVERS.length);
		for(int i=0 ; i< SERVERS.length ; i++ )
		{
			try{
			String url= SERVERS[localIdx] + URL_PREFIX + URL_SUFFIX + "?src="+ BuildConfigFactory.getInstance().getMarketName()
					+ "&get=json&vcode="+versionCode;
			Request req = new Request.Builder()
					.url(url)
					.header("User-Agent", getUserAgent())
					.header("mid",mid)
					.build();
	    	response= httpClient.newCall(req).execute();

			if(!response.isSuccessful()){
				response.body().close();
				throw new IOException("Result "+response.code());
			}
			Log.d(TAG,"connection success : "+SERVERS[localIdx]);
			break;
			}catch (IOException e){
				Log.d(TAG,"connection fail : "+SERVERS[localIdx]+" "+e.getMessage());
				localIdx++;
				localIdx %= SERVERS.length;
				if(i == (SERVERS.length-1))
				{
					throw e;
				}
			}

		}
		// On success the loop breaks before the increment, so localIdx still names the working
		// host; doUpdate downloads from this same index.
		serverIdx = localIdx;

		// The whole body is read as a string; a non-JSON reply raises JSONException to the caller.
		// serverMd5 becomes "" when the key is missing.
		String result= response.body().string();
		json = new JSONObject(result);
		serverMd5 = json.optString("md5", "");
		Log.d(TAG, "initServerData: #########");
		Log.i(TAG, "## server response : "+result);

		// The useAdmobMediation flag defaults to true, is forced false when Subway reports Play
		// services unavailable, and is stored with commit, which writes synchronously.
		RouteActivity.useAdmobMediation=json.optBoolean("useAdmobMediation", true);
		if(Subway.isAvailableGooglePlayServices()==false) RouteActivity.useAdmobMediation=false;
		Log.d(TAG, "useAdmobMediation :"+RouteActivity.useAdmobMediation);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RouteActivity.context);
		sp.edit().putBoolean("useAdmobMediation", RouteActivity.useAdmobMediation).commit();

		// A non-empty "ads" value is handed to the activity; any exception there, including a
		// failed cast of the context, is only printed so the server data is still returned.
		if(json.opt("ads")!=null&&json.has("ads")) {
			try {
				String adType=json.optString("ads", "admob");
				if(adType.length()>0){
					((RouteActivity)RouteActivity.context).setAdType(adType);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return json;
	}
	
	/**
	 * db변경여부 체크.
	 * 따라서 해당 함수 사용 이전에는 RouteActivity.context 를 세팅해야함.
	 * @return 1: 업데이트 필요시 <br>2: 앱 업데이트가 필요함.<br>0: 최신 상태 또는 응답 해석 실패
	 * @throws IOException
	 */
	public int needUpdate() throws IOException{
		Log.d( RouteActivity.TAG , "**check Update**");
		boolean upToDate= false;
		// Hash of the local archive; a missing or unreadable zip yields the literal "null", which
		// never matches a server hash, so the result is 1 unless the version check returns 2
		// first.
		String md5= getMD5();
		
		// byteToString already emits lowercase hex; the server value is compared exactly as sent,
		// case-sensitively.
		md5 = md5.toLowerCase();

		try {
			JSONObject json = initServerData();
			String compareMd5= json.optString("md5", "");
			
			Log.d(TAG, "###needUpdate: GET INFO");
			Log.d(TAG, "###needUpdate: GET INFO");
			Log.d(TAG, "###needUpdate: GET INFO");
			Log.d(TAG, "###needUpdate: GET INFO");
			
			//서버가 알려준 최소 앱 버전 이상인지 체크
			int minVercode = json.optInt("minvcode",0);
			// Example: minvcode 120 with versionCode 110 returns 2 before any hash comparison; a
			// missing minvcode reads as 0 and never triggers.
			if(minVercode > versionCode)
			{
				return 2;
			}
			
			upToDate= md5.equals(compareMd5);
		}catch(JSONException e){
			e.printStackTrace();
			// A malformed reply maps to 0 (no update), while an IOException from unreachable hosts
			// propagates out of this method.
			return 0;
		}

		return upToDate?0:1;
	}
	/**
	 * DB업데이트를 실행한다.<br><br>
	 * 파일 다운로드, 업데이트, DB연결등의 작업을 수행함.<br>
	 * @throws IOException
	 */
	public synchronized void doUpdate() throws IOException{
		
		try {
			// Refreshes serverIdx and serverMd5. A JSON failure is only printed, so the download
			// proceeds against the previous serverMd5, initially "", which a real hash never
			// equals.
			initServerData();
		}catch(JSONException e){
			e.printStackTrace();
		}	
		
		Log.d( RouteActivity.TAG , "**do Update**");
		OkHttpClient httpClient = new OkHttpClient();

		InputStream is=null;

		try {
			// Fetches the archive from the host chosen by the last initServerData call.
			String url= SERVERS[serverIdx]+URL_PREFIX+URL_SUFFIX+"?get=data&vcode="+versionCode;
			Request req = new Request.Builder().url(url).header("User-Agent", userAgent).get().build();
	    	Response response= httpClient.newCall(req).execute();
			
			if(!response.isSuccessful()){
				response.body().close();
				throw new IOException("Entity is Null");
			}
			long len;
			is= response.body().byteStream();

			//기존 zip 파일 존재시 삭제하고 새로운 파일로 저장
			if(zipFile.exists()) zipFile.delete();
			// The old archive is removed before downloading, so after any failure below only the
			// database remains; open still accepts that because it skips the two-file check when
			// only the database exists.
			if(zipFileTmp.exists()) zipFileTmp.delete();

			zipFileTmp.createNewFile();

			//이어 받기 사용하지 않음. . 그냥 1024바이트씩 읽어서 처리
			FileOutputStream fos = new FileOutputStream(zipFileTmp);

			byte[] buf = new byte[1024];				        
			// Copies until read returns -1; the archive reaches its final name only after it has
			// been fully written.
			while ((len = is.read(buf)) >= 0) {
				fos.write(buf,0,(int)len);

			}

			//파일 쓰기 종료, 완성 압축파일 zip으로 이름변경
			is.close();
			fos.close();

			zipFileTmp.renameTo(zipFile);

			//서버가 알려준 md5와 다른 파일은 설치하지 않음
			if(!getMD5().equals(serverMd5)){
				// A mismatched archive is deleted before the live database is touched, so the
				// installed data is unchanged.
				zipFile.delete();
				throw new IOException("md5 mismatch");
			}

			//파일을 정상적으로 zip파일에서 꺼내오는지는 여기서 테스트
			ZipFile zipArchive= new ZipFile(zipFile);

			//압축 파일에 들어있는 db 파일명.. 압축 해제되는 파일명
			is= zipArchive.getInputStream(zipArchive.getEntry("subway.db"));
			// The entry is extracted to a temp name first so that a failed extraction never leaves
			// a partial subway.db.
			File targetFile= new File(dataDir, "subway.tmp");
			FileOutputStream output= new FileOutputStream(targetFile);
			final int buffer_size= 1024;
			byte[] bs= new byte[buffer_size];
			int count;
			while((count= is.read(bs))>=0){
				output.write(bs, 0, count);
			}

			//db파일 압축해제 완료 .. close
			is.close();
			output.close();
			zipArchive.close();


			//DB객체 해제... 이후 수정된 DB파일 재연결
			this.close();

			//이전 db 파일 삭제
			if(dbfile.exists()) dbfile.delete();

			// The old file is deleted first and the new one renamed into place; open then
			// re-detects tables and version and reloads StationData.
			targetFile.renameTo(dbfile);
			open();
			
		} catch (IOException e){
			// Rethrown unchanged; callers see the original IOException.
			throw e;
		}
				
	}

	/**
	 * Hashes the bytes of the platform default charset and returns lowercase hex, or the literal
	 * "null" if hashing throws.
	 */
	private String getMD5(String srcStr)
	{
		try 
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(srcStr.getBytes());
			byte[] bytes = md.digest();
			return byteToString(bytes);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "null";
	}
	/**
	 * Streams the archive in 8 KiB chunks; returns "null" when the file is missing or unreadable.
	 */
	private String getMD5() {
	    try 
	    {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        FileInputStream input= new FileInputStream(zipFile);
	        
	        byte[] buffer= new byte[1024*8];
	        int len;
	        while((len= input.read(buffer))!=-1){
	        	md.update(buffer,0, len);
	        }
	        input.close();
	        byte[] bytes = md.digest();
	        return byteToString(bytes);
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	    return "null";
	}
	
	/**
	 * Bytes are signed, so adding 256 maps them to 0..255, and values up to 15 get a leading zero:
	 * byte -1 becomes "ff", byte 10 becomes "0a". Sixteen digest bytes give 32 characters.
	 */
	private String byteToString(byte[] data){
		StringBuilder md5StrBuff = new StringBuilder(32);
        for (int i = 0; i <data.length; i++)
        {
            int value = data[i];
            if (value < 0)
                value += 256;
            if (value <= 15)
                md5StrBuff.append('0');
            md5StrBuff.append(Integer.toHexString(value));
        }
        return md5StrBuff.toString();
		
	}
	/**
	 * DB객체 열기 혹은 생성까지<br><br>
	 * 해당 객체 사용 전 가장 먼저..
	 */
	public synchronized void open(){
		// A stale handle is closed through init before reopening.
		if(!isReady()) init();
		// mediaCheck returns true in this class, so this throw does not happen here.
		if(!mediaCheck()) throw new IllegalStateException(errorMessage);

		// A database without an archive is accepted, as after checkDbFile's bundled copy;
		// otherwise both files are required, and an archive alone or no files at all throws.
		if(dbfile.exists()&&!zipFile.exists()){
			//pass
		}else if(!fileExistsCheck()){
			throw new IllegalStateException(errorMessage);
		}

		if(db!=null&&db.isOpen()){
			db.close();
		}

		db= SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		
		// Probing sqlite_master first avoids a query error on databases that lack the verinfo
		// table.
		Cursor c_ver = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='verinfo';", null);
		boolean tableExist = false;
		if(c_ver.moveToFirst()){
			if(c_ver.getCount()!=0){
				tableExist= true;
			}
		}
		c_ver.close();
		int verCode = 0;
		// These defaults remain when verinfo is absent or empty.
		String releaseDate="200000000000";
		
		if(tableExist){
			c_ver = db.rawQuery("select verint, date from verinfo ",null);
			if(c_ver.getCount() >0 && c_ver.moveToFirst() ){
				verCode = c_ver.getInt(0);
				releaseDate = c_ver.getString(1);
			}
			c_ver.close();
		}
		dbVersion = verCode;
		dbReleaseDate = releaseDate;
		
		
		// TABLE_STNINFO is static, so switching to stninfo2 affects every instance and every later
		// search, and nothing here switches it back.
		c_ver = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='stninfo2';", null);
		if(c_ver.moveToFirst()){
			if(c_ver.getCount()!=0){
				TABLE_STNINFO = "stninfo2";
			}
		}
		c_ver.close();
		
		c_ver = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='stninfo_arr';", null);
		if(c_ver.moveToFirst()){
			if(c_ver.getCount()>0){
				isSupportArrInfo=true;
			}
		}
		c_ver.close();
		
		// The limit of "1" reads a single row; when the timeinfo column is missing its index is -1
		// and the flag stays unchanged.
		Cursor cursor= db.query(TABLE_STNINFO, allColumns, null, null, null, null, null,"1");
		final int timeInfoIndex= cursor.getColumnIndex("timeinfo");
		if(cursor.moveToFirst()){

			if(timeInfoIndex>=0){
				String timeInfo= cursor.getString(timeInfoIndex);
				if((timeInfo!=null)&&(timeInfo.length()>0)){
					isSupportFirstLastInfo= true;
				}
			}
		}
		cursor.close();
		
		// ready is set last, so an exception anywhere above leaves it false.
		StationData.getData().load(db);
		ready = true;
	}
	public int getDbVersion(){
		return dbVersion;
	}
	public String getDbReleaseDate(){
		return dbReleaseDate;
	}

	public boolean isReady(){
		// Clears ready when db is null. close does not null db, so after close this can still
		// report true.
		ready= ready&&(db!=null)?true:false;
		return ready;
	}

	/**데이터베이스 객체 닫기*/
	public void close(){
		// The reference is kept after closing; other methods test isOpen before use.
		if(db!=null) db.close();
	}

	/**
	 * 전체 DB에서 검색 수행 결과를 리턴한다.<br>
	 * @param queryString LIKE %query%
	 * @return 쿼리 결과
	 */
	public List<SqlStation> search(String queryString){
		// Reopens the file directly, without open's schema detection or StationData reload. A % or
		// _ inside queryString acts as a LIKE wildcard.
		if(db==null||!db.isOpen()){
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		}
		List<SqlStation> list= toList(db.query(TABLE_STNINFO, allColumns , "name LIKE ?", new String[]{"%"+queryString+"%"}, null, null, null));
		
		return list;
	}
	
	/**
	 * DB검색 결과를 리스트 타입으로 리턴한다.
	 * @param query
	 * @param line
	 * @return
	 */
	public List<SqlStation> search(String query, String line){
		// With no handle yet, checkDbFile either copies the bundled database or calls open.
		if(db==null){
			checkDbFile();
		}	
		
		if(!db.isOpen()){
			open();
		}
				
		// The city value is concatenated into the selection, while the name pattern and the line
		// are bound as arguments.
		Cursor cursor=db.query(TABLE_STNINFO, allColumns, "area="+StationData.getData().city+" AND name LIKE ? AND line=?", new String[]{"%"+query+"%", line}, null, null, null);
		if (cursor.getCount() ==0)
		{
			Log.e(TAG,TABLE_STNINFO+"area="+StationData.getData().city+" AND name LIKE '%"+query+"%' AND line="+line);
			cursor.close();
			//괄호가 있으면 괄호 안의 이름으로 재검색
			if(query.contains("(") && query.contains(")"))
			{
				// Only the text from the first '(' to the first ')' is kept: "A(B)" retries the
				// search as "B".
				query = query.substring(query.indexOf('(')+1, query.indexOf(')'));
			}
			cursor=db.query(TABLE_STNINFO, allColumns, "area="+StationData.getData().city+" AND name LIKE ? AND line=?", new String[]{"%"+query+"%", line}, null, null, null);
		}
		List<SqlStation> list = toList(cursor);

		//이름이 정확히 일치하는 역이 있으면 (마지막 일치 항목) 그 역만 리턴
		SqlStation matched = null;
		// The exact-match test uses the query after any parenthesis rewrite; when several rows
		// match exactly, the last one wins and is returned alone.
		for (SqlStation sqlStation : list) {
			if(sqlStation.name.equals(query))
			{
				matched = sqlStation;
			}
		}
		if(matched!=null)
		{
			List<SqlStation> exactMatch = new ArrayList<SqlStation>(1);
			exactMatch.add(matched);
			return exactMatch;
		}

		return list;
	}

	/**
	 * 편의 정보(빠른 환승, 주차, 계단, 에스컬레이터, 엘리베이터)의 한 행, 없으면 null<br>
	 * search(query, line) 다음에 호출 (db가 열려 있음)
	 */
	public String[] getConvInfo(String name, String line){
		// Needs an open handle. Returns the eight columns in the order selected, or null when
		// stninfo_conv has no row for this name and line.
		Cursor c = db.rawQuery("select fasttrans, parking, stairs1, stairs2, escalator1, escalator2, elevator1, elevator2 from stninfo_conv where name=? and line=?", new String[]{name, line});
		String[] row = null;
		if(c.moveToFirst()){
			row = new String[c.getColumnCount()];
			for(int i=0;i<row.length;i++) row[i]= c.getString(i);
		}
		c.close();
		return row;
	}

	/**
	 * query 결과를 List<SqlStation>으로 변환 후 리턴한다.<br>
	 * 별도로 디테일 접근시마다 db 접근하는 대신 해당 결과를 관리 시키기 위함.
	 * @param cursor
	 * @return 변환된 리스트
	 */
	private List<SqlStation> toList(Cursor cursor){
		// Columns are looked up by name, so missing optional columns give -1 and their fields are
		// skipped below.
		ArrayList<SqlStation> list= new ArrayList<SqlStation>();

		final int name= cursor.getColumnIndex("name");
		final int line= cursor.getColumnIndex("line");
		final int lat= cursor.getColumnIndex("lat");
		final int lng= cursor.getColumnIndex("lng");
		final int timeInfo= cursor.getColumnIndex("timeinfo");
		@SuppressWarnings("unused")
		final int extraTimeInfo= cursor.getColumnIndex("maplink");
		final int time_n_prev= cursor.getColumnIndex("time_n_prev");
		final int time_n_next= cursor.getColumnIndex("time_n_next");
		final int time_e_prev= cursor.getColumnIndex("time_e_prev");
		final int time_e_next= cursor.getColumnIndex("time_e_next");
		final int tel= cursor.getColumnIndex("tel");
		final int addr= cursor.getColumnIndex("addr");
		final int info= cursor.getColumnIndex("info");
		final int maplink= cursor.getColumnIndex("maplink");

		while(cursor.moveToNext()){
			SqlStation data= new SqlStation();
			data.name= cursor.getString(name);
			data.line= cursor.getString(line);
			
			data.lat = cursor.getInt(lat);
			data.lng = cursor.getInt(lng);

			// The timetable text is split into one array entry per line.
			if(timeInfo>=0 && !cursor.isNull(timeInfo)) data.time= cursor.getString(timeInfo).split("\n");

			// When time_n_prev exists, the other three time columns are read as well. Example:
			// express values "" and "  " leave hasExpress false; any non-blank value on either
			// side sets it true.
			if(time_n_prev>=0){
				data.time_n_prev = cursor.getString(time_n_prev);
				data.time_n_next = cursor.getString(time_n_next);

				String time_e_pre=cursor.getString(time_e_prev);
				String time_e_nex=cursor.getString(time_e_next);
				if (time_e_nex.trim().length() > 0 || time_e_pre.trim().length() > 0) {
					data.hasExpress = true;
					data.time_e_prev = time_e_pre;
					data.time_e_next = time_e_nex;
				}
			}
			if(maplink>=0) data.maplink= cursor.getString(maplink);
			if(tel>=0) data.tel= cursor.getString(tel);
			if(addr>=0) data.address= cursor.getString(addr);
			if(info>=0) data.extraInfo= cursor.getString(info);

			list.add(data);
		}

		//별도의 작업이 없기때문에 즉시 cursor 반환
		cursor.close();
		return list;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	/**
	 * Must run before setUseragent, which formats these values into the agent string.
	 */
	public static void setVersionCode(int code,String vname){
		versionCode = code;
		versionName = vname;
	}
	
	protected boolean mediaCheck(){
		return true;
	}

	/**
	 * Posts version and message to the first host asynchronously; the outcome is only logged and
	 * nothing is retried.
	 */
	public void doReportPathError(final String errorMsg){

		final String url= SERVERS[0] + URL_PREFIX + URL_REPORT;
		RequestBody formBody = new FormEncodingBuilder()
                .add("vcode", String.valueOf(versionCode))
                .add("vname", versionName)
                .add("msg", errorMsg)
                .build();

		Request req = new Request.Builder().url(url).header("User-Agent", userAgent)
				.post(formBody).build();

		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(req);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				Log.d(TAG,"doReportPathError "+response.isSuccessful()+" : "+errorMsg);
			}
		});

	}
	
	/**
	 * The local variable shadows the field with the same file. The bundled copy is opened
	 * directly, without open's schema detection, so TABLE_STNINFO, dbVersion and the support flags
	 * keep their previous values. If the copy throws, control falls through to open.
	 */
	public synchronized void checkDbFile(){
		File dbfile=this.dbfile;
		if(!dbfile.exists()){//DB 파일이 없으면 내장 리소스에서 복사
			try{
				if(db!=null&&db.isOpen()){
					db.close();
				}
				InputStream is= RouteActivity.context.getResources().openRawResource(R.raw.subway);
				File targetFile= new File(dataDir, "subway.tmp");
				FileOutputStream output= new FileOutputStream(targetFile);
				final int buffer_size= 1024;
				byte[] bs= new byte[buffer_size];
				int count;
				while((count= is.read(bs))>=0){
					output.write(bs, 0, count);
				}

				//db파일 복사 완료 .. close
				is.close();
				output.close();

				targetFile.renameTo(dbfile);
				db= SQLiteDatabase.openOrCreateDatabase(dbfile, null);
				StationData.getData().load(db);
				ready = true;

				return;

			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		open();
	}
	
	/**
	 * True only after open has found a stninfo2 table.
	 */
	public boolean isSupportTimeTable() {
		return TABLE_STNINFO.equals("stninfo2");
	}
	
	public boolean isSupportFirstLastInfo(){
		return isSupportFirstLastInfo;
	}
	
	@Deprecated
	public boolean isSupportArrInfo(int line){
		if(!isSupportArrInfo){
			return isSupportArrInfo;
		}
		StationData data = StationData.getData();
		if(data.getCity()!=0) return false;
		
		
		if(data.arrLineCode[line].length()==0) return false;
		
		return isSupportArrInfo;
		
	}
	/**
	 * True only when stninfo_arr exists, the city index is 0, line is within arrLineCode, its code
	 * is non-empty and stninfo_arr has a row for this station.
	 */
	public boolean isSupportArrInfo(Station nowStation,int line){
		if(!isSupportArrInfo){
			return isSupportArrInfo;
		}
		StationData data = StationData.getData();
		
		//서울 도시가 아니면
		if(data.getCity()!=0) return false;
		
		if(line>=0&&line<data.arrLineCode.length)
		{
			if(data.arrLineCode[line].length()==0) return false;
			if(findArrInfoStation(nowStation,line)!=null) return true;
		}
		
		return false;
	}
	/**
	 * Deleting both files makes checkDbFile fall back to the bundled database.
	 */
	public synchronized void recoverInternalDbFile(){
		close();//혹시 db가 열려있을지 모르니
		
		if(zipFile!=null&&zipFile.exists()) zipFile.delete();
		if(dbfile!=null&&dbfile.exists()) dbfile.delete();
		
		checkDbFile();
	}
	
	/**
	 * Re-extracts the database from the downloaded archive and returns without reopening it, so
	 * callers must open afterwards. With no archive, or on any failure, the database is deleted
	 * and the bundled copy is restored through checkDbFile.
	 */
	public void recoverDbFile(){
		InputStream is;
		
		close();
		
		try {
			if(zipFile.exists()){
				dbfile.delete();
				ZipFile zipArchive= new ZipFile(zipFile);
				is= zipArchive.getInputStream(zipArchive.getEntry("subway.db"));
				File targetFile= new File(dataDir, "subway.tmp");
				FileOutputStream output= new FileOutputStream(targetFile);
				final int buffer_size= 1024;
				byte[] bs= new byte[buffer_size];
				int count;
				while((count= is.read(bs))>=0){
					output.write(bs, 0, count);
				}
				is.close();
				output.close();
				zipArchive.close();
				targetFile.renameTo(dbfile);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbfile.delete();

		checkDbFile();
	}
	
	public boolean isUseable(){
		// Databases without a verinfo row read as version 0 and are reported unusable.
		return dbVersion >= 1;
	}
	
	/**
	 * Callers must pass a line within arrLineCode. Only the first matching row is used, and null
	 * is returned when no row matches.
	 */
	protected ArrivalStation findArrInfoStation(Station nowStation,int line){
		
		if(!isSupportArrInfo) return null;
		
		if(db==null||!db.isOpen()) checkDbFile();
		
		String lineWhere="";
		String lineCode = StationData.getData().arrLineCode[line]; 
		
		if(lineCode.length()>0){
			lineWhere = " and subwayId='"+lineCode+"'"; 
		}
		// Line code 1063 also matches rows stored under 1061.
		if(lineCode.equals("1063")){//1063 노선은 1061 노선도 함께 조회
			lineWhere = " and (subwayId='1063' or subwayId='1061')";
		}
		Log.d(TAG, nowStation+" line :"+line+"q:"+lineWhere);
		Cursor c = db.query("stninfo_arr", allColumns , "sid='"+nowStation.no+"'"+lineWhere, null, null, null, null);
		
		ArrivalStation s= null;
		if(c.moveToFirst()){
			s=new ArrivalStation();
			
			final int statnNm = c.getColumnIndex("statnNm");
			final int stopTime = c.getColumnIndex("stopTime");
			final int statnCd = c.getColumnIndex("statnCd");
			final int subwayId = c.getColumnIndex("subwayId");
			final int rawstatnId = c.getColumnIndex("statnId");
			
			
			String statnNmStr = c.getString(statnNm);
			int stopTimeInt = c.getInt(stopTime);
			int statnCdInt = c.getInt(statnCd);
			int subwayCd = c.getInt(subwayId);
			String statnId = c.getString(rawstatnId);
			
			s.setStatnId(statnId);
			s.setStatnNm(statnNmStr);
			s.setStopTime(stopTimeInt);
			s.setSubwayId(subwayCd);
			
		}
		c.close();
		

		
		return s; 
	}
	
	
	/**
	 * 가까운 역 찾기
	 *
	 * [input]
	 * activity : 현재 도시 인덱스를 가진 액티비티
	 * nLat, nLng : 내 위치의 위도, 경도
	 * [output]
	 * 주변 사각형 범위 안에서 가장 가까운 역, 없으면 null
	 */
	public Station findNearStation(RouteActivity activity,double nLat,double nLng){

		// In each PointF, x holds the latitude and y holds the longitude.
		PointF master = new PointF((float)nLat, (float)nLng);

		// The search box is 1000 m plus 10%, i.e. 1100 m from the centre in each compass
		// direction.
		double r = 1000.0f;
		r *= 1.1;
		// Only the needed coordinate of each point is used: north and south bound latitude, east
		// and west bound longitude.
		PointF top = calculateDerivedPosition(master, r, 0);
		PointF east = calculateDerivedPosition(master, r, 90);
		PointF south = calculateDerivedPosition(master, r, 180);
		PointF west = calculateDerivedPosition(master, r, 270);

		//좌표를 1e6 곱하기
		top.x *= 1e6;
		east.y *= 1e6;
		south.x *= 1e6;
		west.y *= 1e6;

		// cityIndex selects a table by position 0..4; any other value throws
		// ArrayIndexOutOfBoundsException.
		String tableName = (new String[] { "stn_seoul", "stn_daejon" ,"stn_daegu","stn_gangju" ,"stn_busan"})[activity.cityIndex];

		String searchClause = " WHERE lat > " + String.valueOf(south.x) + " AND lat < " + String.valueOf(top.x) + " AND lng < "
				+ String.valueOf(east.y) + " AND lng > " + String.valueOf(west.y);

		String query = "select id,name,lat,lng from "+tableName+" " + searchClause;

		Log.d(TAG, "findNearStation: db :: " +db);
		if(db==null){
			Log.d(TAG, "findNearStation: reopen");
			checkDbFile();
		}
		if(!db.isOpen()) open();
		
		Log.d(TAG, "findNearStation: query : "+query);
		List<Station> nearStationList = toSDList(db.rawQuery(query, null));
		Log.d(TAG, "findNearStation: ====");


		Location myLocation = new Location("raw");
		myLocation.setLatitude(nLat);
		myLocation.setLongitude(nLng);

		Station targetStation = null;
		float distanceMin = 0;
		// Linear scan over the box; the strict < keeps the first station on ties, and an empty box
		// returns null.
		for(Station station : nearStationList)
		{
			Location stationLocation = new Location("raw");
			stationLocation.setLatitude(station.lat/1e6);
			stationLocation.setLongitude(station.lng / 1e6);

			if(targetStation==null)
			{
				targetStation = station;
				distanceMin = myLocation.distanceTo(stationLocation);
			}
			else
			{
				float distance = myLocation.distanceTo(stationLocation);
				if (distance < distanceMin) {
					targetStation = station;
					distanceMin = distance;
				}
			}
		}

		return targetStation;
	}
	/**
	 * 가까운역 찾기에서 역을 찾아줌
	 * @param c 쿼리 결과
	 * @return {@linkplain Station} 리스트
	 */
	private List<Station> toSDList(Cursor c){
		List<Station> list = new ArrayList<Station>();

		while(c.moveToNext()){
			int i = 0;
			Station s= new Station();
			s.no= c.getInt(i++);
			s.name= c.getString(i++);

			s.lat = c.getInt(i++);
			s.lng = c.getInt(i++);

			if(s.name.startsWith("#")) continue;

			list.add(s);
		}

		c.close();
		return list;
	}
	
	/**
	 * master 원점에서 방향각 brng 방향으로 거리 r만큼 떨어진 좌표를 계산한다.
	 * @param master 원점 <br>x:위도 y:경도
	 * @param r 거리 (미터 단위)
	 * @param brng 방향각 (0~360)
	 * @return 계산된 좌표 <br>x:위도 y:경도
	 */
	public static PointF calculateDerivedPosition(PointF master, double r,
													   double brng) {
		// Great-circle destination on a sphere of mean radius 6371 km; at bearing 0 the longitude
		// is unchanged and the latitude grows by r/R radians.
		double lat2, lon2;

		double lat1 = Math.toRadians(master.x), lon1 = Math.toRadians(master.y);
		double R = 6371e3; // metres
		double d = r / R;
		double bearing = Math.toRadians(brng);
		lat2 = Math.asin(Math.sin(lat1)*Math.cos(d) +
				Math.cos(lat1)*Math.sin(d)*Math.cos(bearing));
		lon2 = lon1 + Math.atan2(Math.sin(bearing)*Math.sin(d)*Math.cos(lat1),
				Math.cos(d)-Math.sin(lat1)*Math.sin(lat2));
		// Wraps longitudes past 180 degrees, e.g. 181 degrees becomes -179 degrees.
		lon2=(lon2+Math.PI)%(2*Math.PI) - Math.PI;  // normalize longitude


		lat2 = Math.toDegrees(lat2);
		lon2 = Math.toDegrees(lon2);
		return new PointF((float) lat2, (float) lon2);
	}

	/**
	 * True when the first host's data URL contains "test".
	 */
	public static boolean isUrlTestMode(){
		return (SERVERS[0] + URL_PREFIX + URL_SUFFIX).contains("test");
	}
}
