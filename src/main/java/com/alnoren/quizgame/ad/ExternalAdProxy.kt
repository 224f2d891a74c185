package com.alnoren.quizgame.ad

import android.content.Context
import quizgame.adsdk.AdSdk

/**
 * The app's door to the ad SDK: prepared with the first context, configured once the process is
 * set up. The SDK loads no ad before it is configured.
 */
object ExternalAdProxy {

    fun prepare(context: Context) {
        AdSdk.prepare(context)
    }

    fun configure(context: Context, isMainProcess: Boolean) {
        // Ads are shown only by the screens of the main process.
        if (isMainProcess) {
            AdSdk.configure(context)
        }
    }
}
