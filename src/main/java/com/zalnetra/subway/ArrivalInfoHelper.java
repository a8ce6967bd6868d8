/*
 * Fetches subway arrival rows for one station with a form-encoded POST and splits them between two
 * list adapters by travel direction, for a popup view the caller supplies. get() binds a shared
 * instance to a station and a source station and starts a load at once. reloadDataImpl sends the
 * request, and its callback moves to the UI thread, drops stale replies and hands the parsed JSON
 * to setContent, which fills the left and right adapters. Each row is drawn by ArrivalItem, whose
 * button opens the alarm screen with an ArrivalInfo built from that row. Every reply handler uses
 * popupView, so setPopupView must be called before the first reply arrives.
 */
package com.zalnetra.subway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetra.subway.adapter.JSONArrayAdapterItem;
import com.zalnetra.subway.adapter.ViewProjector;
import com.zalnetra.subway.entity.ArrivalInfo;
import com.zalnetra.subway.entity.ArrivalStation;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrivalInfoHelper {
    /**
     * Must be an Activity, because the reply handlers cast it to run their work on the UI thread.
     */
    private Context context;
    private OkHttpClient client = null;
    /**
     * left gets rows whose updnLine is 상행 or 외선; right gets every other kept row.
     */
    ArrivalAdapter left;
    ArrivalAdapter right;
    /**
     * Set to the wall-clock time whenever setContent accepts a reply.
     */
    private long time;
    private static final String TAG = ArrivalInfoHelper.class.getSimpleName();
    private Station stnSrc;
    private JSONObject data;
    /**
     * The station the last get() bound; reply handlers compare against it by identity to tell
     * whether their request is still current.
     */
    ArrivalStation station;
    /**
     * Dismissed by the alarm button before the alarm screen starts.
     */
    private AlertDialog currentDialog;
    private View popupView;

    /**
     * One instance is shared by the whole process; each get() rebinds station and stnSrc, builds
     * new adapters for the given context and starts a new request, so adapters taken earlier from
     * getAdapterLeft or getAdapterRight no longer receive data.
     */
    static ArrivalInfoHelper helper;
    public static ArrivalInfoHelper get(Context context, ArrivalStation station, Station stnSrc) {
        if (helper == null)
            helper = new ArrivalInfoHelper();
        helper.station = station;
        helper.stnSrc = stnSrc;
        helper.init(context);
        return helper;
    }
    /**
     * Returns null until get has run once.
     */
    public static ArrivalInfoHelper getInstance() {
        return helper;
    }

    /**
     * The adapters are replaced before the request is sent, so the reply fills the new ones.
     */
    private void init(Context context) {
        this.context = context;
        left = new ArrivalAdapter(context, 0);
        right = new ArrivalAdapter(context, 1);

        reloadDataImpl();
    }

    public ListAdapter getAdapterLeft() {
        return left;
    }
    public ListAdapter getAdapterRight() {
        return right;
    }
    /**
     * Receives getArrInfo's result; onSuccess may be passed null.
     */
    public interface ArrivalCallback {
        void onSuccess(JSONObject json);
        void onFailure(String error);
    }
    /**
     * Only subwayId and stationId are posted. The reply's row whose bTrainNo is trainNo (the
     * alarm's train number), or null when that train is not in it, goes to callback.onSuccess on
     * the UI thread. I/O errors and non-2xx replies go to onFailure on the OkHttp thread. A JSON
     * parse error is only logged.
     */
    public void getArrInfo(String stationId, String subwayId, String trainNo, final ArrivalCallback callback) {
        // Created lazily and shared with reloadDataImpl.
        if (client == null)
            client = new OkHttpClient();

        Log.d(TAG, "arrinfo request : " + stationId);
        RequestBody body = new FormEncodingBuilder()
                .add("subwayId", subwayId)
                .add("statnId", stationId)
                .build();
        Request request = new Request.Builder().url("http://m.bus.go.kr/mBus//subway/getArvlByInfo.bms")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "onFailure :" + e.toString());
                callback.onFailure(e.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check so that the error text can be passed to
                // onFailure.
                final String responseText = response.body().string();

                if (!response.isSuccessful()) {
                    Log.d(TAG, "onResponse error :" + responseText);
                    callback.onFailure(responseText);
                    return;
                }

                try {
                    final JSONArray rows = new JSONObject(responseText).getJSONArray("resultList");
                    Log.d(TAG, "onSuccess :" + response.toString());
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When several rows carry the same train number, the loop keeps the
                            // last one.
                            JSONObject row = null;
                            for (int i = 0; i < rows.length(); i++)
                                if (rows.optJSONObject(i).optString("bTrainNo").equals(trainNo))
                                    row = rows.optJSONObject(i);
                            callback.onSuccess(row);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Starts a new request and notifies both adapters at once, before that reply has arrived.
     */
    public void reload() {
        System.out.println("ArrivalInfoHelper.reload()");
        reloadDataImpl();
        left.notifyDataSetChanged();
        right.notifyDataSetChanged();
    }

    /**
     * Same request as getArrInfo, built from the bound station. Every outcome is reported on the
     * UI thread; a reply that comes after get() has bound another station is dropped.
     */
    private void reloadDataImpl() {
        if (client == null)
            client = new OkHttpClient();
        // Captured so the handlers can compare it with the station bound when the reply comes
        // back.
        final ArrivalStation requested = this.station;
        int subwayId = station.getSubwayId();
        String statnId = this.station.getStatnId();

        RequestBody body = new FormEncodingBuilder()
                .add("subwayId", String.valueOf(subwayId))
                .add("statnId", statnId)
                .build();
        Request request = new Request.Builder().url("http://m.bus.go.kr/mBus//subway/getArvlByInfo.bms")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "onFailure :" + e.toString());

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requested != ArrivalInfoHelper.this.station) return;
                        popupView.findViewById(R.id.layout_arrival2).setVisibility(View.GONE);
                        popupView.findViewById(R.id.btn_reload).setVisibility(View.VISIBLE);
                        // set fail message.
                        Toast.makeText(context, "데이터 조회 실패", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // The body is read here on the OkHttp thread; the UI runnable uses only the
                // string.
                final String responseText = response.body().string();

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requested != ArrivalInfoHelper.this.station) return;
                        if (response.isSuccessful()) {

                            try {
                                JSONObject json = new JSONObject(responseText);
                                Log.d(TAG, "onSuccess :" + response.toString());
                                setContent(json);
                            } catch (JSONException e) {
                                e.printStackTrace();

                                Toast.makeText(context, "데이터 조회 실패", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.d(TAG, "onResponse error :" + responseText);
                            Toast.makeText(context, "데이터 조회 실패", Toast.LENGTH_SHORT).show();
                        }
                        // Success, error and parse failure all end with layout_arrival2 hidden and
                        // the reload button shown.
                        popupView.findViewById(R.id.layout_arrival2).setVisibility(View.GONE);
                        popupView.findViewById(R.id.btn_reload).setVisibility(View.VISIBLE);
                    }
                });

            }
        });

    }

    /**
     * Rejects the reply unless its error object has errorCode "0000". Each result row is tagged
     * with the source station's no and has "-1행" removed from trainLineNm. When the bound station
     * has a direction station, only rows whose cStatnNm, minus "방면", starts with that station's
     * name are kept; otherwise all rows are kept. Kept rows with updnLine 상행 or 외선 go left and the
     * rest go right. Example: with direction "X", a row with cStatnNm "X방면" and updnLine "하행" goes
     * right, and a row with "Y방면" is dropped.
     */
    private void setContent(JSONObject json) {
        JSONObject errObj = json.optJSONObject("error");
        if (errObj == null || !errObj.optString("errorCode").equals("0000")) {
            Toast.makeText(context, "데이터를 가져오는 중 오류가 발생했습니다", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONArray jArr = json.optJSONArray("resultList");
        JSONArray leftRows = new JSONArray();
        JSONArray rightRows = new JSONArray();

        if (jArr == null)
            jArr = new JSONArray();
        try {
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject item = jArr.optJSONObject(i);
                item.put("station.id", stnSrc.no);

                String line = item.optString("trainLineNm", "");
                String trimmedLineNm = line.replace("-1행", "");
                if (!line.equals(trimmedLineNm))
                    item.put("trainLineNm", trimmedLineNm);

                String nextName = item.optString("cStatnNm").replace("방면", "");
                Station direction = station.getDirectionStn();
                if (direction != null) {
                    if (nextName.startsWith(direction.name)) {
                        String updn = item.optString("updnLine");
                        if (updn.equals("상행") || updn.equals("외선"))
                            leftRows.put(item);
                        else
                            rightRows.put(item);
                    }
                } else {
                    String updn = item.optString("updnLine");
                    if (updn.equals("상행") || updn.equals("외선"))
                        leftRows.put(item);
                    else
                        rightRows.put(item);
                }
            }
        } catch (JSONException e) {
            // A failed put ends the loop early, and the rows sorted before it are still shown.
            e.printStackTrace();
        }

        this.data = json;
        this.time = System.currentTimeMillis();

        left.setDataSource(leftRows);
        right.setDataSource(rightRows);
        // The no-result layout depends on how many rows arrived, not how many were kept, so if the
        // direction filter drops every row both lists are empty while this layout stays hidden.
        if (jArr.length() == 0)
            popupView.findViewById(R.id.layout_arrival_noresult).setVisibility(View.VISIBLE);
        else
            popupView.findViewById(R.id.layout_arrival_noresult).setVisibility(View.GONE);
    }

    /**
     * Supplies ArrivalItem views for the rows of its JSON array data source.
     */
    class ArrivalAdapter extends JSONArrayAdapterItem {
        private int index;

        public ArrivalAdapter(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        public ViewProjector createObject() {
            return new ArrivalItem(context);
        }

    }

    /**
     * Wraps the inflated listitem_arrival layout; projectile binds this same view to whichever row
     * it is given.
     */
    public class ArrivalItem extends FrameLayout implements ViewProjector {
        TextView txtCurrent;
        TextView txtDest;
        TextView txtETA;
        TextView txtDebug;
        TextView btnAdd;

        public ArrivalItem(Context context) {
            super(context);

            ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_arrival, null);
            txtDest = (TextView) v.findViewById(R.id.txtDest);
            txtCurrent = (TextView) v.findViewById(R.id.txtCurrent);
            txtETA = (TextView) v.findViewById(R.id.txtETA);
            btnAdd = (Button) v.findViewById(R.id.btnAdd);

            txtDebug = (TextView) v.findViewById(R.id.txtDebug);

            // The first of the two leading spaces is replaced by the alarm icon span covering 0 to
            // 1, and the second separates the icon from the text.
            SpannableString ss = new SpannableString("  알람 등록");
            ss.setSpan(new ImageSpan(context, R.drawable.ic_alarm_on_white_18dp, DynamicDrawableSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            btnAdd.setText(ss);

            addView(v);
        }


        /**
         * When arvlMsg2 begins with the station's own name, the train is at this station: "도착" or
         * "출발" sets the stations left to 0, and "진입" sets 0 stations and a 20-second ETA. Example:
         * statnNm "A" and arvlMsg2 "A 진입" become curstatnsn 0 and bArvlTm 20. Any other message
         * that starts with the name leaves both values as they are. The values are written back
         * into the row, so the alarm button's curstatnsn check and the ArrivalInfo built from it
         * see the adjusted numbers.
         */
        @Override
        public void projectile(final JSONObject item) {
            String name = item.optString("statnNm");
            String arvlMsg2 = item.optString("arvlMsg2");

            if (arvlMsg2.startsWith(name)) {
                int curStatnSn = item.optInt("curstatnsn", 0);
                int bArvlTm = item.optInt("bArvlTm", 0);

                if (arvlMsg2.equals(name + " 도착") || arvlMsg2.equals(name + " 출발")) {
                    curStatnSn = 0;
                } else if (arvlMsg2.equals(name + " 진입")) {
                    bArvlTm = 20;
                    curStatnSn = 0;
                }
                try {
                    item.put("curstatnsn", curStatnSn);
                    item.put("bArvlTm", bArvlTm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            setText(txtDest, String.valueOf(item.optString("trainLineNm")));
            // Read as a string, so a missing key shows only the suffix.
            setText(txtCurrent, item.optString("curstatnsn") + "역 남음 ");

            int timer = item.optInt("bArvlTm");
            int min = timer / 60;
            int sec = timer % 60;

            int timer2 = item.optInt("bArvlDt");
            int min2 = timer2 / 60;
            int sec2 = timer2 % 60;

            String base = item.toString();

            // The ETA field shows the raw arvlMsg2 text.
            setText(txtETA, item.optString("arvlMsg2"));
            txtDebug.setVisibility(View.GONE);

            // A new listener is set on every bind, and it captures this row.
            btnAdd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtil.onClick(v);
                    Intent intent = new Intent(RouteActivity.context, ArrivalAlarmActivity.class);
                    ArrivalInfo ainfo = new ArrivalInfo(item);
                    ainfo.setStn1(stnSrc);
                    Station stn2 = station.getStn2();
                    // Only when the bound station has a second station does the alarm get that
                    // station and the estimated minutes. If the train is already at this station,
                    // departure is marked notified and done, so the service skips the departure
                    // notice and waits only for arrival at the second station.
                    if (stn2 != null) {
                        ainfo.setStn2(stn2);
                        ainfo.setEstmatedMinute(station.getEstimateMinute());
                        if (item.optInt("curstatnsn", 0) == 0) { // 열차가 현재 역에 왔을때
                            ainfo.setNotifyDept(true);
                            ainfo.setDeptDone(true);
                        }
                    }

                    intent.putExtra("ainfo", ainfo);

                    // The popup dialog is closed before the alarm screen starts.
                    if (currentDialog != null && currentDialog.isShowing()) {
                        currentDialog.dismiss();
                        currentDialog = null;
                    }

                    context.startActivity(intent);
                }
            });

        }

        private void setText(TextView view, String data) {
            view.setText(data);
        }
    }


    /**
     * The view must contain layout_arrival2, btn_reload and layout_arrival_noresult, which the
     * reply handlers look up.
     */
    public void setPopupView(View popupView) {
        this.popupView = popupView;
    }

    public void setDialog(AlertDialog dialog) {
        this.currentDialog = dialog;
    }
}
