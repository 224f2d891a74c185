/*
 * Persists one WallpaperData as JSON under a single preference key and reads it back with Gson,
 * storing each Uri as its string form. Saving and loading build separate Gson instances, one with
 * the serializer and one with the deserializer, so the two adapters must stay symmetric: toString
 * on save and Uri.parse on load.
 */
package com.alnoren.quizgame.function.wallpaper.core.data

import android.content.Context
import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import com.alnoren.quizgame.common.pref.PrefManager
import java.lang.reflect.Type

class WallpaperDataManager {

    companion object {

        /**
         * Null data serializes to the JSON text "null", which loads back as null.
         */
        fun saveWallpaperData(context: Context, data: WallpaperData?) {
            val gson = GsonBuilder()
                .registerTypeAdapter(Uri::class.java, UriSerializer())
                .create()
            val json = gson.toJson(data)
            PrefManager.getInstance()
                .put("key_wallpaper_res_data", json)
                .apply()
        }

        fun loadWallpaperData(context: Context): WallpaperData? {
            // With the empty default, fromJson returns null when nothing was saved, and the catch
            // turns malformed JSON into null as well, so callers see null rather than an exception
            // in both cases.
            val json = PrefManager.getInstance().get("key_wallpaper_res_data", "")
            val gson = GsonBuilder()
                .registerTypeAdapter(Uri::class.java, UriDeserializer())
                .create()
            return try {
                gson.fromJson(json, WallpaperData::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }

        /**
         * Writes a Uri as one JSON string, for example a content URI as its full text, which
         * UriDeserializer turns back into a Uri.
         */
        class UriSerializer : JsonSerializer<Uri> {
            override fun serialize(
                src: Uri, typeOfSrc: Type, context: JsonSerializationContext
            ): JsonElement {
                return JsonPrimitive(src.toString())
            }

        }

        class UriDeserializer : JsonDeserializer<Uri> {
            @Throws(JsonParseException::class)
            override fun deserialize(
                src: JsonElement, srcType: Type, context: JsonDeserializationContext
            ): Uri {
                // Uri.parse does not validate its input, so any stored string yields a Uri object.
                return Uri.parse(src.asString)
            }

        }

    }

}
