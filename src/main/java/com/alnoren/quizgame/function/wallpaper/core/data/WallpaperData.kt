/*
 * Bundles an entrance string, the applied wallpaper and an optional preview wallpaper into one
 * Parcelable, which LiveWallpaperService reads from an intent extra and WallpaperDataManager
 * stores as JSON.
 */
package com.alnoren.quizgame.function.wallpaper.core.data

import android.os.Parcel
import android.os.Parcelable

data class WallpaperData(
    val entrance: String?,
    val wallpaper: Wallpaper?,
    val previewWp: Wallpaper?
) : Parcelable {

    /**
     * Reads entrance, wallpaper and previewWp in the order writeToParcel writes them; a null
     * Wallpaper written by writeParcelable reads back as null.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readParcelable<Wallpaper>(Wallpaper::class.java.classLoader),
        source.readParcelable<Wallpaper>(Wallpaper::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(entrance)
        dest.writeParcelable(wallpaper, 0)
        dest.writeParcelable(previewWp, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WallpaperData> = object : Parcelable.Creator<WallpaperData> {
            override fun createFromParcel(source: Parcel): WallpaperData = WallpaperData(source)
            override fun newArray(size: Int): Array<WallpaperData?> = arrayOfNulls(size)
        }
    }
}
