/*
 * OkHttp interceptor that logs a request and its response, but only when the request carries the
 * LOG_SWITCH_KEY header; any other request passes through untouched. For a logged request it drops
 * Accept-Encoding, logs the URL, cache control, body, connection and headers, and times the
 * network call with nanoTime. It then logs the status, elapsed milliseconds, whether the answer
 * came from cache, the headers, and up to 1 MiB of the body. A network IOException is logged and
 * rethrown. One shared instance serves every caller.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;
import android.util.Log;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * 日志打印Interceptor
 */
public class LogInterceptor implements Interceptor {

    public static final String LOG_SWITCH_KEY = "log_switch_key";

    /**
     * Created eagerly with a null context; the constructor keeps nothing, so no context is needed.
     */
    private static LogInterceptor sInstance = new LogInterceptor(null);

    /**
     * Always returns the same instance; the context argument is ignored.
     */
    public static LogInterceptor getsInstance(Context context) {
        return sInstance;
    }

    private LogInterceptor(Context context) {
    }

    /**
     * Has no effect: logging is switched per request by the header, not by this flag.
     */
    @Deprecated
    public void setLog(boolean log) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "LogInterceptor#intercept() enter");
        Request srcRequest = chain.request();
        // Only the header's presence matters; any value, even an empty one, turns logging on. The
        // header is not removed, so it is also sent to the server.
        boolean log = srcRequest.header(LOG_SWITCH_KEY) != null;
        if (!log) {
            return chain.proceed(srcRequest);
        }

        Request request = srcRequest.newBuilder().removeHeader("Accept-Encoding").build();
        // nanoTime is monotonic, so the elapsed time is unaffected by wall-clock changes.
        long requestTime = System.nanoTime();
        LogUtils.i("chttp", String.format("%d发送请求 %s  %nCacheControl:%s %nbody: %s %non connection: %s %n报文headers:%n%s",
                request.hashCode(), request.url(), request.cacheControl(), requestBodyToString(request), chain.connection(), request.headers()));

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.w("chttp", "[LogInterceptor#intercept] network fail-->", e);
            throw e;
        }
        long endTime = System.nanoTime();

        // peekBody copies at most 1048576 bytes (1 MiB) without consuming the real body, so the
        // caller can still read it in full; longer bodies appear cut off in the log.
        ResponseBody body = response.peekBody(1048576L);
        // Nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5, which prints as "2.5ms" with
        // %.1f.
        double time = (endTime - requestTime) / 1e6d;
        LogUtils.i("chttp",
                String.format("%d接收响应: [%s] %n响应码：%d %n耗时：%.1fms, from %s %n请求CacheControl:%s %n报文headers：%n%s",
                        request.hashCode(),
                        response.request().url(),
                        response.code(),
                        time,
                        (response.cacheResponse() != null ? "cache" : "network"),
                        response.request().cacheControl(),
                        response.headers()));
        LogUtils.i("chttp", String.format("%d接收响应: [%s] %n返回数据:【%s】",
                request.hashCode(), response.request().url(), body.string()));
        return response;
    }

    /**
     * Serialises the request body into an in-memory buffer and decodes it as UTF-8. Returns null
     * when there is no request or no body, or when writing fails.
     */
    private static String requestBodyToString(Request request) {
        if (request != null && request.body() != null) {
            try {
                Request copy = request.newBuilder().build();
                Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
