/*
 * Puts LogInterceptor ahead of a fake Server interceptor, so every call gets a fixed 200
 * "coins=42" answer without a network. The test reads what reached the server and what was logged
 * under the chttp tag through ShadowLog.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor

import com.cs.bd.commerce.util.LogUtils
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogInterceptorTest {

    /** Answers every request itself, so the chain ends here without a network. */
    private class Server : Interceptor {
        /**
         * Holds the request as it reached the end of the chain, after any change LogInterceptor
         * made.
         */
        var seen: Request? = null
        override fun intercept(chain: Interceptor.Chain): Response {
            seen = chain.request()
            return Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "coins=42")).build()
        }
    }

    private val server = Server()
    /**
     * Interceptors run in the order they are added, so LogInterceptor sees each request before
     * Server does.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(LogInterceptor.getsInstance(RuntimeEnvironment.getApplication()))
        .addInterceptor(server)
        .build()

    private fun chttpLogs() = ShadowLog.getLogsForTag("chttp").joinToString("\n") { it.msg }

    @Test
    fun requestWithTheSwitchHeaderIsLoggedAndItsBodyStillReturned() {
        // Logging has to be switched on before the call, or nothing is written to check.
        LogUtils.setShowLog(true)
        val request = Request.Builder().url("http://localhost/bonus")
            .header(LogInterceptor.LOG_SWITCH_KEY, "1").header("Accept-Encoding", "gzip")
            .post(RequestBody.create(MediaType.parse("text/plain"), "uid=7")).build()

        val response = client.newCall(request).execute()

        assertEquals("coins=42", response.body()!!.string())
        // With the switch header set, Accept-Encoding is removed before the request reaches the
        // server.
        assertNull(server.seen!!.header("Accept-Encoding"))
        val logs = chttpLogs()
        assertTrue(logs, logs.contains("body: uid=7"))
        // The response is still readable above even after its text was logged, wrapped in the
        // markers shown.
        assertTrue(logs, logs.contains("返回数据:【coins=42】"))
    }

    @Test
    fun requestWithoutTheSwitchHeaderPassesUntouched() {
        LogUtils.setShowLog(true)
        val request = Request.Builder().url("http://localhost/bonus").header("Accept-Encoding", "gzip").build()

        val response = client.newCall(request).execute()

        // Without the header the very same request object passes through, though "enter" is still
        // logged and the body is not.
        assertSame(request, server.seen)
        assertEquals("coins=42", response.body()!!.string())
        assertTrue(chttpLogs().contains("enter"))
        assertTrue(!chttpLogs().contains("coins=42"))
    }
}
