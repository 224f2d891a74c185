/*
 * OkHttp interceptor that applies one of four caching policies, using its own cache store and an
 * optional fixed cache key instead of the URL. It can override the request's CacheControl, then,
 * by CacheType, either serves a cached response the CacheStrategy accepts (getValidatedCache),
 * fetches from the network and stores the result (fetchAndStore), or falls back to the cache when
 * the network fails (fetchNetworkOrCache). Entries are keyed by the MD5 hex of the configured key
 * or of the URL. A stored body is written to the cache as the caller reads the network body.
 */
package com.cs.bd.commerce.util.retrofit.cache;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MCache;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheRequest;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Sink;
import okio.Source;
import okio.Timeout;

/**
 * 使用该类可以自定义设换缓存策略，缓存环境，缓存键值
 */
public class CustomCacheInterceptor implements Interceptor {

    /**
     * When mCacheKey is null each URL gets its own entry; otherwise every request through this
     * interceptor shares one entry.
     */
    final CacheType mCacheType;
    final Context mContext;
    final String mCacheKey;
    final CacheControl mCacheControl;
    final InternalCache internalCache;

    CustomCacheInterceptor(CustomCacheInterceptor.Builder builder) {
        this.mContext = builder.mContext;
        this.mCacheType = builder.mCacheType;
        this.mCacheKey = builder.mCacheKey;
        this.mCacheControl = builder.mCacheControl;
        // Without a cache set on the builder, the cache that MCache gives for the context is used.
        this.internalCache = builder.mInternalCache != null ? builder.mInternalCache : MCache.getInternalCache(mContext);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Sends max-stale of Integer.MAX_VALUE seconds so the cache strategy is asked to accept a
     * stored entry of any age, going to the network only when none is accepted.
     */
    public static CustomCacheInterceptor forceCache(Context context, String cacheKey) {
        return new Builder(context, CacheType.cache_period_of_validity)
                .setCacheKey(cacheKey)
                .setCacheControl(new CacheControl.Builder().maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS).build())
                .build();
    }

    /**
     * FORCE_CACHE makes the request only-if-cached; when the strategy yields neither a network
     * request nor a cached response, getValidatedCache throws.
     */
    public static CustomCacheInterceptor forceCacheOnly(Context context, String cacheKey) {
        return new Builder(context, CacheType.cache_period_of_validity)
                .setCacheKey(cacheKey)
                .setCacheControl(CacheControl.FORCE_CACHE)
                .build();
    }

    /**
     * Always hits the network; responses are still stored but never read by this policy.
     */
    public static CustomCacheInterceptor forceNetworkOnly(Context context, String cacheKey) {
        return new Builder(context, CacheType.cache_only_net)
                .setCacheKey(cacheKey)
                .build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Replaces any cache control the caller set, both for the cache decision and for the
        // request sent.
        if (mCacheControl != null) {
            originalRequest = originalRequest.newBuilder()
                    .cacheControl(mCacheControl)
                    .build();
        }

        // A null cached result from getValidatedCache means the network is needed.
        if (mCacheType == CacheType.cache_period_of_validity) {
            Response cacheResponse = getValidatedCache(originalRequest);
            if (cacheResponse != null) {
                return cacheResponse;
            } else {
                return fetchAndStore(chain, originalRequest);
            }
        } else if (mCacheType == CacheType.cache_after_net_fail) {
            return fetchNetworkOrCache(chain, originalRequest);
        } else if (mCacheType == CacheType.cache_both) {
            Response cacheResponse = getValidatedCache(originalRequest);
            if (cacheResponse != null) {
                return cacheResponse;
            } else {
                return fetchNetworkOrCache(chain, originalRequest);
            }
        } else if (mCacheType == CacheType.cache_only_net) {
            return fetchAndStore(chain, originalRequest);
        }

        // Reached only when mCacheType is null, as every enum value is handled above.
        throw new IOException("cache type error!");
    }

    /**
     * Network first. An IOException is swallowed and a non-2xx answer such as 503 also falls
     * through, so the stored entry is used instead. The method throws only when neither is
     * available.
     */
    Response fetchNetworkOrCache(Chain chain, Request originalRequest) throws IOException {
        Response response = null;
        try {
            response = fetchAndStore(chain, originalRequest);
        } catch (IOException e) {
        }
        if (response != null && response.isSuccessful()) {
            return response;
        }
        Response cacheResponse = internalCache.get(originalRequest, md5CacheKey(originalRequest));
        if (response != null) {
            // The unused network answer is closed, so its connection and any cache write it started
            // are released.
            closeQuietly(response.body());
        }
        if (cacheResponse != null) {
            // A body-less copy goes into cacheResponse so callers that check cacheResponse() see
            // the answer as coming from cache.
            return cacheResponse.newBuilder().cacheResponse(stripResponseBody(cacheResponse)).build();
        }
        throw new IOException("network fail, and cache fail!");
    }

