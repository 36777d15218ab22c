/*
 * Callbacks for a load: parsed entries, positioning code, or failure.
 */
package com.xm.newcmysdk.model

import com.xm.newcmysdk.bean.FusionData

interface OnLoadFusionDataListener {
    fun onSuccess(dataMap: HashMap<String, FusionData>)

    fun onPositioning(code: String)

    fun requestFailed(code: Int, msg: String)
}
