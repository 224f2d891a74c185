package com.alnoren.quizgame.application

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * The manifest's Application: picks the application of this process by its name and hands it
 * the base context and onCreate.
 */
class QuizApplication : Application() {

    lateinit var process: BaseApplication
        private set

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Process.myProcessName() else getProcessName()
        // The processes that the manifest declares for the daemon assistant and keep-live.
        process = when (name) {
            "${base.packageName}:daemon" -> DaemonAssistantApp(name)
            "${base.packageName}:keeplive" -> KeepLiveApplication(name)
            else -> CoconutApplication(base, name)
        }
        process.attach(base)
    }

    override fun onCreate() {
        super.onCreate()
        process.onCreate()
    }
}
