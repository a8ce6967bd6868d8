/*
 * Handles OK on a notice dialog: if its opt-out checkbox is ticked, the notice is deactivated by
 * its raw key, and then RouteActivity shows the next queued notice.
 */
package com.zalnetra.subway;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class NotifyConfirmListener implements DialogInterface.OnClickListener {
    final RouteActivity activity;
    final CheckBox checkBox;
    final NoticeManager.NotifyItem item;

    NotifyConfirmListener(final RouteActivity activity, final CheckBox checkBox, final NoticeManager.NotifyItem item) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The box is read at click time, so its state when OK is pressed is what counts.
        if (checkBox.isChecked()) {
            NoticeManager.getNotifyManger().switchToDeactive(item.rawkey);
        }
        activity.displayNextNotify();
    }
}
