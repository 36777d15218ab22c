/*
 * Contract for loading an applet's configuration, reported through a listener.
 */
package com.xm.newcmysdk.model

import android.content.Context

interface FusionDataModel {
    fun loadFusionData(context: Context, appletId: String, onLoadFusionDataListener: OnLoadFusionDataListener)
}
