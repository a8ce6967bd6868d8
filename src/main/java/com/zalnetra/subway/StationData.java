package com.zalnetra.subway;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnetra.subway.entity.ArrivalStation;
import com.zalnetra.subway.entity.StationPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The station network of the current city, loaded from the data file (tables station and link),
 * with the line adjacency used by the minimum-transfer search and how often each station is
 * picked.
 */
public class StationData {
	/** Map width and height in map pixels, per city. */
	public static final int[] MapSize = { 2000, 1600, 1000, 800, 1000, 800, 1000, 800, 1000, 800 };

	public static class City {
		/** In the order of the cities' nearest-station tables. */
		public static final String[] Names = { "서울", "대전", "대구", "광주", "부산" };
	}

	public static class Color {
		/** Line colours per city, indexed by line number - 1. */
		public static final int[][] COLOR = {
				{ 0xFF0052A4, 0xFF00A84D, 0xFFEF7C1C, 0xFF00A5DE },
				{ 0xFF007448 },
				{ 0xFFD93F5C },
				{ 0xFF009088 },
				{ 0xFFF06A00 } };
	}

	private static final StationData data = new StationData();

	public int city;
	/** The data file's version as shown to the user. */
	public String version = "";
	/** Live-arrival line code per line number; only the first city has live arrivals. */
	public String[] arrLineCode = ArrivalStation.lineCode;
	/** Per city: for each line number, the lines one can transfer to from it. */
	public byte[][][] adjlines = new byte[City.Names.length][][];

	private ArrayList<Station> list = new ArrayList<Station>();
	private Station[] byNumber = new Station[0];
	private boolean init;
	private Map<Integer, Integer> frequency;
	private final Map<Integer, Integer> changedFrequency = new HashMap<Integer, Integer>();

	public static StationData getData() {
		return data;
	}

	public int getCity() {
		return city;
	}

	/** A different city drops the loaded network until the next load. */
	public void setCity(int city) {
		if (this.city != city) {
			this.city = city;
			init = false;
		}
	}

	public boolean isInit() {
		return init;
	}

	public ArrayList<Station> getList() {
		return list;
	}

	public Station findByNumber(int no) {
		Station[] stations = byNumber;
		return no >= 0 && no < stations.length ? stations[no] : null;
	}

	public int getMaxIndex() {
		return byNumber.length - 1;
	}

	public String getLineName(int lineno) {
		return lineno + "호선";
	}

	/** The adjacency table stored under key; the data file holds one table per city. */
	public byte[][] getAdjLines(int city, String key) {
		return adjlines[city];
	}

	public StationPoint getMapCenterPoint() {
		return new StationPoint(MapSize[city * 2] / 2, MapSize[city * 2 + 1] / 2);
	}

	/** Loads the current city's stations, their links and the data version. */
	public synchronized void load(SQLiteDatabase db) {
		String[] area = { String.valueOf(city) };
		ArrayList<Station> stations = new ArrayList<Station>();
		int maxNo = 0, maxLine = 0;
		Cursor c = db.rawQuery("SELECT no, name, lines, posx, posy, lat, lng FROM station WHERE area = ?", area);
		while (c.moveToNext()) {
			Station s = new Station();
			s.no = c.getInt(0);
			s.name = c.getString(1);
			String[] lines = c.getString(2).split(",");
			s.lineno = new int[lines.length];
			for (int i = 0; i < lines.length; i++) {
				s.lineno[i] = Integer.parseInt(lines[i].trim());
				maxLine = Math.max(maxLine, s.lineno[i]);
			}
			s.posx = c.getInt(3);
			s.posy = c.getInt(4);
			s.lat = c.getInt(5);
			s.lng = c.getInt(6);
			maxNo = Math.max(maxNo, s.no);
			stations.add(s);
		}
		c.close();

		Station[] numbers = new Station[maxNo + 1];
		for (Station s : stations) numbers[s.no] = s;
		c = db.rawQuery("SELECT a, b, weight FROM link WHERE area = ?", area);
		while (c.moveToNext()) {
			link(numbers[c.getInt(0)], c.getInt(1), c.getInt(2));
			link(numbers[c.getInt(1)], c.getInt(0), c.getInt(2));
		}
		c.close();

		// Two lines are adjacent when a station serves both.
		boolean[][] adjacent = new boolean[maxLine + 1][maxLine + 1];
		for (Station s : stations)
			for (int a : s.lineno)
				for (int b : s.lineno)
					adjacent[a][b] = a != b;
		byte[][] adj = new byte[maxLine + 1][];
		for (int a = 0; a <= maxLine; a++) {
			byte[] lines = new byte[maxLine + 1];
			int n = 0;
			for (int b = 0; b <= maxLine; b++) if (adjacent[a][b]) lines[n++] = (byte) b;
			adj[a] = Arrays.copyOf(lines, n);
		}

		c = db.rawQuery("SELECT verint, date FROM verinfo", null);
		if (c.moveToFirst()) version = "데이터 v" + c.getInt(0) + " (" + c.getString(1).substring(0, 8) + ")";
		c.close();

		adjlines[city] = adj;
		byNumber = numbers;
		list = stations;
		init = true;
	}

	private static void link(Station s, int to, int weight) {
		int n = s.adjstn.length;
		s.adjstn = Arrays.copyOf(s.adjstn, n + 1);
		s.adjweight = Arrays.copyOf(s.adjweight, n + 1);
		s.adjstn[n] = to;
		s.adjweight[n] = weight;
	}

	private SharedPreferences frequencyPrefs() {
		return Subway.getInstance().getSharedPreferences("frequency", Context.MODE_PRIVATE);
	}

	/** How often a station was picked, kept across starts. */
	public synchronized int getFrequency(int no) {
		if (frequency == null) {
			frequency = new HashMap<Integer, Integer>();
			for (Map.Entry<String, ?> e : frequencyPrefs().getAll().entrySet())
				frequency.put(Integer.valueOf(e.getKey()), (Integer) e.getValue());
		}
		Integer count = frequency.get(no);
		return count == null ? 0 : count;
	}

	public synchronized void addFrequency(int no) {
		int count = getFrequency(no) + 1;
		frequency.put(no, count);
		changedFrequency.put(no, count);
	}

	public synchronized void commitFrequency() {
		if (changedFrequency.isEmpty()) return;
		SharedPreferences.Editor editor = frequencyPrefs().edit();
		for (Map.Entry<Integer, Integer> e : changedFrequency.entrySet())
			editor.putInt(String.valueOf(e.getKey()), e.getValue());
		editor.apply();
		changedFrequency.clear();
	}
}
