package com.brivonia.wzhprofessional

import com.umeng.commonsdk.UMConfigure
import com.brivonia.commonlibrary.WzhApplication
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.utils.SystemUtil

class PApplication : WzhApplication() {

    override fun onCreate() {
        super.onCreate()
        val channel = SystemUtil.getChannelName()
        UMConfigure.preInit(
            BaseApplication.context(),
            "YOUR_UMENG_APP_KEY",
            channel
        )
    }
}
