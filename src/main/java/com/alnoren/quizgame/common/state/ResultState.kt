package com.alnoren.quizgame.common.state

/**
 * How the work for one id (an ad slot) ended.
 */
sealed class ResultState(private val id: Int) {

    fun id(): Int = id

    class SuccessState(id: Int) : ResultState(id)

    class ErrorState(id: Int) : ResultState(id)
}
