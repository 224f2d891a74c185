/*
 * Stand-in for the wallpaper's GL renderer (a renderer is not rebuilt here): it draws nothing. It
 * keeps the wallpaper it was given and whether it is running and paused, and asks its view for a
 * render when there is something new to show.
 */
package com.alnoren.quizgame.function.wallpaper.core

import android.content.Context
import android.opengl.GLSurfaceView
import com.alnoren.quizgame.function.wallpaper.core.data.Wallpaper
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class WallpaperRenderer(private val context: Context, private val view: GLSurfaceView) : GLSurfaceView.Renderer {

    private var wallpaper: Wallpaper? = null
    private var running = false
    private var paused = false

    fun wallpaper(): Wallpaper? = wallpaper

    fun isRunning(): Boolean = running

    fun isPaused(): Boolean = paused

    fun setRunning(running: Boolean) {
        this.running = running
    }

    fun setWallpaper(wallpaper: Wallpaper?) {
        this.wallpaper = wallpaper
        view.requestRender()
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        view.requestRender()
    }

    fun close() {
        running = false
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {}

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {}

    override fun onDrawFrame(gl: GL10?) {}
}
