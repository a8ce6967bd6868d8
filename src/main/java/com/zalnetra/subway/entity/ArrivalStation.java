package com.zalnetra.subway.entity;

import com.zalnetra.subway.Station;

/**
 * A station as the live-arrival service knows it (stninfo_arr), with the destination, the
 * direction station and the estimated minutes of a route when the lookup comes from one.
 */
public class ArrivalStation {
	/** Live-arrival line code per line number of the first city; "" where there is none. */
	public static final String[] lineCode = { "", "1001", "1002", "1003", "1004" };

	private String statnNm;
	private String statnId;
	private int stopTime;
	private int subwayId;
	private Station stn2;
	private Station directionStn;
	private int estimateMinute;

	public String getStatnNm() {
		return statnNm;
	}

	public void setStatnNm(String statnNm) {
		this.statnNm = statnNm;
	}

	public String getStatnId() {
		return statnId;
	}

	public void setStatnId(String statnId) {
		this.statnId = statnId;
	}

	public void setStopTime(int stopTime) {
		this.stopTime = stopTime;
	}

	public int getSubwayId() {
		return subwayId;
	}

	public void setSubwayId(int subwayId) {
		this.subwayId = subwayId;
	}

	public Station getStn2() {
		return stn2;
	}

	public void setStn2(Station stn2) {
		this.stn2 = stn2;
	}

	public Station getDirectionStn() {
		return directionStn;
	}

	public void setDirection(Station directionStn) {
		this.directionStn = directionStn;
	}

	public int getEstimateMinute() {
		return estimateMinute;
	}

	public void setEstimateMinute(int estimateMinute) {
		this.estimateMinute = estimateMinute;
	}

	@Override
	public String toString() {
		return statnNm + "(" + statnId + ", " + subwayId + ")";
	}
}
