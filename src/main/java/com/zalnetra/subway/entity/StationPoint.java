package com.zalnetra.subway.entity;

/**
 * A point on the map in map pixels.
 */
public class StationPoint {
	private final int x;
	private final int y;

	public StationPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
