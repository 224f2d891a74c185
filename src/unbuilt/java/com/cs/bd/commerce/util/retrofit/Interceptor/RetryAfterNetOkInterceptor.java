/*
 * Reads the retry key from the request header, sends the request without that header, and always
 * reports the outcome to RetryAfterNetOkCtrl in a finally block. A response of any status counts
 * as success; an IOException from proceed counts as failure, which queues the key for a retry once
 * the network returns.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 有网后自动重试Interceptor
 */
public class RetryAfterNetOkInterceptor implements Interceptor {

    private Context appContext;

    public RetryAfterNetOkInterceptor(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "RetryAfterNetOkInterceptor#intercept() enter");
        Request srcRequest = chain.request();
        // Null when the header is absent; finishCall then removes whatever is stored under the
        // null key.
        String key = srcRequest.header(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY);
        Request request = srcRequest.newBuilder().removeHeader(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY).build();

        boolean succ = false;
        Response response;
        try {
            response = chain.proceed(request);
            // Any non-null response is success, so HTTP error codes such as 500 are not retried.
            succ = response != null;
        } finally {
            RetryAfterNetOkCtrl.getInstance(appContext).finishCall(key, succ);
        }
        return response;
    }
}
