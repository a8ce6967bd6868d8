/*
 * Background service that polls the stored arrival alarms every 20 seconds on the main looper and
 * posts departure and arrival notifications. onCreate and onStartCommand both reload the list from
 * ArrivalInfoStore, then stop the service if the list is empty or restart the polling loop. Each
 * tick reloads every alarm, checks its ETA window and passes the list to ArrivalAlarmActivity when
 * one exists. No further tick is scheduled once every alarm is done, and onDestroy removes any
 * pending tick.
 */
package com.zalnetra.subway;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalnetra.subway.entity.ArrivalInfo;
import com.zalnetra.subway.entity.ArrivalInfoStore;

import java.util.List;

public class ArrivalService extends Service {
    private static final String TAG = ArrivalService.class.getSimpleName();
    /**
     * The list exactly as the store returns it, read again on every tick; the flags set here are
     * set on those objects.
     */
    private List<ArrivalInfo> list;

    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;

        Log.d(TAG, "onStartCommand");
        init();

        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "Service Create");
        context = this;

        init();
        // On a first start, onCreate and then onStartCommand both run init; init's removeMessages
        // keeps only one tick queued.
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "Service Destroy");

        // A restart is registered only while alarms remain; the polling loop ends here.
        if (list != null && list.size() > 0)
            registerRestartAlarm();
        checkHandler.removeMessages(0);

        super.onDestroy();
    }


    private static final String ACTION_RESTART_PERSISTENTSERVICE = "ACTION_RESTART_PERSISTENTSERVICE";

    /**
     * Only logs; no alarm is registered here.
     */
    void registerRestartAlarm() {
        Log.d(TAG, "registerRestartAlarm");
    }

    void unregisterRestartAlarm() {
        Log.d(TAG, "unregisterRestartAlarm");
    }

    /**
     * Stops the service when there are no alarms, otherwise restarts the loop with an immediate
     * tick; unregisterRestartAlarm runs in both cases.
     */
    private void init() {
        checkList();

        if (list == null || list.size() == 0) {
            stopSelf(); // 등록된 알람이 없으면 스스로 종료
        } else {
            checkHandler.removeMessages(0);
            checkHandler.sendEmptyMessage(0);
        }
        unregisterRestartAlarm();
    }

    private boolean checkList() {
        System.out.println("ArrivalService.checkList()");
        System.out.println("ArrivalService.checkList()");

        list = ArrivalInfoStore.getInstance().getList();

        return true;
    }


    /**
     * Handles only message 0. Each tick rereads the list and, while checkLoop finds an unfinished
     * alarm, updates the alarms and posts the next tick 20 seconds later; otherwise nothing is
     * posted and polling stops until init runs again.
     */
    private Handler checkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "checkHandler " + msg.what);
            Log.d(TAG, "checkHandler " + msg.what);

            if (msg.what == 0) {
                checkList();
                if (checkLoop()) {
                    long cTime = System.currentTimeMillis();
                    for (ArrivalInfo item : list) {
                        long lTime = item.getLastUpdated();
                    }
                    updateIfNeed();
                    System.out.println("ArrivalService.checkHandler.new Handler() {...}.handleMessage()");
                    checkHandler.sendEmptyMessageDelayed(0, 20 * 1000);
                    Log.d(TAG, "checkHandler. delay 20 sec ");
                    Log.d(TAG, "checkHandler. delay 20 sec ");
                }
            }
        }
    };

    /**
     * The window runs from 90 seconds before the ETA to 60 seconds after it. Example: 80 s left is
     * inside, 100 s is outside, and 70 s past is outside. On the first tick in the window the
     * departure notice is sent, and an alarm with no second station is also marked
     * arrival-notified and becomes done on its next tick. With a second station, the arrival
     * notice needs deptDone, which is set on the first tick after the departure notice, so the
     * arrival notice comes one tick later at the earliest.
     */
    private void updateIfNeed() {
        long now = System.currentTimeMillis();
        Log.d(TAG, "Update And Notify if Need");

        for (ArrivalInfo item : list) {
            item.reload();

            // Integer division truncates toward zero, so -999 ms counts as 0 seconds.
            long remainSec = item.getCurrentETA().getTimeInMillis() - now;
            remainSec /= 1000;
            Log.d(TAG, "remain : " + remainSec);

            if (remainSec <= 90 && remainSec > -60) { // 90초 전
                // 도착~ 도착알림이면 추가 안함
                if (!item.isNotifyDept()) {
                    item.setNotifyDept(true);
                    if (item.getStn2() == null)
                        item.setNotifyArr(true);
                    ViewUtil.showNotify(context, item, "dept");

                } else {
                    if (item.getStn2() == null) {
                        item.setDone(true);
                    } else {
                        if (item.getCurrentStation().equals(item.getStn2()) && !item.isNotifyArr()) {
                            if (item.isDeptDone()) {
                                if (item.getCurrentStation().equals(item.getStn2())) {
                                    item.setNotifyArr(true);
                                    item.setDone(true);
                                    ViewUtil.showNotify(context, item, "arr");
                                }
                            }
                        }
                    }
                    if (!item.isDeptDone())
                        item.setDeptDone(true);
                }
            }
        }

        ArrivalAlarmActivity inst = ArrivalAlarmActivity.getInstance();
        if (inst != null) {
            inst.setList(list);
        }
    }

    /**
     * True while at least one alarm is not done.
     */
    private boolean checkLoop() {
        if (list == null || list.size() == 0)
            return false;

        int cnt = 0;
        for (ArrivalInfo info : list) {
            if (!info.isDone())
                cnt++;
        }

        if (cnt > 0)
            return true;

        return false;
    }
}
