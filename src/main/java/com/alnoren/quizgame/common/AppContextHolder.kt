package com.alnoren.quizgame.common

import android.content.Context

/**
 * The application context of this process, kept by the api's local().
 */
object AppContextHolder {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getApplicationContext(): Context {
        return context ?: throw IllegalStateException("the application context is kept by the api's local()")
    }
}
