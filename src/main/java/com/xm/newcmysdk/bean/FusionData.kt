/*
 * Holds one parsed configuration entry: beyond the two constructor lists, every setting is a
 * mutable string a loader fills in after construction, with plain settings defaulting to empty and
 * per-network ids to null.
 */
package com.xm.newcmysdk.bean

/**
 * One configuration entry; [adSource] and [values] come from an entry's "a" and "v" split on commas.
 */
class FusionData(var adSource: List<String>, var values: List<String>) {
    var parameters: List<String> = listOf()
    var proportionalModeParameters: List<String> = listOf()
    var ac = ""
    var adsum = ""
    var adLimit = ""
    var largeAdPoint = ""
    var largeAdLoop = ""
    var skip = ""
    var advertisingModel = ""
    var vx = ""
    var ksx = ""
    var xmx = ""
    var cx = ""
    var limits = ""
    var loopAd = ""
    var cp = ""
    var log = ""
    var loop = ""
    var unlock = ""
    var reg = ""
    var naId: String? = null
    var gdtId: String? = null
    var hlId: String? = null
    var ksId: String? = null
    var smId: String? = null
    var vivoId: String? = null
    var xiaomiId: String? = null
    var oppoId: String? = null
    /**
     * A val created with the entry, so img and url are set in place on this one object, never by
     * replacing it.
     */
    val xtAdData = XtAdData()

    class XtAdData {
        var img: String? = null
        var url: String? = null
    }
}
