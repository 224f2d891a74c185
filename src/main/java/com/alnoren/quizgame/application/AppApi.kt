package com.alnoren.quizgame.application

import android.content.Context
import com.alnoren.quizgame.common.AppContextHolder
import com.alnoren.quizgame.common.pref.PrefManager
import quizgame.server.GameServer

/**
 * What a process reaches: its local data after [local], the game's server after [initNetwork].
 */
class AppApi(private val context: Context) {

    /**
     * Null until [initNetwork]: a process that never calls it reaches no server.
     */
    var server: GameServer? = null
        private set

    fun local() {
        AppContextHolder.init(context)
        PrefManager.init(context)
    }

    fun initNetwork() {
        server = GameServer.connect()
    }

    companion object {
        /**
         * The api of this process's application.
         */
        fun get(): AppApi {
            return (AppContextHolder.getApplicationContext() as QuizApplication).process.api
        }
    }
}
