/*
 * Exercises the commerce HTTP helpers against sample endpoints. Each public method builds one
 * request, either through the RetrofitRequest wrapper (JSON POST, cache, repeat, retry after
 * network returns) or through RepeatRequestCtrl, RetryAfterNetOkCtrl or a hand-built OkHttpClient
 * with a Retrofit service made by createRetrofit. The callbacks log whether the answer came from
 * the network or the cache, then log the body or the status code. Failures are logged, and an
 * unknown host gets a one-line log without a stack trace. The three repeat tests share one
 * preferences file and one alarm, so whichever runs first sets the state the others see.
 */
package com.cs.bd.commerce.util.retrofit.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.retrofit.ClientProvider;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkCtrl;
import com.cs.bd.commerce.util.retrofit.RequestBodyBuilder;
import com.cs.bd.commerce.util.retrofit.RetrofitRequest;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every method is static and creates its own callbacks, clients and services, so no in-memory
 * state is carried from one run to the next. Only the preferences file and the alarm used by the
 * repeat tests persist between calls.
 */
public class Test {

    /**
     * Equal to abTestBaseUrl + abTestPath + abTestQuery.
     */
    static String abTestFullUrl = "http://abtest.example/abtestcenter/ab?sid=292&gzip=0&utm_source=unknown_buychannel&isupgrade=2&aid=4ff9050001bb056f&local=US&cversion=500&user_from=-1&pkgname=com.commerce.chargelockerdemo&cid=6&cdays=1&entrance=999";

    static String abTestBaseUrl = "http://abtest.example/abtestcenter/";
    static String abTestPath = "ab";
    static String abTestQuery = "?sid=292&gzip=0&utm_source=unknown_buychannel&isupgrade=2&aid=4ff9050001bb056f&local=US&cversion=500&user_from=-1&pkgname=com.commerce.chargelockerdemo&cid=6&cdays=1&entrance=999";

    public static void test(Context context) {
        // Logging is switched on before the run. Only the wrapper cache test is started from here.
        LogUtils.setShowLog(true);
        testWrapperCache(context);
    }

    /**
     * The request has no cache, repeat or retry setting attached. The body is the JSON from
     * buildRequestJson, turned into a request body by RequestBodyBuilder.fromJsonObject before the
     * call is enqueued with the context.
     */
    public static void testWrapperPostJson(Context context) {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        };

