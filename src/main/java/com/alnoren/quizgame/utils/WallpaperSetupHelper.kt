package com.alnoren.quizgame.utils

import android.content.Context
import com.alnoren.quizgame.function.wallpaper.core.LiveWallpaperService

object WallpaperSetupHelper {

    /**
     * The handling once the live wallpaper is set: the app is told that it succeeded.
     */
    fun setup(context: Context) {
        LiveWallpaperService.sendResult(context, true)
    }
}
