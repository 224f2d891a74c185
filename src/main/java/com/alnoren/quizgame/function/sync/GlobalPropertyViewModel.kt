package com.alnoren.quizgame.function.sync

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.application.AppApi
import com.google.gson.Gson

class GlobalPropertyViewModel : ViewModel() {

    private val bonusData = MutableLiveData<BonusData>()

    /**
     * The bonus data from the game's server, fetched on the first call; nothing comes where the
     * process reaches no server.
     */
    fun bonusData(): LiveData<BonusData> {
        if (bonusData.value == null) {
            AppApi.get().server?.let {
                bonusData.value = Gson().fromJson(it.bonusData(), BonusData::class.java)
            }
        }
        return bonusData
    }
}
