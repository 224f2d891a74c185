/*
 * Sets up a daemon-assistant process. After base setup it runs the api's local setup and then
 * buy-channel setup with the current version. It then hands itself to AppLifecycleHelper for
 * daemon assistance, and it reports no need for local data.
 */
package com.alnoren.quizgame.application

import android.content.Context
import com.alnoren.quizgame.common.AppContextHolder
import com.alnoren.quizgame.common.buychannel.BuyChannelUtil
import com.alnoren.quizgame.common.daemon.AppLifecycleHelper
import com.alnoren.quizgame.version.VersionConfig

class DaemonAssistantApp(processName: String) : BaseApplication(processName) {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before buy-channel setup, the same order CoconutApplication uses.
        api.local()
        BuyChannelUtil.initBuyChannel(AppContextHolder.getApplicationContext(), VersionConfig.getCurrentVersion())
        AppLifecycleHelper.initDaemonAssistant(this)
    }

    override fun isNeedLocalData(): Boolean {
        return false
    }

}
