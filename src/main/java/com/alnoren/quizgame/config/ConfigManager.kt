package com.alnoren.quizgame.config

import com.alnoren.quizgame.application.AppApi
import com.alnoren.quizgame.config.bean.CoinConfigBean
import com.google.gson.Gson

/**
 * The remote configs, by id, from the game's server.
 */
class ConfigManager private constructor() {

    /**
     * The config of that id; an empty one where the server has none or cannot be reached, and
     * null for an id that the app does not know.
     */
    fun getConfig(id: Int): Any? {
        val bean = BEANS[id] ?: return null
        val json = AppApi.get().server?.remoteConfig(id) ?: "{}"
        return Gson().fromJson(json, bean)
    }

    companion object {
        private val BEANS = mapOf(1171 to CoinConfigBean::class.java)
        private val instance = ConfigManager()

        fun get(): ConfigManager {
            return instance
        }
    }
}
