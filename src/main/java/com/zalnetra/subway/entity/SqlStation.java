package com.zalnetra.subway.entity;

/**
 * One row of the station information table (SubwayDataSource.toList): the station on one line
 * with its first/last trains (time: weekday, Saturday, holiday, each "first\tlast"), timetables,
 * phone, address, facility info and map link.
 */
public class SqlStation {
	public String name;
	public String line;
	public int lat;
	public int lng;
	public String[] time;
	public String time_n_prev = "";
	public String time_n_next = "";
	public String time_e_prev = "";
	public String time_e_next = "";
	public boolean hasExpress;
	public String maplink;
	public String tel;
	public String address;
	public String extraInfo;
}
