/*
 * Opens a notice's link with an ACTION_VIEW intent started from RouteActivity. RouteActivity
 * attaches this listener only to notices whose link is non-empty.
 */
package com.zalnetra.subway;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class NotifyLinkClickListener implements View.OnClickListener {
    final RouteActivity activity;
    final NoticeManager.NotifyItem item;

    NotifyLinkClickListener(final RouteActivity activity, final NoticeManager.NotifyItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
        activity.startActivity(intent);
    }
}
