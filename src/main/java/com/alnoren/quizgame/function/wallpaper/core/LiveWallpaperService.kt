/*
 * Runs a live wallpaper whose engines draw with OpenGL ES 2.0 through a GLSurfaceView that renders
 * onto the engine's own surface holder, while a WallpaperRenderer does the drawing. The service
 * loads the saved WallpaperData once in onCreate. Each engine picks the preview or applied
 * wallpaper from that data and hands it to the renderer when the surface is created and whenever
 * an "action_set_wallpaper" broadcast delivers new data. Visibility changes pause and resume the
 * renderer only for type 1 wallpapers, and the companion broadcasts a boolean result under its own
 * action.
 */
package com.alnoren.quizgame.function.wallpaper.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.opengl.GLSurfaceView
import android.os.Build
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder
import com.alnoren.quizgame.ext.ThreadUtil
import com.cs.bd.commerce.util.LogUtils
import com.alnoren.quizgame.function.splash.SplashActivity
import com.alnoren.quizgame.function.wallpaper.core.data.Wallpaper
import com.alnoren.quizgame.function.wallpaper.core.data.WallpaperData
import com.alnoren.quizgame.function.wallpaper.core.data.WallpaperDataManager
import com.alnoren.quizgame.function.wallpaper.core.utils.WallpaperUtils
import com.alnoren.quizgame.guide.GuideManager
import com.alnoren.quizgame.utils.WallpaperSetupHelper

class LiveWallpaperService : WallpaperService() {

    /**
     * Shared by all engines of this service; it is null when nothing was saved or the saved JSON
     * fails to parse, and then getCurrentWallpaper returns null.
     */
    private var wallpaperData: WallpaperData? = null
    // 设置成功后的处理是否还未执行
    private var pendingWallpaperSet = true

    override fun onCreate() {
        super.onCreate()
        wallpaperData = WallpaperDataManager.loadWallpaperData(baseContext)
    }

    override fun onCreateEngine(): Engine {
        return GLWallpaperEngine()
    }

    private inner class GLWallpaperEngine : Engine() {
        private var surfaceView: GLWallpaperSurfaceView? = null
        private var renderer: WallpaperRenderer? = null

        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            super.onCreate(surfaceHolder)

            // The view is never attached to a window; its getHolder override sends GL output to
            // the wallpaper's surface holder instead.
            surfaceView = GLWallpaperSurfaceView(applicationContext)
            renderer = WallpaperRenderer(
                this@LiveWallpaperService, surfaceView!!
            )

            renderer?.setRunning(true)
            // setEGLContextClientVersion must come before setRenderer, which starts the GL thread,
            // and the render mode can only be set after setRenderer; WHEN_DIRTY draws only on
            // request.
            surfaceView!!.setEGLContextClientVersion(2)
            surfaceView!!.setRenderer(renderer)
            surfaceView!!.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY

            wallpaperReceiver = object : BroadcastReceiver() {

                override fun onReceive(context: Context, intent: Intent) {
                    // Replaces the shared data with the parcel under "key_wallpaper_data", then
                    // re-selects for this engine's mode, so a preview engine shows previewWp when
                    // one is present.
                    wallpaperData = intent.getParcelableExtra("key_wallpaper_data")
                    renderer?.setWallpaper(getCurrentWallpaper())
                }
            }
            val filter = IntentFilter("action_set_wallpaper")
            // The export flag exists from API 33 (TIRAMISU); RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(wallpaperReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(wallpaperReceiver, filter)
            }
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            // The first wallpaper reaches the renderer here, once the surface exists.
            renderer?.setWallpaper(getCurrentWallpaper())
            // Runs only for the applied, non-preview wallpaper on supported devices while the
            // guide is unshown; the flag is cleared before setup and the splash launch, so later
            // surface recreations skip it.
            if (WallpaperUtils.isSupported(baseContext) && !isPreview) {
                // 只需要触发一次
                if (!GuideManager.isGuideShown() && pendingWallpaperSet) {
                    pendingWallpaperSet = false
                    ThreadUtil.showToast("壁纸设置成功")
                    WallpaperSetupHelper.setup(baseContext)
                    LogUtils.d("casey", "onSurfaceCreated---")
                    SplashActivity.launch(baseContext)
                }
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                // Only type 1 wallpapers are paused and resumed; for any other type, visibility
                // changes leave the renderer running as it is.
                if (getCurrentWallpaper()?.type == 1) {
                    renderer?.resume()
                }
            } else {
                if (getCurrentWallpaper()?.type == 1) {
                    renderer?.pause()
                }
            }
        }

        private var wallpaperReceiver: BroadcastReceiver? = null

        override fun onDestroy() {
            super.onDestroy()
            unregisterReceiver(wallpaperReceiver)
            renderer?.close()
            surfaceView?.detachSurface()
        }

        /**
         * Preview engines get previewWp when it is set and otherwise the applied wallpaper, while
         * non-preview engines always get the applied one. For example, data with wallpaper A and
         * previewWp B gives B in preview and A on the home screen; with previewWp null, both get
         * A.
         */
        fun getCurrentWallpaper(): Wallpaper? {
            return if (wallpaperData?.previewWp != null) {
                if (isPreview) wallpaperData?.previewWp else wallpaperData?.wallpaper
            } else {
                wallpaperData?.wallpaper
            }
        }

        inner class GLWallpaperSurfaceView(context: Context) : GLSurfaceView(context) {
            /**
             * Returns the engine's holder, so GLSurfaceView creates its EGL surface on the
             * wallpaper surface rather than on a surface of its own.
             */
            override fun getHolder(): SurfaceHolder {
                return surfaceHolder
            }

            /**
             * Calls GLSurfaceView's protected onDetachedFromWindow to stop its GL thread, since a
             * view that is never in a window would not get that call.
             */
            fun detachSurface() {
                onDetachedFromWindow()
            }

        }

    }

    companion object WallpaperResultNotifier {
        /**
         * Sends an implicit broadcast with action "action_set_wallpaper_result" and the boolean
         * under "key_set_wallpaper_result".
         */
        fun sendResult(context: Context, result: Boolean) {
            val intent = Intent("action_set_wallpaper_result").apply {
                putExtra("key_set_wallpaper_result", result)
            }
            context.sendBroadcast(intent)
        }
    }

}
