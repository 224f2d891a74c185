package com.alnoren.quizgame.application

import android.content.Context
import android.content.ContextWrapper

/**
 * The application of one process. [QuizApplication], the manifest's Application, creates the one
 * for its process, attaches it to its base context and hands it onCreate.
 */
abstract class BaseApplication(val processName: String) : ContextWrapper(null) {

    val api = AppApi(this)

    fun attach(base: Context) {
        attachBaseContext(base)
    }

    /**
     * Sets up the local data when the process needs it; a process that sets it up itself says
     * false in [isNeedLocalData].
     */
    open fun onCreate() {
        if (isNeedLocalData()) {
            api.local()
        }
    }

    open fun isNeedLocalData(): Boolean {
        return true
    }
}
