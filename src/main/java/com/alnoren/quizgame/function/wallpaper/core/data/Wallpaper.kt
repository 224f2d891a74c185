/*
 * Holds one wallpaper's id, module, type, resource URIs and unlock flag, and is Parcelable so it
 * can travel inside WallpaperData in intents. The secondary constructor fills all three URIs from
 * a single value, and the Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.alnoren.quizgame.function.wallpaper.core.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class Wallpaper() : Parcelable {
    /**
     * Gson builds instances through the no-arg constructor, so any field absent from the stored
     * JSON keeps these defaults ("-1", -1, 0, null, false).
     */
    var wallpaperId: String? = "-1"
    var moduleId: Int = -1
    /**
     * LiveWallpaperService compares this against 1 to decide whether visibility changes pause and
     * resume rendering.
     */
    var type = 0
    var resUri: Uri? = null
    var thumbUri: Uri? = null
    var localResUri: Uri? = null
    var unlocked = false

    constructor(
        id: String,
        type: Int,
        uri: Uri?,
        unLock: Boolean = false,
        moduleId: Int = -1,
    ) : this() {
        this.wallpaperId = id
        this.type = type
        this.resUri = uri
        this.thumbUri = uri
        this.localResUri = uri
        this.unlocked = unLock
        this.moduleId = moduleId
    }

    /**
     * Reads id, type, the three URIs, unlocked as an int where any non-zero value is true, then
     * moduleId. This must match writeToParcel's sequence, because reordering either side shifts
     * every later field.
     */
    constructor(parcel: Parcel) : this() {
        wallpaperId = parcel.readString()
        type = parcel.readInt()
        resUri = parcel.readParcelable(Uri::class.java.classLoader)
        thumbUri = parcel.readParcelable(Uri::class.java.classLoader)
        localResUri = parcel.readParcelable(Uri::class.java.classLoader)
        unlocked = parcel.readInt() != 0
        moduleId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(wallpaperId)
        parcel.writeInt(type)
        parcel.writeParcelable(resUri, flags)
        parcel.writeParcelable(thumbUri, flags)
        parcel.writeParcelable(localResUri, flags)
        parcel.writeInt(if (unlocked) 1 else 0)
        parcel.writeInt(moduleId)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Wallpaper(id=$wallpaperId，type=$type, resUri=$resUri, thumb=$thumbUri, " +
                "localResUri=$localResUri), unLock=$unlocked, moduleId=$moduleId"
    }

    companion object CREATOR : Parcelable.Creator<Wallpaper> {
        override fun createFromParcel(parcel: Parcel): Wallpaper {
            return Wallpaper(parcel)
        }

        override fun newArray(size: Int): Array<Wallpaper?> {
            return arrayOfNulls(size)
        }

    }

}
