/*
 * Runs loadFusionData under Robolectric against answer files written to a temporary folder, which
 * SmallProgramMain reads through the smallprogram.dir property. Each listener callback is logged
 * as a string in events and the last success map is kept. Tests then check sorting by keyName, the
 * saved user row, positioning codes and the CMY fallback.
 */
package com.xm.newcmysdk.model

import android.provider.Settings
import com.xm.newcmysdk.bean.FusionData
import com.xm.newcmysdk.database.AppDatabase
import com.xm.newcmysdk.database.User
import com.xm.newcmysdk.utils.JsonUtils
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelImplTest {
    @get:Rule
    val dir = TemporaryFolder()
    private val context = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()
    private var map = HashMap<String, FusionData>()

    @Before
    fun setUp() {
        // Points each test's loads at its own fresh temporary folder.
        System.setProperty("smallprogram.dir", dir.root.path)
    }

    private fun write(appletId: String, json: String) = File(dir.root, "$appletId.json").writeText(json)

    /**
     * Keys entries "1", "2", ... in argument order; config("y") gives {"ydk":"y","list":{}}.
     */
    private fun config(ydk: String, vararg entries: String) =
        """{"ydk":"$ydk","list":{${entries.withIndex().joinToString(",") { "\"${it.index + 1}\":${it.value}" }}}}"""

    /**
     * Assertions read events right after load returns, so callbacks are expected to have run by
     * then.
     */
    private fun load(appletId: String) = ModelImpl().loadFusionData(context, appletId, object : OnLoadFusionDataListener {
        override fun onSuccess(dataMap: HashMap<String, FusionData>) {
            map = dataMap
            events.add("success ${JsonUtils.serialize(dataMap)}")
        }

        override fun onPositioning(code: String) {
            events.add("positioning $code")
        }

        override fun requestFailed(code: Int, msg: String) {
            events.add("failed $code $msg")
        }
    })

    /**
     * Polls every 20 ms, for up to five seconds, for a row with this ydk, then returns all rows.
     */
    private fun rowsOnceSaved(ydk: String): List<User> {
        val userDao = AppDatabase.getDatabase(context).userDao()
        val deadline = System.currentTimeMillis() + 5000
        while (userDao.loadAllUsers().none { it.ydk == ydk } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return userDao.loadAllUsers()
    }

    @Test
    fun sortsEntriesByTheirRules() {
        write("sort", config("y",
            """{"keyName":"ps","ac":"first","cp":"c1"}""",
            """{"keyName":"ps","ac":"second"}""",
            """{"keyName":"xtadTop","img":"i.png","url":"u"}""",
            """{"keyName":"topNative","Ads":"gdt,ks","PosId":"p1","Mode":"2","loopad":"30"}""",
            """{"keyName":"midNative","Ads":"x","a":"gdt,ks","v":"1,2","c":"na","o":"op","log":"L"}""",
            """{"keyName":"cp","cp":"c6","loop":"9","UNLOCK":"u","reg":"r"}"""))
        load("sort")
        // Two ps entries share a key; the "first" expected below means the earlier one wins.
        assertEquals(setOf("ps", "xtadTop", "topNative", "midNative", "cp"), map.keys)
        assertEquals("first", map["ps"]!!.ac)
        assertEquals(listOf("i.png", "u"), map["xtadTop"]!!.xtAdData.run { listOf(img, url) })
        map["topNative"]!!.run { assertEquals(listOf(listOf("gdt", "ks"), listOf("p1"), "2", "30"), listOf(adSource, parameters, advertisingModel, loopAd)) }
        map["midNative"]!!.run { assertEquals(listOf(listOf("gdt", "ks"), listOf("1", "2"), "na", "op", ""), listOf(adSource, values, naId, oppoId, loopAd)) }
        // log is expected as "L", which only the midNative entry sets, and ac stays empty.
        map["cp"]!!.run { assertEquals(listOf("c6", "L", "9", "u", "r", ""), listOf(cp, log, loop, unlock, reg, ac)) }

        write("empty", config("y"))
        load("empty")
        // drop(1) skips the first load's event; an empty list still reports success with {}.
        assertEquals(listOf("success {}"), events.drop(1))
    }

    @Test
    fun savesTheSingleUserRow() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        write("save", config("y-save", """{"keyName":"ps","ac":"1"}"""))
        load("save")
        // Expects one row with id 1: ydk, the device id set above, the package name and the
        // Gson-serialized map.
        assertEquals(listOf(User(1, "y-save", "device-1", "com.xm.newcmysdk", JsonUtils.serialize(map))), rowsOnceSaved("y-save"))

        write("save", config("y-again", """{"keyName":"ps","ac":"2"}"""))
        load("save")
        // Reloading with a new ydk still leaves a single row.
        assertEquals(listOf("y-again"), rowsOnceSaved("y-again").map { it.ydk })
    }

    @Test
    fun passesPositioningCodesButSwallows403() {
        write("where", """{"positioning":"404"}""")
        load("where")
        // The code passes through unchanged and is saved as the row's ydk with null params.
        assertEquals(listOf("positioning 404"), events)
        assertEquals(listOf(null), rowsOnceSaved("404").map { it.params })

        write("where", """{"positioning":"403"}""")
        load("where")
        // 403 triggers no callback: events still hold only the 404.
        assertEquals(listOf("positioning 404"), events)
    }

    @Test
    fun retriesOnceAsCmyThenFails() {
        load("unknown")
        // A missing applet is retried once as CMY, and only CMY's failure is reported.
        assertEquals(listOf("failed -1 缺少对应ID: CMY"), events)

        write("CMY", config("y-cmy", """{"keyName":"ps","ac":"cmy"}"""))
        load("unknown")
        assertEquals("cmy", map["ps"]!!.ac)

        write("bad", "not json")
        load("bad")
        // Uses the parser's own message for the same text rather than fixed wording.
        val parserMessage = try { JSONObject("not json"); "" } catch (e: JSONException) { e.message }
        assertEquals("failed -1 $parserMessage", events.last())
    }
}
