/*
 * Stand-in for the ad SDK (outside code, not available here). It loads a rewarded ad for any slot
 * once it is prepared and configured, with the ecpm of the setting quizgame.ad.ecpm (a system
 * property), and fails every load while quizgame.ad.fail is true; a test may set both. Playing an
 * ad shows nothing: it reports showed, rewarded and closed, in that order, on the main thread.
 */
package quizgame.adsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

object AdSdk {

    var ecpm: Float = System.getProperty("quizgame.ad.ecpm", "20").toFloat()
    var failLoads: Boolean = System.getProperty("quizgame.ad.fail", "false").toBoolean()

    private var context: Context? = null
    private var configured = false
    private val main = Handler(Looper.getMainLooper())

    interface AdListener {
        fun onShowed()
        fun onRewarded()
        fun onClosed()
    }

    class RewardedAd(val slot: Int, val ecpm: Float) {
        var listener: AdListener? = null

        fun show(context: Context) {
            Log.i("AdSdk", "playing the rewarded ad of slot $slot")
            main.post {
                listener?.onShowed()
                listener?.onRewarded()
                listener?.onClosed()
            }
        }
    }

    /**
     * Starts a new session: nothing loads until [configure].
     */
    fun prepare(context: Context) {
        this.context = context
        configured = false
    }

    fun configure(context: Context) {
        checkNotNull(this.context) { "the ad SDK is prepared before it is configured" }
        configured = true
    }

    fun isConfigured(): Boolean = configured

    /**
     * Answers on the main thread with the ad, or with null and the reason.
     */
    fun loadRewardedAd(context: Context, slot: Int, callback: (RewardedAd?, String?) -> Unit) {
        main.post {
            when {
                !configured -> callback(null, "the ad SDK is not configured")
                failLoads -> callback(null, "no fill")
                else -> callback(RewardedAd(slot, ecpm), null)
            }
        }
    }
}
