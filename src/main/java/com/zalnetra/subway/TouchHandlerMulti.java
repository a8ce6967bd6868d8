/*
 * Handles single-finger touch on the route screen: a press records its point and time and enters
 * DRAG, a quick short tap asks the RouteActivity to check what lies near the tapped point, and a
 * longer press or a lifted second pointer returns to NONE. routeActivity must be set through
 * setBase first.
 */
package com.zalnetra.subway;

import android.graphics.Point;
import android.view.MotionEvent;

public class TouchHandlerMulti extends TouchHandler {
	@Override
	public void onTouch(MotionEvent event) {
		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			long t = System.currentTimeMillis();
			// A press within 250 ms and 15 px of the previous one during a gesture cancels it
			// without updating the down point or time, so a third quick press finds mode NONE and
			// starts fresh.
			if (mode != NONE && t - lastDownTime < 250  && distanceFromDown(event) < MotionEventLimit) {
				// 연속터치가 일어 나면 취소
				mode = NONE;
				break;
			}
			downPoint.set(event.getX(), event.getY());
			lastDownTime = t;

			// The press point is handed to the activity as the origin for dragging.
			routeActivity.start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			long currentMills = System.currentTimeMillis();
			// A lift within 220 ms and under 15 px from the press counts as a tap, e.g. 150 ms and
			// 8 px away triggers nearCheck unless nearCheckFlag is set.
			if (currentMills - lastDownTime < 220) {
				float dx = event.getX() - downPoint.x;
				float dy = event.getY() - downPoint.y;
				double dist = Math.sqrt(dx*dx+dy*dy);
				if (nearCheckFlag == false && dist < MotionEventLimit) {
					Point p = new Point();
					p.x = (int)event.getX();
					p.y = (int)event.getY();
					routeActivity.nearCheck(p);
				}
				// a short tap keeps the current mode
				break;
			}
			mode = NONE;
			break;
		}
	}

}
