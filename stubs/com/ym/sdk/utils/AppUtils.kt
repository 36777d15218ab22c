// Stand-in for the ym SDK's AppUtils, which can't be had here: reads the running application.
package com.ym.sdk.utils

import android.app.AppGlobals
import android.provider.Settings

object AppUtils {
    fun getAndroidID(): String? =
        Settings.Secure.getString(AppGlobals.getInitialApplication().contentResolver, Settings.Secure.ANDROID_ID)

    fun getPkgName(): String = AppGlobals.getInitialApplication().packageName
}
