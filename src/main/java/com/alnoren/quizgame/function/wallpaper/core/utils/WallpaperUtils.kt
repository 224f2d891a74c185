package com.alnoren.quizgame.function.wallpaper.core.utils

import android.content.Context
import android.content.pm.PackageManager

object WallpaperUtils {

    /**
     * Whether this device can show live wallpapers.
     */
    fun isSupported(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER)
    }
}
