package com.zalnetra.subway;

import com.zalnetra.subway.entity.RouteData;

import java.util.ArrayList;
import java.util.List;

/**
 * A found route: its stops from start to end, each with the line it is left on (the last stop
 * keeps the line it is reached on), the number of transfers and the minutes it takes (minutes
 * between stations plus RouteSearch2.defaultTransferWeightPath for each transfer).
 */
public class RouteResult implements Comparable<RouteResult> {

	public static class Data {
		public Station stn;
		public int lineno;

		Data(Station stn, int lineno) {
			this.stn = stn;
			this.lineno = lineno;
		}

		public Station getStation() {
			return stn;
		}
	}

	public ArrayList<Data> routeData = new ArrayList<Data>();
	private int minutes;
	private int transferCount;

	/** From the steps of a minimum-transfer search, destination first. */
	public static RouteResult createResult(ArrayList<RouteData> path) {
		StationData data = StationData.getData();
		List<Station> stations = new ArrayList<Station>();
		List<Integer> lines = new ArrayList<Integer>();
		stations.add(data.findByNumber(path.get(path.size() - 1).prevNo));
		for (int i = path.size() - 1; i >= 0; i--) {
			stations.add(data.findByNumber(path.get(i).no));
			lines.add(path.get(i).curLine);
		}
		return new RouteResult(stations, lines);
	}

	/**
	 * From the stations of a shortest-path search, destination first. Each leg takes the line its
	 * two stations share, keeping the current line while it lasts and otherwise the shared line
	 * that lasts longest.
	 */
	public static RouteResult createResultShortest(ArrayList<Station> path) {
		List<Station> stations = new ArrayList<Station>();
		for (int i = path.size() - 1; i >= 0; i--) stations.add(path.get(i));
		List<Integer> lines = new ArrayList<Integer>();
		int line = 0;
		for (int i = 0; i < stations.size() - 1; i++) {
			if (!serves(stations, i, line)) {
				int longest = -1;
				for (int candidate : stations.get(i).lineno) {
					int j = i;
					while (j < stations.size() - 1 && serves(stations, j, candidate)) j++;
					if (j > longest) {
						longest = j;
						line = candidate;
					}
				}
			}
			lines.add(line);
		}
		return new RouteResult(stations, lines);
	}

	private static boolean serves(List<Station> stations, int leg, int line) {
		return contains(stations.get(leg).lineno, line) && contains(stations.get(leg + 1).lineno, line);
	}

	private static boolean contains(int[] lines, int line) {
		for (int l : lines) if (l == line) return true;
		return false;
	}

	private RouteResult(List<Station> stations, List<Integer> legLines) {
		for (int i = 0; i < stations.size(); i++) {
			Station stn = stations.get(i);
			int line = legLines.isEmpty() ? stn.lineno[0] : legLines.get(Math.min(i, legLines.size() - 1));
			if (i > 0) {
				minutes += minutesBetween(stations.get(i - 1), stn);
				if (line != routeData.get(i - 1).lineno) transferCount++;
			}
			routeData.add(new Data(stn, line));
		}
		minutes += transferCount * RouteSearch2.defaultTransferWeightPath;
	}

	private static int minutesBetween(Station from, Station to) {
		for (int i = 0; i < from.adjstn.length; i++)
			if (from.adjstn[i] == to.no) return from.adjweight[i];
		return 0;
	}

	public ArrayList<Data> getRouteData() {
		return routeData;
	}

	public int getMinutes() {
		return minutes;
	}

	public int getTransferCount() {
		return transferCount;
	}

	/** Fewest transfers first while RouteData.isMinTransfer is set, else fewest minutes. */
	@Override
	public int compareTo(RouteResult o) {
		if (RouteData.isMinTransfer && transferCount != o.transferCount) return transferCount - o.transferCount;
		return minutes != o.minutes ? minutes - o.minutes : transferCount - o.transferCount;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Data d : routeData) sb.append(d.stn.name).append('(').append(d.lineno).append(") ");
		return sb.append(minutes).append("분, 환승 ").append(transferCount).append("회").toString();
	}
}
