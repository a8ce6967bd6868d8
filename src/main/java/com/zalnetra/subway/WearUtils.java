/*
 * Computes padding that lets a square image-only layout use as much of a round watch screen as
 * possible, alongside fixed constants for API timeouts, notification ids and image size. The
 * previous insets are added back to the display size, the diagonal of that box is taken, and each
 * side whose previous inset is zero gets half the difference between diagonal and width.
 */
package com.zalnetra.subway;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;

public class WearUtils {
    private static final String TAG = WearUtils.class.getSimpleName();
    public static final int GOOGLE_API_CLIENT_TIMEOUT = 10;
    public static final String GOOGLE_API_CLIENT_ERROR_MSG =
            "Failed to connect to GoogleApiClient";
    public static final int MOBILE_NOTIFICATION_ID = 100;
    public static final int WEAR_NOTIFICATION_ID = 200;
    public static final int WEAR_IMAGE_SIZE = 400;

    /**
     * Calculates insets so that image-only layout would occupy as large area of circular screen as
     * possible.
     * Assumes display size is equal to wearableView size.
     */
    public static Rect calculateSquareInsetsOnRoundDevice(Display display, Rect prevInsets) {

        // Get the screen size.
        Point displaySize = new Point();
        display.getSize(displaySize);

        // Adding the insets back restores the full screen size rather than the area left inside
        // them.
        displaySize.x += (prevInsets.left + prevInsets.right);
        displaySize.y += (prevInsets.top + prevInsets.bottom);

        // Only the width enters the padding, e.g. 320x320 gives a diagonal of about 452.5 and
        // (452.5 - 320) / 2 truncated to 66.
        double diagonal = Math.sqrt(displaySize.x * displaySize.x + displaySize.y * displaySize.y);
        int newPadding = (int) ((diagonal - displaySize.x) / 2);

        Rect insets = new Rect();

        // Nonzero previous insets are kept as they are; only zero sides receive the computed
        // padding.
        if (prevInsets.left == 0) {
            insets.left = newPadding;
        } else {
            insets.left = prevInsets.left;
        }

        if (prevInsets.top == 0) {
            insets.top = newPadding;
        } else {
            insets.top = prevInsets.top;
        }

        if (prevInsets.right == 0) {
            insets.right = newPadding;
        } else {
            insets.right = prevInsets.right;
        }

        if (prevInsets.bottom == 0) {
            insets.bottom = newPadding;
        } else {
            insets.bottom = prevInsets.bottom;
        }
        Log.v(TAG, "calculateSquareInsetsOnRoundDevice: "+newPadding);
        return insets;
    }

}
