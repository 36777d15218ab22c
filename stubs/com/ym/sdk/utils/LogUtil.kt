// Stand-in for the ym SDK's LogUtil, which can't be had here.
package com.ym.sdk.utils

import android.util.Log

object LogUtil {
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
