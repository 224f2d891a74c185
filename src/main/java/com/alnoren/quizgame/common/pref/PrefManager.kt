package com.alnoren.quizgame.common.pref

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one preferences store, over a SharedPreferences file of the app. The api's local()
 * sets it up with [init]; values are Boolean, Int or String.
 */
class PrefManager private constructor(private val prefs: SharedPreferences) {

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        return when (default) {
            is Boolean -> prefs.getBoolean(key, default)
            is Int -> prefs.getInt(key, default)
            is String -> prefs.getString(key, default)
            else -> throw IllegalArgumentException("unsupported preference type for $key")
        } as T
    }

    /**
     * Returns the editor holding the change; the caller applies it.
     */
    fun put(key: String, value: Any): SharedPreferences.Editor {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is String -> editor.putString(key, value)
            else -> throw IllegalArgumentException("unsupported preference type for $key")
        }
        return editor
    }

    companion object {
        private const val PREFS_NAME = "quizgame_prefs"
        private var instance: PrefManager? = null

        fun init(context: Context) {
            instance = PrefManager(context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun getInstance(): PrefManager {
            return instance ?: throw IllegalStateException("PrefManager is set up by the api's local()")
        }
    }
}
