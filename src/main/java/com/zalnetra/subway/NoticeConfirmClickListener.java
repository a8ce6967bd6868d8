/*
 * Click handler for a notice dialog button that, when the dialog's checkbox is ticked, marks the
 * notice inactive by its key in the shared notice manager, then shows the next notice.
 */
package com.zalnetra.subway;

import android.content.DialogInterface;
import android.widget.CheckBox;

class NoticeConfirmClickListener implements DialogInterface.OnClickListener {
	final RouteActivity routeActivity;
	final CheckBox checkBox;
	final NoticeManager.NotifyItem item;
	NoticeConfirmClickListener(RouteActivity routeActivity,
                               CheckBox checkBox, NoticeManager.NotifyItem item) {
		super();
		this.item = item;
		this.checkBox = checkBox;
		this.routeActivity = routeActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The checkbox is read at click time, so it reflects the last tick the user made.
		if (checkBox.isChecked()) {
			NoticeManager.getNotifyManger().switchToDeactive(item.rawkey);
		}
		routeActivity.displayNextNotify();
	}
}
