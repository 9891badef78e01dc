package com.melrenia.des.common.http

import com.kdegrupo.kcr.baselibs.R
import com.melrenia.des.activity.BaseApplication

/** Where the backend and the H5 pages live: the base_url setting (res/values/config.xml). */
object ApiH5 {
    @JvmStatic
    fun getBaseUrl(): String = BaseApplication.context().getString(R.string.base_url)

    @JvmStatic
    fun getH5BaseUrl(): String = getBaseUrl()

    /** A debuggable build shows the live room's debug text. */
    @JvmStatic
    fun isDebug(): Boolean = BaseApplication.context().applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0

    @JvmStatic
    fun getCommunityPath(): String = "community/index.html#/"

    @JvmStatic
    fun getLinkPath(): String = "zxs/index.html#/link"

    @JvmStatic
    fun getUserAgreement(): String = "zxs/index.html#/agreement"

    @JvmStatic
    fun getPrivacyPolicy(): String = "zxs/index.html#/privacy"
}
