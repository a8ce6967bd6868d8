package com.zalnetra.subway.entity;

/**
 * One step of a route search: station no reached from prevNo on curLine, continuing on nextLine,
 * with the accumulated weight and transfer count tc. The search queues order steps by transfers
 * first while isMinTransfer is set, else by weight.
 */
public class RouteData implements Comparable<RouteData> {
	public static boolean isMinTransfer;

	public int no;
	public int prevNo;
	public int weight;
	public int curLine;
	public int nextLine;
	public int tc;

	/** The start of a search: station no on line. */
	public RouteData(int no, int weight, int line) {
		this(no, no, weight, line, line);
	}

	public RouteData(int no, int prevNo, int weight, int curLine, int nextLine) {
		this.no = no;
		this.prevNo = prevNo;
		this.weight = weight;
		this.curLine = curLine;
		this.nextLine = nextLine;
	}

	@Override
	public int compareTo(RouteData o) {
		if (isMinTransfer && tc != o.tc) return tc - o.tc;
		return weight != o.weight ? weight - o.weight : tc - o.tc;
	}

	/** The same station reached from the same station on the same lines. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RouteData)) return false;
		RouteData r = (RouteData) o;
		return no == r.no && prevNo == r.prevNo && curLine == r.curLine && nextLine == r.nextLine;
	}

	@Override
	public int hashCode() {
		return ((no * 31 + prevNo) * 31 + curLine) * 31 + nextLine;
	}

	@Override
	public String toString() {
		return prevNo + "->" + no + " line " + curLine + "->" + nextLine + " w " + weight + " tc " + tc;
	}
}
