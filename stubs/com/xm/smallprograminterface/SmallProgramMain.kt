// Stand-in for the SmallProgram SDK and its config server, which can't be had here: the server's answer
// for an appletId is read from <appletId>.json in the folder named by the system property
// smallprogram.dir (default stubs/smallprogram), and the view is called on the caller's thread.
package com.xm.smallprograminterface

import android.content.Context
import com.xm.smallprograminterface.view.SmallProgramView
import org.json.JSONObject
import java.io.File

class SmallProgramMain private constructor() {
    fun init(context: Context, appletId: String, debug: Boolean, view: SmallProgramView) {
        val file = File(System.getProperty("smallprogram.dir", "stubs/smallprogram"), "$appletId.json")
        if (!file.isFile) return view.requestFailed("缺少对应ID: $appletId")
        val list = HashMap<Int, HashMap<String, String>>()
        val ids = ArrayList<Int>()
        val ydk: String
        try {
            val answer = JSONObject(file.readText())
            if (answer.has("positioning")) return view.onPositioning(answer.getString("positioning"))
            val entries = answer.getJSONObject("list")
            for (key in entries.keys()) {
                val id = key.toInt()
                val entry = entries.getJSONObject(key)
                ids.add(id)
                list[id] = entry.keys().asSequence().associateWithTo(HashMap()) { entry.getString(it) }
            }
            ydk = answer.getString("ydk")
        } catch (e: Exception) {
            return view.requestFailed(e.message)
        }
        view.addSmallProgram(list, ids, ydk)
    }

    companion object {
        private val instance = SmallProgramMain()

        fun getInstance() = instance
    }
}
