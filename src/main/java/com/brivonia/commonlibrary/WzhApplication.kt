/*
 * Holds the app's Application subclass, which adds nothing to its base's start-up, and a global
 * WeChat API that initWechat creates, registers under the app id and stores.
 */
package com.brivonia.commonlibrary

import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.common.Constants
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class WzhApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}

/** The WeChat API of this app, registered by initWechat(). */
var wxApi: IWXAPI? = null

fun initWechat() {
    val api = WXAPIFactory.createWXAPI(BaseApplication.context(), Constants.WECHAT_APP_ID, true)
    api.registerApp(Constants.WECHAT_APP_ID)
    wxApi = api
}
