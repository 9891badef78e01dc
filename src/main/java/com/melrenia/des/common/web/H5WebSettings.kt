package com.melrenia.des.common.web

import android.webkit.WebSettings
import android.webkit.WebView
import com.just.agentweb.IAgentWebSettings

/** The H5 pages' web settings: scripts and DOM storage on, the app named in the user agent. */
class H5WebSettings : IAgentWebSettings<WebSettings> {
    private var settings: WebSettings? = null

    override fun toSetting(webView: WebView): IAgentWebSettings<*> {
        settings = webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            userAgentString = "$userAgentString wzhprofessional"
        }
        return this
    }

    override fun getWebSettings(): WebSettings = settings!!
}
