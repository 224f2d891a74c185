package com.alnoren.quizgame.ad.loader

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alnoren.quizgame.common.ad.AdHolder
import com.alnoren.quizgame.common.ad.AdInfo
import com.alnoren.quizgame.common.state.Resource
import com.alnoren.quizgame.common.state.ResultState
import com.cs.bd.commerce.util.LogUtils
import quizgame.adsdk.AdSdk

/**
 * Loads rewarded ads by slot and keeps each until it is taken to be shown.
 */
object AdRepository {

    private val ads = HashMap<Int, AdHolder>()
    private val states = HashMap<Int, MutableLiveData<Resource<ResultState>>>()

    /**
     * The loaded ad of the slot, taken out: an ad is shown once.
     */
    fun getAd(position: Int): AdHolder? = ads.remove(position)

    fun observeAd(position: Int): LiveData<Resource<ResultState>> = state(position)

    /**
     * The slot's state turns loading at once, then success or error.
     */
    fun load(activity: Activity, position: Int) {
        val state = state(position)
        state.value = Resource(null)
        AdSdk.loadRewardedAd(activity, position) { ad, error ->
            if (ad != null) {
                ads[position] = AdHolder(AdInfo(ad.ecpm, ad))
                state.value = Resource(ResultState.SuccessState(position))
            } else {
                LogUtils.d("AdRepository", "slot $position failed to load: $error")
                state.value = Resource(ResultState.ErrorState(position))
            }
        }
    }

    private fun state(position: Int) = states.getOrPut(position) { MutableLiveData() }
}
