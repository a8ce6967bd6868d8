/*
 * Click handler that opens a notice's link by starting a system view intent for the parsed URI
 * from the route screen, letting another app show it.
 */
package com.zalnetra.subway;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class OpenNoticeLinkListener implements View.OnClickListener {

	final RouteActivity routeActivity;
	final NoticeManager.NotifyItem item;
	OpenNoticeLinkListener(RouteActivity routeActivity, NoticeManager.NotifyItem item) {
		this.routeActivity = routeActivity;
		this.item = item;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
		routeActivity.startActivity(intent);
	}

}
