/*
 * Runs the zoomable subway map screen: it sets up the tiled map view, loads and updates the
 * station database, shows pending notices, and turns map taps into station menus that set a start
 * and a destination and run route searches. Route state moves from None to StartSetted to
 * DisplayRoute through displaySearchStationInfo and routeHandler. The two latest route results sit
 * in static fields shared across instances. onCreate reads preferences and builds the map,
 * onResume rebuilds the data source that onPause closes and nulls, and loadData and initDb start
 * background loading and update checks that report back through runOnUiThread. Ads are driven by
 * AdHandler messages once an ad type is stored.
 */
package com.zalnetra.subway;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.zalnetra.subway.config.BuildConfigFactory;
import com.zalnetra.subway.entity.ArrivalInfoStore;
import com.zalnetra.subway.entity.ArrivalStation;
import com.zalnetra.subway.entity.SqlStation;
import com.zalnetra.subway.entity.StationPoint;
import com.zalnetra.subway.util.ThreadTask;
import com.qozix.layouts.ZoomPanLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the location client callbacks itself, so buildGoogleApiClient registers this instance
 * for both connection events and failures.
 */
@SuppressWarnings({"deprecation"})
public class RouteActivity extends AppCompatActivity implements IRouteActivity, GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener
{
	protected static final boolean isDebugMode = false;
	protected static final boolean isTestMode = false;

// Obtained in onCreate and rebound to this instance in onResume with setBase. Route info, arrival
// info, extra info, first and last train info, and the nearest-station move are handed to it.
RouteActivitySupport support;

	@SuppressWarnings("unused")
	static final String TAG = RouteActivity.class.getSimpleName();

	SubwayViewV3 view;
	private ViewGroup layoutContent;

	// Values for lastResultSelecton: 0 picks the fewest-transfer result and 1 the shortest one.
	// getLastResult treats any value other than 0 as shortest.
	private static final int RouteResult_MINTRANSFER = 0;
	private static final int RouteResult_SHORTEST = 1;

	protected GoogleApi mGoogleApi;

	protected GoogleApiClient mGoogleApiClient;
	// Set true in onConnected. onRequestPermissionsResult connects only while this is still false.
	protected boolean isConnectedGoogleApi = false;
	// Names an action to run once the location client connects. onConnected acts only on the value
	// moveNearestStation.
	private String googleApiClientConnectionCallbackMessage = "";
	private PopupWindow popupWindow = null;
	protected PackageInfo info = null;

	private boolean nearCheckFlag;

	// Route-picking progress: None until a start station is chosen, StartSetted until a
	// destination is chosen, then DisplayRoute. The new-route menu and changeCity return to None,
	// and choosing a start again from DisplayRoute goes back to StartSetted.
	interface State {
		int None = 0;
		int StartSetted = 1;
		int DisplayRoute = 2;
	}

	// Shared by the menu entry and its branch in displaySearchStationInfo, so the label and the
	// comparison stay identical.
	private final String menuFirstEndInfo = "첫차/막차 정보";

	int state = State.None;
	Station stnStart = null, stnEnd = null; // 시작역, 끝역
	int stnStartLine = 0; // 시작역 호선
	PointF start = new PointF();

	private PointF prevPoint = new PointF(0, 0);

	protected PackageInfo pinfo;
	private Point centerPoint;
	private Bitmap bm;

	// Minutes between database update checks. checkUpdate turns 30 into 30 * 60 * 1000 = 1,800,000
	// ms past lastDataCheck.
	private int updateCheckIntval = 30; // minutes
	private ProgressDialog pdlg;
	private RouteSearch2 routeSearch = new RouteSearch2();
	// Static, so the last results outlive an activity instance. setupMapView draws the selected
	// one again on a new or reused map view.
	private static RouteResult lastResultMintransfer, lastResultShortest;
	private static int lastResultSelecton;
	// Filled during class initialisation, while context is still null, so the first instance is
	// built from Subway.getInstance(). onPause nulls it, and getSqlData then rebuilds it from the
	// activity.
	private static SubwayDataSource sqlData = getSqlData();
	private static boolean isFirstRun = true;
	private static boolean isUseActionBar;

	protected static int screenWidth;
	protected static float density;
	protected static int densityDpi;
	// Queue of notices still to show. checkNotify fills it and displayNextNotify takes from the
	// front.
	private List<NoticeManager.NotifyItem> displayToNotify;
	protected int imgWidth;
	protected int imgHeight;
	private ViewGroup adLayout;
	protected static String adtypereal = "admob";
private boolean isLowDensity;
	protected int cityIndex;
	protected SharedPreferences prefs;
	private boolean isShowingDialog;
	protected AdHandler adHandler;
	protected static final String MY_AD_NativeAD = "YOUR_NATIVE_AD_UNIT_ID";
	protected static final String MY_AD_300x250 = "YOUR_300x250_AD_UNIT_ID";
	protected static final String MY_AD_Mediation_FAILBACK_UNIT_ID = "YOUR_MEDIATION_FAILBACK_AD_UNIT_ID";
	protected static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	protected static final String APP_ID = "YOUR_ADMOB_APP_ID";
	protected static boolean useAdmobMediation;
				protected static final String MY_AD_Mediation_UNIT_ID = "YOUR_MEDIATION_AD_UNIT_ID";

	// The index takes the default of 2 when the class loads. onPause saves the index under the key
	// that onCreate reads back into the default.
	protected static int defaultZoomLevelIndexCompat = 2;
	protected static int zoomLevelIndexCompat = defaultZoomLevelIndexCompat;
	protected static final int MY_ACCESS_FINE_LOCATION = 11;
	// Last RouteActivity that ran onCreate or onStart. getSqlData, toasts, dialogs and callbacks
	// from background work use it.
	protected static Context context;

	// Chooses by lastResultSelecton. Both results are null before a search and after a reset, so
	// callers check for null.
	protected static RouteResult getLastResult() {
		return lastResultSelecton == RouteResult_MINTRANSFER ? lastResultMintransfer : lastResultShortest;
	}


	// Index 0 shows the fewest-transfer route and any other value the shortest one. The map view
	// is updated at once.
	public void setResultSelection(int idx) {
		lastResultSelecton = idx;
		view.setRoute(getLastResult());
	}

	// Creates the data source lazily and stores it in the static field. With no context yet it is
	// built from Subway.getInstance().
	protected static SubwayDataSource getSqlData() {
		if (sqlData == null) {
			if (context == null) {
				sqlData = new SubwayDataSource(Subway.getInstance());
			} else {
				sqlData = new SubwayDataSource(context);
			}
		}
		return sqlData;
	}

	// Marks the client connected and runs any queued action. The message is cleared before the
	// call, so the move runs once per request.
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		isConnectedGoogleApi = true;

		Log.d(TAG, "onConnected GoogleApi");
		if ("moveNearestStation".equals(googleApiClientConnectionCallbackMessage)) {
			googleApiClientConnectionCallbackMessage = "";
			support.moveNearestStation();
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed: " + connectionResult.getErrorMessage());
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended: " + cause);
	}