    /**
     * Returns a cached response when the strategy needs no network request, and null when the
     * caller must fetch. A cache read error is logged and treated as no stored entry.
     */
    Response getValidatedCache(Request originalRequest) throws IOException {
        Response cacheCandidate = null;
        try {
            cacheCandidate = internalCache.get(originalRequest, md5CacheKey(originalRequest));
        } catch (IOException e) {
            LogUtils.w("chttp", "[CustomCacheInterceptor#getValidateCacheResponse] -->", e);
        }
        long now = System.currentTimeMillis();

        CacheStrategy strategy = new CacheStrategy.Factory(now, originalRequest, cacheCandidate).get();
        Request networkRequest = strategy.networkRequest;
        Response cacheResponse = strategy.cacheResponse;

        internalCache.trackResponse(strategy);

        // The cache candidate wasn't applicable, close it.
        if (cacheCandidate != null && cacheResponse == null) {
            closeQuietly(cacheCandidate.body());
        }

        if (networkRequest == null && cacheResponse == null) {
            throw new IOException("Unsatisfiable Request (only-if-cached), but there is no cache!");
        }

        if (networkRequest == null) {
            return cacheResponse.newBuilder()
                    .cacheResponse(stripResponseBody(cacheResponse))
                    .build();
        }

        // The strategy wants the network, so any conditional cached response is closed; the caller
        // then fetches with the original request, not the strategy's network request.
        if (cacheResponse != null) {
            closeQuietly(cacheResponse.body());
        }
        return null;
    }

    Response fetchAndStore(Chain chain, Request originalRequest) throws IOException {
        Response networkResponse = chain.proceed(originalRequest).newBuilder()
                .removeHeader("Pragma")
                .build();
        return HttpHeaders.hasBody(networkResponse) && CacheStrategy.isCacheable(networkResponse, originalRequest)
                ? wrapWithCacheWriter(internalCache.put(networkResponse, md5CacheKey(originalRequest)), networkResponse)
                : networkResponse;
    }

    /**
     * Produces a 32-character hex MD5 of the fixed key if set, otherwise of the full URL.
     */
    String md5CacheKey(Request request) {
        if (mCacheKey != null) {
            return ByteString.encodeUtf8(mCacheKey).md5().hex();
        } else {
            return ByteString.encodeUtf8(request.url().toString()).md5().hex();
        }
    }

    /**
     * Tees the response body into the cache entry as the caller reads it. If the cache declines,
     * by returning a null request or sink, the response is returned unchanged.
     */
    private Response wrapWithCacheWriter(final CacheRequest cacheRequest, Response response) throws IOException {
        if (cacheRequest == null) {
            return response;
        }
        Sink cacheBodyUnbuffered = cacheRequest.body();
        if (cacheBodyUnbuffered == null) {
            return response;
        }

        final BufferedSource source = response.body().source();
        final BufferedSink cacheBody = Okio.buffer(cacheBodyUnbuffered);

        Source cacheWritingSource = new Source() {
            boolean done;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead;
                try {
                    bytesRead = source.read(sink, byteCount);
                } catch (IOException e) {
                    // A read error aborts the partial cache entry once; done stops a second abort
                    // or close.
                    if (!done) {
                        done = true;
                        cacheRequest.abort();
                    }
                    throw e;
                }

                // End of stream: closing the cache sink completes the entry.
                if (bytesRead == -1) {
                    if (!done) {
                        done = true;
                        cacheBody.close();
                    }
                    return -1;
                }

                // Copies only the bytes just appended to the end of sink. For example, sink held
                // 100 bytes and 50 were read, so its size is 150 and bytes 100 to 149 are copied.
                sink.copyTo(cacheBody.buffer(), sink.size() - bytesRead, bytesRead);
                // Pushes full segments on to the cache sink so cached bytes do not pile up in
                // memory.
                cacheBody.emitCompleteSegments();
                return bytesRead;
            }

            @Override
            public Timeout timeout() {
                return source.timeout();
            }

            @Override
            public void close() throws IOException {
                // Closed before the end: it tries to read the rest within 100 ms. Because discard
                // reads through this same source, those bytes still reach the cache; the entry is
                // aborted only if draining fails.
                if (!done && !discard(this, 100, TimeUnit.MILLISECONDS)) {
                    done = true;
                    cacheRequest.abort();
                }
                source.close();
            }
        };

