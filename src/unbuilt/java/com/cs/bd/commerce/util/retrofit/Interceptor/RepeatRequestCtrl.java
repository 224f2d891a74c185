/*
 * Keeps, per request key, the preferences, alarm and alarm id used to schedule a repeating
 * callback through CustomAlarm. Later calls can then find that alarm by key alone. callRepeat
 * records the entry and starts the alarm, cancelRepeatCall removes it and cancels the alarm, and
 * saveTriggerTimeByKey forwards to the alarm's trigger-time store. The key map has no locking of
 * its own.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.commerce.util.CustomAlarm;

import java.util.HashMap;

/**
 * 间断重复请求控制器
 */
public class RepeatRequestCtrl {

    public static final String REPEAT_REQUEST_KEY = "repeat_request_key";

    private static RepeatRequestCtrl sInstance;

    private RepeatRequestCtrl() {
    }

    /**
     * Created lazily on first use; the null check is repeated under the class lock so that
     * concurrent first callers create only one instance.
     */
    public static RepeatRequestCtrl getInstance() {
        if (sInstance == null) {
            synchronized (RepeatRequestCtrl.class) {
                if (sInstance == null) {
                    sInstance = new RepeatRequestCtrl();
                }
            }
        }
        return sInstance;
    }

    private HashMap<String, RepeatRequestParam> paramMap = new HashMap<>();

    public void callRepeat(SharedPreferences pref, CustomAlarm alarm, int id, long delayMills, long intervalMs, final String requestKey, final Runnable callback) {
        // A duplicate key only triggers a warning. The put below overwrites the earlier entry, so
        // later cancel and save calls reach only the newest alarm id.
        if (paramMap.containsKey(requestKey)) {
            Log.w("chttp", "[RepeatRequestCtrl#callRepeat] requestKey已存在，请检查是否requestKey定义重复！", new Throwable());
        }
        paramMap.put(requestKey, new RepeatRequestParam(pref, alarm, id));
        // The listener ignores the alarm id it receives and simply runs the caller's callback on
        // every firing.
        alarm.alarmRepeatInRealTime(pref, id, delayMills, intervalMs, true, new CustomAlarm.OnAlarmListener() {
            @Override
            public void onAlarm(int id) {
                callback.run();
            }
        });
    }

    /**
     * Removing before cancelling means a repeated cancel for the same key finds nothing and does
     * nothing.
     */
    public void cancelRepeatCall(String requestKey) {
        RepeatRequestParam param = paramMap.remove(requestKey);
        if (param != null && param.alarm != null) {
            param.alarm.cancelAarm(param.alarmId);
        }
    }

    void saveTriggerTimeByKey(String requestKey) {
        RepeatRequestParam param = paramMap.get(requestKey);
        if (param != null) {
            param.saveTriggerTime();
        }
    }

    /**
     * Bundles what saveTriggerTime and cancellation need to reach the right alarm entry.
     */
    class RepeatRequestParam {
        SharedPreferences preferences;
        CustomAlarm alarm;
        int alarmId;

        RepeatRequestParam(SharedPreferences preferences, CustomAlarm alarm, int alarmId) {
            this.preferences = preferences;
            this.alarm = alarm;
            this.alarmId = alarmId;
        }

        void saveTriggerTime() {
            alarm.saveTriggerTime(preferences, alarmId);
        }
    }
}
