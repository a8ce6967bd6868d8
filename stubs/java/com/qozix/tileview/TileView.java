/*
 * Small stand-in for the TileView library's TileView (an outside library that cannot be had
 * here). It is a zoom/pan map view, not a tile engine: tiles are never loaded. For the current
 * scale it picks a detail level and draws that level's downsample image from the app's assets
 * stretched over the whole scaled map, then calls the PathManager's draw handler with the canvas
 * in scaled map pixels (the same space as getScrollX/getScrollY).
 */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;

import com.qozix.layouts.ZoomPanLayout;
import com.qozix.tileview.paths.PathManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileView extends ZoomPanLayout {

    private static class DetailLevel {
        final float scale;
        final String downsample;

        DetailLevel(float scale, String downsample) {
            this.scale = scale;
            this.downsample = downsample;
        }
    }

    private final List<DetailLevel> levels = new ArrayList<>();
    // Decoded downsample images by asset path; a null value marks an asset that failed to load.
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mapRect = new RectF();
    private final PathManager pathManager;
    private double boundsLeft;
    private double boundsTop;
    private double boundsRight;
    private double boundsBottom;

    public TileView(Context context) {
        super(context);
        pathManager = new PathManager(new Runnable() {
            @Override
            public void run() {
                // View.invalidate directly: SubwayViewV3.invalidate() calls back into the path
                // manager, so going through the override would loop.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    TileView.super.invalidate();
                } else {
                    TileView.super.postInvalidate();
                }
            }
        });
    }

    public PathManager getPathManager() {
        return pathManager;
    }

    /** Nothing to switch: the downsample images are always kept once decoded. */
    public void setCacheEnabled(boolean enabled) {
    }

    /**
     * Adds a detail level. The tile pattern is ignored (no tiles are drawn); the downsample image
     * is drawn for this level. A level with the same scale replaces the old one.
     */
    public void addDetailLevel(float scale, String tilePattern, String downsamplePath) {
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).scale == scale) {
                levels.remove(i);
                break;
            }
        }
        levels.add(new DetailLevel(scale, downsamplePath));
        requestRender();
    }

    /** Relative coordinates for moveToAndCenter: (left, top) maps to 0,0 and (right, bottom) to the map's far corner. */
    public void defineRelativeBounds(double left, double top, double right, double bottom) {
        boundsLeft = left;
        boundsTop = top;
        boundsRight = right;
        boundsBottom = bottom;
    }

    /**
     * Centres the view on a map position given in relative bounds, or in unscaled map pixels when
     * no bounds were defined.
     */
    public void moveToAndCenter(double x, double y) {
        double px;
        double py;
        if (boundsRight != boundsLeft && boundsBottom != boundsTop) {
            px = (x - boundsLeft) / (boundsRight - boundsLeft) * getScaledWidth();
            py = (y - boundsTop) / (boundsBottom - boundsTop) * getScaledHeight();
        } else {
            px = x * getScale();
            py = y * getScale();
        }
        scrollToAndCenter(new Point((int) Math.round(px), (int) Math.round(py)));
    }

    /** Drops the decoded images; detail levels stay, and images are loaded again when drawn. */
    public void clear() {
        bitmaps.clear();
        requestRender();
    }

    public void requestRender() {
        pathManager.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is already offset by the scroll position, so it is in scaled map pixels.
        DetailLevel level = currentLevel();
        if (level != null && level.downsample != null) {
            Bitmap bitmap = loadBitmap(level.downsample);
            if (bitmap != null) {
                mapRect.set(0, 0, getScaledWidth(), getScaledHeight());
                canvas.drawBitmap(bitmap, null, mapRect, bitmapPaint);
            }
        }
        PathManager.DrawHandler handler = pathManager.getDrawHandler();
        if (handler != null) {
            handler.onDraw(canvas);
        }
    }

    /** The level with the smallest scale not below the current one, else the largest. */
    private DetailLevel currentLevel() {
        double scale = getScale();
        DetailLevel best = null;
        DetailLevel largest = null;
        for (DetailLevel level : levels) {
            if (level.scale >= scale && (best == null || level.scale < best.scale)) {
                best = level;
            }
            if (largest == null || level.scale > largest.scale) {
                largest = level;
            }
        }
        return best != null ? best : largest;
    }

    private Bitmap loadBitmap(String path) {
        if (bitmaps.containsKey(path)) {
            return bitmaps.get(path);
        }
        Bitmap bitmap = null;
        try (InputStream in = getContext().getAssets().open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception | OutOfMemoryError e) {
            bitmap = null;
        }
        bitmaps.put(path, bitmap);
        return bitmap;
    }
}
