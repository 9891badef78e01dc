// Stand-in for AgentWeb (not served here): only the members this app calls, handing on to Android's WebView.
package com.just.agentweb

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.fragment.app.Fragment
import org.json.JSONObject

class AgentWeb internal constructor(private val webView: WebView, private val errorView: View?) {

    fun getWebCreator(): WebCreator = WebCreator(webView)
    fun getUrlLoader(): UrlLoader = UrlLoader(webView)
    fun getJsAccessEntrace(): JsAccessEntrace = JsAccessEntrace(webView)

    fun showMainFrameErrorView() {
        errorView?.visibility = View.VISIBLE
    }

    fun hideMainFrameErrorView() {
        errorView?.visibility = View.GONE
    }

    fun onPause() = webView.onPause()
    fun onResume() = webView.onResume()

    fun onDestroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.destroy()
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment): Builder = Builder(fragment)
    }

    class Builder internal constructor(private val fragment: Fragment) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var chromeClient: WebChromeClient? = null
        private var webViewClient: WebViewClient? = null
        private var webView: WebView? = null
        private var errorView: View? = null
        private var settings: IAgentWebSettings<*>? = null
        private val jsInterfaces = LinkedHashMap<String, Any>()

        fun setAgentWebParent(parent: ViewGroup, lp: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            layoutParams = lp
        }

        /** No progress bar is shown anyway. */
        fun closeIndicator() = this
        fun setWebChromeClient(client: WebChromeClient) = apply { chromeClient = client }
        fun setWebViewClient(client: WebViewClient) = apply { webViewClient = client }
        fun setWebView(view: WebView) = apply { webView = view }
        fun setMainFrameErrorView(view: View) = apply { errorView = view }
        fun setAgentWebWebSettings(settings: IAgentWebSettings<*>) = apply { this.settings = settings }
        fun addJavascriptInterface(name: String, obj: Any) = apply { jsInterfaces[name] = obj }

        /** Puts the web view (and the hidden error view over it) into the parent and sets it up. */
        fun createAgentWeb(): PreAgentWeb {
            val parent = checkNotNull(parent) { "setAgentWebParent is required" }
            val web = webView ?: WebView(fragment.requireContext())
            parent.addView(web, layoutParams)
            errorView?.let {
                it.visibility = View.GONE
                parent.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            val agentWeb = AgentWeb(web, errorView)
            settings?.toSetting(web)
            web.webViewClient = ErrorViewClient(webViewClient ?: WebViewClient(), agentWeb::showMainFrameErrorView)
            chromeClient?.let { web.webChromeClient = it }
            jsInterfaces.forEach { (name, obj) -> web.addJavascriptInterface(obj, name) }
            return PreAgentWeb(agentWeb)
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun ready() = this
        fun get(): AgentWeb = agentWeb

        fun go(url: String?): AgentWeb {
            agentWeb.getUrlLoader().loadUrl(url)
            return agentWeb
        }
    }
}

class WebCreator internal constructor(private val webView: WebView) {
    fun getWebView(): WebView = webView
}

class UrlLoader internal constructor(private val webView: WebView) {
    fun loadUrl(url: String?) {
        url?.let(webView::loadUrl)
    }

    fun reload() = webView.reload()
}

class JsAccessEntrace internal constructor(private val webView: WebView) {
    /** Runs `javascript:method("p1","p2",...)` in the page, each param quoted as a JS string. */
    fun quickCallJs(method: String, vararg params: String) {
        val args = params.joinToString(",") { JSONObject.quote(it) }
        webView.evaluateJavascript("javascript:$method($args)", null)
    }
}

open class WebViewClient : android.webkit.WebViewClient()

/** The client installed on the web view: hands every call on to the app's client, and shows the error view on a main-frame error. */
private class ErrorViewClient(
    private val client: android.webkit.WebViewClient,
    private val onMainFrameError: () -> Unit
) : android.webkit.WebViewClient() {
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        client.onReceivedError(view, request, error)
        if (request?.isForMainFrame == true) onMainFrameError()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) =
        client.shouldOverrideUrlLoading(view, request)
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        client.shouldInterceptRequest(view, request)
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = client.onPageStarted(view, url, favicon)
    override fun onPageFinished(view: WebView?, url: String?) = client.onPageFinished(view, url)
    override fun onLoadResource(view: WebView?, url: String?) = client.onLoadResource(view, url)
    override fun onPageCommitVisible(view: WebView?, url: String?) = client.onPageCommitVisible(view, url)
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) =
        client.onReceivedHttpError(view, request, response)
    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) =
        client.onFormResubmission(view, dontResend, resend)
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) =
        client.doUpdateVisitedHistory(view, url, isReload)
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) =
        client.onReceivedSslError(view, handler, error)
    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) =
        client.onReceivedClientCertRequest(view, request)
    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) =
        client.onReceivedHttpAuthRequest(view, handler, host, realm)
    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?) = client.shouldOverrideKeyEvent(view, event)
    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) = client.onUnhandledKeyEvent(view, event)
    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) =
        client.onScaleChanged(view, oldScale, newScale)
    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) =
        client.onReceivedLoginRequest(view, realm, account, args)
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?) =
        client.onRenderProcessGone(view, detail)
    override fun onSafeBrowsingHit(view: WebView?, request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?) =
        client.onSafeBrowsingHit(view, request, threatType, callback)
}

open class WebChromeClient : android.webkit.WebChromeClient()

interface IAgentWebSettings<T> {
    fun toSetting(webView: WebView): IAgentWebSettings<*>
    fun getWebSettings(): T
}
