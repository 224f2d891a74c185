package com.alnoren.quizgame.function.turntable

import androidx.lifecycle.ViewModel
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.function.sync.TurntableConfig

class TurntableViewModel : ViewModel() {

    /**
     * The turntable of one config. Spins left, reward rounds left and the progress (spins done)
     * are kept in the local data, so they last across restarts.
     */
    class TurntableState(private val config: TurntableConfig) {

        private val prefs = PrefManager.getInstance()

        fun remainingTimes(): Int = prefs.get(KEY_REMAINING_TIMES, config.remainingTimes)

        fun rewardTimes(): Int = prefs.get(KEY_REWARD_TIMES, config.rewardTimes)

        fun progress(): Int = prefs.get(KEY_PROGRESS, 0)

        fun addTimes(): Int = config.addTimes

        fun coinRange(): Int = config.coinRange

        fun packetRange(): Int = config.packetRange

        fun coinReward(): Int = config.coinReward

        fun pocketReward(): Int = config.pocketReward

        fun boxReward(): Int = config.boxReward

        fun thresholds(): List<Int> = config.thresholds ?: emptyList()

        /**
         * One spin done: one less left, one more towards the boxes.
         */
        fun consumeSpin() {
            prefs.put(KEY_REMAINING_TIMES, remainingTimes() - 1).apply()
            prefs.put(KEY_PROGRESS, progress() + 1).apply()
        }

        /**
         * One reward round earned: one round less, its spins added.
         */
        fun consumeRound() {
            prefs.put(KEY_REWARD_TIMES, rewardTimes() - 1).apply()
            prefs.put(KEY_REMAINING_TIMES, remainingTimes() + addTimes()).apply()
        }

        override fun toString(): String {
            return "TurntableState(remaining=${remainingTimes()}, reward=${rewardTimes()}, progress=${progress()}, $config)"
        }
    }

    companion object {
        private const val KEY_REMAINING_TIMES = "key_turntable_remaining_times"
        private const val KEY_REWARD_TIMES = "key_turntable_reward_times"
        private const val KEY_PROGRESS = "key_turntable_progress"
    }
}
