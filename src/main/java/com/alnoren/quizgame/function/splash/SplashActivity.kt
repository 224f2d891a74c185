package com.alnoren.quizgame.function.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alnoren.quizgame.function.turntable.TurntableFragment

/**
 * The launcher screen: it shows the turntable.
 */
class SplashActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TurntableFragment()).commit()
        }
    }

    companion object {
        /**
         * Opens the screen from any context, an activity or not.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
