package com.melrenia.des.base

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.melrenia.des.common.model.CallJsBean
import com.melrenia.des.common.model.H5ParamBean
import com.melrenia.des.common.model.JsCallBean
import com.melrenia.des.common.web.H5WebSettings
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.toJson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the H5 page of its "intent_param" (H5ParamBean) in an AgentWeb, under a nav bar whose
 * right button a page may set.
 */
abstract class AgentWebFragment<P : BasePresenter<*>> : BaseH5Fragment2<P>() {
    private var presenter: P? = null
    private var agentWeb: AgentWeb? = null
    private var navRight: ImageView? = null

    abstract fun createPresenter(): P

    abstract fun createJsInterface(): Any

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        navRight = ImageView(context).apply { visibility = View.GONE }
        root.addView(navRight, LinearLayout.LayoutParams(context.dip(44), context.dip(44)).apply { gravity = Gravity.END })
        val webParent = FrameLayout(context)
        root.addView(webParent, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        agentWeb = getAgentWeb(webParent, H5WebSettings(), object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@AgentWebFragment.onPageStarted(url)
            }
        }, WebChromeClient())
        agentWeb?.getUrlLoader()?.loadUrl(getH5Param()?.url)
        return root
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        agentWeb?.onDestroy()
        presenter?.detachView()
        super.onDestroy()
    }

    fun getH5Param(): H5ParamBean? = arguments?.getSerializable("intent_param") as? H5ParamBean

    /** The web view inside vg, with these settings and clients and this fragment's JS interface. */
    open fun getAgentWeb(vg: ViewGroup?, settings: H5WebSettings, client: WebViewClient, chrome: WebChromeClient): AgentWeb? {
        vg ?: return null
        return AgentWeb.with(this)
            .setAgentWebParent(vg, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            .setWebChromeClient(chrome)
            .setWebViewClient(client)
            .setAgentWebWebSettings(settings)
            .addJavascriptInterface("android", createJsInterface())
            .createAgentWeb()
            .get()
    }

    open fun onPageStarted(url: String?) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent) {}

    fun getAgentWeb(): AgentWeb? = agentWeb

    fun getHostActivity(): Activity? = activity

    fun getPresenter(): P? = presenter

    /** Reloads the page (force: even while it is loading). */
    fun refresh(force: Boolean) {
        reloadPage(force)
    }

    fun reloadPage(force: Boolean) {
        agentWeb?.hideMainFrameErrorView()
        agentWeb?.getUrlLoader()?.reload()
    }

    fun setNavRightButton(resId: Int, onClick: () -> Unit) {
        navRight?.apply {
            setImageResource(resId)
            visibility = View.VISIBLE
            setOnClickListener { onClick() }
        }
    }

    fun showToast(msg: String) {
        activity?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    /** Answers a page's call: its callback gets {success, data} as JSON. */
    fun sendJsResult(jsCallBean: JsCallBean?, callJsBean: CallJsBean?, success: Boolean, data: Any? = null) {
        val callback = jsCallBean?.callback ?: return
        val result = (callJsBean ?: CallJsBean()).also {
            it.success = success
            if (data != null) it.data = data
        }
        val json = toJson(result)
        activity?.runOnUiThread { agentWeb?.getJsAccessEntrace()?.quickCallJs(callback, json) }
    }
}
