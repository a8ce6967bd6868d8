/*
 * Dialog cancel callback that, instead of showing more of the current notice, moves the route
 * screen on to its next notice.
 */
package com.zalnetra.subway;

import android.content.DialogInterface;

class NextNoticeCancelListener implements DialogInterface.OnCancelListener {
	final RouteActivity routeActivity;
	NextNoticeCancelListener(RouteActivity routeActivity) {
		this.routeActivity = routeActivity;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		routeActivity.displayNextNotify();
	}

}
