/*
 * Prepares the ad proxy with the given context at construction. onCreate then runs base setup, the
 * api's local setup, buy-channel setup with the current version, network setup, and finally ad
 * proxy configuration, in that order.
 */
package com.alnoren.quizgame.application

import android.content.Context
import com.alnoren.quizgame.ad.ExternalAdProxy
import com.alnoren.quizgame.common.AppContextHolder
import com.alnoren.quizgame.common.buychannel.BuyChannelUtil
import com.cs.bd.commerce.util.LogUtils
import com.alnoren.quizgame.version.VersionConfig

class CoconutApplication(context: Context, processName: String) : BaseApplication(processName) {

    /**
     * Runs at construction, before onCreate, so the ad proxy is prepared before configure is
     * called.
     */
    init {
        ExternalAdProxy.prepare(context)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.d("BuyChannelApiProxy", "CoconutApplication initBuyChannel")
        api.local()
        BuyChannelUtil.initBuyChannel(AppContextHolder.getApplicationContext(), VersionConfig.getCurrentVersion())
        api.initNetwork()
        ExternalAdProxy.configure(AppContextHolder.getApplicationContext(), true)
    }


    override fun isNeedLocalData(): Boolean {
        return false
    }
}
