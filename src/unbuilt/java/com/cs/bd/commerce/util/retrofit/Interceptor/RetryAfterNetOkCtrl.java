/*
 * Runs a request callback at once and records its key with a retry limit. If the request finishes
 * unsuccessfully, the record is queued. When NetStateObserver reports that the network is
 * connected again, the queue is drained and each entry is rerun with a higher retry count until
 * its limit. RetryAfterNetOkInterceptor closes each run by calling finishCall with the key taken
 * from the request header. The in-flight map is unsynchronised; the pending list is guarded by its
 * own monitor.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;
import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.observer.NetStateObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 有网后自动重试的请求控制器
 */
public class RetryAfterNetOkCtrl implements NetStateObserver.OnNetStateChangeListener {

    public static final String RETRY_AFTER_NET_OK_KEY = "retry_after_net_ok_key";

    private Context appContext;
    private static RetryAfterNetOkCtrl sInstance;

    /**
     * The first caller's context creates the instance, and the constructor registers it for
     * network-state callbacks. Later context arguments are ignored.
     */
    public static RetryAfterNetOkCtrl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RetryAfterNetOkCtrl.class) {
                if (sInstance == null) {
                    sInstance = new RetryAfterNetOkCtrl(context);
                }
            }
        }
        return sInstance;
    }

    private HashMap<String, CallRetryParam> retryParamMap = new HashMap<>();
    private List<CallRetryParam> pendingRetryList = new ArrayList<>();

    private RetryAfterNetOkCtrl(Context context) {
        appContext = context.getApplicationContext();
        NetStateObserver.getInstance(context).registerListener(this);
    }

    /**
     * Defaults to at most 3 retries, starting from retry count 0.
     */
    public void call(String key, Runnable run) {
        call(key, 3, 0, run);
    }

    public void call(String key, int maxCount, Runnable run) {
        call(key, maxCount, 0, run);
    }

    /**
     * Clears both the in-flight record and any queued retries for the key, so neither a finishing
     * request nor a reconnect reruns it.
     */
    public void cancel(String key) {
        retryParamMap.remove(key);
        removePendingRetry(key);
    }

    /**
     * True only while the key waits in the pending queue for the network, not while its request is
     * in flight.
     */
    public boolean isRetry(String requestKey) {
        return findPendingRetry(requestKey) != null;
    }

    void call(String key, int maxCount, int retryCount, Runnable run) {
        if (retryParamMap.containsKey(key)) {
            Log.w("chttp", "[RetryAfterNetOkCtrl#call] requestKey已存在，请检查是否requestKey定义重复！", new Throwable());
        }
        // Once retries are used up, no record is stored, so finishCall finds nothing to queue.
        // With maxCount 3, runs use counts 0, 1, 2 and 3; the fourth run (count 3) is unrecorded,
        // so after its failure there are no more retries, giving 4 runs in all.
        if (maxCount > retryCount) {
            // -----> 每次请求都进行参数记录以便随时取消重试
            retryParamMap.put(key, new CallRetryParam(key, run).setMaxRetryCount(maxCount).setRetryCount(retryCount));
        }
        // The record is stored before the callback runs, so it exists when the interceptor calls
        // finishCall for this key.
        run.run();
    }

    /**
     * The record leaves the in-flight map in both cases. Only a failure moves it to the pending
     * queue; a null record, for an unknown or exhausted key, is ignored by addPendingRetry.
     */
    void finishCall(String key, boolean succ) {
        CallRetryParam param = retryParamMap.remove(key);
        if (!succ) {
            addPendingRetry(param);
        }
    }

    void addPendingRetry(CallRetryParam param) {
        if (param == null) {
            return;
        }
        synchronized (pendingRetryList) {
            pendingRetryList.add(param);
        }
    }

    void removePendingRetry(String requestKey) {
        if (requestKey == null) {
            return;
        }
        synchronized (pendingRetryList) {
            // i is stepped back after each removal so that the element shifted into slot i is
            // checked too, which removes every entry with this key.
            for (int i = 0; i < pendingRetryList.size(); i++) {
                if (requestKey.equals(pendingRetryList.get(i).requestKey)) {
                    pendingRetryList.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Returns the first queued entry with the key, or null.
     */
    CallRetryParam findPendingRetry(String requestKey) {
        if (requestKey == null) {
            return null;
        }
        synchronized (pendingRetryList) {
            for (CallRetryParam param : pendingRetryList) {
                if (requestKey.equals(param.requestKey)) {
                    return param;
                }
            }
        }
        return null;
    }

    class CallRetryParam {
        String requestKey;
        Runnable callback;
        int maxRetryCount = 3;
        int retryCount = 0;

        CallRetryParam(String key, Runnable callback) {
            this.requestKey = key;
            this.callback = callback;
        }

        CallRetryParam setMaxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        public CallRetryParam setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Increments the count before calling again, so call() compares the limit against the new
         * count.
         */
        void retry() {
            if (retryCount < maxRetryCount) {
                retryCount++;
                LogUtils.i("chttp", "CallRetryParam#retry() mMaxRetryCount = " + maxRetryCount + ", mRetryCount = " + retryCount + ", mRequestKey = " + requestKey);
                call(requestKey, maxRetryCount, retryCount, callback);
            }
        }

        @Override
        public String toString() {
            return String.format("{[CallRetryParam] mRequestKey=%s}", requestKey);
        }
    }

    @Override
    public void onNetStateChanged(boolean isConnecting) {
        if (isConnecting) {
            List<CallRetryParam> list = takePendingRetries();
            for (CallRetryParam param : list) {
                if (param != null) {
                    param.retry();
                }
            }
        }
    }

    /**
     * Copies and clears under the lock, so retries run outside it and additions made during them
     * land in the emptied list.
     */
    private List<CallRetryParam> takePendingRetries() {
        List<CallRetryParam> list = new ArrayList<>();
        synchronized (pendingRetryList) {
            list.addAll(pendingRetryList);
            pendingRetryList.clear();
        }
        return list;
    }

    @Override
    public void onWifiStateChanged(boolean isConnecting) {
    }
}
