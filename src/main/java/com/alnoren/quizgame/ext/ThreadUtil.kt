/*
 * Shows toasts from any thread by moving the call onto the main looper.
 */
package com.alnoren.quizgame.ext

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.alnoren.quizgame.common.AppContextHolder

object ThreadUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shows the toast on the main thread, from any thread.
     */
    fun showToast(text: String) {
        val show = Runnable { Toast.makeText(AppContextHolder.getApplicationContext(), text, Toast.LENGTH_SHORT).show() }
        // On the main thread the toast shows at once; from any other thread it is queued and shows
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run()
        } else {
            mainHandler.post(show)
        }
    }
}
