/*
 * Wraps Gson for JSON conversion with default settings. fromJson2 returns null only on
 * JsonSyntaxException and lets other exceptions propagate; each call creates its own Gson.
 */
package com.solvano.heyfive.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

object JsonUtils {
    fun <T> fromJson2(json: String, classType: Class<T>): T? {
        try {
            val gson = Gson()
            return gson.fromJson(json, classType)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        return null
    }

    fun toJson2(src: Any): String {
        val gson = Gson()
        return gson.toJson(src)
    }
}
