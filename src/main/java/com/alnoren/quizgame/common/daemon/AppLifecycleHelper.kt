package com.alnoren.quizgame.common.daemon

import android.content.Context
import android.content.Intent
import quizgame.keeplive.DaemonAssistantService
import quizgame.keeplive.KeepLiveService

/**
 * Starts the service that keeps its process alive: the daemon assistant in the daemon process,
 * keep-live in the keep-live process (both declared in the manifest with their process).
 */
object AppLifecycleHelper {

    fun initDaemonAssistant(context: Context) {
        context.startService(Intent(context, DaemonAssistantService::class.java))
    }

    fun initKeepLive(context: Context) {
        context.startService(Intent(context, KeepLiveService::class.java))
    }
}
