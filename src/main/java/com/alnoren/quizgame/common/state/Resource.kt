package com.alnoren.quizgame.common.state

/**
 * A value on its way: its data is null while it loads.
 */
class Resource<T>(private val data: T?) {

    fun data(): T? = data
}