	// Called before connecting so onConnected knows what to run; only moveNearestStation is acted
	// on.
	public void setGoogleApiClientConnectionCallbackMessage(String googleApiClientConnectionCallbackMessage) {
		this.googleApiClientConnectionCallbackMessage = googleApiClientConnectionCallbackMessage;
	}

	// Turned on by onCreate or setAdType when the stored ad type contains ADX; no method of this
	// class turns it off.
	private boolean isUsingADX = false;
	// Set by AdHandler when the ADX banner fails, so later ad cycles take the AdMob path.
	boolean adxOff;

	protected boolean isUsingADX() {
		return this.isUsingADX;
	}

	protected void setUsingADX(boolean usingADX) {
		this.isUsingADX = usingADX;
	}

	// Runs after onCreate and on each return to the foreground. It rebinds the static context to
	// this instance, makes sure an AdHandler exists for the current ad layout, and connects the
	// location client if buildGoogleApiClient has created one.
	@Override
	protected void onStart() {
		super.onStart();
		context = this;

		Log.d(TAG, "onStart " + getIntent());

		boolean usingADX = isUsingADX();
		prefs.getBoolean("pref_supress_quit_popup2", false);

		GAUtil.sendHitEvent(this, "store", "launch", "store");
		GAUtil.sendHitEvent(this, "settings", "supress_quit." + usingADX, "supress_quit." + usingADX);

		GAUtil.activityStart(this);

		if (adHandler == null) {
			adHandler = new AdHandler();
		}

		adHandler.setAdLayout(adLayout);

		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	// Disconnects to match onStart's connect, so the client is connected only while the activity
	// is started.
	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		GAUtil.activityStop(this);
	}

	// Order matters here. The content view must be set before any findViewById. prefs and
	// cityIndex must be read before setupMapView, because its posted positioning reads prefs and
	// its tile paths depend on the city.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		support = RouteActivitySupport.getInstance(this);

		System.out.println("RouteActivity.onCreate()");
		System.out.println("RouteActivity.onCreate()");
		System.out.println("RouteActivity.onCreate()");

		Log.d(TAG, "onCreate " + getIntent());

		context = this;
		// Rebuilds the data source from this activity if onPause left it null.
		sqlData = getSqlData();

