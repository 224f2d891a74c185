/*
 * Wraps a loaded rewarded ad and passes the SDK's show, reward and close callbacks on to an app
 * listener.
 */
package com.alnoren.quizgame.common.ad

import quizgame.adsdk.AdSdk

/**
 * A loaded ad: its ecpm and the SDK's ad.
 */
class AdInfo(val ecpm: Float, val ad: AdSdk.RewardedAd)

class AdHolder(val info: AdInfo?) {

    /**
     * With null info nothing is set, so the given listener never hears from the ad.
     */
    fun setListener(listener: SimpleAdListener) {
        info?.ad?.listener = object : AdSdk.AdListener {
            override fun onShowed() = listener.onAdShowed()
            override fun onRewarded() = listener.onAdRewarded()
            override fun onClosed() = listener.onAdClosed()
        }
    }

    open class SimpleAdListener {
        open fun onAdShowed() {}
        open fun onAdRewarded() {}
        open fun onAdClosed() {}
    }
}
