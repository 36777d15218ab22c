// Stand-in for the SmallProgram SDK's callback view, which can't be had here.
package com.xm.smallprograminterface.view

import android.util.Log

abstract class SmallProgramView {
    abstract fun addSmallProgram(list: HashMap<Int, HashMap<String, String>>?, arrayList: ArrayList<Int>?, ydk: String)

    abstract fun onPositioning(code: String?)

    open fun requestFailed(msg: String?) {
        Log.e("SmallProgramView", "requestFailed: $msg")
    }
}
