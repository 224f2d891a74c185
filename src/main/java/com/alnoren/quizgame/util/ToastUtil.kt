/*
 * Shows a short toast of a string resource; it throws until the application context is kept.
 */
package com.alnoren.quizgame.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.alnoren.quizgame.common.AppContextHolder

object ToastUtil {

    fun show(@StringRes text: Int) {
        Toast.makeText(AppContextHolder.getApplicationContext(), text, Toast.LENGTH_SHORT).show()
    }
}
