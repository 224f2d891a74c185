package com.alnoren.quizgame.version

import com.alnoren.quizgame.common.AppContextHolder

object VersionConfig {

    /**
     * The version code of the installed app.
     */
    fun getCurrentVersion(): Int {
        val context = AppContextHolder.getApplicationContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
    }
}
