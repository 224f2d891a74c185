/*
 * Tests LiveWallpaperService with two engines, one applied and one marked as preview by a shadow
 * of WallpaperService.Engine. A saved WallpaperData seeds both: the applied engine renders its
 * wallpaper and the preview renders its previewWp. Each engine's private renderer field is read by
 * reflection to see which wallpaper it shows and whether it runs or is paused. Later wallpapers
 * arrive through the action_set_wallpaper broadcast, sent only to this package.
 */
package com.alnoren.quizgame.function.wallpaper.core

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.service.wallpaper.WallpaperService
import com.alnoren.quizgame.function.splash.SplashActivity
import com.alnoren.quizgame.function.wallpaper.core.data.Wallpaper
import com.alnoren.quizgame.function.wallpaper.core.data.WallpaperData
import com.alnoren.quizgame.function.wallpaper.core.data.WallpaperDataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LiveWallpaperServiceTest.PreviewEngine::class])
class LiveWallpaperServiceTest {

    /** Android marks an engine as the preview when it attaches it; here a test marks it. */
    @Implements(WallpaperService.Engine::class)
    class PreviewEngine {
        /**
         * The shadowed engine itself, so isPreview answers for this instance.
         */
        @RealObject
        lateinit var engine: WallpaperService.Engine

        @Implementation
        fun isPreview(): Boolean = engine in previews

        companion object {
            /**
             * An engine must be added before its onCreate so that it counts as the preview from
             * the start.
             */
            val previews = mutableSetOf<WallpaperService.Engine>()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * getDeclaredField looks only at the runtime class, so renderer must be declared on the engine
     * class itself and not on a superclass.
     */
    private fun WallpaperService.Engine.renderer() =
        javaClass.getDeclaredField("renderer").apply { isAccessible = true }.get(this) as WallpaperRenderer

    private fun setWallpaper(data: WallpaperData) {
        app.sendBroadcast(Intent("action_set_wallpaper").setPackage(app.packageName).putExtra("key_wallpaper_data", data))
        // Idling delivers the broadcast to the receivers registered on the main looper before the
        // asserts run.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun serviceRendersSwitchesAndPausesTheWallpaperAndOpensTheAppOnceSet() {
        val uri = Uri.parse("file:///sdcard/wp/1.mp4")
        // The applied wallpaper "1" is type 1 and the preview wallpaper "2" is type 0; both use
        // the same uri.
        WallpaperDataManager.saveWallpaperData(app, WallpaperData("home", Wallpaper("1", 1, uri), Wallpaper("2", 0, uri)))
        val service = Robolectric.buildService(LiveWallpaperService::class.java).create().get()
        // onCreate is called by hand, as the system would after creating the engine.
        val applied = service.onCreateEngine().apply { onCreate(surfaceHolder) }
        val preview = service.onCreateEngine().also { PreviewEngine.previews.add(it) }.apply { onCreate(surfaceHolder) }

        // No live wallpaper support: the wallpaper shows, but nothing else happens.
        applied.onSurfaceCreated(applied.surfaceHolder)
        assertEquals("1", applied.renderer().wallpaper()!!.wallpaperId)
        assertTrue(applied.renderer().isRunning())
        // Without the live wallpaper feature, creating the applied surface opens nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true)
        preview.onSurfaceCreated(preview.surfaceHolder)
        assertEquals("2", preview.renderer().wallpaper()!!.wallpaperId)
        // Even with the feature on, the preview engine opens nothing.
        assertNull(shadowOf(app).nextStartedActivity)

        // With the feature on, creating the applied surface shows a toast, broadcasts a true
        // result and opens SplashActivity.
        applied.onSurfaceCreated(applied.surfaceHolder)
        assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast())
        val result = shadowOf(app).broadcastIntents.single { it.action == "action_set_wallpaper_result" }
        assertTrue(result.getBooleanExtra("key_set_wallpaper_result", false))
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        applied.onSurfaceCreated(applied.surfaceHolder)
        // A second surface creation opens nothing more, so the app is opened once only.
        assertNull(shadowOf(app).nextStartedActivity)

        applied.onVisibilityChanged(false)
        // Going invisible pauses the type-1 wallpaper, and becoming visible resumes it.
        assertTrue(applied.renderer().isPaused())
        applied.onVisibilityChanged(true)
        assertFalse(applied.renderer().isPaused())

        // Without a preview wallpaper the preview shows the applied one; type 0 is never paused.
        setWallpaper(WallpaperData("set", Wallpaper("3", 0, uri), null))
        assertEquals("3", applied.renderer().wallpaper()!!.wallpaperId)
        assertEquals("3", preview.renderer().wallpaper()!!.wallpaperId)
        applied.onVisibilityChanged(false)
        assertFalse(applied.renderer().isPaused())

        // Once the preview is destroyed its renderer stops, and the next broadcast updates only
        // the applied engine, leaving the preview on "3".
        preview.onDestroy()
        assertFalse(preview.renderer().isRunning())
        setWallpaper(WallpaperData("set", Wallpaper("4", 1, uri), null))
        assertEquals("4", applied.renderer().wallpaper()!!.wallpaperId)
        assertEquals("3", preview.renderer().wallpaper()!!.wallpaperId)
    }
}
