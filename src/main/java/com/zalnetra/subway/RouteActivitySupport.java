/*
 * Gathers the route screen's dialogs and location logic behind one shared instance tied to the
 * current RouteActivity. The nearest-station path runs checkUserLocation, then moveNearestStation,
 * which reads the last fused location and passes it to moveNearestStationDisplay; a missing or
 * stale fix requests one update, and the update's callback calls moveNearestStation again. The
 * throttle time, cached location, pending location task and execution counter are shared across
 * these calls. The route, first/last-train and extra-info methods each inflate a layout into an
 * AlertDialog, and the arrival dialogs hand their list adapters and reload to an
 * ArrivalInfoHelper. Because getInstance keeps the first activity, setBase must be called when the
 * activity changes.
 */
package com.zalnetra.subway;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalnetra.subway.entity.ArrivalStation;
import com.zalnetra.subway.entity.SqlStation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteActivitySupport {

    /**
     * Created on the first getInstance call and reused after that, whatever activity is passed
     * later.
     */
    private static RouteActivitySupport support;
    private Activity base;
    /**
     * Holds the same object as base, cast to RouteActivity, so passing any other Activity throws
     * ClassCastException in the constructor or in setBase.
     */
    RouteActivity rbase;

    private RouteActivitySupport(Activity base) {
        this.base = base;
        rbase = (RouteActivity) base;

        // The constructor runs only once per process-wide instance, so this warning appears only
        // when the instance is first created.
        if (SubwayDataSource.isUrlTestMode()) {
            Toast.makeText(base, "Warning! URL is test mode", Toast.LENGTH_LONG).show();
        }
    }

    // singleton

    public static RouteActivitySupport getInstance(Activity activity) {
        // Once the instance exists, the activity argument is ignored; setBase is the only way to
        // rebind it.
        if (support == null) {
            support = new RouteActivitySupport(activity);
        }

        return support;
    }

    /**
     * Replaces both activity references; later dialogs, toasts and location calls use the new
     * activity.
     */
    public void setBase(Activity base) {
        this.base = base;
        rbase = (RouteActivity) base;
    }

    // moveNearestStation

    protected int taskExecCounter = 0;
    /**
     * Set from each successful getLastLocation task. A successful result of null overwrites an
     * older fix, and a failed task leaves it unchanged.
     */
    private Location lastLocation;
    /**
     * Wall-clock time of the last call that passed the five-second throttle. It is reset to 0
     * wherever a rerun must not be rejected.
     */
    private long lastMoveNearestStation;
    /**
     * The route dialog from showRouteInfo, kept so that addArrival can dismiss it before opening
     * the arrival dialog.
     */
    private AlertDialog dialog;
    /**
     * Non-null while a getLastLocation request is in flight. During that window, calls reuse
     * lastLocation instead of issuing another request.
     */
    private Task<Location> locationTask;

    /**
     * Checks the data source, database version, client state and permissions, then fetches the
     * last location and moves the map to the nearest station. Every early return after the
     * throttle leaves the timestamp set, except the still-connecting case, which clears it so the
     * queued rerun is not rejected.
     */
    public void moveNearestStation() {
        // 5초 이내의 재호출은 무시한다
        if (System.currentTimeMillis() - lastMoveNearestStation < 5000) {
            return;
        }
        // The time is stamped before the checks below, so even a call that bails out blocks others
        // for five seconds. Example: after a call at 0 ms, a call at 3000 ms returns, and one at
        // 6000 ms passes.
        lastMoveNearestStation = System.currentTimeMillis();

        // Both the activity and the database source are needed; if either is missing, the call
        // ends without any message.
        if (rbase == null || RouteActivity.getSqlData() == null) {
            return;
        }

        // Version 1 of the data file counts as outdated: the user is told to update, and OK starts
        // updateimpl instead of locating.
        if (RouteActivity.getSqlData().getDbVersion() == 1) {
            new AlertDialog.Builder(rbase)
                    .setMessage("데이터 파일이 최신버전이 아닙니다. 데이터파일 업데이트 후에 시도해 주세요")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> rbase.updateimpl())
                    .create()
                    .show();
            return;
        }

        Log.d("support", "moveNearestStation: ");

        if (rbase.mGoogleApiClient == null) {
            Log.d("support", "moveNearestStation: mGoogleApiClient is null");
            return;
        }
        else if (rbase.mGoogleApiClient.isConnecting()) {
            // While the client is connecting, the user is asked to wait, the throttle is cleared
            // and the action is queued as the connection callback message so it reruns when
            // connected.
            Toast.makeText(rbase, "잠시만 기다려주세요", Toast.LENGTH_SHORT).show();
            lastMoveNearestStation = 0;

            rbase.setGoogleApiClientConnectionCallbackMessage("moveNearestStation");
            return;
        }

        // The client is neither connecting nor connected here, so the call ends without queuing a
        // retry.
        if (!rbase.isConnectedGoogleApi) {
            return;
        }

        // The call returns only when neither fine nor coarse location is granted; either
        // permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(rbase, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(rbase, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The client is fetched on every call and kept in a field so that
        // moveNearestStationDisplay and the location callback use the same instance.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(rbase);

        // Only one getLastLocation task runs at a time; while one is pending, the else branch
        // works from the cached location instead.
        if (locationTask == null) {
            locationTask = mFusedLocationClient.getLastLocation();
            locationTask.addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    // Limits how many completions may move the map; checkUserLocation resets the
                    // counter to 0. The finished request is cleared either way.
                    if (taskExecCounter > 3) {
                        locationTask = null;
                        return;
                    }
                    taskExecCounter++;

                    // A failed task leaves lastLocation as it was. A successful one stores its
                    // result even when that is null, and only a non-null fix moves the map.
                    if (task.isSuccessful()) {
                        Location result = task.getResult();
                        support.lastLocation = result;
                        if (result != null) {
                            moveNearestStationDisplay();
                        }
                    }
                    // The task is cleared after every completion, so the next moveNearestStation
                    // issues a fresh request.
                    locationTask = null;
                }
            });
        } else {
            Log.d("support", "moveNearestStation2: location " + lastLocation);

            // The cached location is shown only while the counter is 0 or 1. The counter is shared
            // with the completion handler, and each pass increments it, so repeated calls during a
            // pending request soon stop moving the map. A null cache reaches
            // moveNearestStationDisplay, which shows a toast.
            if (taskExecCounter <= 1) {
                taskExecCounter++;
                moveNearestStationDisplay();
            }
        }
    }

    /**
     * Assigned in moveNearestStation before moveNearestStationDisplay or locationCallback can use
     * it.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Asks for a fresh update when the cached fix is missing or older than one minute, then finds
     * the station nearest to whatever fix is cached and focuses the map on it. The update arrives
     * asynchronously through locationCallback.
     */
    private void moveNearestStationDisplay() {
        SubwayDataSource sqlData = RouteActivity.getSqlData();

        // Example: a fix stamped 90 seconds ago fails the one-minute test, so an update is
        // requested, and that stale fix is still used below until the update arrives.
        if (lastLocation == null || lastLocation.getTime() + TimeUnit.MINUTES.toMillis(1) < System.currentTimeMillis()) {
            Log.d("support", "moveNearestStation: lastLocation " + lastLocation);
            // The builder's argument is the interval in milliseconds (100 ms). The callback
            // removes itself after the first result, so only one update is consumed.
            LocationRequest mLocationRequest = new LocationRequest.Builder(100).build();

            // The throttle is cleared so that the callback's moveNearestStation call passes the
            // five-second check.
            lastMoveNearestStation = 0;
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
        }

        if (lastLocation != null) {
            Station nearestStation;
            try {
                Log.d("support", "moveNearestStation: " + rbase + lastLocation);
                nearestStation = sqlData.findNearStation(rbase, lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            catch (SQLiteException e) {
                // On SQLiteException the data source is closed and reopened and the query is
                // retried once; a second failure propagates out of this method.
                sqlData.close();
                RouteActivity.getSqlData().open();

                nearestStation = sqlData.findNearStation(rbase, lastLocation.getLatitude(), lastLocation.getLongitude());
            }

            if (nearestStation != null) {
                // The database station is mapped by number to the drawn map station, whose posx
                // and posy give the focus point; the map station is also the one selected.
                Station mapStation = StationData.getData().findByNumber(nearestStation.no);
                rbase.focus(mapStation.posx, mapStation.posy, true);
                rbase.view.setSelected(mapStation);
            } else {
                Toast.makeText(rbase, "근처에 있는 역을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // This case has no fix at all, not even a stale one.
            Toast.makeText(rbase, "일시적으로 위치정보를 사용할 수 없습니다. 나중에 시도해 주세요", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A one-shot listener: on the first result it unregisters itself and reruns
     * moveNearestStation, which reads the last location again.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            Log.d("support", "onLocationResult: " + locationResult.getLastLocation());

            // Removing the callback before the rerun keeps later updates from moving the map
            // again.
            mFusedLocationClient.removeLocationUpdates(locationCallback);

            moveNearestStation();
        }
    };

    /**
     * Entry point for the nearest-station feature. It checks Play services, then fine or coarse
     * permission, then the client connection. The execution counter is reset so a fresh request
     * can move the map again.
     */
    public void checkUserLocation() {
        taskExecCounter = 0;

        // Play services must be available before any permission or client work; any other result
        // code goes to the error dialog below.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(rbase);
        if (resultCode == ConnectionResult.SUCCESS) {
            if (ContextCompat.checkSelfPermission(rbase, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(rbase, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Not connected yet: the client is connected and the action is queued as the
                // callback message. When already connected, the move runs at once.
                if (!rbase.isConnectedGoogleApi) {
                    rbase.mGoogleApiClient.connect();
                    rbase.setGoogleApiClientConnectionCallbackMessage("moveNearestStation");
                }
                else {
                    moveNearestStation();
                }
            } else {
                // Without either permission, an explanation dialog comes first; its OK button
                // requests only fine location, using the MY_ACCESS_FINE_LOCATION request code.
                new AlertDialog.Builder(rbase)
                        .setMessage("가까운 역 표시 기능을 이용하려면, 위치 권한이 필요합니다.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    // The callback message is set so the flow continues after the permission
                                    // result.
                                    ActivityCompat.requestPermissions(rbase, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, RouteActivity.MY_ACCESS_FINE_LOCATION);
                                    rbase.setGoogleApiClientConnectionCallbackMessage("moveNearestStation");
                                }
                        )
                        .create().show();
            }
        } else {
            // getErrorDialog returns null when the code has no resolution dialog, so a toast is
            // shown in that case.
            Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(rbase, resultCode, 0);
            if (d != null) {
                d.show();
            }
            else {
                Toast.makeText(rbase, "Google Play Service를 이용할 수 없습니다", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 경로정보 표시하기

    public void showRouteInfo(RouteResult resultMintrans
            , RouteResult resultShortest, int startPage) {

        // Builds two page texts, minimum-transfer and shortest. Each lists the station where every
        // line segment starts, then the destination, stop count and minutes, and the texts are
        // shown in a two-page pager dialog opened at startPage.
        StationData data = StationData.getData();
        LayoutInflater factory = rbase.getLayoutInflater();
        final View resultLayout = factory.inflate(R.layout.routeinfo, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(rbase);

        final String strResultMintrans, strResultShortest;
        final int[] transfer = new int[2];

        StringBuilder sb = new StringBuilder();
        ArrayList<RouteResult.Data> stops = resultMintrans.getRouteData();

        int stopLine = 0, lineno = 0;
        for (int i = 0; i < stops.size() - 1; i++) {
            stopLine = stops.get(i).lineno;

            if (lineno != stopLine) {
                lineno = stopLine;
                sb.append(stops.get(i).getStation().name)
                        .append('(').append(data.getLineName(lineno)).append(")\n");
            }
        }

        int Mintrans_minute = resultMintrans.getMinutes();

        // The destination is labelled with the last segment's line. The count is stops.size(),
        // which includes both start and end, and the route needs at least one stop or get(-1)
        // throws.
        sb.append(stops.get(stops.size() -1).getStation().name)
                .append('(').append(data.getLineName(lineno)).append(')')
                .append(String.format("\n\n 총  %d 정거장 \n 약 %d 분",
                        stops.size(), Mintrans_minute));

        strResultMintrans = sb.toString();

        StringBuilder sbShortest = new StringBuilder();
        stops = resultShortest.getRouteData();

        // Reset so the shortest route is segmented on its own, independent of the first route's
        // last line.
        stopLine = 0; lineno = 0;
        for (int i = 0; i < stops.size() - 1; i++) {
            stopLine = stops.get(i).lineno;

            if (lineno != stopLine) {
                lineno = stopLine;
                sbShortest.append(stops.get(i).getStation().name)
                        .append('(').append(data.getLineName(lineno)).append(")\n");
            }
        }

        int Shortest_minute = resultShortest.getMinutes();

        sbShortest.append(stops.get(stops.size() -1).getStation().name)
                .append('(').append(data.getLineName(lineno)).append(')')
                .append(String.format("\n\n 총  %d 정거장 \n 약 %d 분",
                        stops.size(), Shortest_minute));

        strResultShortest = sbShortest.toString();

        final String[] results = {strResultMintrans, strResultShortest};

        // Transfer count per page; the pager uses it to decide whether the arrival button opens a
        // dialog.
        transfer[0] = resultMintrans.getTransferCount();
        transfer[1] = resultShortest.getTransferCount();

        // Only indices 0 and 1 are filled and used, by finishUpdate and the click listener.
        final Button[] titles = new Button[3];
        titles[0] = resultLayout.findViewById(R.id.Button01);
        titles[1] = resultLayout.findViewById(R.id.Button02);


        final ViewPager viewpager = resultLayout.findViewById(R.id.viewpager);
        // The limit exceeds the two pages, so both stay instantiated while swiping.
        viewpager.setOffscreenPageLimit(3);
        final PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View v, Object o) {
                // Each page is keyed by its own view, which is the object returned from
                // instantiateItem.
                return v == o;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                View v = inflater.inflate(R.layout.firstlastrow, null);   // v가 view
                TextView tv = v.findViewById(R.id.textView);
                tv.setText(results[position]);   // setText 부분

                final View btnAdd = v.findViewById(R.id.btnAdd);

                StationData data = StationData.getData();
                int city = data.getCity();

                // The add button appears only when the city is 0. For a route with no transfer, it
                // is also hidden when the last stop's line has an empty arrival line code.
                if (city != 0) {
                    btnAdd.setVisibility(View.GONE);
                }
                else {
                    btnAdd.setVisibility(View.VISIBLE);
                    if (transfer[position] == 0) {
                        // 환승하지 않는 경우
                        ArrayList<RouteResult.Data> routeData = (position == 0 ?
                                resultMintrans : resultShortest).getRouteData();

                        RouteResult.Data lastdata = routeData.get(routeData.size() - 1);
                        // arrLineCode is indexed by line number; an empty entry means that line
                        // has no arrival data.
                        String arrlinecode = data.arrLineCode[lastdata.lineno];
                        if (arrlinecode.length() == 0) {
                            btnAdd.setVisibility(View.GONE);
                        }
                    }
                }

                btnAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewUtil.onClick(view);

                        // Routes with a transfer only show a toast; an arrival dialog is opened
                        // only for direct routes.
                        if (transfer[position] == 0) {
                            addArrival(position == 0 ? resultMintrans : resultShortest);
                        }
                        else {
                            Toast.makeText(base, "지금은 사용할수 없는 기능입니다.\n" +
                                    "환승을 하지 않는경우에 알람 등록이 가능합니다", Toast.LENGTH_LONG).show();
                        }
                    }

                    // Opens the arrival dialog from the first stop to the last, giving both
                    // stations the destination's line as their active line.
                    private void addArrival(RouteResult result) {
                        ArrayList<RouteResult.Data> data = result.getRouteData();

                        RouteResult.Data startData = data.get(0);

                        RouteResult.Data endData = data.get(data.size() - 1);
                        int end_lineno = endData.lineno;

                        // 출발역과 도착역 모두 도착역의 호선을 기준으로 한다
                        Station startStn = startData.getStation();
                        Station endStn = endData.getStation();
                        startStn.linenoActive = end_lineno;
                        endStn.linenoActive = end_lineno;

                        // The second stop gives the travel direction, so the route must have at
                        // least two stops.
                        Station directionStn = data.get(1).getStation();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        showArrivalInfo2(base, startStn, endStn, directionStn, result.getMinutes());
                    }
                });

                // The page must be added to the container here; the pager tracks only the returned
                // object.
                container.addView(v);

                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);

                // Runs after every pager update. It highlights the current page's title button and
                // reports the index to the activity; for example, swiping to page 1 selects
                // Button02 and calls setResultSelection(1).
                int index = viewpager.getCurrentItem();
                for (int i = 0; i < 2; i++) {
                    titles[i].setSelected(index == i);
                }

                ((IRouteActivity) base).setResultSelection(index);
            }
        };

        viewpager.setAdapter(adapter);
        builder.setView(resultLayout).setPositiveButton(android.R.string.ok, null);

        // Stored in the field so that addArrival can dismiss it before opening the arrival dialog.
        dialog = builder.create();
        dialog.show();

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // An id not listed falls back to page 0.
                int page = 0;
                switch (id) {
                    case R.id.Button01: page = 0; break;
                    case R.id.Button02: page = 1; break;
                }
                viewpager.setCurrentItem(page, true);
            }
        };

        titles[0].setOnClickListener(listener);
        titles[1].setOnClickListener(listener);

        // ViewPager clamps startPage into the range 0..1.
        viewpager.setCurrentItem(startPage, true);

        return;
    }

    /**
     * Shows a three-page dialog of first and last train times for weekday, Saturday and Sunday,
     * starting on today's page.
     */
    public void showFirstEndInfo(SqlStation station) {
        final String info[] = new String[3]; // {평일, 토요일, 일요일}
        String days[] = base.getResources().getStringArray(R.array.days);

        for (int i = 0; i < 3; i++) {
            // Each station.time entry must hold the first and last times separated by a tab, or
            // times[1] is out of bounds. Each " / " becomes an HTML line break; for example,
            // "05:30 / 05:45\t23:50" gives two first-train lines and one last-train line.
            String times[] = station.time[i].split("\t");
            times[0] = times[0].replaceAll(" / ", "<br/>").trim();
            times[1] = times[1].replaceAll(" / ", "<br/>").trim();

            info[i] = "<b> 첫차 </b><br/>" + times[0]
                    + "<br/><br/><b> 막차 </b><br/>" + times[1];
        }

        LayoutInflater factory = base.getLayoutInflater();
        final View resultLayout = factory.inflate(R.layout.firstendtable, null);

        final Button[] titles = new Button[3];
        titles[0] = resultLayout.findViewById(R.id.Button01);
        titles[1] = resultLayout.findViewById(R.id.Button02);
        titles[2] = resultLayout.findViewById(R.id.Button03);

        final ViewPager viewpager = resultLayout.findViewById(R.id.viewpager);
        viewpager.setOffscreenPageLimit(3);
        final PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                View v = inflater.inflate(R.layout.firstlastrow, null);   // v가 view
                TextView tv = v.findViewById(R.id.textView);
                // Html.fromHtml renders the <b> and <br/> markup built above.
                tv.setText(Html.fromHtml(info[position]));    // setText 부분

                // The row layout is shared with the route dialog, but timetables have no add
                // action, so the button is hidden.
                v.findViewById(R.id.btnAdd).setVisibility(View.GONE);

                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);

                int currentItem = viewpager.getCurrentItem();
                for (int i = 0; i < 3; i++) {
                    titles[i].setSelected(currentItem == i);
                }
            }
        };

        viewpager.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(base);
        // The title has the form name(line).
        builder.setTitle(String.format("%s(%s)", station.name, station.line));
        builder.setView(resultLayout);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                int index = 0;
                switch (id) {
                    case R.id.Button01: index = 0; break;
                    case R.id.Button02: index = 1; break;
                    case R.id.Button03: index = 2; break;
                }
                viewpager.setCurrentItem(index, true);
            }
        };
        titles[0].setOnClickListener(listener);
        titles[1].setOnClickListener(listener);
        titles[2].setOnClickListener(listener);

        // 오늘 요일에 맞는 페이지로 시작한다
        Calendar cal = Calendar.getInstance();
        // SATURDAY maps to page 1, SUNDAY to page 2, and every other day to the weekday page 0.
        int day = cal.get(Calendar.DAY_OF_WEEK);   // 요일 정보 가져오기
        int index = 0;
        switch (day) {
            case Calendar.SATURDAY: index = 1; break;
            case Calendar.SUNDAY: index = 2; break;
        }
        viewpager.setCurrentItem(index, true);
    }


    // 열차 도착 정보 보기
    public void showArrivalInfo(final Context context, final ArrivalStation stn0
            , final Station stn) {
        // Shows live arrival lists for one station: the helper supplies the left and right
        // adapters and receives the popup view and the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View resultLayout = inflater.inflate(R.layout.arrival, null);
        ListView lv0 = resultLayout.findViewById(R.id.listView1);
        ListView lv1 = resultLayout.findViewById(R.id.listView2);

        final ArrivalInfoHelper helper = ArrivalInfoHelper.get(context, stn0, stn);

        TextView tvStation = resultLayout.findViewById(R.id.textView0);
        String stationName = stn0.getStatnNm();
        tvStation.setText(stationName);

        helper.setPopupView(resultLayout);
        resultLayout.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.onClick(v);

                // The reload button's grandparent is used as the popup root, so the layout must
                // keep that nesting depth. Reload shows the list area, hides the no-result panel
                // and makes the button invisible while keeping its space.
                View popup = (View) v.getParent().getParent();

                popup.findViewById(R.id.layout_arrival2).setVisibility(View.VISIBLE);
                popup.findViewById(R.id.layout_arrival_noresult).setVisibility(View.GONE);
                popup.findViewById(R.id.btn_reload).setVisibility(View.INVISIBLE);

                helper.reload();
            }
        });

        lv0.setAdapter(helper.getAdapterLeft());
        lv1.setAdapter(helper.getAdapterRight());

        builder.setView(resultLayout)
                .setPositiveButton(android.R.string.ok, null);
        final AlertDialog dialog = builder.create();
        helper.setDialog(dialog);
        dialog.show();
    }

    /**
     * Builds an arrival dialog for a route. Both stations are looked up on the start station's
     * active line, and the destination, direction and estimated minutes are attached to the start
     * record before the helper is built.
     */
    public void showArrivalInfo2(final Context context, Station stn, Station stn2, Station directionStn, int estimateMinute) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View resultLayout = inflater.inflate(R.layout.arrival, null);
        ListView lv0 = resultLayout.findViewById(R.id.listView1);
        ListView lv1 = resultLayout.findViewById(R.id.listView2);

        SubwayDataSource source = RouteActivity.getSqlData();
        // The destination is looked up with the start station's active line too; addArrival sets
        // both to the same line.
        ArrivalStation stn0 = source.findArrInfoStation(stn, stn.linenoActive);
        ArrivalStation stn1 = source.findArrInfoStation(stn2, stn.linenoActive);

        // If either lookup is missing, the data source is closed and reopened, a toast names the
        // null result, and both lookups are retried once.
        if (stn0 == null || stn1 == null) {
            source.close();
            source.open();

            String msg = "arrStn1 : " + stn0 + ".. attStn2: " + stn1;
            Toast.makeText(context, "error occured trying again : " + msg, Toast.LENGTH_LONG).show();
            stn0 = source.findArrInfoStation(stn, stn.linenoActive);
            stn1 = source.findArrInfoStation(stn2, stn.linenoActive);
        }

        if (stn0 != null && stn1 != null) {
            // The destination Station receives its arrival station id before it is attached to the
            // start record.
            stn2.statnId = stn1.getStatnId();
            stn0.setStn2(stn2);

            stn0.setDirection(directionStn);
            stn0.setEstimateMinute(estimateMinute);

            final ArrivalInfoHelper helper = ArrivalInfoHelper.get(context, stn0, stn);

            TextView tvStation = resultLayout.findViewById(R.id.textView0);
            String stationName = stn.name + " ▶ " + stn2.name;
            tvStation.setText(stationName);

            helper.setPopupView(resultLayout);
            resultLayout.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtil.onClick(v);

                    View popup = (View) v.getParent().getParent();

                    popup.findViewById(R.id.layout_arrival2).setVisibility(View.VISIBLE);
                    popup.findViewById(R.id.layout_arrival_noresult).setVisibility(View.GONE);
                    popup.findViewById(R.id.btn_reload).setVisibility(View.INVISIBLE);

                    helper.reload();
                }
            });

            lv0.setAdapter(helper.getAdapterLeft());
            lv1.setAdapter(helper.getAdapterRight());

            builder.setView(resultLayout)
                    .setPositiveButton(android.R.string.ok, null);
            final AlertDialog dialog = builder.create();
            helper.setDialog(dialog);
            dialog.show();
        }
        else {
            Toast.makeText(context, "일시적으로 사용이 불가능 합니다"
                    + " 지속적으로 발생하는 경우 스토어의 문의하기를 이용해주세요 "
                    , Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isTabletDevice(Context context) {
        // Verifies if the Generalized Size of the device is XLARGE to be
        // considering a Tablet
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // If XLarge, checks if the Generalized Density is at least MDPI
        // (160dpi)
        if (xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            // The cast requires an Activity, since its window manager supplies the display
            // metrics; any other Context throws ClassCastException.
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160,
            // DENSITY_TV=213, DENSITY_XHIGH=320
            if (metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {

                return true;

            }
        }

        // No, this is not a tablet!
        return false;
    }

    /**
     * Looks up the station by name and line and shows phone, address and six extra-info fields.
     * Convenience tables are added when isSeoulLine2 holds and data exists, and an
     * IllegalStateException from the data source is only printed.
     */
    public void displayExtraInfo(Station station, String lineName) {
        String station_name = station.name;
        try {
            List<SqlStation> stations = RouteActivity.getSqlData().search(station_name, lineName);
            // Only the first match is used; more matches are ignored.
            if (stations.size() > 0) {
                SqlStation sqlStation = stations.get(0);

                LayoutInflater factory = rbase.getLayoutInflater();
                final View resultLayout = factory.inflate(R.layout.extrainfo, null);
                TextView textTel = resultLayout.findViewById(R.id.textTel);
                TextView textAddr = resultLayout.findViewById(R.id.textAddr);
                TextView textInfo = resultLayout.findViewById(R.id.textInfo);

                textTel.setText("전화번호 : " + sqlStation.tel);
                textAddr.setText("주소 : " + sqlStation.address);
                // extraInfo must hold at least six '/'-separated fields, empty ones included, or
                // indexing past the end throws.
                String[] infos = sqlStation.extraInfo.split("/", -1);
                textInfo.setText("플랫홈 : " + infos[0]
                        + "\n만남의 장소 : " + infos[1]
                        + "\n화장실 : " + infos[2]
                        + "\n내리는 문 : " + infos[3]
                        + "\n반대편 연결 : " + infos[4]
                        + "\n현장사무소 : " + infos[5]
                );

                // True only for city index 0 and the line name "2호선"; every convenience section
                // depends on it.
                boolean isSeoulLine2 = rbase.cityIndex == 0 && lineName.equals("2호선");

                resultLayout.findViewById(R.id.layout_convenience_title).setVisibility(isSeoulLine2 ? View.VISIBLE : View.GONE);

                View convenienceLayout = resultLayout.findViewById(R.id.layout_convenience);
                // Fetched even when the section will be hidden; it returns null when the database
                // has no row.
                String[][] convInfos = getConvInfo(station.name, lineName);

                if (isSeoulLine2 && convInfos != null) {

                    convenienceLayout.setVisibility(View.VISIBLE);
                    resultLayout.findViewById(R.id.layout_convenience_title).setVisibility(View.VISIBLE);

                    View linearLayoutFastlans = convenienceLayout.findViewById(R.id.layout_conv_fasttrans);
                    // When station.lineno is non-empty, the first row holds JSON arrays of
                    // objects. Each key becomes a label, and digit-only keys get the 호선 suffix, so
                    // {"3":"2-1"} renders as "3호선: 2-1".
                    if (station.lineno.length > 0) {
                        // 환승이면 별도의 정보가 확인가능하다.
                        try {
                            JSONArray fastTransJson = new JSONArray(convInfos[0][0]);
                            JSONArray parkingJson = new JSONArray(convInfos[0][1]);

                            StringBuilder sbFastTrans = new StringBuilder(); // 빠른 환승
                            StringBuilder sbCarInfo = new StringBuilder(); // 주차

                            for(int idx = 0; idx < fastTransJson.length(); idx++) {
                                JSONObject infoList = fastTransJson.optJSONObject(idx);

                                Iterator<String> keys = infoList.keys();

                                while(keys.hasNext()){
                                    String key = keys.next();
                                    String label = key;

                                    if (TextUtils.isDigitsOnly(key)) {
                                        label = key + "호선";
                                    }

                                    sbFastTrans.append(label).append(": ").append(infoList.optString(key))
                                            .append("\n");
                                }
                            }

                            for(int idx = 0; idx < parkingJson.length(); idx++) {
                                JSONObject infoList = parkingJson.optJSONObject(idx);

                                Iterator<String> keys = infoList.keys();

                                while(keys.hasNext()){
                                    String key = keys.next();
                                    String label = key;

                                    if (TextUtils.isDigitsOnly(key)) {
                                        label = key + "호선";
                                    }

                                    sbCarInfo.append(label).append(": ").append(infoList.optString(key))
                                            .append("\n");
                                }
                            }

                            // Trimming drops the final newline; if both texts end up empty,
                            // setTableText hides the table.
                            setTableText(linearLayoutFastlans, sbFastTrans.toString().trim(), sbCarInfo.toString().trim());
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, and the fast-transfer table keeps
                            // its layout defaults.
                            e.printStackTrace();
                        }
                    }
                    else {
                        linearLayoutFastlans.setVisibility(View.GONE);
                    }

                    View linearLayoutStairs = convenienceLayout.findViewById(R.id.layout_conv_stairs);
                    // Rows 1 to 3 are the stairs, escalator and elevator tables, each with two
                    // columns.
                    String[] values = convInfos[1];
                    setTableText(linearLayoutStairs, values[0], values[1]);

                    View linearLayoutEscalator = convenienceLayout.findViewById(R.id.layout_conv_escalator);
                    values = convInfos[2];
                    setTableText(linearLayoutEscalator, values[0], values[1]);

                    View linearLayoutElevator = convenienceLayout.findViewById(R.id.layout_conv_elevator);
                    values = convInfos[3];
                    setTableText(linearLayoutElevator, values[0], values[1]);
                }
                else {
                    convenienceLayout.setVisibility(View.GONE);
                    resultLayout.findViewById(R.id.layout_convenience_title).setVisibility(View.GONE);
                }

                new AlertDialog.Builder(rbase).setTitle(station_name)
                        .setView(resultLayout)
                        .setPositiveButton(android.R.string.ok, null)
                        .create().show();

            } else if (stations.size() == 0) {
                Toast.makeText(rbase, R.string.msgNoSearchResult,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reshapes the flat row into pairs by putting row[i] at items[i / 2][i % 2]; for example,
     * row[5] lands in items[2][1]. A shorter row leaves the trailing cells null, and a row longer
     * than eight throws ArrayIndexOutOfBoundsException.
     */
    private String[][] getConvInfo(String name, String lineName) {
        String[][] items = new String[4][2];
        String[] row = RouteActivity.getSqlData().getConvInfo(name, lineName);
        if (row == null) {
            return null;
        }
        for (int i = 0; i < row.length; i++) {
            items[i / 2][i % 2] = row[i];
        }
        return items;
    }

    /**
     * Hides the layout when both texts are empty. Both arguments must be non-null, since their
     * lengths are read first.
     */
    private void setTableText(View layout, CharSequence col1, CharSequence col2) {
        if (col1.length() + col2.length() == 0) {
            layout.setVisibility(View.GONE);
        }
        else {
            // Child 0 and child 2 are the two text columns; child 1 is left untouched.
            TextView text1 =  (TextView) ((ViewGroup) layout).getChildAt(0);
            TextView text2 =  (TextView) ((ViewGroup) layout).getChildAt(2);

            text1.setText(col1);
            text2.setText(col2);
        }
    }

}
