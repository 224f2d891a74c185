/*
 * Sets up a keep-alive process: onCreate runs the api's local setup, then passes this application
 * to AppLifecycleHelper.initKeepLive, and it reports no need for local data.
 */
package com.alnoren.quizgame.application

import android.content.Context
import com.alnoren.quizgame.common.daemon.AppLifecycleHelper

class KeepLiveApplication(processName: String) : BaseApplication(processName) {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        api.local()
        AppLifecycleHelper.initKeepLive(this)
    }

    override fun isNeedLocalData(): Boolean {
        return false
    }

}
