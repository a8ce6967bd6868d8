/*
 * Shows a zoomable, tiled subway map and finds routes between stations the user taps or searches
 * for. onCreate reads preferences and builds the toolbar and map view through setupMapView.
 * onResume passes version data to SubwayDataSource and calls loadData, whose worker runs initDb;
 * initDb opens the SQLite source and starts a thread that may update data or show dialogs. A tap
 * goes to nearCheck, then to an action dialog that moves state from None to StartSetted to
 * DisplayRoute. A route search goes through routeHandler into static result fields that
 * getLastResult reads, and pdlg, sqlData and context are shared between the UI thread and worker
 * threads.
 */
package com.zalnetra.subway;

import android.annotation.SuppressLint;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalnetra.subway.config.BuildConfigFactory;
import com.zalnetra.subway.entity.SqlStation;
import com.zalnetra.subway.entity.StationPoint;
import com.nbpcorp.mobilead.sdk.MobileAdView;
import com.qozix.layouts.ZoomPanLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.daum.adam.publisher.AdView;

public class RouteActivityCompat extends ActionBarActivity implements IRouteActvity {
	static final String TAG = RouteActivityCompat.class.getSimpleName();
	/**
	 * Route-picking states: choosing a departure station sets StartSetted, a route search sets
	 * DisplayRoute, and menuNewRoute or changeCity set None again.
	 */
	interface State {
		int None = 0;
		int StartSetted = 1;
		int DisplayRoute = 2;
	}
	SubwayViewV3  view;
    private PopupWindow popupWindow = null;
    private ViewGroup layoutContent;
    protected PackageInfo info = null;
	protected PackageInfo pinfo;
	private final String menuFirstEndInfo = "첫차/막차 정보";

	int state = State.None;
	/**
	 * stnStart and stnEnd hold the chosen stations, and stnStartLine holds the line picked with
	 * the start; all three are passed to the route search.
	 */
	Station stnStart = null, stnEnd = null;
	int stnStartLine = 0;
	
	/**
	 * These are static so they outlive the activity instance, which lets setupMapView draw the
	 * last route again on a rebuilt view. After a successful search both are non-null, and after a
	 * reset or a failed search both are null.
	 */
	private static RouteResult lastResultMintransfer = null;
	private static RouteResult lastResultShortest = null;
	/**
	 * Chooses a result by lastResultSelecton: 0 gives the min-transfer route, and any other value
	 * gives the shortest.
	 */
	protected static RouteResult getLastResult() {
		return lastResultSelecton == RouteResult_MINTRANSFER ? lastResultMintransfer : lastResultShortest;
	}
	
	PointF start = new PointF();
	private PointF prevPoint = new PointF(0, 0);
	private int updateCheckIntval = 2;
	private RouteSearch2 routeSearch = new RouteSearch2();
	private Bitmap bm;
	
	private static final int RouteResult_MINTRANSFER = 0;
	private static final int RouteResult_SHORTEST = 1;
	/**
	 * Static like the results, so the chosen tab survives the activity being recreated.
	 */
	private static int lastResultSelecton = 0;
	@Override
	public void setResultSelection(int selection) {
		lastResultSelecton = selection;
		view.setRoute(getLastResult());
	}
	private static final String AD_NAVER_ID = "YOUR_NAVER_AD_ID";
	protected static final String MY_AD_Mediation_UNIT_ID = "YOUR_AD_MEDIATION_UNIT_ID";
	protected static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	/**
	 * Replaced by setAdType with the pieces of a comma-separated string.
	 */
	protected static String[] adtypes = { "admob", "naver", "adam" }; 
	protected static boolean useAdmobMediation = false;
	protected static String adtypereal = adtypes[0];
	
	protected static final boolean isDebugMode = false;
	protected static final boolean isTestMode = true;
	
	private static boolean isUseActionBar = false;
	
	/**
	 * The default is read from preferences in onCreate, and zoomLevelIndexCompat is written back
	 * in onDestroy.
	 */
	protected static int defaultZoomLevelIndexCompat = 2;
	protected static int zoomLevelIndexCompat = 2;
	private static boolean isFirstRun = true; 
	
	private AdHandler adHandler;
	private ViewGroup adLayout;
    
    /**
     * These statics are filled in onCreate; nearCheck reads screenWidth to size its tap area.
     */
    protected static float density; // 밀도
    protected static int densityDpi; // dpi 정보 
    protected static int screenWidth;
    protected int imgWidth,imgHeight;
    
    protected SharedPreferences prefs;
	private long lastDataCheck;
	private int savedVcode;
	/**
	 * Recreated in every onCreate and used from both the UI thread and worker threads.
	 */
	protected static SubwayDataSource sqlData;
	/**
	 * The one progress dialog in use; each new dialog is created only after dismissProgressDialog
	 * has closed the previous one.
	 */
	private ProgressDialog pdlg;
	protected boolean isMadBoxLoaded;
	/**
	 * Points at the most recently created instance and is used where no activity reference is at
	 * hand, such as the route handler's toasts.
	 */
	protected static Context context;
	
	/**
	 * Set when the update check raises a dialog and cleared by the actions that dialog leads to;
	 * displayDbNotReady runs its retry callback only while this is false.
	 */
	private boolean isShowingDialog;
	
	private boolean isLowDensity;
	/**
	 * Reset on every onResume and set by the update-check thread when it starts an update flow, so
	 * one resume starts at most one flow.
	 */
	protected boolean isUpdateRun = false;
	/**
	 * Indexes the width/height pairs in StationData.MapSize and the names in
	 * StationData.City.Names; it is kept in preferences across runs.
	 */
	protected int cityIndex;
	
	@Override
	protected void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
        Tracker t = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        t.setScreenName(TAG);
		t.send(new HitBuilders.AppViewBuilder().build());
        
        t.send(new HitBuilders.EventBuilder("store", "launch").setLabel("store." + BuildConfigFactory.getInstance().getMarketName()).build());
        
		adHandler.setAdLayout(adLayout);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with reportActivityStart in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sqlData = new SubwayDataSource(this);
        context = this;
        
