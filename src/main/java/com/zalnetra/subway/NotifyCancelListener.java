/*
 * Shows RouteActivity's next queued notice when a notice dialog is cancelled, for example with the
 * back key.
 */
package com.zalnetra.subway;

import android.content.DialogInterface;

final class NotifyCancelListener implements DialogInterface.OnCancelListener {
    final RouteActivity activity;

    NotifyCancelListener(final RouteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.displayNextNotify();
    }
}
