/*
 * TileView subclass whose overlay is drawn by a PathManager draw handler. The handler draws debug
 * station markers, a blinking highlight on the selected station, and the route's stops as colored
 * dots scaled by the tile zoom. setSelectedStation starts a main-looper countdown that toggles the
 * highlight every 500 ms. Every redraw goes through the overridden invalidate, which posts to the
 * UI thread and refreshes both the path layer and the view. After a state restore, an unset route
 * is taken from RouteActivity.getLastResult.
 */
package com.zalnetra.subway;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.qozix.tileview.TileView;
import com.qozix.tileview.paths.PathManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SubwayViewV3 extends TileView {
	private RouteResult routeResult;
	private int selectedStationColor;
	private boolean selectedStationVisible = false;
	private Station selectedStation;
	/**
	 * routeP is shared by the selected-station highlight and drawRoute, and each of them resets
	 * its width and color before drawing.
	 */
	private Handler blinkHandler = new BlinkHandler(this);

	private class BlinkHandler extends Handler {
		/**
		 * A weak reference lets the view be collected while delayed blink messages are still
		 * queued.
		 */
		private final WeakReference<SubwayViewV3> viewRef;

		private BlinkHandler(SubwayViewV3 view) {
			super(Looper.getMainLooper());
			viewRef = new WeakReference<SubwayViewV3>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubwayViewV3 me = viewRef.get();

			// A countdown of 8 shows the highlight on 8, 6, 4 and 2 and hides it on odd counts.
			// The message with count 0 does nothing, so after about four seconds the highlight
			// ends hidden.
			if (me != null && msg.what > 0) {
				me.selectedStationVisible = msg.what % 2 == 0;
				me.invalidate();

				Message next = Message.obtain();
				next.what = msg.what - 1;
				sendMessageDelayed(next, 500);
			}
		}
	}

	private float [] matrixValues = new float[9];
	private boolean isDebugMode = false;
	Paint debugPaint = new Paint();
	Paint routeP = new Paint();
	Paint outlinePaint = null;

	public SubwayViewV3(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {
		setCacheEnabled(true);

		getPathManager().setDrawHandler(new PathManager.DrawHandler() {
			// These offsets stay 0, so debug markers sit at station position times scale.
			int xpad = 0;
			int ypad = 0;
			Paint textPaint = null;
			// Separate from the field outlinePaint. It is copied from routeP on the first draw
			// and set to black.
			Paint overlayOutlinePaint;

			@Override
			public void onDraw(Canvas canvas) {
				if (textPaint == null) {
					textPaint = new Paint();
					textPaint.setColor(Color.DKGRAY);
					textPaint.setStrokeWidth(2.0f);
					textPaint.setTextSize(30.0f);
				}

				if (overlayOutlinePaint == null) {
					// Copies whatever settings routeP has at the first draw, then overrides the
					// color with black.
					overlayOutlinePaint = new Paint(routeP);
					overlayOutlinePaint.setColor(Color.BLACK);
				}

				ArrayList<Station> list = StationData.getData().getList();

				float scale = (float) getScale();

				if (isDebugMode) {
					for (Station st : list) {
						canvas.drawCircle(xpad + st.posx * scale, ypad + st.posy * scale, 4.0f, overlayOutlinePaint);
						canvas.drawCircle(xpad + st.posx * scale, ypad + st.posy * scale, 2.0f, debugPaint);
						canvas.drawText(st.name, xpad + st.posx * scale, ypad + st.posy * scale, textPaint);
					}
				}

				if (selectedStation != null && selectedStationVisible) {
					// A station at (200, 100) at scale 0.5 is drawn at (100, 50) with a 12 px dot
					// and an 18 px outline.
					float x = selectedStation.posx * scale;
					float y = selectedStation.posy * scale;
					routeP.setDither(true);
					routeP.setStyle(Paint.Style.STROKE);
					routeP.setStrokeJoin(Paint.Join.ROUND);
					routeP.setStrokeCap(Paint.Cap.ROUND);
					routeP.setStrokeWidth(24 * scale);

					if (overlayOutlinePaint == null) {
						overlayOutlinePaint = new Paint(routeP);
					}

					overlayOutlinePaint.setStrokeJoin(Paint.Join.ROUND);
					overlayOutlinePaint.setStrokeCap(Paint.Cap.ROUND);
					// The outline is 6 px wider than the dot, which leaves a 3 px black ring.
					overlayOutlinePaint.setStrokeWidth((24 * scale) + 6);
					routeP.setColor(selectedStationColor);
					routeP.setAlpha(255);
					canvas.drawPoint(x, y, overlayOutlinePaint);
					canvas.drawPoint(x, y, routeP);
				}

				// The route is drawn only when station data has stations.
				if (list.size() > 0 && routeResult != null) {
					drawRoute(canvas);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
				
		if ( isDebugMode )
		{
			debugPaint.setColor(Color.YELLOW);
			debugPaint.setTextSize(20.0f);
			float scale = (float) getScale();
			// Debug text showing the current scale, placed so it moves with the zoom.
			canvas.drawText(""+scale, scale  * 100.0f + matrixValues[2], scale * 100.0f + matrixValues[5], debugPaint);
		}
	}
	
	private void drawRoute( Canvas canvas )
	{
		int[] COLOR;
		StationData dat = StationData.getData();

		COLOR = StationData.Color.COLOR[dat.city];
		float scale = (float) getScale();
		routeP.setDither(true);
		routeP.setStyle(Paint.Style.STROKE);
		routeP.setStrokeJoin(Paint.Join.ROUND);
		routeP.setStrokeCap(Paint.Cap.ROUND);
		// Route dots are 20 map units wide, slightly smaller than the 24-unit selection highlight.
		routeP.setStrokeWidth( 20 * scale );

		if (outlinePaint == null) {
			// Created once from routeP and reused on later draws.
			outlinePaint = new Paint(routeP);
		}

		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth((routeP.getStrokeWidth()) + 6);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);

		ArrayList<RouteResult.Data> list = routeResult.routeData;
		for ( int i = 0; i < list.size(); i++ )
		{
			RouteResult.Data d = list.get(i);
			// A non-positive line number is rewritten to 1 in the route data itself, so the stop
			// takes the first color and later readers see 1.
			if (d.lineno <= 0) {
				d.lineno = 1;
			}
			routeP.setColor( COLOR[d.lineno-1] );
			routeP.setAlpha( 255 );

			float x = matrixValues[2] + scale * d.stn.posx;
			float y = matrixValues[5] + scale * d.stn.posy;
			canvas.drawPoint(x, y, outlinePaint);
			canvas.drawPoint(x, y, routeP);
		}
	}
	
	/**
	 * Joins consecutive stops with segments in the first stop's line color, using matrix entry 0
	 * as the scale. n stops give n - 1 segments.
	 */
	private void drawRouteLine( Canvas canvas )
	{
		int[] COLOR;
		StationData dat = StationData.getData();
		COLOR = StationData.Color.COLOR[dat.city];
		
		Paint linePaint = new Paint(); 
		System.out.println("SubwayView.drawRoute()");
		linePaint.setDither(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth((matrixValues[0] * 5));

		Paint lineOutlinePaint = new Paint(linePaint);
		lineOutlinePaint.setColor(Color.BLACK);
		lineOutlinePaint.setStrokeWidth((matrixValues[0] * 5) + 2);
		
		ArrayList<RouteResult.Data> list = routeResult.routeData;
		for ( int i = 0; i < list.size()-1; i++ )
		{
			RouteResult.Data d = list.get(i);
			RouteResult.Data next = list.get(i+1);
			System.out.println(COLOR[d.lineno-1]);
			linePaint.setColor( COLOR[d.lineno-1] );
			linePaint.setAlpha( 255 );
			canvas.drawLine( matrixValues[2] + matrixValues[0] * d.stn.posx, matrixValues[5] + matrixValues[0] * d.stn.posy, matrixValues[2] + matrixValues[0] * next.stn.posx, matrixValues[5] + matrixValues[0] * next.stn.posy, lineOutlinePaint);
			canvas.drawLine( matrixValues[2] + matrixValues[0] * d.stn.posx, matrixValues[5] + matrixValues[0] * d.stn.posy, matrixValues[2] + matrixValues[0] * next.stn.posx, matrixValues[5] + matrixValues[0] * next.stn.posy, linePaint);
		}
	}

	/**
	 * A new route drops any station highlight.
	 */
	public void setRoute( RouteResult routeResult )
	{
		this.routeResult = routeResult;
		selectedStation = null;
		invalidate();
	}

	@Override
	public void invalidate() {
		// Needs an Activity context, or this cast throws. Posting through runOnUiThread lets
		// callers on other threads request a redraw.
		Activity a = (Activity) getContext();
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PathManager pathManager = getPathManager();
				// Both the path overlay and the view itself must be invalidated for the overlay to
				// repaint.
				if (pathManager != null)
					pathManager.invalidate();
				superInvalidate();
			}
		});


	}

	/**
	 * Inside the Runnable, super would refer to the Runnable, so this helper reaches the View's
	 * own invalidate.
	 */
	private void superInvalidate() {
		super.invalidate();
	}

	public void clearRoute()
	{
		routeResult = null;
		selectedStation = null;
		invalidate();
	}

	public void setSelectedStation(Station station, int color) {
		selectedStation = station;
		selectedStationColor = color;
		invalidate();

		Message msg = Message.obtain();
		// Starts the blink countdown at 8 steps, dropping a countdown still running.
		blinkHandler.removeCallbacksAndMessages(null);
		// 8 steps at 500 ms each give about four seconds of blinking.
		msg.what = 8;
		blinkHandler.sendMessage(msg);
	}

	public void setSelected(Station st) {
		StationData dat = StationData.getData();

		int[] COLOR = StationData.Color.COLOR[dat.city];
		// Uses the color of the station's first line, so lineno[0] must be at least 1.
		setSelectedStation(st, COLOR[st.lineno[0] - 1]);
	}

	public void clearSelection() {
		selectedStation = null;
		invalidate();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);

		// A route set before the restore is kept. Otherwise the last result from RouteActivity is
		// shown again.
		if (this.routeResult == null) {
			this.routeResult = RouteActivity.getLastResult();
		}
	}
}
