/*
 * Checks what the Application sets up depending on the name of the process it starts in. The
 * default Robolectric application stands for the main process. startProcess builds a second
 * QuizApplication under a named process and attaches it to the main app's base context. Because of
 * that shared context, preferences and started services show up on mainApp, where the tests read
 * them.
 */
package com.alnoren.quizgame.application

import android.content.Intent
import com.alnoren.quizgame.common.AppContextHolder
import com.alnoren.quizgame.common.pref.PrefManager
import com.alnoren.quizgame.function.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import quizgame.adsdk.AdSdk
import quizgame.keeplive.DaemonAssistantService
import quizgame.keeplive.KeepLiveService

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val mainApp = RuntimeEnvironment.getApplication() as QuizApplication

    /** Starts the manifest's Application as Android does in a process of that name. */
    private fun startProcess(suffix: String): QuizApplication {
        // Set before onCreate, because the process object the tests check (app.process) follows
        // this name.
        ShadowProcess.setProcessName("quizgame.app$suffix")
        val app = QuizApplication()
        // callAttach gives the new application a base context before onCreate, as the system does
        // when it attaches one.
        shadowOf(app).callAttach(mainApp.baseContext)
        app.onCreate()
        return app
    }

    /**
     * -1 is the default for a key that was never written, so a value of 1 here shows that setup
     * stored it.
     */
    private fun installVersions() = listOf(
        PrefManager.getInstance().get("key_buy_channel_install_version", -1),
        PrefManager.getInstance().get("key_buy_channel_current_version", -1)
    )

    @Test
    fun mainProcessSetsUpAdsBuyChannelLocalDataAndNetworkThenTheLauncherOpens() {
        // Under Robolectric's default process name the application takes the CoconutApplication
        // branch.
        assertTrue(mainApp.process is CoconutApplication)
        assertTrue(AdSdk.isConfigured())
        assertSame(mainApp, AppContextHolder.getApplicationContext())
        assertEquals(listOf(1, 1), installVersions())
        assertNotNull(mainApp.process.api.server)

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mainApp.packageName)
        val activity = mainApp.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        // The manifest has to route the launcher intent to SplashActivity and to no other
        // activity.
        assertEquals(SplashActivity::class.java.name, activity.name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Checks that the splash screen does not close itself while it is set up.
        assertFalse(splash.isFinishing)
    }

    @Test
    fun daemonProcessSetsUpLocalDataBuyChannelAndTheDaemonAssistantButNoServer() {
        val app = startProcess(":daemon")
        assertTrue(app.process is DaemonAssistantApp)
        assertEquals(listOf(1, 1), installVersions())
        // nextStartedService removes the oldest recorded start and returns it, so this looks at
        // the first service the daemon process started.
        assertEquals(DaemonAssistantService::class.java.name, shadowOf(mainApp).nextStartedService.component!!.className)
        // Only the main process gets an API server.
        assertNull(app.process.api.server)
    }

    @Test
    fun keepLiveProcessSetsUpLocalDataAndKeepLive() {
        val app = startProcess(":keeplive")
        assertTrue(app.process is KeepLiveApplication)
        assertEquals(KeepLiveService::class.java.name, shadowOf(mainApp).nextStartedService.component!!.className)
        assertNull(app.process.api.server)
    }
}
