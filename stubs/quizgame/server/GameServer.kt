/*
 * Stand-in for the game's server (not available here). It serves the bonus data (the turntable
 * configs) and the remote configs by id from its data file game_server.json, and keeps the
 * user's coin balance, in memory, for as long as the JVM runs.
 */
package quizgame.server

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class GameServer private constructor(private val data: JsonObject) {

    private var coins = data.get("coins").asInt

    /**
     * The bonus data as JSON.
     */
    fun bonusData(): String = data.getAsJsonObject("bonus").toString()

    /**
     * The remote config of that id as JSON, or null where there is none.
     */
    fun remoteConfig(id: Int): String? = data.getAsJsonObject("configs").get(id.toString())?.toString()

    /**
     * Credits the coins, earned by the source the app names, to the user and returns the new
     * balance.
     */
    @Synchronized
    fun addCoins(amount: Int, source: Int): Int {
        coins += amount
        Log.i("GameServer", "credited $amount coins from source $source, balance $coins")
        return coins
    }

    @Synchronized
    fun coins(): Int = coins

    companion object {
        private var instance: GameServer? = null

        @Synchronized
        fun connect(): GameServer {
            return instance ?: GameServer(
                GameServer::class.java.getResourceAsStream("game_server.json")!!.reader().use {
                    JsonParser.parseReader(it).asJsonObject
                }
            ).also { instance = it }
        }
    }
}
