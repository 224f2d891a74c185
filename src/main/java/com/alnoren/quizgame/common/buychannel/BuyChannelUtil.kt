package com.alnoren.quizgame.common.buychannel

import android.content.Context
import com.alnoren.quizgame.common.pref.PrefManager

/**
 * The buy channel of this install, kept in the local data: the version it was first set up with
 * (the install version) and the version now running.
 */
object BuyChannelUtil {

    private const val KEY_INSTALL_VERSION = "key_buy_channel_install_version"
    private const val KEY_CURRENT_VERSION = "key_buy_channel_current_version"

    fun initBuyChannel(context: Context, currentVersion: Int) {
        val prefs = PrefManager.getInstance()
        if (prefs.get(KEY_INSTALL_VERSION, -1) == -1) {
            prefs.put(KEY_INSTALL_VERSION, currentVersion).apply()
        }
        prefs.put(KEY_CURRENT_VERSION, currentVersion).apply()
    }
}
