/*
 * Runs one load under Robolectric with a fixed Android id and prints each listener callback. It
 * then polls the user table for up to five seconds and prints whatever rows it finds.
 */
package com.xm.newcmysdk

import android.provider.Settings
import com.xm.newcmysdk.bean.FusionData
import com.xm.newcmysdk.database.AppDatabase
import com.xm.newcmysdk.model.ModelImpl
import com.xm.newcmysdk.model.OnLoadFusionDataListener
import com.xm.newcmysdk.utils.JsonUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A caller's part: loads the applet named by -Dapplet (default CMY) and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // Fixes ANDROID_ID so the saved row carries a known device id.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "example-android-id")
        ModelImpl().loadFusionData(context, System.getProperty("applet", "CMY"), object : OnLoadFusionDataListener {
            override fun onSuccess(dataMap: HashMap<String, FusionData>) = println("onSuccess: " + JsonUtils.serialize(dataMap))

            override fun onPositioning(code: String) = println("onPositioning: $code")

            override fun requestFailed(code: Int, msg: String) = println("requestFailed: $code $msg")
        })
        val userDao = AppDatabase.getDatabase(context).userDao()
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 50 ms until a row shows up or five seconds pass, so a row written after
        // loadFusionData returns is still printed; if none appears, an empty list is printed.
        while (userDao.loadAllUsers().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        println("saved rows: " + userDao.loadAllUsers())
    }
}
