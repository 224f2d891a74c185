/*
 * Checks Wallpaper and WallpaperData through two round trips: a save and load through
 * WallpaperDataManager, and a write and read through a Parcel. Objects are compared by the fields
 * helpers, which list every property, nested wallpapers included, so the checks do not rely on
 * equals.
 */
package com.alnoren.quizgame.function.wallpaper.core.data

import android.net.Uri
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WallpaperDataTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun Wallpaper.fields() = listOf(wallpaperId, type, resUri, thumbUri, localResUri, unlocked, moduleId)

    /**
     * A missing wallpaper or previewWp shows as null in the list, so a null one must read back as
     * null too.
     */
    private fun WallpaperData.fields() = listOf(entrance, wallpaper?.fields(), previewWp?.fields())

    @Test
    fun savedWallpaperDataLoadsBackEqualAndNothingSavedLoadsAsNull() {
        // A fresh application has nothing saved yet.
        assertNull(WallpaperDataManager.loadWallpaperData(context))

        val data = WallpaperData("home", Wallpaper("7", 1, Uri.parse("file:///sdcard/wp/7.mp4"), true, 3), null)
        WallpaperDataManager.saveWallpaperData(context, data)
        val loaded = WallpaperDataManager.loadWallpaperData(context)!!
        assertEquals(data.fields(), loaded.fields())
        assertEquals(Uri.parse("file:///sdcard/wp/7.mp4"), loaded.wallpaper!!.localResUri)

        // Saving null clears what was stored, so the next load gives null.
        WallpaperDataManager.saveWallpaperData(context, null)
        assertNull(WallpaperDataManager.loadWallpaperData(context))
    }

    @Test
    fun wallpaperAndWallpaperDataSurviveAParcelRoundTrip() {
        // A null uri and a missing-free previewWp both pass through the parcel, as does a content
        // uri.
        val data = WallpaperData("guide", Wallpaper("1", 0, Uri.parse("content://wp/1")),
            Wallpaper("2", 1, null, true, 9))
        val parcel = Parcel.obtain()
        parcel.writeParcelable(data, 0)
        // The read has to start again from the beginning; after the write the position is at the
        // end.
        parcel.setDataPosition(0)
        // The class loader lets the parcel find the WallpaperData class and its creator.
        val read = parcel.readParcelable<WallpaperData>(WallpaperData::class.java.classLoader)!!
        parcel.recycle()
        assertEquals(data.fields(), read.fields())
    }
}
