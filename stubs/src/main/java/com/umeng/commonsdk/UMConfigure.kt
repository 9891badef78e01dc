// Stand-in for UMeng's UMConfigure (not served here): records that analytics was set up and logs it; it sends nothing.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    private const val TAG = "UMConfigure"

    @JvmStatic
    var isInit = false
        private set

    @JvmStatic
    fun preInit(context: Context?, appKey: String?, channel: String?) {
        Log.i(TAG, "preInit appKey=$appKey channel=$channel")
    }

    @JvmStatic
    fun init(context: Context?, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        isInit = true
        Log.i(TAG, "init appKey=$appKey channel=$channel deviceType=$deviceType")
    }
}
