/*
 * A single shared instance, created on the first getInstance call, collects the uploads. Both
 * upload methods pass their data to keep, which appends it while holding the instance's lock. The
 * getters return unmodifiable copies, so later uploads do not change a list a caller already
 * holds.
 */
package com.cs.statistic;

import android.content.Context;
import android.util.Log;

import com.cs.statistic.beans.OptionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the statistics SDK (outside code, not available here). It sends nothing: it keeps
 * every uploaded record and request URL, in order, and logs each one.
 */
public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static StatisticsManager sInstance;

    /**
     * One uploaded record: action id, function id, the "||" line and its option (null for the
     * plain upload).
     */
    public static class Record {
        public final int actionId;
        public final int funId;
        public final String data;
        public final OptionBean option;

        Record(int actionId, int funId, String data, OptionBean option) {
            this.actionId = actionId;
            this.funId = funId;
            this.data = data;
            this.option = option;
        }
    }

    private final List<Record> records = new ArrayList<>();
    private final List<String> urls = new ArrayList<>();

    private StatisticsManager() {
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    public void uploadStaticData(int actionId, int funId, String data, OnInsertDBListener listener) {
        keep(new Record(actionId, funId, data, null));
    }

    public void uploadStaticDataForOptions(int actionId, int funId, String data, OnInsertDBListener listener,
                                           OptionBean option) {
        keep(new Record(actionId, funId, data, option));
    }

    public synchronized void uploadRequestUrl(String url) {
        urls.add(url);
        Log.i(TAG, "request url: " + url);
    }

    public synchronized List<Record> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(records));
    }

    public synchronized List<String> getRequestUrls() {
        return Collections.unmodifiableList(new ArrayList<>(urls));
    }

    private synchronized void keep(Record record) {
        records.add(record);
        Log.i(TAG, "action " + record.actionId + ", fun " + record.funId + ": " + record.data
                + (record.option != null ? " (option " + record.option.option + ", immediately "
                + record.option.immediately + ")" : ""));
    }
}
