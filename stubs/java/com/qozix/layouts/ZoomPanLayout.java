/*
 * Small stand-in for the TileView library's ZoomPanLayout (an outside library that cannot be had
 * here). It keeps a base map size, a clamped scale and a clamped scroll position in scaled map
 * pixels (the View's own scrollX/scrollY), and turns touch input into pan, pinch-zoom and tap
 * callbacks whose points are in scaled map pixels (scroll + touch position).
 */
package com.qozix.layouts;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ZoomPanLayout extends FrameLayout {

    /** Touch callbacks. Every point is in scaled map pixels (scroll offset + touch position). */
    public interface GestureListener {
        void onFingerDown(Point point);

        void onFingerUp(Point point);

        void onDrag(Point point);

        void onDoubleTap(Point point);

        void onTap(Point point);

        void onPinch(Point point);

        void onPinchStart(Point point);

        void onPinchComplete(Point point);

        void onFling(Point destination, Point velocity);

        void onFlingComplete(Point point);

        void onScrollComplete(Point point);
    }

    private final List<GestureListener> listeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private int baseWidth;
    private int baseHeight;
    private double scale = 1;
    private double minScale = 0;
    private double maxScale = Double.MAX_VALUE;

    private boolean dragging;
    private boolean pinching;

    public ZoomPanLayout(Context context) {
        super(context);
        setWillNotDraw(false);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Point p = toMapPoint(e.getX(), e.getY());
                for (GestureListener l : listenerCopy()) {
                    l.onTap(p);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Point p = toMapPoint(e.getX(), e.getY());
                for (GestureListener l : listenerCopy()) {
                    l.onDoubleTap(p);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (pinching || e2.getPointerCount() > 1) {
                    return false;
                }
                dragging = true;
                scrollBy(Math.round(dx), Math.round(dy));
                Point p = toMapPoint(e2.getX(), e2.getY());
                for (GestureListener l : listenerCopy()) {
                    l.onDrag(p);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // No fling animation: the fling ends at once where the map already is.
                Point destination = new Point(getScrollX(), getScrollY());
                Point velocity = new Point((int) vx, (int) vy);
                for (GestureListener l : listenerCopy()) {
                    l.onFling(destination, velocity);
                }
                for (GestureListener l : listenerCopy()) {
                    l.onFlingComplete(destination);
                }
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinching = true;
                Point p = toMapPoint(detector.getFocusX(), detector.getFocusY());
                for (GestureListener l : listenerCopy()) {
                    l.onPinchStart(p);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                Point p = toMapPoint(detector.getFocusX(), detector.getFocusY());
                for (GestureListener l : listenerCopy()) {
                    l.onPinch(p);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                pinching = false;
                Point p = toMapPoint(detector.getFocusX(), detector.getFocusY());
                for (GestureListener l : listenerCopy()) {
                    l.onPinchComplete(p);
                }
            }
        });
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void addGestureListener(GestureListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearGestureListener() {
        listeners.clear();
    }

    /** Sets the unscaled map size in pixels. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        scrollTo(getScrollX(), getScrollY());
        redraw();
    }

    public int getScaledWidth() {
        return (int) (baseWidth * scale);
    }

    public int getScaledHeight() {
        return (int) (baseHeight * scale);
    }

    public double getScale() {
        return scale;
    }

    public void setScaleLimits(double min, double max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    /** Changes the scale keeping the map point at the top-left corner of the view fixed. */
    public void setScale(double newScale) {
        scaleAround(newScale, 0, 0);
    }

    /** Changes the scale keeping the map point at the centre of the view fixed. */
    public void setScaleFromCenter(double newScale) {
        scaleAround(newScale, getWidth() / 2f, getHeight() / 2f);
    }

    /** No animation here: the scale changes at once, about the view centre. */
    public void smoothScaleTo(double newScale, int duration) {
        setScaleFromCenter(newScale);
    }

    /** Scrolls so the point (scaled map pixels) is at the top-left corner of the view. */
    public void scrollToPoint(Point point) {
        scrollTo(point.x, point.y);
    }

    /** Scrolls so the point (scaled map pixels) is at the centre of the view. */
    public void scrollToAndCenter(Point point) {
        scrollTo(point.x - getWidth() / 2, point.y - getHeight() / 2);
    }

    /** Keeps the scroll position inside 0..(scaled size - view size). */
    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, getScaledWidth() - getWidth());
        int maxY = Math.max(0, getScaledHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragging = false;
            Point p = toMapPoint(event.getX(), event.getY());
            for (GestureListener l : listenerCopy()) {
                l.onFingerDown(p);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            Point p = toMapPoint(event.getX(), event.getY());
            for (GestureListener l : listenerCopy()) {
                l.onFingerUp(p);
            }
            if (dragging) {
                dragging = false;
                for (GestureListener l : listenerCopy()) {
                    l.onScrollComplete(p);
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            pinching = false;
        }
        return true;
    }

    /** Sets the scale (clamped to the limits) keeping the map point under view (fx, fy) fixed. */
    private void scaleAround(double newScale, float fx, float fy) {
        newScale = Math.max(minScale, Math.min(maxScale, newScale));
        if (newScale <= 0 || Double.isNaN(newScale)) {
            return;
        }
        double ratio = newScale / scale;
        double mapX = getScrollX() + fx;
        double mapY = getScrollY() + fy;
        scale = newScale;
        scrollTo((int) Math.round(mapX * ratio - fx), (int) Math.round(mapY * ratio - fy));
        redraw();
    }

    /** Converts a position in the view to scaled map pixels. */
    private Point toMapPoint(float x, float y) {
        return new Point(getScrollX() + (int) x, getScrollY() + (int) y);
    }

    private List<GestureListener> listenerCopy() {
        return new ArrayList<>(listeners);
    }

    /** Redraws through View.invalidate directly, so subclasses' invalidate overrides are not re-entered. */
    private void redraw() {
        super.invalidate();
    }
}
