package com.alnoren.quizgame.common.statistic

import com.alnoren.quizgame.common.AppContextHolder
import com.cs.bd.commerce.util.statistics.Base101Statistic

/**
 * Reports the game's events as 101 records: the event as the operation code, with its result.
 */
object StatsReporter {

    private const val FUNCTION_ID = 1

    fun report(result: String? = null, event: String) {
        Base101Statistic.upload(
            AppContextHolder.getApplicationContext(), true,
            Base101Statistic.Statistic101Params().funId(FUNCTION_ID).operationCode(event).operationResult(result)
        )
    }
}
