package com.alnoren.quizgame.function.splash

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity

/**
 * The launcher screen.
 */
class SplashActivity : FragmentActivity() {

    companion object {
        /**
         * Opens the screen from any context, an activity or not.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
