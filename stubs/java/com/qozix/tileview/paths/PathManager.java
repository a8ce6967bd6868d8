/*
 * Small stand-in for the TileView library's PathManager (an outside library that cannot be had
 * here). It only holds the app's draw handler, which the TileView calls after drawing the map
 * with the canvas in scaled map pixels, and asks the owning view to redraw.
 */
package com.qozix.tileview.paths;

import android.graphics.Canvas;

public class PathManager {

    /** Draws overlays on a canvas in scaled map pixels. */
    public interface DrawHandler {
        void onDraw(Canvas canvas);
    }

    private final Runnable redraw;
    private DrawHandler drawHandler;

    /** redraw is run by invalidate() to redraw the owning view. */
    public PathManager(Runnable redraw) {
        this.redraw = redraw;
    }

    public void setDrawHandler(DrawHandler handler) {
        drawHandler = handler;
    }

    public DrawHandler getDrawHandler() {
        return drawHandler;
    }

    /** Asks the owning view to redraw. */
    public void invalidate() {
        redraw.run();
    }
}