        // Content type and length are carried over to the new body wrapper, which reads from the
        // teeing source.
        String contentType = response.header("Content-Type");
        long contentLength = response.body().contentLength();

        return response.newBuilder()
                .body(new RealResponseBody(contentType, contentLength, Okio.buffer(cacheWritingSource)))
                .build();
    }

    /**
     * Closes {@code closeable}, ignoring any checked exceptions. Does nothing if {@code closeable} is
     * null.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns false instead of throwing when draining fails with an IOException.
     */
    public static boolean discard(Source source, int timeout, TimeUnit timeUnit) {
        try {
            return skipAll(source, timeout, timeUnit);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Temporarily tightens the source deadline to the shorter of its remaining time and duration,
     * reads and throws away 8192-byte chunks to the end, then restores the old deadline. With 5 s
     * left and 100 ms asked, draining stops after 100 ms and the 5 s deadline is restored, still
     * measured from the start.
     */
    public static boolean skipAll(Source source, int duration, TimeUnit timeUnit) throws IOException {
        long now = System.nanoTime();

        long originalDuration = source.timeout().hasDeadline()
                ? source.timeout().deadlineNanoTime() - now
                : Long.MAX_VALUE;
        source.timeout().deadlineNanoTime(now + Math.min(originalDuration, timeUnit.toNanos(duration)));
        try {
            Buffer skipBuffer = new Buffer();
            while (source.read(skipBuffer, 8192L) != -1) {
                skipBuffer.clear();
            }
            return true; // Success! The source has been exhausted.
        } catch (InterruptedIOException e) {
            return false; // We ran out of time before exhausting the source.
        } finally {
            if (originalDuration == Long.MAX_VALUE) {
                source.timeout().clearDeadline();
            } else {
                source.timeout().deadlineNanoTime(now + originalDuration);
            }
        }
    }

    /**
     * OkHttp rejects a cacheResponse that has a body, so only a body-less copy may be attached.
     */
    static Response stripResponseBody(Response response) {
        if (response == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(null).build();
    }

    public static final class Builder {

        Context mContext;
        CacheType mCacheType;
        String mCacheKey;
        CacheControl mCacheControl;
        InternalCache mInternalCache;

        public Builder(Context context, CacheType cacheType) {
            this.mContext = context;
            this.mCacheType = cacheType;
        }

        /**
         * Copies every setting, including the resolved cache, so newBuilder can derive a variant.
         */
        public Builder(CustomCacheInterceptor interceptor) {
            this.mContext = interceptor.mContext;
            this.mCacheType = interceptor.mCacheType;
            this.mCacheKey = interceptor.mCacheKey;
            this.mCacheControl = interceptor.mCacheControl;
            this.mInternalCache = interceptor.internalCache;
        }

        public Builder setCacheKey(String cacheKey) {
            this.mCacheKey = cacheKey;
            return this;
        }

        public Builder setCacheControl(CacheControl cacheControl) {
            this.mCacheControl = cacheControl;
            return this;
        }

        /**
         * A null cache is ignored and keeps whatever was set before.
         */
        public Builder setCache(MCache cache) {
            if (cache != null) {
                this.mInternalCache = cache.internalCache;
            }
            return this;
        }

        public CustomCacheInterceptor build() {
            return new CustomCacheInterceptor(this);
        }
    }

    public enum CacheType {
        /**
         * 只从缓存有效期读取缓存数据，不请求网络刷新。否则按远程缓存控制请求缓存。（优先读取缓存）
         * 在该方法中使用了okhttp默认的缓存算法，如果在设置的请求封装类中设置了缓存环境，那么将使用设置的请求的缓存环境；
         * 否则，使用默认的远程请求缓存环境。
         */
        cache_period_of_validity,
        /**
         * 网络请求失败，使用缓存数据。不读缓存有效期（优先使用网络请求）
         */
        cache_after_net_fail,
        /**
         * 先读取缓存有效期缓存，否则再按远程缓存控制请求缓存（优先读有效期缓存）
         */
        cache_both,
        /**
         * 只从网络读取数据，不支持有效期缓存
         */
        cache_only_net,
    }
}
