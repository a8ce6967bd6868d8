/*
 * ImageView that draws overlays on a map image in the image's current zoom and pan. If a route is
 * set, each stop is drawn as a round dot in its line's color with a black ring. With the debug
 * flag on, it also draws the matrix values, a dot for every station and the points in drawList.
 * setRoute and clearRoute swap the route and request a redraw, and each onDraw reads the image
 * matrix afresh.
 */
package com.zalnetra.subway;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class SubwayView extends ImageView {
	Matrix matrix = new Matrix();
	private RouteResult routeResult;
	private float [] matrixValues = new float[9];
	private boolean isDebugMode = false;
	ArrayList<PointF> drawList = new ArrayList<>();

	public SubwayView(Context context) {
		super(context);
		init();
	}

	public SubwayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SubwayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init ()
	{
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		// Refreshes the image matrix every frame. Index 0 is the X scale and indices 2 and 5 are
		// the X and Y translation. The X scale is used for both axes, so with scale 2, translation
		// (10, 20) and a station at (100, 50), the dot lands at (210, 120).
		getImageMatrix().getValues(matrixValues);
				
		Paint paint = new Paint();
		if ( isDebugMode )
		{
			paint.setColor(0xff00ff00);
			for ( int x = 0; x < matrixValues.length; x++ )
			{
				canvas.drawText(x+" : "+matrixValues[x], 20, x*20 + 20 , paint);
			}

			canvas.drawText("TEST",  matrixValues[2] + 100 * matrixValues[0], matrixValues[5] + 100 * matrixValues[0], paint);


			StationData dat = StationData.getData();
			// In debug mode, returning here while station data is not initialized also skips the
			// route drawing below.
			if (!dat.isInit()) return;
			
			paint = new Paint();
			paint.setColor(0xffff0000);
			paint.setStrokeWidth(2.0f);
			for ( Station st : dat.getList() )
			{
				canvas.drawCircle(matrixValues[2] + st.posx * matrixValues[0], matrixValues[5] +st.posy * matrixValues[0], 2.0f, paint);
			}

			paint = new Paint();
			paint.setColor(0xff0000ff);
			for (PointF p : drawList )
			{
				// These points are offset by the translation but not scaled.
				canvas.drawCircle(matrixValues[2] + p.x, matrixValues[5] +p.y, 2.0f, paint);
			}
		}
 
		if ( routeResult != null )
		{
			drawRoute(canvas);
		}
	}
	
	private void drawRoute( Canvas canvas )
	{
		int[] COLOR = null;
		StationData dat = StationData.getData();

		// Each city has its own color table. Line numbers start at 1, so a stop's lineno must be
		// at least 1 to index it.
		COLOR = StationData.Color.COLOR[dat.city];

		Paint routePaint = new Paint();
		routePaint.setDither(true);
		routePaint.setStyle(Paint.Style.STROKE);
		routePaint.setStrokeJoin(Paint.Join.ROUND);
		routePaint.setStrokeCap(Paint.Cap.ROUND);
		// Dot width follows the zoom, so at scale 1.5 the dot is 15 px and the outline 19 px,
		// leaving a 2 px black ring.
		routePaint.setStrokeWidth((matrixValues[0] * 10));

		Paint outlinePaint = new Paint(routePaint);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth((matrixValues[0] * 10) + 4);

		ArrayList<RouteResult.Data> list = routeResult.routeData;
		for ( int i = 0; i < list.size(); i++ )
		{
			RouteResult.Data d = list.get(i);
			routePaint.setColor( COLOR[d.lineno-1] );
			routePaint.setAlpha( 255 );

			float x = matrixValues[2] + matrixValues[0] * d.stn.posx;
			float y = matrixValues[5] + matrixValues[0] * d.stn.posy;
			// The outline is drawn first so the colored dot covers its middle.
			canvas.drawPoint(x, y, outlinePaint);
			canvas.drawPoint(x, y, routePaint);
		}
	}
	
	/**
	 * Joins each pair of consecutive stops with a segment in the first stop's line color, giving n
	 * - 1 segments for n stops. An empty or one-stop route draws nothing.
	 */
	private void drawRouteLine( Canvas canvas )
	{
		int[] COLOR = null;
		StationData dat = StationData.getData();
		COLOR = StationData.Color.COLOR[dat.city];
		
		Paint linePaint = new Paint(); 
		System.out.println("SubwayView.drawRoute()");
		linePaint.setDither(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth((matrixValues[0] * 5));

		Paint outlinePaint = new Paint(linePaint);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth((matrixValues[0] * 5) + 2);
		
		ArrayList<RouteResult.Data> list = routeResult.routeData;
		for ( int i = 0; i < list.size()-1; i++ )
		{
			RouteResult.Data d = list.get(i);
			RouteResult.Data next = list.get(i+1);
			System.out.println(COLOR[d.lineno-1]);
			linePaint.setColor( COLOR[d.lineno-1] );
			linePaint.setAlpha( 255 );
			canvas.drawLine( matrixValues[2] + matrixValues[0] * d.stn.posx, matrixValues[5] + matrixValues[0] * d.stn.posy, matrixValues[2] + matrixValues[0] * next.stn.posx, matrixValues[5] + matrixValues[0] * next.stn.posy, outlinePaint);
			canvas.drawLine( matrixValues[2] + matrixValues[0] * d.stn.posx, matrixValues[5] + matrixValues[0] * d.stn.posy, matrixValues[2] + matrixValues[0] * next.stn.posx, matrixValues[5] + matrixValues[0] * next.stn.posy, linePaint);
		}
	}

	/**
	 * invalidate makes the next onDraw show the new route.
	 */
	public void setRoute( RouteResult routeResult )
	{
		this.routeResult = routeResult;
		invalidate();
	}
	
	public void clearRoute()
	{
		routeResult = null;
		invalidate();
	}
}