		// pinfo supplies the version code for onResume, checkUpdate and onPause. A failed lookup
		// is only logged.
		try {
			if (pinfo == null) {
				ComponentName comp = new ComponentName(this, RouteActivity.class);
				pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		densityDpi = metrics.densityDpi;

		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		isUseActionBar = true;

		// Densities below 1, such as 0.75, make the window fullscreen, which hides the status bar.
		if (density < 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			isLowDensity = true;
		}

	System.out.println("RouteActivity.onCreate().setContentView");
	System.out.println("RouteActivity.onCreate().setContentView");
	System.out.println("RouteActivity.onCreate().setContentView");

		setContentView(R.layout.routeview);

		layoutContent = findViewById(R.id.layout_content);
		View rootView = findViewById(R.id.rootLayout);
		View statusBarFill = findViewById(R.id.statusBarFill);
		statusBarFill.setVisibility(View.INVISIBLE);

		// On API 35 and above the status bar fill view is shown, navigation bar contrast is
		// enforced, and status bar icons are set for a dark background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			window.setNavigationBarContrastEnforced(true);
			new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
			statusBarFill.setVisibility(View.VISIBLE);
		}

		// Pads the root by the system bar insets and returns CONSUMED, so child views receive no
		// further insets. For example, a 24 px status bar gives 24 px of top padding.
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insetsCompat) -> {
			Insets systemBars = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return WindowInsetsCompat.CONSUMED;
		});

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);

		// Toolbar item clicks go through the same handler as the options menu, with
		// FEATURE_OPTIONS_PANEL as the feature id.
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onMenuItemSelectedCompat(Window.FEATURE_OPTIONS_PANEL, item);
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// lastDataCheck and vcode are the values onPause wrote and checkUpdate compares against. A
		// missing vcode reads as -1, which no real version code equals, so the first check after
		// install asks needUpdate.
		useAdmobMediation = prefs.getBoolean("useAdmobMediation", true);
		defaultZoomLevelIndexCompat = prefs.getInt("zoomLevelIndexCompat", 2);
		lastDataCheck = prefs.getLong("lastDataCheck", 0);
		savedVcode = prefs.getInt("vcode", -1);
		String adtype = prefs.getString("adtype", "");

		if (adtype.contains("ADX")) {
			setUsingADX(true);
		}

		cityIndex = prefs.getInt("cityIndex", 0);

		// Only the first launch lacks firstRunDate, so the timestamp and the interstitial setting
		// are written once.
		if (!prefs.contains("firstRunDate")) {
			prefs.edit()
					.putLong("firstRunDate", System.currentTimeMillis())
					.putBoolean("pref_admob_interstitial_enable", true)
					.apply();
		}

	System.out.println("RouteActivity.onCreate().setupMapView");
	System.out.println("RouteActivity.onCreate().setupMapView");
	System.out.println("RouteActivity.onCreate().setupMapView");

		// StationData must be switched to the saved city before setupMapView reads its map size.
		StationData.getData().setCity(cityIndex);

		setupMapView();

		if (info == null) {
			ComponentName cn = new ComponentName(this, this.getClass());
			try {
				info = getPackageManager().getPackageInfo(cn.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// The handler is bound to this ad layout, and onStart binds it again. showAd waits 1 s,
		// and the interstitial setup waits 5 s unless the quit popup is suppressed.
		adLayout = findViewById(R.id.adLayout);
		adHandler = new AdHandler();
		adHandler.setAdLayout(adLayout);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				System.out.println("RouteActivity.onCreate(...).onpostDelayed");
				showAd();
				System.out.println("RouteActivity.onCreate(...).onpostDelayed.end");
			}
		}, 1000);
		if (!prefs.getBoolean("pref_supress_quit_popup2", false)) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ViewUtil.initInterstitialAd(RouteActivity.this);
				}
			}, 5000);
		}
		// The client is built here only if location permission is already granted. Otherwise
		// onRequestPermissionsResult builds it after a grant.
		buildGoogleApiClient();
		System.out.println("RouteActivity.onCreate().end");
		System.out.println("RouteActivity.onCreate().end");
		System.out.println("RouteActivity.onCreate().end");
		System.out.println("RouteActivity.onCreate().end");
		System.out.println("RouteActivity.onCreate().end");
	}

	// Builds the location client only with fine or coarse location granted and Play Services
	// reporting SUCCESS. It does nothing if a client already exists. Connecting is left to onStart
	// or the permission result.
	protected void buildGoogleApiClient() {
		final int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

		if (result == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

			final int playServiceCheckResult = googleApiAvailability.isGooglePlayServicesAvailable(this);

			if (playServiceCheckResult == ConnectionResult.SUCCESS) {
				if (mGoogleApiClient == null) {
					mGoogleApiClient = new GoogleApiClient.Builder(this)
							.addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this)
							.addApi(LocationServices.API)
							.build();

					Log.d(TAG, "buildGoogleApiClient: ok");
				}
			}
		}
	}

	// After a fine-location grant with no connection yet, an existing client connects at once.
	// Without a client, one is built and connected 1 s later on the main thread.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case MY_ACCESS_FINE_LOCATION:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (!isConnectedGoogleApi) {
						if (mGoogleApiClient == null) {
							new Handler().postDelayed(new Runnable() {
														  @Override
														  public void run() {
															  buildGoogleApiClient();
															  mGoogleApiClient.connect();
														  }
													  },
									1000);
						} else {
							mGoogleApiClient.connect();
						}
					}
				}
				break;
		}
	}

	// Passes the view to ViewUtil.onClick, then asks support to check the user location.
	public void onClickNearStation(View v) {
		ViewUtil.onClick(v);
		support.checkUserLocation();
	}

	// Starts updateimpl, which works on its own thread, then at once closes and reopens the data
	// source and redraws with the current version text.
	public void onClickBtnTest(View v) {
		updateimpl();
		if (sqlData != null)
			sqlData.close();
		getSqlData().open();
		((TextView) findViewById(R.id.txtInfo)).setText(StationData.getData().version);
		view.invalidate();

	}

	// Reuses the map view already inside layoutContent, or creates and adds one when the container
	// is empty, as on first start or after changeCity removed all views. Only a new view gets the
	// posted initial scale and scroll.
	private void setupMapView() {
		boolean isNewView;

		if (layoutContent.getChildCount() > 0) { //already exists
			if (view != null) {
				view.clear();
			}
			view = (SubwayViewV3) layoutContent.getChildAt(0);
			isNewView = false;
		} else {
			if (view != null) {
				view.clear();
			}
			view = new SubwayViewV3(context);
			layoutContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			isNewView = true;
		}

		view.clearGestureListener();

		// isDrag marks a pinch or drag, so the tap that ends it opens no station menu. Each tap
		// and each finished fling clears it.
		ZoomPanLayout.GestureListener gestureListener = new ZoomPanLayout.GestureListener() {

			boolean isDrag = false;

			@Override
			public void onTap(Point p) {
				if (!isDrag) nearCheck(p);
				isDrag = false;
			}

			@Override
			public void onDoubleTap(Point p) {
				//no-op
			}

			@Override
			public void onPinchStart(Point p) {
				isDrag = true;
			}

			@Override
			public void onPinch(Point p) {
				//no-op
			}

			@Override
			public void onPinchComplete(Point p) {
				//no-op
			}

			// A finished fling requests a render and clears isDrag.
			@Override
			public void onFlingComplete(Point p) {
				view.requestRender();
				isDrag = false;
			}

			@Override
			public void onFling(Point destination, Point velocity) {
				//no-op
			}

			@Override
			public void onDrag(Point destination) {
				isDrag = true;
			}

			@Override
			public void onScrollComplete(Point p) {
				//no-op
			}

			@Override
			public void onFingerDown(Point p) {
				//no-op
			}

			@Override
			public void onFingerUp(Point p) {
				//no-op
			}
		};

		view.addGestureListener(gestureListener);

		// A route kept in the static results is drawn again on the new or reused view.
		RouteResult r = getLastResult();
		if (r != null) {
			view.setRoute(r);
		}

		// MapSize holds width and height pairs per city, so city 1 reads entries 2 and 3.
		final int mapx = StationData.MapSize[cityIndex * 2];
		final int mapy = StationData.MapSize[(cityIndex * 2) + 1];
		String mapname = "map" + cityIndex;

		view.setSize(mapx, mapy);
		// Every city gets tile levels at scales 1 and 0.5, and city 0 also gets 0.75 and 0.25.
		// %col% and %row% are left as placeholders in the path patterns.
		view.addDetailLevel(1f, "tiles/" + mapname + "_1000_%col%_%row%.png", "downsamples/" + mapname + ".png");

		if (cityIndex == 0) {
			view.addDetailLevel(0.75f, "tiles/" + mapname + "_750_%col%_%row%.png", "downsamples/" + mapname + ".png");
			view.addDetailLevel(0.25f, "tiles/" + mapname + "_250_%col%_%row%.png", "downsamples/" + mapname + ".png");
		}
		view.addDetailLevel(0.5f, "tiles/" + mapname + "_500_%col%_%row%.png", "downsamples/" + mapname + ".png");
		// Zoom is kept between 0.125 and 2.5.
		view.setScaleLimits(0.125, 2.5);

		// Only a new view is positioned. The runnable is posted, so it runs later on the UI thread
		// rather than inside this call.
		if (isNewView) {
			view.defineRelativeBounds(0, 0, 1, 1);
			view.post(new Runnable() {

				@Override
				public void run() {
					System.out.println("RouteActivity.setupMapView().post");
					System.out.println("RouteActivity.setupMapView().post");
					System.out.println("RouteActivity.setupMapView().post");
					int prevX = prefs.getInt("mapX", 0);
					int prevY = prefs.getInt("mapY", 0);
					float prevScale = prefs.getFloat("mapScale", 1);

					System.out.println(prevX + " " + prevY + " " + prevScale);
					// A position saved by onPause is restored when either coordinate is positive.
					// changeCity removes those keys, so a new city starts at the default.
					if (prevX > 0 || prevY > 0) {
						System.out.println("prev status exists");
						view.setScale(prevScale);
						Point scrollPoint = new Point(prevX, prevY);
						view.scrollToPoint(scrollPoint);
					} else {
						// The default view is scale 0.5 scrolled to 30% of the scaled width and
						// 20% of the scaled height. A scaled size of 2000 by 1500 scrolls to (600,
						// 300).
						view.setScale(0.5f);
						int cx = mapx / 2;
						int cy = mapy / 2;
						Point trickPoint = new Point();
						// TODO 디폴트 좌표를 프로비저닝해야함.
						trickPoint.x = (int)((view.getScaledWidth() * 0.5) - (view.getWidth() * 0.5));
						trickPoint.y = (int)((view.getScaledHeight() * 0.5) - (view.getHeight() * 0.5));
						trickPoint.x = (int) (view.getScaledWidth() * 0.3);
						trickPoint.y = (int) (view.getScaledHeight() * 0.2);
						view.scrollToPoint(trickPoint);
					}
					System.out.println("RouteActivity.setupMapView().post.end");
					System.out.println("RouteActivity.setupMapView().post.end");
					System.out.println("RouteActivity.setupMapView().post.end");
					System.out.println("RouteActivity.setupMapView().post.end");
					System.out.println("RouteActivity.setupMapView().post.end");
					System.out.println("RouteActivity.setupMapView().post.end");
				}
			});
		}
	}

	// onPause closed and nulled the data source, so it is rebuilt here before loadData.
	// isUpdateRun is cleared so the next update check may start an update again.
	protected void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			view.setDefaultFocusHighlightEnabled(false);
		}
		if (support == null) {
			Log.d(TAG, "onResume: " + support);
			support = RouteActivitySupport.getInstance(this);
		}
		support.setBase(this);

		if (sqlData == null) sqlData = getSqlData();

		isUpdateRun = false;

		if (getIntent().getBooleanExtra("fromNotify", false)) {
			Toast.makeText(context, "from Notify", Toast.LENGTH_LONG).show();
		}

		ViewUtil.onResume(this);
		ViewUtil.clearNotification(this);

		applyMenuItems();

		// Builds a user agent of the form Android RELEASE; MODEL Build/INCREMENTAL from the
		// device's build values and hands it to SubwayDataSource with the version code and name.
		String ua = String.format("Android %s; %s Build/%s", Build.VERSION.RELEASE, Build.MODEL, Build.VERSION.INCREMENTAL);

		SubwayDataSource.setVersionCode(pinfo.versionCode, pinfo.versionName);
		SubwayDataSource.setUseragent(ua);
		loadData();
		showAd();
	}

	// Drops the current route and map view, switches StationData to the new city and removes the
	// saved map position. setupMapView then builds a fresh view, and its posted runnable puts that
	// view at the default scale and scroll. The data source is reopened afterwards.
	protected void changeCity(int idx) {
		state = State.None;
		lastResultMintransfer = lastResultShortest = null;
		view.clearRoute();
		view.clear();
		layoutContent.removeAllViews();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		GAUtil.sendHitEvent(this, "action", "changecity", StationData.City.Names[idx]);
		StationData data = StationData.getData();
		cityIndex = idx;
		data.setCity(cityIndex);
		prefs.edit().remove("mapX").remove("mapY").remove("mapScale").apply();
		setupMapView();
		// getSqlData stores the new instance in sqlData itself, so its return value is not needed.
		if (sqlData == null) {
			getSqlData();
		}

		sqlData.open();
	}

	// Scrolls to the city's map center point from StationData and zooms to 1.25 through focus.
	protected void focusCenter(boolean clear) {
		StationData data = StationData.getData();
		StationPoint p = data.getMapCenterPoint();
		Point pp = new Point(p.getX(), p.getY());
		focus(pp.x, pp.y);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println();
		super.onConfigurationChanged(newConfig);
		System.out.println("RouteActivity.onConfigurationChanged()");
		ViewUtil.onConfigurationChanged(this, layoutContent);

		view.clear();
	}

	// Cached on the first call as the display's width and height in pixels. onRestoreInstanceState
	// falls back to it when no center was saved.
	protected Point getCenterPoint() {
		if (centerPoint == null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings({ "deprecation"})
			Display display = wm.getDefaultDisplay();

			centerPoint = new Point(display.getWidth(), display.getHeight());
		}
		return centerPoint;
	}

	// With data already initialised the data source that onResume rebuilt is opened and only the
	// notices are refreshed. Otherwise the loading runs on a thread behind a non-cancelable
	// progress dialog.
	private void loadData() {
		if (StationData.getData().isInit()) {
			if (!sqlData.isReady()) sqlData.open();
			checkNotify();
			displayNextNotify();
			return;
		}
		// Closes any dialog left from an earlier call before pdlg is replaced.
		dismissProgressDialog();

		Thread thread = new Thread("loader") {
			@Override
			public void run() {
				// initDb runs only while isFirstRun is true. Its result is non-null only when the
				// storage check fails, and that text is then shown in the error dialog.
				String dbError = isFirstRun ? initDb() : null;
				checkNotify();
				// Both UI steps are posted in order. First the progress dialog closes and the
				// version text is set. Then any error dialog appears and the first notice is
				// shown.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pdlg != null) {
							dismissProgressDialog();
						}
						TextView title = findViewById(R.id.txtInfo);
						StationData data = StationData.getData();
						title.setText(data.version);
					}
				});

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dbError != null) {
							new AlertDialog.Builder(RouteActivity.this)
									.setTitle(R.string.msgErrorTitle)
									.setMessage(dbError)
									.setPositiveButton(android.R.string.ok, null)
									.create()
									.show();
						}
						displayNextNotify();
					}
				});
			}
		};

		// The dialog is shown before the thread starts, so the loader's dismissal finds it
		// showing.
		pdlg = new ProgressDialog(context);
		pdlg.setMessage("Loading...");
		pdlg.setCancelable(false);
		pdlg.show();
		thread.start();
	}

	// Shows at most one notice per call, taking and removing the head of displayToNotify. Each
	// notice dialog's OK and cancel listeners call back here, so notices appear one after another
	// in list order. checkNotify must fill the list first.
	final void displayNextNotify() {
		if (displayToNotify.size() > 0) {
			NoticeManager.NotifyItem notifyItem = displayToNotify.get(0);
			displayToNotify.remove(0);
			displayNotifyImpl(notifyItem);
		}
	}

	// Builds the notice body: its text, an opt-out checkbox read by NotifyConfirmListener, and a
	// link button only when the link is non-empty.
	private void displayNotifyImpl(final NoticeManager.NotifyItem notifyItem) {
		notifyItem.rawkey.startsWith("A-20180615-20181101-");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 20, 40, 0);
		TextView text = new TextView(this);
		text.setText(notifyItem.text);
		layout.addView(text);
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText("다시 보지 않기");
		layout.addView(checkBox);
		if (notifyItem.link != null && notifyItem.link.length() > 0) {
			Button linkButton = new Button(this);
			linkButton.setText("자세히 보기");
			linkButton.setOnClickListener(new NotifyLinkClickListener(this, notifyItem));
			layout.addView(linkButton);
		}
		// Closing with OK or by cancelling both advance the queue. The link button opens the link
		// but leaves the dialog up.
		new AlertDialog.Builder(this)
				.setTitle(notifyItem.title)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new NotifyConfirmListener(this, checkBox, notifyItem))
				.setOnCancelListener(new NotifyCancelListener(this))
				.create()
				.show();
	}

	// Replaces the queue with NoticeManager's active items.
	private void checkNotify() {
		displayToNotify = NoticeManager.getNotifyManger().getActiveNotifyItems();
	}

	// Set by the update check when it acts on a needed update, so later checks skip that step.
	// onResume clears it.
	protected boolean isUpdateRun;

	// Replaces any progress dialog, then runs doUpdate on a new thread. Success stamps
	// lastDataCheck, so the next timed check waits 30 minutes. An IOException runs checkDbFile and
	// reports the error text. The UI step closes the dialog, refreshes the version label and shows
	// the result.
	protected void updateimpl() {
		isShowingDialog = false;
		dismissProgressDialog();

		try {
			// A failure to show the dialog is logged, and the update still runs.
			pdlg = new ProgressDialog(this);
			pdlg.setMessage(getString(R.string.msgUpdateProgress));
			pdlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread() {
			public void run() {
				String resultStr;
				try {
					getSqlData().doUpdate();
					view.invalidate();
					resultStr = getString(R.string.msgUpdateSuccess);
					lastDataCheck = System.currentTimeMillis();
				} catch (IOException e) {
					e.printStackTrace();
					getSqlData().checkDbFile();
					resultStr = getString(R.string.msgConnectionFailed) + "\n" + e.getMessage();
				}
				final String toastText = resultStr;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						((TextView) findViewById(R.id.txtInfo)).setText(StationData.getData().version);
						Toast.makeText(RouteActivity.this, toastText, Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}

	// Follows the same dialog-then-thread pattern as updateimpl. After checkDbFile it rebuilds the
	// current city through changeCity, which also reopens the data source.
	private void checkDbFileImpl() {
		isShowingDialog = false;
		dismissProgressDialog();
		pdlg = new ProgressDialog(RouteActivity.this);
		pdlg.setMessage(getString(R.string.msgPleaseWait));
		pdlg.show();
		new Thread() {
			public void run() {
				getSqlData().checkDbFile();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						changeCity(cityIndex);
						checkUserLocation();
					}
				});

			}
		}.start();
	}

	// Logs which market is used, then opens the store link from BuildConfigFactory with
	// ACTION_VIEW.
	private void visitMarket() {
		isShowingDialog = false;
		String url = BuildConfigFactory.getInstance().getShareLink();
		String marketName = BuildConfigFactory.getInstance().getMarketName();
		GAUtil.sendHitEvent(context, "update", "update.action", "store." + marketName);
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// Returns 1 at once when the database file is missing, and starts a needUpdate call 1 s later
	// on another thread. Otherwise it asks needUpdate only when the version code differs from the
	// one onPause saved, or when more than updateCheckIntval minutes have passed. For example, a
	// lastDataCheck of t and a current time of t + 1,900,000 exceeds t + 1,800,000. With neither
	// condition it returns 0.
	private int checkUpdate() throws IOException {
		Log.d(TAG, "checkUpdate()");
		NoticeManager.getNotifyManger().checkNewNotice();
		if (!getSqlData().fileExistsCheck()) {
			new Thread() {
				public void run() {
					try {
						sleep(1000);
						getSqlData().needUpdate();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			return 1;
		}

		if (savedVcode != pinfo.versionCode) {
			return getSqlData().needUpdate();
		}

		if (System.currentTimeMillis() > lastDataCheck + (updateCheckIntval * 60 * 1000)) {
			return getSqlData().needUpdate();
		}
		return 0;
	}

	private long lastDataCheck;
	private int savedVcode;

	// Opens the database, recovering the file once on failure, then starts the UpdateCheck thread
	// and returns null. It returns the storage message early, with no update check, only when
	// mediaCheck fails. A missing file is not opened here and is left to checkUpdate.
	private String initDb() {

		sqlData = getSqlData();
		sqlData.init();

		if (!sqlData.mediaCheck()) {
			return getString(R.string.msgSDCardUnavailable);
		}
		if (sqlData.fileExistsCheck()) {
			try {
				sqlData.open();
			} catch (SQLiteException ex) {
				ex.printStackTrace();

				if (sqlData == null) sqlData = getSqlData();
				sqlData.recoverDbFile();

				sqlData.open();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} finally {
					if (sqlData == null) sqlData = getSqlData();
					sqlData.recoverDbFile();
					sqlData.open();
				}
			}
		}

		// netinfo is read once here, and the thread below uses it to choose between updating at
		// once and asking first.
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		netinfo = cm.getActiveNetworkInfo();

		// onPause nulls the shared field, so the check keeps the data source it started with.
		final SubwayDataSource source = sqlData;
		new Thread("UpdateCheck") {
			public void run() {
				try {
					// An unusable database gets recoverInternalDbFile. With any connection the
					// update then starts without asking, and the check ends here.
					if (!source.isUseable()) {
						source.recoverInternalDbFile();
						if (netinfo != null && netinfo.isConnected()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateimpl();
								}
							});
							return;
						}
					}
					Log.d(TAG,"UpdateCheck");
					Log.d(TAG,"UpdateCheck");
					int updateState = checkUpdate();
					Log.d(TAG,"UpdateCheck" + updateState);
					Log.d(TAG,"UpdateCheck" + updateState);
					// State 1 is acted on once per resume because of isUpdateRun. On connected
					// Wi-Fi the update starts directly. Otherwise a dialog asks, and declining
					// runs checkDbFileImpl instead.
					if (updateState == 1 && !isUpdateRun) {
						isUpdateRun = true;
						if (netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_WIFI && netinfo.isConnected()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateimpl();
								}
							});
						} else {
							// isShowingDialog stays true until updateimpl, checkDbFileImpl or
							// visitMarket clears it, and until then the retry in displayDbNotReady
							// skips its callback.
							isShowingDialog = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										new AlertDialog.Builder(RouteActivity.this)
												.setTitle(R.string.msgNewDbFileTitle)
												.setMessage(R.string.msgNewDbFileMsg)
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														updateimpl();
													}
												})
												.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														checkDbFileImpl();
													}
												}).create().show();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					} else if (updateState == 2) {
						// State 2 offers the store page through visitMarket. Answering no leaves
						// isShowingDialog set.
						isShowingDialog = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivity.this);
								builder.setTitle(R.string.msgNotifyNewVersionTitle);
								builder.setMessage(R.string.msgNotifyNewVersionMsg)
										.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												visitMarket();
											}
										}).setNegativeButton(android.R.string.no, null);
								AlertDialog dialog = builder.create();
								dialog.show();
							}

						});
					} else {
						// Reached for 0, for 1 while an update already ran this resume, and for
						// any other value. Stamping the time delays the next timed check by 30
						// minutes.
						lastDataCheck = System.currentTimeMillis();
					}
				} catch (IOException e) {
					// An IOException from checkUpdate only shows a connection toast. lastDataCheck
					// is not stamped, so the next check tries again.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RouteActivity.this, R.string.msgConnectionFailed, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
		// Errors after the storage check are reported through dialogs or toasts instead of this
		// return value.
		return null;
	}

	private NetworkInfo netinfo = null;

	// An empty value waits for setAdType.
	private void showAd() {
		String adtype = prefs.getString("adtype", "");
		Log.d(TAG, "##########showAd " + adtype);
		Log.d(TAG,"##showAd ");
		Log.d(TAG,"##showAd ");
		Log.d(TAG,"##showAd ");

		if ("".equals(adtype)) {
			Log.d(TAG, "##showAd: waiting set adtypes ");
			return;
		}

		// A running ad is left alone. Otherwise pending 0 and 1 messages are dropped before a
		// single 1 is sent, so repeated calls from onCreate, onResume and setAdType queue only
		// one.
		if (adHandler.isAdRunning()) return;
		adHandler.removeMessages(1);
		adHandler.removeMessages(0);
		adHandler.sendEmptyMessage(1);
	}


	protected void showRouteInfo() {
		support.showRouteInfo(lastResultMintransfer, lastResultShortest, lastResultSelecton);
	}

	// Closes the progress dialog and the data source, and nulls sqlData so onResume rebuilds it.
	// It saves the values that onCreate, checkUpdate and setupMapView read back: version code,
	// last check time, city, scroll position and scale.
	protected void onPause() {
		if (pdlg != null) {
			if (pdlg.isShowing()) {
				pdlg.dismiss();
			}
			pdlg = null;
		}
		// Frequencies counted by addFrequency are committed before the data source closes.
		StationData.getData().commitFrequency();
		sqlData.close();
		sqlData = null;


		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("zoomLevelIndexCompat",zoomLevelIndexCompat);
		editor.putInt("vcode", pinfo.versionCode);
		editor.putLong("lastDataCheck", lastDataCheck);
		editor.putInt("cityIndex", cityIndex);
		// mapX and mapY are the scroll offsets that setupMapView restores on the next new view.
		editor.putInt("mapX", view.getScrollX());
		editor.putInt("mapY", view.getScrollY());
		editor.putFloat("mapScale", (float)view.getScale());

		editor.apply();

		// Sends 0 only while an ad runs. showAd sends 1 again on resume.
		if (adHandler.isAdRunning()) {
			adHandler.sendEmptyMessage(0);
		}
		super.onPause();
	}

	// The ad and ViewUtil cleanup sit in a try block, so an exception there still lets
	// super.onDestroy run.
	@Override
	protected void onDestroy() {
		try {
			adHandler.procOnDestory();

			for (int i = 0; i < adLayout.getChildCount(); i++) {
				View view = adLayout.getChildAt(i);
			}

			ViewUtil.destroy(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Back with no repeat closes the popup if one exists. Otherwise it shows the quit dialog and
	// returns false, or, when the quit popup is suppressed, it finishes and falls through to
	// super. The search key opens station search.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			} else {
				BuildConfigFactory.getInstance().getMarketName();
				if (!prefs.getBoolean("pref_supress_quit_popup2", false)) {
					ViewUtil.displayQuit(this);
					return false;
				} else {
					finish();
				}
			}
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showSearch();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Reopens the data source when saved state exists and restores the center and scale that
	// onSaveInstanceState stored. A saved center whose coordinates sum to 0, such as (0, 0), falls
	// back to getCenterPoint. The 10 ms post sets the scale before scrolling to the center.
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
			if (savedInstanceState != null) {

				sqlData.open();
			}

			final double scale = savedInstanceState.getDouble("scale", 1);
			int cx = savedInstanceState.getInt("centerX", 0);
			int cy = savedInstanceState.getInt("centerY", 0);

			if (cx + cy != 0) {
				centerPoint = new Point(cx, cy);
			} else centerPoint = getCenterPoint();

			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setScale(scale);
					Log.d(TAG, "saved Scale : " + scale + "  centerPoint : " + centerPoint);
					view.scrollToAndCenter(centerPoint);
				}
			}, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Stores the visible center in view pixels as the scroll position plus half the view size.
	// Scroll (500, 300) on a 1080 by 1920 view saves (1040, 1260).
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int cx = view.getScrollX() + view.getWidth() / 2;
		int cy = view.getScrollY() + view.getHeight() / 2;
		double scale = view.getScale();
		try {
			centerPoint = new Point(cx, cy);
			outState.putInt("centerX", cx);
			outState.putInt("centerY", cy);
			outState.putDouble("scale", scale);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Static, so applyMenuItems can reach the last menu from onResume and after route changes. It
	// is null until onCreateOptionsMenu runs, and applyMenuItems then does nothing.
	private static Menu menu;

	public boolean onCreateOptionsMenu(Menu menu) {
		RouteActivity.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Route info shows only in DisplayRoute, new route only in StartSetted or DisplayRoute, and
	// the arrival alarm only for city 0 with at least one stored arrival entry.
	private void applyMenuItems() {
		if (menu != null) {
			menu.findItem(R.id.menuRouteInfo).setVisible(state == State.DisplayRoute);
			menu.findItem(R.id.menuNewRoute).setVisible(state == State.DisplayRoute || state == State.StartSetted);
			menu.findItem(R.id.menuAlarm).setVisible(cityIndex == 0
					&& ArrivalInfoStore.getInstance().getList().size() > 0);
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		System.out.println("RouteActivity.onPrepareOptionsMenu()");
		RouteActivity.menu = menu;
		applyMenuItems();
		return super.onPrepareOptionsMenu(menu);
	}

	// Handled items return true after the menu visibility is updated, and other ids go to
	// super.onMenuItemSelected. New route resets the state and clears both stored results and the
	// drawn route.
	public boolean onMenuItemSelectedCompat(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuNewRoute:
				state = State.None;
				lastResultMintransfer = lastResultShortest = null;
				view.clearRoute();
				break;
			case R.id.menuRouteInfo:
				showRouteInfo();
				break;
			case R.id.menuAlarm:
				startActivity(new Intent(this, ArrivalAlarmActivity.class));
				break;
			case R.id.menuSearch: {
				showSearch();
				break;
			}
			case R.id.menuSettings: {
				// Settings is started with request code 1. onActivityResult only passes the result
				// to super.
				startActivityForResult(new Intent(this, SettingsActivity.class), 1);
				break;
			}
			default:
				return super.onMenuItemSelected(featureId, item);
		}
		applyMenuItems();
		return true;
	}

	protected void showSearch() {
		new StationSearch(this).show();
	}

	// Collects every station whose scaled position lies in a square around the tap, 90 px wide, or
	// 60 px when the screen is 320 px wide or less. It adds one entry per line, so a two-line
	// station gives two entries. For example, at scale 0.5 a station at (400, 300) sits at (200,
	// 150), inside the square for a tap at (230, 170).
	public void nearCheck(final Point pt) {
		nearCheckFlag = true;
		StationData data = StationData.getData();
		final ArrayList<Station> near = new ArrayList<Station>();
		ArrayList<String> linename = new ArrayList<String>();
		final ArrayList<Integer> lineno = new ArrayList<Integer>();

		int halfWidth = screenWidth > 320 ? 45 : 30;
		float scale = (float) view.getScale();

		RectF rect = new RectF(pt.x - halfWidth, pt.y - halfWidth, pt.x + halfWidth, pt.y + halfWidth);

		for (Station stn : data.getList()) {
			// Station positions are in unscaled map units, so they are multiplied by the current
			// scale before the test.
			if (rect.contains(stn.posx * scale, stn.posy * scale)) {
				for (int lno : stn.lineno) {
					near.add(stn);
					linename.add(new StringBuilder(stn.name).append('(').append(data.getLineName(lno)).append(')').toString());
					lineno.add(lno);
				}
			}
		}

		// entries starting with "+" are stations not yet opened
		ArrayList<String> openLinenames = new ArrayList<String>();

		for (String s : linename) {
			if (s.startsWith("+")) continue;
			openLinenames.add(s);
		}

		// Nothing happens when no station is near the tap.
		if (near.size() > 0) {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Station stn = near.get(which);

					// An unopened station only gets a toast.
					if (stn.name.startsWith("+")) {
						Toast.makeText(context, "미개통 역입니다", Toast.LENGTH_SHORT).show();
						return;
					}

					int line = lineno.get(which);

					displaySearchStationInfo(stn, line, false);
				}
			};

			// A single entry, or entries that are all unopened, pick index 0 without a dialog. An
			// unopened pick only shows a toast. A single opened entry among unopened ones is
			// picked without a dialog too.
			if (linename.size() == 1) {
				listener.onClick(null, 0);
				return;
			} else if (linename.size() > 0 && openLinenames.size() == 0) {

				listener.onClick(null, 0);
				return;
			} else if (openLinenames.size() == 1) {
				// indexOf returns the first matching label, which maps the single opened entry
				// back to its position in near and lineno.
				listener.onClick(null, linename.indexOf(openLinenames.get(0)));
				return;
			}

			// The selection dialog appears only when more than one opened entry remains. It lists
			// the opened entries, so a pick is mapped back to its index in the full lists.
			if (openLinenames.size() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("역을 선택해주세요");
				builder.setItems(openLinenames.toArray(new String[0]),
						(dialog, which) -> listener.onClick(dialog, linename.indexOf(openLinenames.get(which))));
				builder.create().show();

			}
		}
		nearCheckFlag = false;
	}

	// Looks up the station by name and line and opens a map at its coordinates. The in-app browser
	// with a web map is used when maplink is set and either equals 1 or Play Services are
	// unavailable; otherwise SubwayMapActvity is used. A data source that is not ready gets one
	// initDb attempt, then the retry dialog, whose retry calls this method again.
	private void displayNearMap(final Station station, final String line) {

		final Intent googleMapIntent;
		if (Subway.isAvailableGooglePlayServices()) {
			googleMapIntent = new Intent(this, SubwayMapActvity.class);
		} else {
			googleMapIntent = null;
		}

		final Intent webIntent = new Intent(this, BrowserActivity.class);

		final String name = station.name;
		boolean reinit = false;
		if (!sqlData.isReady()) {

			Log.i("RouteActivity", "trying reinit db");
			initDb();
			reinit = true;
		}
		if (!sqlData.isReady()) {
			Toast.makeText(context, "sqlDataIsReady false , reinit : " + reinit, Toast.LENGTH_SHORT).show();
			displayDbNotReady(new Runnable() {

				@Override
				public void run() {
					displayNearMap(station, line);
				}
			});
			return;
		}
		try {
			// Only the first search result is used. An empty result shows a no-result toast.
			List<SqlStation> result = sqlData.search(name, line);
			if (result.size() > 0) {
				SqlStation stn = result.get(0);

				if ((stn.maplink != null)
						&& (stn.maplink.equals("1") || !Subway.isAvailableGooglePlayServices())) {
					String url = String.format("%s%s?lat=%s&lng=%s", "http://apps.subway.example", "/api/nmap2.php", stn.lat, stn.lng);
					webIntent.putExtra("url", url);
					GAUtil.sendHitEvent(context, "mapview", "webNearView", station.toString());
					startActivity(webIntent);
					return;
				}
				googleMapIntent.putExtra("stnName", name);
				googleMapIntent.putExtra("lat", stn.lat);
				googleMapIntent.putExtra("lng", stn.lng);

				GAUtil.sendHitEvent(context, "mapview", "maps", station.toString());
				startActivity(googleMapIntent);

			} else if (result.size() == 0) {
				Toast.makeText(this, R.string.msgNoSearchResult, Toast.LENGTH_SHORT).show();
			}
		} catch (IllegalStateException ex) {
			Toast.makeText(context, "IllegalStateException " + ex.getMessage(), Toast.LENGTH_SHORT).show();
			displayDbNotReady(new Runnable() {

				@Override
				public void run() {
					displayNearMap(station, line);
				}
			});
		}
	}

	// Builds the station menu from the current state and from what the data source supports, then
	// acts on the chosen label text, so each label added here must match its branch below. It also
	// counts a use of the station through addFrequency, which onPause commits.
	@Override
	public void displaySearchStationInfo(final Station station, final int line, boolean searchMap) {

		StationData data = StationData.getData();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final ArrayList<String> items = new ArrayList<String>();
		data.addFrequency(station.no);
		// None and DisplayRoute both offer setting a start. StartSetted offers the destination
		// entry, which the handler matches with contains.
		switch (state) {
			case State.None:
				items.add("출발역으로 지정");
				break;
			case State.StartSetted:
				items.add("도착역으로 지정(경로 검색)");
				break;
			case State.DisplayRoute:
				items.add("출발역으로 지정");
				break;
		}
		if (searchMap) items.add("노선도로 이동");
		// Arrival info and timetable entries depend on what the data source reports for this
		// station and line.
		if (sqlData.isSupportArrInfo(station, line)) items.add("도착정보 보기");
		if (sqlData.isSupportTimeTable()) items.add("시간표 보기");
		if (sqlData.isSupportFirstLastInfo()) items.add(menuFirstEndInfo);

		// The nearby map entry is added unconditionally, and the extra info entry only with
		// timetable support.
		items.add("역주변 지도 보기");
		if (sqlData.isSupportTimeTable()) items.add("추가 정보 보기");

		builder.setTitle(station.name + " (" + data.getLineName(line) + ")");

		builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String selected = items.get(which);
				// Choosing a start drops both stored results and the drawn route.
				if (selected.equals("출발역으로 지정")) {
					state = State.StartSetted;
					stnStart = station;
					stnStartLine = line;
					Toast.makeText(RouteActivity.this, "출발역 지정 : " + stnStart.name, Toast.LENGTH_SHORT).show();
					lastResultMintransfer = lastResultShortest = null;
					view.clearRoute();
					applyMenuItems();
				} else if (selected.contains("경로 검색")) {
					// The destination moves the state to DisplayRoute before the search.
					// routeHandler works on the main looper and starts the search task there.
					state = State.DisplayRoute;
					stnEnd = station;

					// The handler runs both searches anyway.
					Message msg = new Message();
					msg.arg1 = RouteResult_MINTRANSFER;
					routeHandler.sendMessage(msg);

				} else if (selected.equals("도착정보 보기")) {
					displayArrivalInfo(station, line);
				} else if (selected.equals("시간표 보기")) {
					String lineStr = data.getLineName(line);
					displayTimeTable(station, lineStr);
				} else if (selected.equals(menuFirstEndInfo)) {
					displayFirstEndInfo(station, data.getLineName(line));
				} else if (selected.equals("역주변 지도 보기")) {
					String lineStr = data.getLineName(line);
					displayNearMap(station, lineStr);
				} else if (selected.equals("노선도로 이동")) {
					focus(station.posx, station.posy);
					view.setSelected(station);
				} else if (selected.equals("추가 정보 보기")) {
					String lineStr = data.getLineName(line);
					support.displayExtraInfo(station, lineStr);
				}

			}
		});
		builder.create().show();
	}


	// A data source error leads to the retry dialog, whose retry calls this method again. No
	// result, or a failed TimeTableHelper display, offers to report the station name and line.
	protected void displayTimeTable(Station station, final String line) {
		GAUtil.sendHitEvent(context, "view", "timetable", station.name + line);
		List<SqlStation> result;
		try {
			result = sqlData.search(station.name, line);
		} catch (IllegalStateException ex) {
			displayDbNotReady(new Runnable() {

				@Override
				public void run() {
					displayTimeTable(station, line);
				}
			});
			return;
		}
	boolean success = false;
		if (result.size() > 0) {
			success = TimeTableHelper.display(this, result.get(0), line);
		}
		if (!success) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("검색 실패!")
					.setMessage("정보를 찾지 못했습니다.\n해당 내용을 서버로 전송하시겠습니까?\n추후 프로그램 개선에 도움이 됩니다.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sqlData.doReportPathError("not found station name " + station.name + " " + line);

							Toast.makeText(RouteActivity.this, "감사합니다 :)", Toast.LENGTH_SHORT).show();
						}
					});
			builder.setNegativeButton(android.R.string.cancel, null).create().show();
		}

	}

	// Converts map coordinates to scaled view pixels before centering, so (800, 600) at scale 0.5
	// centers on (400, 300). The 1.25 zoom is applied only when initScale is true.
	public void focus(int x, int y, boolean initScale) {
		double scale = view.getScale();
		Point p = new Point((int)(x * scale), (int)(y * scale));

		view.scrollToAndCenter(p);
		if (initScale)
			view.setScaleFromCenter(1.25f);
	}

	// Works like focus with initScale true: it centers the scaled point, then sets the scale to
	// 1.25 around the center.
	@Override
	public void focus(int x, int y) {
		double scale = view.getScale();
		Point p = new Point((int)(x * scale), (int)(y * scale));
		view.scrollToAndCenter(p);
		view.setScaleFromCenter(1.25f);
	}

	// Needs a search result with a non-null time, and otherwise shows a no-data toast. An unready
	// data source or an IllegalStateException leads to the retry dialog, whose retry calls this
	// method again.
	@Deprecated
	private void displayFirstEndInfo(final Station station, final String line) {
		GAUtil.sendHitEvent(this, "view", "firstendinfo", station.name + line);

		final String name = station.name;
		if (!sqlData.isReady()) {

			displayDbNotReady(new Runnable() {

				@Override
				public void run() {
					displayFirstEndInfo(station, line);

				}
			});
			return;
		}
		try {
			List<SqlStation> result = sqlData.search(name, line);
			if (result.size() > 0 && result.get(0).time != null) {
				SqlStation stn = result.get(0);
				support.showFirstEndInfo(stn);
			} else {
				Toast.makeText(this, R.string.msgNoData, Toast.LENGTH_SHORT).show();
			}
		} catch (IllegalStateException ex) {
			displayDbNotReady(new Runnable() {

				@Override
				public void run() {
					displayFirstEndInfo(station, line);
				}
			});

		}
	}

	// A new Station built from the given one carries the chosen line in linenoActive, which leaves
	// the passed object unchanged.
	private void displayArrivalInfo(Station station, int line) {
		Station stn = new Station(station);
		stn.linenoActive = line;

		ArrivalStation info = sqlData.findArrInfoStation(stn, line);
		// A missing arrival station shows a no-information toast.
		if (info != null) {
			support.showArrivalInfo(context, info, stn);
		} else Toast.makeText(this, "정보가 없습니다.", Toast.LENGTH_SHORT).show();
	}

	private void displayNotImpl() {
		Toast.makeText(this, "아직 구현되지 않았습니다.", Toast.LENGTH_SHORT).show();
	}

	// Handles each search request on the main looper. Start and destination are compared by
	// reference, so picking the same Station object twice stops with a toast. Otherwise the task
	// computes both routes and shows the result.
	private final Handler routeHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			dismissProgressDialog();
			if (stnStart == stnEnd) {
				Toast.makeText(context, "같은역입니다", Toast.LENGTH_SHORT).show();
				return;
			}
			final int arg1 = msg.arg1;
			new ThreadTask<Void, Void, RouteResult>() {

				@Override
				protected void onPreExecute() {
					pdlg = new ProgressDialog(RouteActivity.this);
					pdlg.setMessage("검색중입니다...");
					pdlg.show();
				}

				// Both searches fill the static results. When one fails it takes the other's
				// value, so after success getLastResult never returns null. Null is returned only
				// if both fail.
				@Override
				protected RouteResult doInBackground(Void... params) {
					lastResultMintransfer = routeSearch.findMinTransPath(stnStart, stnEnd, stnStartLine);
					lastResultShortest = routeSearch.findShortestPath(stnStart, stnEnd, stnStartLine);

					if (lastResultMintransfer == null && lastResultShortest == null) return null;
					if (lastResultMintransfer == null) {
						lastResultMintransfer = lastResultShortest;
					}
					if (lastResultShortest == null) {
						lastResultShortest = lastResultMintransfer;
					}
					return lastResultMintransfer;
				}

				@Override
				protected void onPostExecute(final RouteResult result) {
					// The analytics label records the start, the start line, the destination and
					// whether a route was found.
					String label = stnStart.name + "(" + stnStartLine + ")" + "->" + stnEnd.name + (result != null ? " ok" : " fail");
					GAUtil.sendHitEvent(context, "action", "search", label);
					dismissProgressDialog();
					if (result != null) {
						// The fewest-transfer route is kept unless it takes more than 10 minutes
						// longer. 45 against 34 picks shortest because 45 > 44, while 45 against
						// 35 keeps fewest transfers.
						lastResultSelecton = lastResultMintransfer.getMinutes() > lastResultShortest.getMinutes() + 10 ? RouteResult_SHORTEST : RouteResult_MINTRANSFER;

						view.setRoute(getLastResult());
						showRouteInfo();
						applyMenuItems();
					} else {
						dismissProgressDialog();
						reportPathError(arg1 == RouteResult_MINTRANSFER, stnStart, stnEnd, stnStartLine);
					}

				}

				// When the user agrees, the report sends the flag, both stations and the start
				// line, one per line, through doReportPathError.
				private void reportPathError(final boolean isMinTransfer, final Station start, final Station end, final int line) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivity.this);
					builder.setTitle("경로 탐색 실패")
							.setMessage("경로를 탐색하지 못했습니다.\n검색 결과를 서버로 전송하시겠습니까?\n추후 프로그램 개선에 도움이 됩니다.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									StringBuilder message = new StringBuilder().append(isMinTransfer)
											.append("\n").append(start)
											.append("\n").append(end).append("\n").append(line);
									sqlData.doReportPathError(message.toString());
									Toast.makeText(RouteActivity.this, "감사합니다 :)", Toast.LENGTH_SHORT).show();
								}
							});

					builder.setNegativeButton(android.R.string.cancel, null).create().show();
				}
			}.execute();
		}
	};

	// The retry runs initDb and then the callback, except when the callback is null or an update
	// dialog has set isShowingDialog. OK only closes the dialog.
	private void displayDbNotReady(final Runnable callback) {
		String errMessage = (sqlData.getErrorMessage());

		new AlertDialog.Builder(this)
				.setTitle(R.string.msgNotInitDB)
				.setMessage(errMessage)
				.setPositiveButton(R.string.msgRetry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initDb();
						if (callback == null || isShowingDialog) return;
						callback.run();
					}
				})
				.setNegativeButton(android.R.string.ok, null)
				.create()
				.show();
	}

	// Stores the ad type that showAd waits for and shows an ad at once. A type containing ADX also
	// turns on ADX use, which onCreate repeats from the stored value on later launches.
	public void setAdType(String adtype) {
		if (adtype.contains("ADX")) {
			setUsingADX(true);
		}
		Log.i(TAG,"###########################");
		Log.i(TAG,"AD TYPE SETTING : " + adtype);
		Log.i(TAG,"###########################");


		prefs.edit().putString("adtype", adtype).apply();

		System.out.println("useAdmobMediation : " + useAdmobMediation);

		Log.d(TAG, "setAdType: ##" + adtype);
		Log.d(TAG, "setAdType: ##useAdmobMediation : " + useAdmobMediation);

		showAd();

	}

	private void checkUserLocation() {
	}

	// Does nothing when no dialog is showing. Any exception while dismissing is logged and
	// ignored, so the caller continues.
	private void dismissProgressDialog() {
		try {

			if (pdlg != null && pdlg.isShowing()) {
				pdlg.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
