/*
 * Plays a slot's ad from its number. It asks AdRepository to load, waits on the slot's state until
 * a result comes, and takes the ad out of the repository. It then shows the ad with a listener
 * that reports the reward once the ad closes.
 */
package com.alnoren.quizgame.common.ad

import android.app.Activity
import androidx.lifecycle.Observer
import com.alnoren.quizgame.ad.loader.AdRepository
import com.alnoren.quizgame.common.ad.request.AdShowRequest
import com.alnoren.quizgame.common.state.Resource
import com.alnoren.quizgame.common.state.ResultState

object AdShowManager {

    fun show(request: AdShowRequest) {
        request.info.ad.show(request.activity)
    }

    /**
     * Loads the slot's rewarded ad and plays it; once it closes, tells whether it rewarded and
     * its ecpm. A failed load tells false and an ecpm of -1.
     */
    fun play(activity: Activity, position: Int, onResult: (rewarded: Boolean, ecpm: Float) -> Unit) {
        // Load runs before observing, so a result left over from an earlier load is already
        // replaced by loading and is never read as this one.
        AdRepository.load(activity, position)
        val state = AdRepository.observeAd(position)
        // observeForever has no lifecycle owner, so the observer removes itself on the first
        // result; without that, later loads of the same slot would show again.
        state.observeForever(object : Observer<Resource<ResultState>> {
            override fun onChanged(r: Resource<ResultState>) {
                // Null data is the loading state that load sets, and it is skipped.
                val result = r.data() ?: return
                state.removeObserver(this)
                val holder = if (result is ResultState.SuccessState) AdRepository.getAd(position) else null
                // An error state, or an ad that another caller already took, ends as not rewarded
                // with an ecpm of -1.
                val info = holder?.info ?: return onResult(false, -1f)
                var rewarded = false
                holder.setListener(object : AdHolder.SimpleAdListener() {
                    override fun onAdRewarded() {
                        rewarded = true
                    }

                    override fun onAdClosed() {
                        onResult(rewarded, info.ecpm)
                    }
                })
                show(AdShowRequest(activity, info))
            }
        })
    }
}
