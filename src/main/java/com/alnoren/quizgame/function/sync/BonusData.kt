package com.alnoren.quizgame.function.sync

/**
 * The bonus data that the game's server sends.
 */
data class BonusData(
    val customizeConfig: String? = null,
    val luckyTurntableConfigs: LuckyTurntableConfigs? = null
)

data class LuckyTurntableConfigs(val configs: List<TurntableConfig>? = null)

/**
 * One turntable: spins a day, ad rounds and the spins each adds, the result ranges of a draw
 * from 0 to 100, the rewards and the treasure box thresholds (spins done).
 */
data class TurntableConfig(
    val remainingTimes: Int = 0,
    val rewardTimes: Int = 0,
    val addTimes: Int = 0,
    val coinRange: Int = 0,
    val packetRange: Int = 0,
    val coinReward: Int = 0,
    val pocketReward: Int = 0,
    val boxReward: Int = 0,
    val thresholds: List<Int>? = null
)