        try {
			if (pinfo == null) {
				// Looks up this app's own package; pinfo is left null only if the lookup throws.
				ComponentName comp = new ComponentName(this, RouteActivityCompat.class);
				pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    density= metrics.density;
	    densityDpi = metrics.densityDpi;
        WindowManager wmgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE); 
        screenWidth = wmgr.getDefaultDisplay().getWidth();   
        
        int sdkInt = Build.VERSION.SDK_INT;
		isUseActionBar = true;

    	// A density of 1.0 or less counts as low density, and the window runs fullscreen to gain
    	// space.
    	if (density <= 1) {
    	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);            
    	    isLowDensity = true;
    	}		

        setContentView(R.layout.routeview);
        
        layoutContent = (ViewGroup)findViewById(R.id.layout_content);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
	    // Toolbar item clicks go to the same handler as the options menu.
	    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onMenuItemSelectedCompat(Window.FEATURE_OPTIONS_PANEL, item);
			}
		});

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultZoomLevelIndexCompat = prefs.getInt("zoomLevelIndexCompat", 2);
		lastDataCheck = prefs.getLong("lastDataCheck", 0);
		savedVcode = prefs.getInt("vcode", -1);
		cityIndex =  prefs.getInt("cityIndex", 0);
		
		// A missing firstRunDate marks the first launch, so the date and the interstitial
		// preference are written only once.
		if (!prefs.contains("firstRunDate")) {
			prefs.edit().putLong("firstRunDate", System.currentTimeMillis()).putBoolean("pref_admob_interstitial_enable", true).commit();
		}
		
		StationData.getData().setCity(cityIndex);
		
		setupMapView();

		// info is used only by the About dialog to show versionName.
		if (info == null) {
			ComponentName comp = new ComponentName(this, this.getClass());
	        
	        try {
				info = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

        adLayout = (ViewGroup)findViewById(R.id.adLayout);
        
        // AdHandler receives the "Visible" messages that showAd sends.
        adHandler = new AdHandler();
        adHandler.setAdLayout(adLayout);
        
        System.out.println("RouteActivity.onCreate().end");
        System.out.println("RouteActivity.onCreate().end");
    }

	/**
	 * Reuses the view when layoutContent already holds one; changeCity removes all children first,
	 * so a city change always builds a new view. The gesture listener is cleared and added again
	 * so repeated calls do not stack listeners.
	 */
	private void setupMapView() {
		boolean isNew = false;
		if (layoutContent.getChildCount() > 0) {
			view = (SubwayViewV3)layoutContent.getChildAt(0);
		} else {
			isNew = true;
	        view = new SubwayViewV3(context);
	        
			layoutContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        
		}

		view.clearGestureListener();
		view.addGestureListener(new ZoomPanLayout.GestureListener() {
            // Set by a drag or pinch and cleared by a tap or a finished fling. A tap therefore
            // reaches nearCheck only if no drag or pinch has happened since the last tap or fling;
            // the first tap after a drag is used only to clear the flag.
            boolean isDrag = false;
			
			@Override
			public void onTap(Point point) {
                if (!isDrag) 
                    nearCheck(point);
                isDrag = false;
			}
			
			@Override
			public void onScrollComplete(Point point) {
			}
			
			@Override
			public void onPinchStart(Point point) {
                isDrag = true;
			}
			
			@Override
			public void onPinchComplete(Point point) {
			}
			
			@Override
			public void onPinch(Point point) {
			}
			
			@Override
			public void onFlingComplete(Point point) {
				view.requestRender();
                isDrag = false;
			}
			
			@Override
			public void onFling(Point startPoint, Point finalPoint) {
			}
			
			@Override
			public void onFingerUp(Point point) {
			}
			
			@Override
			public void onFingerDown(Point point) {
			}
			
			@Override
			public void onDrag(Point point) {
                isDrag = true;				
			}
			
			@Override
			public void onDoubleTap(Point point) {
			}			
		});
		
		// Draws a route found before the view was rebuilt.
		RouteResult result = getLastResult();
		if (result != null)
			view.setRoute(result);
		// MapSize holds width, height pairs per city: for city 1 the width is at index 2 and the
		// height at index 3.
		final int mapx = StationData.MapSize[0 + cityIndex * 2];
		final int mapy = StationData.MapSize[1 + cityIndex * 2];
		final String mapname = "map" + cityIndex;
		view.setSize(mapx, mapy);
		// Tile paths keep %col% and %row% for the view to fill in. City 0 gets four scales (1.0,
		// 0.75, 0.25, 0.5), other cities get two, and all scales share one downsample image.
		view.addDetailLevel(1.0f, "tiles/"+ mapname + "_1000_%col%_%row%.png", "downsamples/" + mapname + ".png");
		if (cityIndex == 0)
			view.addDetailLevel(0.75f, "tiles/"+ mapname + "_750_%col%_%row%.png", "downsamples/" + mapname + ".png");
		if (cityIndex == 0)
			view.addDetailLevel(0.25f, "tiles/"+ mapname + "_250_%col%_%row%.png", "downsamples/" + mapname + ".png");
		view.addDetailLevel(0.5f, "tiles/" + mapname + "_500_%col%_%row%.png", "downsamples/" + mapname + ".png");
		view.setScaleLimits(0.125, 2f);	
                
		// Only a new view is centered; post delays the move until the view has been laid out and
		// has a size.
		if (isNew) {
			view.defineRelativeBounds(0, 0, 1, 1);
		    view.post(new Runnable() {
				
				@Override
				public void run() {
					view.moveToAndCenter(0.5, 0.5);
					view.smoothScaleTo(0.1, 10);
				}
			});
		}
	}
    
    protected boolean isBlackBerry() {
    	// Compares the upper-cased build product name; displayNearMap uses the result to decide
    	// whether to create the native map intent.
    	return android.os.Build.PRODUCT.toUpperCase().equals("BLACKBERRY");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	isUpdateRun = false;
    	String userAgent = String.format("Android %s; %s Build/%s",
    		     Build.VERSION.RELEASE, Build.MODEL, Build.VERSION.INCREMENTAL);
    	SubwayDataSource.setVersionCode(pinfo.versionCode, pinfo.versionName);
    	SubwayDataSource.setUseragent(userAgent);
    	
    	loadData();
    }

	/**
	 * Clears route state and removes the old view so that setupMapView builds one sized and tiled
	 * for the new city. cityIndex and StationData must change before setupMapView. sqlData is
	 * opened again, onResume starts loadData for the new city, and the map is then centered on its
	 * middle.
	 */
	protected void changeCity(int city) {
		state = State.None;
    	
		lastResultMintransfer = null;
		lastResultShortest = null;
		view.clearRoute();
		view.clear();

		layoutContent.removeAllViews();
		
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    String msg = StationData.City.Names[city];
	    GAUtil.sendHitEvent(this, msg, "action", "changecity");
	    
		StationData data = StationData.getData();
		cityIndex = city;
		data.setCity(city);
		
		setupMapView();
		
		sqlData.open();
				
		onResume();
		focusCenter();
	}

	/**
	 * The center point is in unscaled map coordinates, and focus multiplies it by the current
	 * scale.
	 */
	protected void focusCenter() {
		StationPoint point = StationData.getData().getMapCenterPoint();
    	Point pt = new Point(point.getX(), point.getY());
    	focus(pt.x, pt.y);
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		System.out.println("RouteActivity.onConfigurationChanged()");
		System.out.println("RouteActivity.onConfigurationChanged()");
		
		// The activity keeps running through configuration changes, so only the view's contents
		// are cleared here.
		view.clear();		
	}
	
	private Point centerPoint;
	/**
	 * Builds the point lazily from the full display width and height, not their halves, and caches
	 * it. onSaveInstanceState and onRestoreInstanceState overwrite the cached point.
	 */
	protected Point getCenterPoint() {
		if (centerPoint == null) {
	    	WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    	Display display = wm.getDefaultDisplay();
	    	centerPoint = new Point(display.getWidth(), display.getHeight());
		}
    	
		return centerPoint;
	}

	/**
	 * Does nothing once StationData is initialized. The non-cancelable dialog is shown before the
	 * worker starts, so the worker's isShowing check sees it. The worker closes it from its own
	 * thread, with dismissProgressDialog catching any exception, and any error message is shown
	 * through runOnUiThread.
	 */
	private void loadData() {
    	if (!StationData.getData().isInit()) {
    		dismissProgressDialog();
			pdlg = new ProgressDialog(this);
			pdlg.setMessage("Loading...");
			pdlg.setCancelable(false);
    		Thread loadWorker = new Thread("loader") {
        		@Override
        		public void run() {
        			String errmsg = null;
        				if (isFirstRun) {
            				errmsg = initDb();
            			}

    				if (pdlg.isShowing())
    					dismissProgressDialog();
        			final String errorMessage = errmsg;
        			runOnUiThread(new Runnable() {
        				@Override
        				public void run() {
        					if (errorMessage != null) {
        						new AlertDialog.Builder(RouteActivityCompat.this)
        						.setTitle(R.string.msgErrorTitle)
        						.setMessage(errorMessage)
        						.setPositiveButton(android.R.string.ok, null)
        						.create().show();
        					}
        				}
        			});
        		}
        	};
        	pdlg.show();
        		loadWorker.start();
    	}
    }
    
	/**
	 * Must be called on the UI thread because it creates dialogs, and the download itself runs on
	 * a new thread. If the download fails with an IOException, checkDbFile runs and the toast
	 * shows the failure text plus the exception message. lastDataCheck moves only on success and
	 * is saved in onDestroy.
	 */
	protected void updateimpl() {
		isShowingDialog = false;
		dismissProgressDialog();
		try {
			pdlg = new ProgressDialog(this);
			pdlg.setMessage(getString(R.string.msgUpdateProgress));
			pdlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Thread t = new Thread() {
			@Override
			public void run() {
				String msg = "";
				try {
					sqlData.doUpdate();
					msg = getString(R.string.msgUpdateSuccess);
					lastDataCheck = System.currentTimeMillis();
				} catch (IOException e) {
					e.printStackTrace();
					sqlData.checkDbFile();
					StringBuilder b = new StringBuilder();
					b.append(getString(R.string.msgConnectionFailed)).append("\n").append(e.getMessage());
					msg = b.toString();
				}
				final String resultMsg = msg;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(RouteActivityCompat.this, resultMsg, Toast.LENGTH_LONG).show();
						showAd();
					}
				});
			}
		};
		t.start();
		
	}
	
	/**
	 * Runs when the user declines a data update. After checkDbFile it calls changeCity with the
	 * current city, which rebuilds the map and reloads the data.
	 */
	private void checkDbFileImpl() {
		isShowingDialog = false;
		dismissProgressDialog();
		pdlg = new ProgressDialog(this);
		pdlg.setMessage(getString(R.string.msgPleaseWait));
		pdlg.show();
		Thread t = new Thread() {
			@Override
			public void run() {
				sqlData.checkDbFile();
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						changeCity(cityIndex);
					}
				});
			}
		};
		t.start();
		
	}
	
	/**
	 * Opens the share link from the build configuration in any app that handles ACTION_VIEW.
	 */
	private void visitMarket() {
		isShowingDialog = false;
		String uri = BuildConfigFactory.getInstance().getShareLink();
		Intent visitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(visitIntent);
	}

	/**
	 * 서버 에 점검 하고 업데이트 해야 하면 업데이트 플래그를 설정한다.
	 *
	 * @return 업데이트 플래그 값 : 0 변화없음 1 업데이트 2 앱업그레이드
	 * @throws IOException
	 */
	private int checkUpdate() throws IOException {
		// If the data file is missing, needUpdate runs on a background thread whose errors are
		// only printed, and 1 is returned at once. Otherwise the result comes from needUpdate, and
		// its IOException reaches the caller.
		int updateFlag = 0;
		if (!sqlData.fileExistsCheck()) {
			new Thread() {
				@Override
				public void run() {
					try {
						sqlData.needUpdate();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			updateFlag = 1;
		}
		else if (savedVcode != pinfo.versionCode) {
			updateFlag = sqlData.needUpdate();
		}
		else {
			updateFlag = sqlData.needUpdate();
		}

		return updateFlag;
	}

	/**
	 * Runs on the loader thread from loadData, or on the UI thread when displayDbNotReady retries.
	 * It returns an error only when storage is unavailable; otherwise it returns null while the
	 * update check goes on in the background.
	 */
	private String initDb() {
		String errmsg = null;
		sqlData.init();			
		if (!sqlData.mediaCheck()) {
			errmsg = getString(R.string.msgSDCardUnavailable);
		}
		else {
			if (sqlData.fileExistsCheck()) {
				try {
					// If opening fails with SQLiteException, the file is recovered and opened once
					// more; a second failure is not caught here.
					sqlData.open();
				} catch (SQLiteException e) {
					e.printStackTrace();
					sqlData.recoverDbFile();
					sqlData.open();
				}
			}
						
			ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			// Captured before the thread starts; the thread reads this snapshot, not the live
			// network state.
			netinfo = manager.getActiveNetworkInfo();
			Thread t = new Thread("UpdateCheck") {
				@Override
				public void run() {
					try {
						// An unusable database is replaced by the internal copy. If any network is
						// connected, a full update runs, and return skips the showAd at the end
						// because updateimpl shows the ad itself.
						if (!sqlData.isUseable()) {
							sqlData.recoverInternalDbFile();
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
						int updateFlag = checkUpdate();
						// Flag 1 means new data: on a connected Wi-Fi network the update runs
						// without asking. On any other network the user chooses between updating
						// and a file check.
						if (updateFlag == 1 && !isUpdateRun) {
							//update 
							isUpdateRun = true;
							
							if (netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_WIFI
								&& netinfo.isConnected() ) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateimpl();									}
								});
							} else {
								isShowingDialog = true;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											new AlertDialog.Builder(RouteActivityCompat.this)
												.setTitle(R.string.msgNewDbFileTitle).setMessage(R.string.msgNewDbFileMsg)
												.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														updateimpl();
													}
												}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
													@Override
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
						}
						else if (updateFlag == 2) {
							isShowingDialog = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivityCompat.this);
									builder.setTitle(R.string.msgNotifyNewVersionTitle);
									builder.setMessage(R.string.msgNotifyNewVersionMsg)
										.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												visitMarket();
											}
										})
										.setNegativeButton(android.R.string.no, null);
									builder.create().show();
								}
							});
						}
						else {
							lastDataCheck = System.currentTimeMillis();
						}
					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RouteActivityCompat.this, R.string.msgConnectionFailed, Toast.LENGTH_LONG).show();
							}
						});
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAd();
						}
					});
				}

			};
			t.start();
		}

		return errmsg;
	}

	private NetworkInfo netinfo = null;
	/**
	 * Sends a message only while the ad layout is not visible; adHandler acts on it. Every caller
	 * in this class runs on the UI thread.
	 */
	private void showAd() {
		if (adLayout.getVisibility() != View.VISIBLE) {
			Bundle adbundle = new Bundle();
			adbundle.putBoolean("Visible", true);
			Message msg = new Message();
			msg.setData(adbundle);
			adHandler.sendMessage(msg);				
		}
	}
	
	protected void showRouteInfo() {
		// Passes both results and the current selection, so the dialog can offer either route.
		DisplayUtil.showRouteInfo(this, lastResultMintransfer, lastResultShortest, lastResultSelecton);
	}

	@Override
    protected void onPause() {
		SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("cityIndex", cityIndex);
    	edit.commit();
    	
    	StationData.getData().commitFrequency();
    	sqlData.close();
        super.onPause();
    }

	@Override
    protected void onDestroy() {
    	// vcode is saved so the next launch's checkUpdate can compare it with the installed
    	// version.
    	SharedPreferences.Editor edit = prefs.edit();
    	edit.putInt("zoomLevelIndexCompat", zoomLevelIndexCompat);
    	edit.putInt("vcode", pinfo.versionCode);
    	edit.putLong("lastDataCheck", lastDataCheck);
    	edit.putInt("cityIndex", cityIndex);
    	edit.commit();
    	
    	try {
			// Only the two ad view types handled below are destroyed; any other child of adLayout
			// is left alone.
			for (int i=0; i<adLayout.getChildCount(); i++) {
				View v = adLayout.getChildAt(i); 
				if (v != null) {
					if (v instanceof AdView) {
						AdView av = (AdView)v;
						av.destroy();
					}
					else if (v instanceof MobileAdView) {
						MobileAdView av = (MobileAdView)v;
						av.destroy();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        super.onDestroy();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A held-down back key sends repeat events, and only the first press acts. Without a popup
    	// the back key shows the interstitial ad if one is loaded, logs whether it showed, and
    	// finishes the activity. The event is still passed to super afterwards.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    		if (popupWindow != null) {
    			popupWindow.dismiss();
    		} else {
    			if (ViewUtil.interstitialAd != null) {
                    GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
	    			boolean ret = ViewUtil.displayInterstitialAd();
	                ga.newTracker(getString(R.string.ga_trackingId)).send(new HitBuilders.EventBuilder("adview", "interad.show." + ret).setLabel("label.interad.show." + ret).build());
    			}
    			finish();
    		}
    	} 
    	else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    		showSearch();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
   
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	
    	try {
    		super.onRestoreInstanceState(savedInstanceState);
    		if (savedInstanceState != null)
    			sqlData.open();

    		final double scale = savedInstanceState.getDouble("scale", 1.0);
    		
    		final int centerX = savedInstanceState.getInt("centerX", 0);
    		final int centerY = savedInstanceState.getInt("centerY", 0);
    		if (centerX + centerY != 0) {
    			centerPoint = new Point(centerX, centerY);
    		}
    		else
    			centerPoint = getCenterPoint();
    		
    		view.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				view.setScale(scale);
    				Log.d(TAG, "saved Scale : " + scale + "  centerPoint : " + String.valueOf(centerPoint) );
    				
    				view.scrollToAndCenter(centerPoint);
	    			showAd();
    			}
    		}, 10);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);

    	// The center is in scaled pixels: with scrollX 400 and width 1080, x = 400 + 540 = 940.
    	final int x = view.getScrollX() + view.getWidth()/2;
    	final int y = view.getScrollY() + view.getHeight()/2;
    	
    	final double scale = view.getScale();
    	
		try {    	
    		centerPoint = new Point(x, y);
			outState.putInt("centerX", x);
			outState.putInt("centerY", y);
	    	outState.putDouble("scale", scale);
		} catch (Exception e) {
			e.printStackTrace();
		}  
  
    }
    
    /**
     * Static reference to the last menu passed to onCreateOptionsMenu or onPrepareOptionsMenu;
     * applyMenuItems reads it.
     */
    private static Menu menu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	RouteActivityCompat.menu = menu;
    	this.getMenuInflater().inflate(R.menu.menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }

    /**
     * Route info shows only in DisplayRoute, and New Route shows in StartSetted or DisplayRoute.
     */
    private void applyMenuItems() {
    	if (menu != null) {
			menu.findItem(R.id.menuRouteInfo).setVisible(state == State.DisplayRoute);
			menu.findItem(R.id.menuNewRoute).setVisible(state == State.DisplayRoute || state == State.StartSetted);
    	}
    	if (isUseActionBar) {
    	}
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	System.out.println("RouteActivity.onPrepareOptionsMenu()");
    	RouteActivityCompat.menu = menu;
    	applyMenuItems();
    	return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Reached from the toolbar listener. Handled items return true and then refresh menu
	 * visibility; unknown ids go to super and skip the refresh.
	 */
	public boolean onMenuItemSelectedCompat(int featureId, MenuItem item) {
    	boolean handled = true;
    	switch (item.getItemId()) {
    	case R.id.menuRouteInfo:
    		showRouteInfo();
    		break;
    	case R.id.menuNewRoute:
    		// Clears the route but keeps the map and city, unlike changeCity.
    		state = State.None;
    		lastResultMintransfer = null;
    		lastResultShortest = null;
    		view.clearRoute();
    		break; 
    	case R.id.menuSearch:
    		showSearch();
    		break;
    	case R.id.menuSettings:
    		Intent settingIntent = new Intent(this, SettingsActivity.class);
            startActivityForResult(settingIntent, 1);
    		break;
            
    	case R.id.menuCity:
    		
    		// Marks the current city as checked; picking a city closes the dialog and switches
    		// through changeCity.
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("도시선택")
	    		.setSingleChoiceItems(StationData.City.Names, cityIndex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						changeCity(which);
					}
				}).create().show();
    		
    		break;
			
    	case R.id.menuDBUpdate:
			updateimpl();
    		break;
    		
    	case R.id.menuAbout:
    		StringBuilder sb = new StringBuilder();
    		String msgAbout = getString(R.string.msgAboutMsg);
    		// The market name picks which About text to use, and the version shown comes from
    		// info, not pinfo.
    		final String marketName = BuildConfigFactory.getInstance().getMarketName();
    		if (marketName.equalsIgnoreCase("yes24")) {
    			msgAbout = getString(R.string.msgAboutMsg_yes24);
    		}
    		else if (marketName.equals("bb")) {
    			msgAbout = getString(R.string.msgAboutMsg_bb);
    		}
    		sb.append(getString(R.string.app_name)).append(" (Ver. ").append(info.versionName).append(")")
    			.append("\n").append(msgAbout);

    		new AlertDialog.Builder(this)
    			.setTitle(R.string.msgAboutTitle).setMessage(sb)
    			.setPositiveButton(android.R.string.ok, null)
    			.setNegativeButton("WebSite", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://subway.example/subway/"));
    					startActivity(intent);
    				}
    			})
    			.create().show();
    		break;
    	default:
    		return super.onMenuItemSelected(featureId, item);
    	}
    	applyMenuItems();
    	return handled;
	}

	protected void showSearch() {
		StationSearch search = new StationSearch(this);
		search.show();
	}
	
	private boolean nearCheckFlag;
    /**
     * Tap points are in scaled view pixels, so station map positions are multiplied by the current
     * scale before the test. Example: at scale 0.5 a station at (1000, 800) maps to (500, 400); a
     * tap at (530, 380) with threshold 45 falls in the 90-pixel square and matches.
     */
    public void nearCheck(Point p) {
    	nearCheckFlag = true;
    	
    	StationData data = StationData.getData();
    	
    	final ArrayList<Station> nearStations = new ArrayList<Station>();
    	final ArrayList<String> nearLabels = new ArrayList<String>();
    	final ArrayList<Integer> lineno = new ArrayList<Integer>();
    	// A half-width of 30 pixels, or 45 on screens wider than 320, gives a square 60 or 90
    	// pixels wide.
    	int threshold = 30;
    	if (screenWidth > 320)
    		threshold = 45;
    	final float scale = (float)view.getScale();
    	
    	// p.x p.y 역 근처여부 검사 
    	RectF r = new RectF(p.x-threshold, p.y-threshold, p.x + threshold, p.y + threshold);
    	
    	for (Station s : data.getList()) {
    		if (r.contains(s.posx * scale, s.posy * scale)) {
    			// One entry is added per line through the station, so a transfer station appears
    			// once per line. nearStations, nearLabels and lineno stay index-aligned.
    			for (int line : s.lineno) {
    				nearStations.add(s);
    				StringBuilder b = new StringBuilder(s.name);
    				b.append('(').append(data.getLineName(line));
    				b.append(')');
    				nearLabels.add(b.toString());
    				lineno.add(line);
    			}
    		}
    	}
    	// A single match skips the chooser and calls the listener with index 0 and no dialog. With
    	// several matches, each chooser position is the index into the three aligned lists.
    	if (nearStations.size() > 0) {
    		DialogInterface.OnClickListener clistener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, final int index) {
		  		   	// The actions depend on state, and the chosen label is later matched by its
		  		   	// text, so each label added here must equal one tested below. Opening the menu
		  		   	// also counts a use of the station.
		  		   	AlertDialog.Builder actionsBuilder = new AlertDialog.Builder(RouteActivityCompat.this);
		   	        final ArrayList<String> items = new ArrayList<String>();
		   	        switch (state) {
		   	        case State.None:
		   	        case State.DisplayRoute:
		   	        	items.add("출발역으로 지정");
		   	        	break;
		   	        case State.StartSetted:
		   	        	items.add("경로 검색");
		   	        	break;
		   	        default:
		   	        	break;
		   	        }
		   	        if (sqlData.isSupportFirstLastInfo()) {
		   	        	items.add("첫차/막차 정보");
		   	        }
		   	        if (sqlData.isSupportTimeTable()) {
		   	        	items.add("시간표 보기");
		   	        }
		   	        
		   	        items.add("역주변 지도 보기");
		   	        if (sqlData.isSupportTimeTable())
		   	        	items.add("추가 정보 보기");

		   	        data.addFrequency(nearStations.get(index).no);
		   	        actionsBuilder.setTitle(nearStations.get(index).name + " (" + data.getLineName(lineno.get(index)) + ")");
		   	        actionsBuilder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
		   	        	@Override
		   		        public void onClick(DialogInterface dialog2, int actionIndex) {
		   		            // The 'actionIndex' argument contains the index position of the selected item
		   		        	String sel = items.get(actionIndex);
		   		        	// A new start drops any earlier results and clears the drawn route.
		   		        	if (sel.equals("출발역으로 지정")) {
		   		        		state = State.StartSetted;
		   		        		stnStart = nearStations.get(index);
		   		        		stnStartLine = lineno.get(index);
		   		        		Toast.makeText(RouteActivityCompat.this, "출발역 지정 : " + stnStart.name, Toast.LENGTH_SHORT).show();
		   		        		lastResultMintransfer = null;
		   		        		lastResultShortest = null;
		   		        		view.clearRoute();
		   		        		applyMenuItems();
		   		        	}
		   		        	else if (sel.equals("경로 검색")) {
		   		        		state = State.DisplayRoute;
		   		        		stnEnd = nearStations.get(index);
		   		        		Message msg = new Message();
		   		        		msg.arg1 = RouteResult_MINTRANSFER;
		   		        		routeHandler.sendMessage(msg);
		   		        	}
		   		        	else if (sel.equals("첫차/막차 정보")) {
		   		        		Station st = nearStations.get(index);
		   		        		String line = data.getLineName(lineno.get(index));
		   		        		displayFirstEndInfo(st, line);
		   		        	}
		   		        	else if (sel.equals("시간표 보기")) {
		   		        		//display time table
		   		        		Station st = nearStations.get(index);
		   		        		String line = data.getLineName(lineno.get(index));
		   		        		displayTimeTable(st, line);
		   		        	}
		   		        	else if (sel.equals("역주변 지도 보기")) {
		   		        		Station st = nearStations.get(index);
		   		        		String line = data.getLineName(lineno.get(index));
		   		        		displayNearMap(st, line);
		   		        	}
		   		        	else if (sel.equals("추가 정보 보기")) {
		   		        		
		   		        		Station st = nearStations.get(index);
		   		        		String line = data.getLineName(lineno.get(index));
		   		        		displayExtraInfo(st, line);
		   		        		
		   		        	}
		   		        }
		   	        });
		  		   	actionsBuilder.create().show();
				}
    		};
    		if (nearLabels.size() == 1) {
    			clistener.onClick(null, 0);
    		}
    		else if (nearLabels.size() > 1) {
    			AlertDialog.Builder stationChooserBuilder = new AlertDialog.Builder(this);
    		    stationChooserBuilder.setTitle("역을 선택해주세요");
    		    stationChooserBuilder.setItems(nearLabels.toArray(new String[0]), clistener);
    		    stationChooserBuilder.create().show();
    		}
    	}
    	
    	nearCheckFlag = false;
    }

    /**
     * station and line are captured by the retry Runnables, so they are never reassigned. nearView
     * is created only when isBlackBerry() is false. Only the first search row is used: maplink
     * "1", or no Play services, opens the web map with lat and lng, and anything else opens the
     * native map.
     */
    private void displayNearMap(Station station, String line) {
		Intent nearView = null;
		
		if (!isBlackBerry()) 
			nearView = new Intent(this, SubwayMapActvity.class);
		
		final Intent webNearView = new Intent(this, BrowserActivity.class);
		final String name = station.name;
		
		if (!sqlData.isReady()) {
			displayDbNotReady(new Runnable() {
				@Override
				public void run() {
					displayNearMap(station, line);
				}
			});
		}
		else try {
			List<SqlStation> list = sqlData.search(name, line);
			if (list.size() > 0) {
				SqlStation sd = list.get(0);
				
				if (sd.maplink != null && (sd.maplink.equals("1") || !Subway.isAvailableGooglePlayServices() )) { 
					String url = String.format("%s%s?lat=%s&lng=%s", "http://apps.example", "/api/nmap.php", sd.lat, sd.lng);
					webNearView.putExtra("url", url);
					GAUtil.sendHitEvent(context, station.toString(), "mapview", "webNearView");
					startActivity(webNearView);
				}
				else {
					nearView.putExtra("stnName", name);
					nearView.putExtra("lat", sd.lat);
					nearView.putExtra("lng", sd.lng);
					GAUtil.sendHitEvent(context, station.toString(), "mapview", "maps");
					startActivity(nearView);
				}
			} else if (list.size() == 0) {
				Toast.makeText(this, R.string.msgNoSearchResult, Toast.LENGTH_SHORT).show();
			}
		} catch (IllegalStateException e) {
			displayDbNotReady(new Runnable() {
				@Override
				public void run() {
					displayNearMap(station, line);
				}
			});
		}
	}

	/**
	 * Unlike displayNearMap there is no isReady check; an unready source is caught as
	 * IllegalStateException, and the user is offered a retry.
	 */
	private void displayExtraInfo(Station station, String line) {
		final String name = station.name;
		try {
			List<SqlStation> list = sqlData.search(name, line);
			if (list.size() > 0) {
				SqlStation sd = list.get(0);
				View extraview = getLayoutInflater().inflate(R.layout.extrainfo, null);
				TextView textTel = (TextView)extraview.findViewById(R.id.textTel);
				TextView textAddr = (TextView)extraview.findViewById(R.id.textAddr);
				TextView textInfo = (TextView)extraview.findViewById(R.id.textInfo);
				
				textTel.setText("전화번호 : " + sd.tel);
				textAddr.setText("주소 : " + sd.address);
				
				// extraInfo must hold at least six "/"-separated fields, empty ones included. They
				// are shown in this order: platform, meeting place, toilet, exit door,
				// opposite-side link, station office.
				final String[] extraFields = sd.extraInfo.split("/", -1);
				StringBuilder infoText = new StringBuilder();
				infoText.append("플랫홈 : ")
					.append(extraFields[0])
					.append("\n만남의 장소 : ")
					.append(extraFields[1])
					.append("\n화장실 : ")
					.append(extraFields[2])
					.append("\n내리는 문 : ")
					.append(extraFields[3])
					.append("\n반대편 연결 : ")
					.append(extraFields[4])
					.append("\n현장사무소 : ")
					.append(extraFields[5]);
				
				textInfo.setText(infoText);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(name)
					.setView(extraview)
					.setPositiveButton(android.R.string.ok, null)
					.create().show();
				
			} else if (list.size() == 0) {
				Toast.makeText(this, R.string.msgNoSearchResult, Toast.LENGTH_SHORT).show();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			displayDbNotReady(new Runnable() {
				@Override
				public void run() {
					displayExtraInfo(station, line);
				}
			});
		}
	}
    
    @Override
    public void displaySearchStationInfo(final Station station, final int line) {
    	final StationData data = StationData.getData();
		AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivityCompat.this);
        final ArrayList<String> items = new ArrayList<String>();
	   	data.addFrequency(station.no);
	   	
	   	switch (state) {
	   	case State.None:
	   	case State.DisplayRoute:
	   		items.add("출발역으로 지정");
	   		break;
	   	case State.StartSetted:
	   		items.add("경로 검색");
	   		break;
	   	default:
	   		break;
	   	}
	   	if (sqlData.isSupportTimeTable()) {
	   		items.add("시간표 보기");
	   	}
	   	else { 
	   		items.add("첫차/막차 정보");
	   	}
	   	
	   	items.add("역주변 지도 보기");
	   	
	   	if (sqlData.isSupportTimeTable()) {
	   		items.add("추가 정보 보기");
	   	}		   	
	   	
	   	builder.setTitle(station.name + " (" + data.getLineName(line) + ")");
	   	
	   	final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// The 'which' argument contains the index position of the selected item
	        	String sel = items.get(which);
	        	
	        	if (sel.equals("출발역으로 지정")) {
	        		state = State.StartSetted;
	        		stnStart = station;
	        		stnStartLine = line;
	        		Toast.makeText(RouteActivityCompat.this, "출발역 지정 : " + stnStart.name, Toast.LENGTH_SHORT).show();
	        		lastResultMintransfer = null;
	        		lastResultShortest = null;
	        		view.clearRoute();
	        		applyMenuItems();
	        	}
	        	else if (sel.equals("경로 검색")){
	        		state = State.DisplayRoute;
	        		stnEnd = station;
	        		Message msg = new Message();
		    		msg.arg1 = RouteResult_MINTRANSFER;
		    		routeHandler.sendMessage(msg);
	        	}
	        	else if (sel.equals("첫차/막차 정보")) {
	        		String lineName = data.getLineName(line);
	        		displayFirstEndInfo(station, lineName);
	        	}
	        	else if (sel.equals("시간표 보기")) {
	        		//display time table
	        		String lineName = data.getLineName(line);
	        		displayTimeTable(station, lineName);
	        	}
	        	else if (sel.equals("역주변 지도 보기")) {
	        		String lineName = data.getLineName(line);
	        		displayNearMap(station, lineName);
	        	}
	        	else if (sel.equals("노선도로 이동")) {
	        		focus(station.posx, station.posy);
	        	}
	        	else if (sel.equals("추가 정보 보기")) {
	        		String linename = data.getLineName(line);
	        		displayExtraInfo(station, linename);
	        	}
	        }
	    };
	    
	    builder.setItems(items.toArray(new String[items.size()]), onClickListener);
	    

	    builder.create().show();
    }
    
    /**
     * Uses the first search row only. If there are no rows or TimeTableHelper returns false, the
     * user is asked to send a not-found report with the station name and line.
     */
    protected void displayTimeTable(Station station, String line) {
    	String msg = station.name + line;
		GoogleAnalytics.getInstance(context).newTracker(getString(R.string.ga_trackingId)).send(new HitBuilders.EventBuilder("view", "timetable").setLabel(msg).build());
    	
    	List<SqlStation> list;
    	try {
    		list = sqlData.search(station.name, line);
    	} catch (IllegalStateException e) {
    		displayDbNotReady(new Runnable() {
    			@Override
    			public void run() {
    				displayTimeTable(station, line);
    			}
    		});
    		return;
    	}
    	boolean result = false;
		if (list.size() > 0) {
			SqlStation sdata = list.get(0);
			result = TimeTableHelper.display(this, sdata, line);
		}
		
		if (!result)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("검색 실패!")
			.setMessage("정보를 찾지 못했습니다.\n해당 내용을 서버로 전송하시겠습니까?\n추후 프로그램 개선에 도움이 됩니다.")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sqlData.doReportPathError("not found station name " + station.name + " " + line);
					Toast.makeText(RouteActivityCompat.this, "감사합니다 :)", Toast.LENGTH_SHORT).show();
				}
				
			});
			builder.setNegativeButton(android.R.string.cancel, null).create().show();
			
		}
	}

	@Override
	public void focus(int posx, int posy) {
		double scale = view.getScale();
    	Point tp = new Point((int)(posx * scale), (int) (posy * scale));
    	view.scrollToAndCenter(tp);
    	view.setScaleFromCenter(1.25);
	}
	
	private void displayFirstEndInfo(Station station, String line) {
		//로깅 조사용
		String msg = station.name + line;
		GAUtil.sendHitEvent(this, msg, "view", "firstendinfo");
		
		String name = station.name;
		
		if (!sqlData.isReady()) {
			displayDbNotReady(new Runnable() {
				@Override
				public void run() {
					displayFirstEndInfo(station, line);
				}
			});
		}
		else try {
			List<SqlStation> list = sqlData.search(name, line);
			// Shows the dialog only when the first row has a non-null time; otherwise it shows a
			// no-data toast.
			if (list.size() > 0 && list.get(0).time != null) {
				SqlStation sd = list.get(0);
				DisplayUtil.showFirstEndInfo(this, sd);
			} else {
				Toast.makeText(this, R.string.msgNoData, Toast.LENGTH_SHORT).show();
			}
		} catch (IllegalStateException e) {
			displayDbNotReady(new Runnable() {
				@Override
				public void run() {
					displayFirstEndInfo(station, line);
				}
			});
		}
	}

	private void displayNotImpl() {
		Toast.makeText(RouteActivityCompat.this, "아직 구현되지 않았습니다.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the source's own error message. Retry runs initDb on the UI thread, then the callback
	 * unless isShowingDialog is set.
	 */
	private void displayDbNotReady(final Runnable callback) {
		String err = sqlData.getErrorMessage();
		new AlertDialog.Builder(this).setTitle(R.string.msgNotInitDB).setMessage(err)
			.setPositiveButton(R.string.msgRetry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					initDb();
					if (callback != null && !isShowingDialog)
						callback.run();
				}
			}).setNegativeButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Example: "admob,naver" gives a two-element adtypes array.
	 */
	public static void setAdType(String adType) {
		RouteActivityCompat.adtype = adType;
		adtypes = adtype.split(",");
		
		System.out.println("useAdmobMediation : " + useAdmobMediation);
	}
	
	protected static String adtype;
    
	/**
	 * Exceptions are caught because this is also called from worker threads, and when the dialog's
	 * window may be gone.
	 */
	private void dismissProgressDialog() {
		try {
			if (pdlg != null)
				pdlg.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Created with the default constructor during activity construction, so messages are handled
	 * on that thread's looper, the UI thread. stnStart == stnEnd compares references, so picking
	 * the same Station object twice gives the same-station toast.
	 */
	private final Handler routeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    dismissProgressDialog();
		    
		    if (stnStart == stnEnd)
			{
				Toast.makeText(context, "같은역입니다", Toast.LENGTH_SHORT).show();
			}
			else {
				// True when arg1 is RouteResult_MINTRANSFER (0), as both senders in this class set.
				// The flag is used only in the failure report.
				final boolean isMinTransfer = (msg.arg1 == RouteResult_MINTRANSFER);
				new AsyncTask<Void, Void, RouteResult>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						pdlg = new ProgressDialog(RouteActivityCompat.this);
		    			pdlg.setMessage("검색중입니다...");
		    			pdlg.show();
					}
					@Override
					protected RouteResult doInBackground(Void... params) {
						// Both searches run off the UI thread from the same start line. If only
						// one finds a path, it fills both fields, so after success neither is
						// null.
						lastResultMintransfer = routeSearch.findMinTransPath(stnStart, stnEnd, stnStartLine);
						lastResultShortest = routeSearch.findShortestPath(stnStart, stnEnd, stnStartLine);
						
						RouteResult result = null;
						
						if (lastResultMintransfer == null && lastResultShortest == null)
			        		result = null;
			        	else  {
			        		if (lastResultMintransfer == null)
			        			lastResultMintransfer = lastResultShortest;
			        		if (lastResultShortest == null)
			        			lastResultShortest = lastResultMintransfer;
			        		result = lastResultMintransfer;
			        	}
						
						return result;
					}
					
					@Override
					protected void onPostExecute(RouteResult result) {
						super.onPostExecute(result);
						String msg = new StringBuilder().append(stnStart.name).append('(').append(stnStartLine).append(')').append("->")
								.append(stnEnd.name).append(result != null ? " ok" : " fail").toString();
			    		GAUtil.sendHitEvent(context, msg, "action", "search");
			    		
			    		dismissProgressDialog();
			    		
		    			if (result != null) {
		    				// Switches to the shortest route only when the min-transfer route
		    				// takes more than 10 minutes longer. With 45 and 32 minutes, 45 > 42
		    				// picks shortest; with 40 and 32, min-transfer stays.
		    				lastResultSelecton = lastResultMintransfer.getMinutes() > (lastResultShortest.getMinutes() + 10) ? RouteResult_SHORTEST : RouteResult_MINTRANSFER;
		    				
		    				view.setRoute(getLastResult());
		    				showRouteInfo();
		    				applyMenuItems();
		        		} 
		        		else { //경로 검색 실패 
		        			dismissProgressDialog();
		        			reportPathError(isMinTransfer, stnStart, stnEnd, stnStartLine);
		        		}
						
					}
					// The parameters shadow the fields, so the report sends the values captured
					// when the search failed.
					private void reportPathError(final boolean isMinTransfer, final Station stnStart, final Station stnEnd,
							final int stnStartLine) {
						AlertDialog.Builder builder = new AlertDialog.Builder(RouteActivityCompat.this);
						builder.setTitle("경로 탐색 실패").setMessage("경로를 탐색하지 못했습니다.\n검색 결과를 서버로 전송하시겠습니까?\n추후 프로그램 개선에 도움이 됩니다.").
		        		setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StringBuilder sb = new StringBuilder();
								sb.append(isMinTransfer)
									.append("\n").append(stnStart)
									.append("\n").append(stnEnd)
									.append("\n").append(stnStartLine);
								sqlData.doReportPathError(sb.toString());
								Toast.makeText(RouteActivityCompat.this, "감사합니다 :)", Toast.LENGTH_SHORT).show();
							}
						}).
		        		setNegativeButton(android.R.string.cancel, null)
		        		.create().show();
					}
		    		
		    	}.execute();
			}
			
		}

	};
}