        // Both callbacks are empty, so the result is discarded. This only exercises building and
        // sending a JSON POST.
        new RetrofitRequest("http://ads.example/api/v1/func", RetrofitRequest.Method.post)
                .setRequestBody(RequestBodyBuilder.fromJsonObject(buildRequestJson()))
                .setCallback(callback).enqueue(context);
    }


    /**
     * Builds a body made of a nested "phead" object of device fields, followed by two key fields
     * at the top level. All puts share one try block. If a JSONException were thrown, the object
     * would be returned as far as it was filled, still non-null but missing every field after the
     * failing put.
     */
    private static JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject p = new JSONObject();
            p.put("vcode", 1);
            p.put("vname", "1");
            p.put("country", "US");
            p.put("lang", "en");
            p.put("aid", "a73f5c1f7985181a");
            p.put("sys", "5.5");
            p.put("net", "4G");
            p.put("hasmarket", 1);
            p.put("adid", "8ef191c6-26d6-4f80-8ef3-a3da9a80d2d8");
            p.put("pkgname", "com.cs.tube");
            // "phead" is attached only after all its fields are set, so a failure inside the block
            // leaves the outer object without it.
            json.put("phead", p);

            json.put("accessKey", "YOUR_ACCESS_KEY");
            json.put("prodKey", "YOUR_PROD_KEY");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Unlike the other repeat tests, this one selects the cache_first_then_repeat type and records
     * a trigger time in its success callback. Those two settings are the only differences from
     * testWrapperRepeatRequest.
     */
    public static void testCacheFirstThenRepeat(Context context) {
        // The same preferences file and alarm id are used by testWrapperRepeatRequest and
        // testRepeatRequest, so all three read and write one repeat state.
        SharedPreferences shared = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
        CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");

        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit calls onResponse whenever the server answers, so this runs for error
                // status codes too. A transport failure goes to onFailure and records no trigger
                // time.
                alarm.saveTriggerTime(shared, 1);
                // networkResponse and cacheResponse show where the answer came from. It can be the
                // network only, the cache only, or both when a cached entry was revalidated.
                Log.i("chttp", "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse());
                Log.i("chttp", "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse());

                try {
                    // string() consumes the body, so it can be read only once per response.
                    Log.i("chttp", "[Test#onHttpSuccess] " + (response.body() != null ? response.body().string() : response.code() + " " + response.message()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // An unknown host is the usual offline case, so it is logged without a stack
                // trace.
                if (t instanceof UnknownHostException) {
                    Log.w("chttp", "[Test#onHttpFailure] " + t);
                } else {
                    Log.w("chttp", "Test#onHttpFailure() called", t);
                }
            }
        };

        // 1 * 60 * 60 * 1000 = 3,600,000 ms, that is one hour.
        RetrofitRequest.RequestRepeat repeat = new RetrofitRequest.RequestRepeat(shared, alarm, 1, 0, 1 * 60 * 60 * 1000,
                "https://api.douban.com/v2/movie/repeat");

        new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3",
                RetrofitRequest.Method.get).setRequestRepeat(repeat)
                .setRepeatType(RetrofitRequest.RepeatType.cache_first_then_repeat)
                .setCallback(callback).enqueue(context);
    }

    /**
     * Wrapper form of testRetryAfterNetOk, passing the same key URL and count through
     * RequestRetryAfterNetOk.
     */
    public static void testWrapperRetryAfterNetOk(Context context) {
        // Same logging callback as testCacheFirstThenRepeat, minus the trigger-time save, so a
        // success here leaves the preferences untouched.
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i("chttp", "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse());
                Log.i("chttp", "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse());

                try {
                    Log.i("chttp", "[Test#onHttpSuccess] " + (response.body() != null ? response.body().string() : response.code() + " " + response.message()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof UnknownHostException) {
                    Log.w("chttp", "[Test#onHttpFailure] " + t);
                } else {
                    Log.w("chttp", "Test#onHttpFailure() called", t);
                }
            }
        };

        // The key URL and the count are handed over unchanged. What the count limits is decided
        // inside RequestRetryAfterNetOk.
        RetrofitRequest.RequestRetryAfterNetOk retryAfterNetOk =
                new RetrofitRequest.RequestRetryAfterNetOk("https://api.douban.com/v2/movie/retry", 5);

        // Only the retry setting is attached, with no cache or repeat, so this request differs
        // from a plain GET only by what RequestRetryAfterNetOk does.
        new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3",
                RetrofitRequest.Method.get).setRequestRetryAfterNetOk(retryAfterNetOk).setCallback(callback).enqueue(context);
    }

    /**
     * Wrapper form of testRepeatRequest. Unlike testCacheFirstThenRepeat, it sets no repeat type
     * and saves no trigger time on success.
     */
    public static void testWrapperRepeatRequest(Context context) {
        // Same logging callback as the other wrapper tests. Whether a response came from the
        // network or the cache is visible only through the two raw-response logs.
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i("chttp", "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse());
                Log.i("chttp", "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse());

                try {
                    Log.i("chttp", "[Test#onHttpSuccess] " + (response.body() != null ? response.body().string() : response.code() + " " + response.message()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof UnknownHostException) {
                    Log.w("chttp", "[Test#onHttpFailure] " + t);
                } else {
                    Log.w("chttp", "Test#onHttpFailure() called", t);
                }
            }
        };

        // Same preferences name and alarm id as testCacheFirstThenRepeat and testRepeatRequest.
        // Renaming either of them here would split this test's repeat state from the others.
        SharedPreferences shared = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
        CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");
        RetrofitRequest.RequestRepeat repeat = new RetrofitRequest.RequestRepeat(shared, alarm, 1, 0, 1 * 60 * 60 * 1000,
                "https://api.douban.com/v2/movie/repeat");

        new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3",
                RetrofitRequest.Method.get).setRequestRepeat(repeat).setCallback(callback).enqueue(context);
    }

    /**
     * This is the test that test() runs. Because the callback logs both networkResponse and
     * cacheResponse, running it twice in a row shows which source answered each call.
     */
    public static void testWrapperCache(Context context) {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.i("chttp", "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse());
                Log.i("chttp", "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse());

                try {
                    // A null body happens for non-2xx answers, and then the code and message are
                    // logged instead, for example "404 Not Found".
                    Log.i("chttp", "[Test#onHttpSuccess] " + (response.body() != null ? response.body().string() : response.code() + " " + response.message()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (t instanceof UnknownHostException) {
                    Log.w("chttp", "[Test#onHttpFailure] " + t);
                } else {
                    Log.w("chttp", "Test#onHttpFailure() called", t);
                }
            }
        };

        // Same cache type, one-hour max age and cache key as testCache, which builds
        // CustomCacheInterceptor by hand instead of through RequestCache.
        RetrofitRequest.RequestCache requestCache = new RetrofitRequest.RequestCache(
                CustomCacheInterceptor.CacheType.cache_both, new CacheControl.Builder().
                maxAge(3600, TimeUnit.SECONDS).build(), "https://api.douban.com/v2/movie");

        new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3",
                RetrofitRequest.Method.get).setRequestCache(requestCache).setCallback(callback).enqueue(context);
    }

    /**
     * Controller form of the retry test. It needs no RetrofitRequest wrapper because the
     * controller takes a plain Runnable.
     */
    public static void testRetryAfterNetOk(Context context) {


        // The Runnable only builds and enqueues the call, so the controller decides when it runs.
        // The key URL and the 5 match testWrapperRetryAfterNetOk.
        RetryAfterNetOkCtrl.getInstance(context).call("https://api.douban.com/v2/movie/retry", 5,
                new Runnable() {
                    @Override
                    public void run() {
                        // Passing null makes createRetrofit use the shared ClientProvider client,
                        // so no cache interceptor is added on this path.
                        Retrofit
                                retrofit = createRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", null);
                        // Retrofit builds the service as a proxy for the TestService interface. A
                        // fresh proxy and a fresh Retrofit are made each time the Runnable runs.
                        TestService service = retrofit.create(TestService.class);
                        Call<HttpResult<List<ASubject>>> requestCall
                                = service.getMovieRetry("https://api.douban.com/v2/movie/top250?start=0&count=3");
                        requestCall.enqueue(new Callback<HttpResult<List<ASubject>>>() {
                            @Override
                            public void onResponse(Call<HttpResult<List<ASubject>>> call,
                                                   Response<HttpResult<List<ASubject>>> response) {
                                // These two lines show whether the answer came from the network,
                                // the cache, or both.
                                Log.i("chttp", "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse());
                                Log.i("chttp", "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse());

                                // The query asks for count=3, and only the first subject is
                                // logged.
                                HttpResult<List<ASubject>> result = response.body();
                                // Retrofit leaves the body null for non-2xx answers. In that case,
                                // or when the list is empty, only the status code is logged, for
                                // example 500. Otherwise only the first subject is logged.
                                Log.i("chttp", "[Test#onHttpSuccess] " + (result == null || result.getSubjects().isEmpty() ? response.code() : result.getSubjects().get(0)));
                            }

                            @Override
                            public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {
                                if (t instanceof UnknownHostException) {
                                    Log.w("chttp", "[Test#onHttpFailure] " + t);
                                } else {
                                    Log.w("chttp", "Test#onHttpFailure() called", t);
                                }
                            }
                        });
                    }
                });
    }

    public static void testRepeatRequest(Context context) {
        SharedPreferences shared = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
        CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");
        // Lower-level form of testWrapperRepeatRequest, with the same preferences file, alarm,
        // arguments and key URL, so both share one repeat state.
        RepeatRequestCtrl.getInstance().callRepeat(shared, alarm, 1, 0,
                1 * 60 * 60 * 1000, "https://api.douban.com/v2/movie/repeat", new Runnable() {
                    @Override
                    public void run() {
                        // Each run builds a new Retrofit on the shared client, so nothing from an
                        // earlier repeat is reused except what the client itself keeps.
                        Retrofit
                                retrofit = createRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", null);
                        TestService service = retrofit.create(TestService.class);
                        // getMovieRepeat is used here, while the retry and cache tests use
                        // getMovieRetry and getMovie on the same interface.
                        Call<HttpResult<List<ASubject>>> requestCall
                                = service.getMovieRepeat("https://api.douban.com/v2/movie/top250?start=0&count=3");
                        requestCall.enqueue(new Callback<HttpResult<List<ASubject>>>() {
                            @Override
                            public void onResponse(Call<HttpResult<List<ASubject>>> call,
                                                   Response<HttpResult<List<ASubject>>> response) {

                                Log.i("chttp", "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse());
                                Log.i("chttp", "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse());
                                // Same null and empty handling as the retry test: status code when
                                // there is no usable body, otherwise the first subject.
                                HttpResult<List<ASubject>> result = response.body();
                                Log.i("chttp", "[Test#onHttpSuccess] " + (result == null || result.getSubjects().isEmpty() ? response.code() : result.getSubjects().get(0)));
                            }

                            @Override
                            public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {
                                if (t instanceof UnknownHostException) {
                                    Log.w("chttp", "[Test#onHttpFailure] " + t);
                                } else {
                                    Log.w("chttp", "Test#onHttpFailure() called", t);
                                }
                            }
                        });
                    }
                });
    }

    public static void testCache(Context context) {

        // newBuilder() copies the shared client's settings, so the cache interceptor is added only
        // to this client and the shared instance stays unchanged.
        OkHttpClient client = ClientProvider.getInstance(context).get().newBuilder().addInterceptor(
                new CustomCacheInterceptor
                        .Builder(context, CustomCacheInterceptor.CacheType.cache_both)
                        .setCacheControl(new CacheControl.Builder().maxAge(3600, TimeUnit.SECONDS).build())
                        .setCacheKey("https://api.douban.com/v2/movie").build())
                .build();

        // The custom client is passed in, so createRetrofit does not fall back to the shared one,
        // and the cache interceptor is applied to this call.
        Retrofit retrofit = createRetrofit(context,
                "https://api.douban.com/v2/movie/top250?start=0&count=3", client);
        TestService service = retrofit.create(TestService.class);
        // The full request URL goes both into the service call and into createRetrofit, where only
        // its part up to the last slash becomes the base.
        Call<HttpResult<List<ASubject>>> requestCall
                = service.getMovie("https://api.douban.com/v2/movie/top250?start=0&count=3");
        // The response is parsed by the Gson converter into HttpResult<List<ASubject>> rather than
        // read as a raw ResponseBody.
        requestCall.enqueue(new Callback<HttpResult<List<ASubject>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<ASubject>>> call, Response<HttpResult<List<ASubject>>> response) {
                Log.i("chttp", "[Test#onHttpSuccess] netResponse:" + response.raw().networkResponse());
                Log.i("chttp", "[Test#onHttpSuccess] cacheResponse:" + response.raw().cacheResponse());

                HttpResult<List<ASubject>> result = response.body();
                Log.i("chttp", "[Test#onHttpSuccess] " + (result == null || result.getSubjects().isEmpty() ? response.code() : result.getSubjects().get(0)));
            }

            @Override
            public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {
                if (t instanceof UnknownHostException) {
                    Log.w("chttp", "[Test#onHttpFailure] " + t);
                } else {
                    Log.w("chttp", "Test#onHttpFailure() called", t);
                }
            }
        });
    }

    // The base URL is the request URL up to and including its last slash.
    private static Retrofit createRetrofit
            (Context context, String url, OkHttpClient client) {
        // The Gson converter fills the typed results that the service methods return. Callers that
        // need no custom client pass null. If a URL had no slash at all, lastIndexOf would give
        // -1, the cut index would become 0, and no usable base would remain.
        Retrofit.Builder builder = new Retrofit.Builder();
        // A null client means the shared client from ClientProvider is used as is.
        if (client == null) {
            client = ClientProvider.getInstance(context).get();
        }
        // Retrofit requires a base URL that ends in a slash, hence the +1. The relative path from
        // the service call then resolves against that base. For
        // ".../v2/movie/top250?start=0&count=3" the base is ".../v2/movie/". A slash inside the
        // query string would move the cut point into the query.
        return builder.client(client).addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url.substring(0, url.lastIndexOf("/") + 1)).build();
    }

}
