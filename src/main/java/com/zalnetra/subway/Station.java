package com.zalnetra.subway;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A station of the loaded city. Positions are map pixels, lat/lng are degrees x 1e6, and
 * adjweight[i] is the minutes to the neighbour adjstn[i]. It travels inside ArrivalInfo through an
 * Intent, so it is Serializable; stations are equal when their numbers are.
 */
public class Station implements Serializable {
	private static final long serialVersionUID = 1L;

	public int no;
	public String name;
	public int[] lineno = new int[0];
	/** The line the user picked the station on; 0 until set. */
	public int linenoActive;
	public int posx, posy;
	public int[] adjstn = new int[0];
	public int[] adjweight = new int[0];
	public int lat, lng;
	/** Live-arrival station id, set once it has been looked up. */
	public String statnId;

	public Station() {
	}

	public Station(Station s) {
		no = s.no;
		name = s.name;
		lineno = s.lineno;
		linenoActive = s.linenoActive;
		posx = s.posx;
		posy = s.posy;
		adjstn = s.adjstn;
		adjweight = s.adjweight;
		lat = s.lat;
		lng = s.lng;
		statnId = s.statnId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Station && ((Station) o).no == no;
	}

	@Override
	public int hashCode() {
		return no;
	}

	@Override
	public String toString() {
		return name + "(" + no + ") lines " + Arrays.toString(lineno) + " active " + linenoActive;
	}
}
