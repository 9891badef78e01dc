/*
 * Keeps the running Application in a static lateinit field set in onCreate; all three accessors
 * return that same object, and calling any before onCreate throws.
 */
package com.melrenia.des.activity

import android.app.Application
import android.content.Context
import com.melrenia.des.common.arouter.ARouterUtil
import io.karn.notify.Notify

/**
 * The application every module reaches through context(): it starts the router.
 */
open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so the Notify and router setup can already reach it.
        instance = this
        Notify.context = this
        ARouterUtil.init(this)
    }

    companion object {
        private lateinit var instance: BaseApplication

        @JvmStatic
        fun context(): Context = instance

        @JvmStatic
        fun getInstance(): BaseApplication = instance

        @JvmStatic
        fun getAppContext(): Context = instance
    }
}
