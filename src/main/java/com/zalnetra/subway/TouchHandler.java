/*
 * Base for the route screen's touch handling: it holds the gesture mode a subclass's onTouch
 * updates, the down point and time of the last press, and the RouteActivity that setBase must
 * supply before events arrive.
 */
package com.zalnetra.subway;

import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class TouchHandler {

	// Remember some things for zooming
	protected PointF mid = new PointF();
	/**
	 * Time in ms of the last accepted press, compared by subclasses to spot quick repeats and
	 * taps.
	 */
	protected long lastDownTime;
	protected float oldDist;
	protected int mode;
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Pixel radius around downPoint within which a movement still counts as staying put.
	 */
	static final int MotionEventLimit = 15; 
	protected boolean nearCheckFlag;
	protected RouteActivity routeActivity;
	final protected PointF downPoint = new PointF();
	
	public TouchHandler() {
		super();
	}

	public void setBase(RouteActivity targetActivity) {
		routeActivity = targetActivity;
	}

	public abstract void onTouch(MotionEvent event);
	
	/**
	 * Straight-line distance from downPoint to the event, e.g. a move of 9 and 12 px gives 15.
	 */
	protected float distanceFromDown(MotionEvent event) {
		float dx = event.getX() - downPoint.x;
		float dy = event.getY() - downPoint.y;
		
		float dist = (float)Math.sqrt(dx * dx + dy * dy);
		return dist;
	}

}
