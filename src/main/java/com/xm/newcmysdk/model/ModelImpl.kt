/*
 * Loads configuration entries through SmallProgramMain and turns them into FusionData objects
 * keyed by name for the caller. loadFusionData registers a SmallProgramView callback whose
 * addSmallProgram passes the raw entries to dataProcessing. That fills the shared dataMap, hands
 * the map to the listener and, on an IO coroutine, stores it as JSON in a User row. Positioning
 * codes and request failures go to the same listener, with one retry under a different applet id.
 * dataMap, hasCallback and canRetry live on the instance, so they carry over between calls and
 * retries.
 */
package com.xm.newcmysdk.model

import android.content.Context
import com.xm.newcmysdk.bean.FusionData
import com.xm.newcmysdk.database.AppDatabase
import com.xm.newcmysdk.database.User
import com.xm.newcmysdk.utils.JsonUtils
import com.xm.smallprograminterface.SmallProgramMain
import com.xm.smallprograminterface.view.SmallProgramView
import com.ym.sdk.utils.AppUtils
import com.ym.sdk.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ModelImpl : FusionDataModel {
    @Volatile
    private var hasCallback = false
    /**
     * Filled by dataProcessing and never cleared, so keys from earlier loads stay. The listener
     * receives this same map object, not a copy.
     */
    private val dataMap = HashMap<String, FusionData>()
    /**
     * Kept on the instance, so at most one retry happens for the life of this object, not one per
     * load.
     */
    private var canRetry = true

    override fun loadFusionData(context: Context,appletId:String, onLoadFusionDataListener: OnLoadFusionDataListener) {
        // The DAO is captured by the callbacks below and used later on IO coroutines.
        val userDao = AppDatabase.getDatabase(context.applicationContext).userDao()
        SmallProgramMain.getInstance().init(context,appletId,false, object :
            SmallProgramView() {
            override fun addSmallProgram(
                list: HashMap<Int, HashMap<String, String>>?,
                arrayList: ArrayList<Int>?,
                ydk: String,
            ) {
                if (hasCallback) {
                    return
                }
                hasCallback = true
                // A null or empty result skips parsing and storage, but onSuccess still fires with
                // whatever dataMap already holds.
                if (list != null && list.size > 0) {
                    dataProcessing(list)
                    // The JSON is built before onSuccess runs, so it reflects dataMap as just
                    // parsed.
                    val json = JsonUtils.serialize(dataMap)
                    onLoadFusionDataListener.onSuccess(dataMap)
                    // The insert runs in GlobalScope on Dispatchers.IO, so onSuccess does not wait
                    // for it and nothing here cancels it.
                    GlobalScope.launch(Dispatchers.IO) {
                        val user = User().apply {
                            // The row id is always 1, whatever the entries.
                            id = 1L
                            this.ydk = ydk
                            androidId = AppUtils.getAndroidID().toString()
                            packageName = AppUtils.getPkgName()
                            params = json
                        }
                        userDao.insertUser(user)
                        LogUtil.e("cmydata", "insertUser ok :" + userDao.loadAllUsers())
                    }
                } else {
                    onLoadFusionDataListener.onSuccess(dataMap)
                }
            }

            override fun onPositioning(code: String?) {
                // A null code is ignored, and "403" is dropped before the listener hears of it.
                code?.let {
                    if (it == "403") {
                        return
                    }
                    onLoadFusionDataListener.onPositioning(code)
                    // A "404" code is also written to the user row, with the code in ydk and no
                    // params set.
                    if ("404" == code) {
                        GlobalScope.launch(Dispatchers.IO) {
                            val user = User().apply {
                                id = 1L
                                ydk = code
                                androidId = AppUtils.getAndroidID().toString()
                                packageName = AppUtils.getPkgName()
                            }
                            userDao.insertUser(user)
                            LogUtil.e("cmydata", "404 insertUser ok :" + userDao.loadAllUsers())
                        }
                    }
                }
            }

            override fun requestFailed(msg: String?) {
                super.requestFailed(msg)
                // Only the first failure on this instance whose message holds this text retries,
                // reusing the listener with applet id "CMY". Every other failure goes to the
                // listener with code -1.
                if (msg!!.contains("缺少对应ID") && canRetry) {
                    canRetry = false
                    loadFusionData(context, "CMY", onLoadFusionDataListener)
                } else {
                    onLoadFusionDataListener.requestFailed(-1, msg)
                }
            }
        })
    }

    /**
     * 数据分类
     */
    private fun dataProcessing(entries: HashMap<Int, HashMap<String, String>>) {
        // Collects cp, log, loop, UNLOCK and reg across all entries. A later entry overwrites an
        // earlier one's value, and HashMap value order does not follow key order.
        val fusionData = FusionData(emptyList(), emptyList())
        // Only the first entry whose keyName is exactly "ps" is parsed. Any later "ps" entries are
        // skipped by this flag.
        var isPs = true
        for (mapData in entries.values) {
            // A name starting with "xtad" becomes an entry that holds only img and url.
            if (mapData.containsKey("keyName") && mapData["keyName"]?.startsWith("xtad") == true) {
                val fusionXtAd = FusionData(emptyList(), emptyList())
                if (mapData.containsKey("img")) {
                    fusionXtAd.xtAdData.img = mapData["img"]
                }
                if (mapData.containsKey("url")) {
                    fusionXtAd.xtAdData.url = mapData["url"]
                }
                dataMap[mapData["keyName"]!!] = fusionXtAd
            }
            if (isPs) {
                if (mapData.containsKey("keyName") && mapData["keyName"] == "ps") {
                    val fusionPs = FusionData(emptyList(), emptyList())
                    if (mapData.containsKey("ac")) {
                        fusionPs.ac = mapData["ac"].toString()
                    }
                    if (mapData.containsKey("adsum")) {
                        fusionPs.adsum = mapData["adsum"].toString()
                    }
                    if (mapData.containsKey("adlimit")) {
                        fusionPs.adLimit = mapData["adlimit"].toString()
                    }
                    if (mapData.containsKey("largeAd_point")) {
                        fusionPs.largeAdPoint = mapData["largeAd_point"].toString()
                    }
                    if (mapData.containsKey("largeAd_loop")) {
                        fusionPs.largeAdLoop = mapData["largeAd_loop"].toString()
                    }
                    if (mapData.containsKey("skip")) {
                        fusionPs.skip = mapData["skip"].toString()
                    }
                    dataMap[mapData["keyName"]!!] = fusionPs
                    isPs = false
                }
            }
            //提出参数
            var fusionBean: FusionData? = null
            val fusionAd = FusionData(emptyList(), emptyList())
            // A name containing "Native" gets ad fields. Ads and PosId are split on commas, so
            // "a,b" gives ["a", "b"].
            if (mapData.containsKey("keyName") && mapData["keyName"]?.contains("Native") == true) {
                if (mapData.containsKey("Ads")) {
                    fusionAd.adSource = mapData["Ads"]!!.split(",")
                }
                if (mapData.containsKey("PosId")) {
                    fusionAd.parameters = mapData["PosId"]!!.split(",")
                }
                if (mapData.containsKey("Mode")) {
                    fusionAd.advertisingModel = mapData["Mode"]!!
                }
                if (mapData.containsKey("vx")) {
                    fusionAd.vx = mapData["vx"] ?: ""
                }
                if (mapData.containsKey("ksx")) {
                    fusionAd.ksx = mapData["ksx"] ?: ""
                }
                if (mapData.containsKey("xmx")) {
                    fusionAd.xmx = mapData["xmx"] ?: ""
                }
                if (mapData.containsKey("cx")) {
                    fusionAd.cx = mapData["cx"] ?: ""
                }
                if (mapData.containsKey("limits")) {
                    fusionAd.limits = mapData["limits"] ?: ""
                }
                if (mapData.containsKey("loopad")) {
                    fusionAd.loopAd = mapData["loopad"] ?: ""
                }
                dataMap[mapData["keyName"]!!] = fusionAd
            }
            if (mapData.containsKey("cp")) {
                fusionData.cp = mapData["cp"].toString()
            }
            if (mapData.containsKey("log")) {
                fusionData.log = mapData["log"].toString()
            }
            if (mapData.containsKey("loop")) {
                fusionData.loop = mapData["loop"].toString()
            }
            if (mapData.containsKey("UNLOCK")) {
                fusionData.unlock = mapData["UNLOCK"].toString()
            }
            if (mapData.containsKey("reg")) {
                fusionData.reg = mapData["reg"].toString()
            }
            // Any entry with a "v" value also becomes a FusionData built from "a" and "v" split on
            // commas. Without "v", fusionBean stays null and the id fields below are not read.
            val splitList = mapData["v"]?.split(",")
            if (splitList != null) {
                // An entry that has "v" must also have "a", because the !! throws when "a" is
                // missing.
                fusionBean = FusionData(mapData["a"]!!.split(","), splitList)
            }
            if (mapData.containsKey("parameters") && fusionBean != null) {
                fusionBean.parameters = mapData["parameters"]!!.split(",")
            }
            if (mapData.containsKey("c") && fusionBean != null) {
                fusionBean.naId = mapData["c"]
            }
            if (mapData.containsKey("y") && fusionBean != null) {
                fusionBean.gdtId = mapData["y"]
            }
            if (mapData.containsKey("m") && fusionBean != null) {
                fusionBean.hlId = mapData["m"]
            }
            if (mapData.containsKey("ks") && fusionBean != null) {
                fusionBean.ksId = mapData["ks"]
            }
            if (mapData.containsKey("sm") && fusionBean != null) {
                fusionBean.smId = mapData["sm"]
            }
            if (mapData.containsKey("vivo") && fusionBean != null) {
                fusionBean.vivoId = mapData["vivo"]
            }
            if (mapData.containsKey("xm") && fusionBean != null) {
                fusionBean.xiaomiId = mapData["xm"]
            }
            if (mapData.containsKey("o") && fusionBean != null) {
                fusionBean.oppoId = mapData["o"]
            }
            if (mapData.containsKey("p") && fusionBean != null) {
                fusionBean.proportionalModeParameters = mapData["p"]!!.split(",")
            }
            if (mapData.containsKey("vx") && fusionBean != null) {
                fusionBean.vx = mapData["vx"] ?: ""
            }
            if (mapData.containsKey("ksx") && fusionBean != null) {
                fusionBean.ksx = mapData["ksx"] ?: ""
            }
            if (mapData.containsKey("xmx") && fusionBean != null) {
                fusionBean.xmx = mapData["xmx"] ?: ""
            }
            if (mapData.containsKey("cx") && fusionBean != null) {
                fusionBean.cx = mapData["cx"] ?: ""
            }
            if (mapData.containsKey("limits") && fusionBean != null) {
                fusionBean.limits = mapData["limits"] ?: ""
            }
            // Written last in the loop, so for a name that also matched xtad, ps or Native, this
            // object replaces the one stored above.
            if (fusionBean != null && mapData.containsKey("keyName")) {
                dataMap[mapData["keyName"]!!] = fusionBean
            }
        }
        // Stored after the loop, so it replaces any entry whose keyName was "cp".
        dataMap["cp"] = fusionData
    }
}
