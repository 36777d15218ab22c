/*
 * Turns any object into JSON text through one shared Gson instance.
 */
package com.xm.newcmysdk.utils

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    fun serialize(obj: Any): String = gson.toJson(obj)
}
