package com.brivonia.wzhprofessional.ui.web

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.TextView
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.brivonia.wzhprofessional.R
import com.brivonia.wzhprofessional.ui.main.PMainActivity
import com.melrenia.des.base.AgentWebFragment
import com.melrenia.des.base.BaseH5Fragment2
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.model.BusinessBean
import com.melrenia.des.common.model.CallJsBean
import com.melrenia.des.common.model.H5ParamBean
import com.melrenia.des.common.model.JsCallBean
import com.melrenia.des.common.model.JsCallParamsBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.model.MsgSaveNumBean
import com.melrenia.des.common.web.H5WebSettings
import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.eventPost
import com.melrenia.des.utils.fromJson
import com.melrenia.des.utils.isWXAppInstalled
import com.melrenia.des.utils.jumpUrlWeb
import com.melrenia.des.utils.newThread
import com.melrenia.des.utils.openWXApp
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.utils.toJson
import com.melrenia.des.widget.dialog.BasePopupWindow
import com.melrenia.des.widget.dialog.DefaultDialog
import com.melrenia.des.widget.dialog.WechatDialog
import com.melrenia.des.widget.views.MyScrollWebview
import db.DbManager

class PH5Fragment : AgentWebFragment<PH5Presenter>(), PH5View {

    override fun createPresenter(): PH5Presenter {
        return PH5Presenter(this)
    }

    override fun onPageStarted(url: String?) {
        super.onPageStarted(url)
        if (getHostActivity() is PMainActivity) {
            (getHostActivity() as PMainActivity).onWebPageStarted()
        }
    }

    companion object FACTORY {
        fun newInstance(h5ParamBean: H5ParamBean): PH5Fragment {
            val infoFragment = PH5Fragment()
            val bundleInfo = Bundle()
            bundleInfo.putSerializable("intent_param", h5ParamBean)
            infoFragment.arguments = bundleInfo
            return infoFragment
        }
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.what) {
            790 -> {
                // PMainActivity keeps all its tabs alive and each gets the event: the one on screen shows it.
                val host = getHostActivity()
                if (host is PMainActivity && host.getCurrentFragment() != this) return
                val dialog: BasePopupWindow? = host?.let {
                    DefaultDialog(it).setContent(
                        "直播过程中，APP回到后台或者手机锁屏会自动停止直播",
                        "知道了",
                        isSingle = true
                    ) {

                    }
                }
                dialog?.show()
            }

            //收到消息
            4 -> {
                // One count is read, raised and stored at a time.
                newThread { synchronized(DbManager) {
                    event.msg.apply {
                        if (jsCallBean != null) {
                            if (this is MsgInfoBean) {
                                this.msgInfoExtraBean?.orderNo?.run {
                                    var countBox = DbManager.msgSaveNumBox()
                                    var list = countBox?.all

                                    var orderReadCount =
                                        list?.find { it.orderNo == this }
                                    //已有记录则数量加一，否则新建记录
                                    if (orderReadCount != null) {
                                        orderReadCount.message =
                                            orderReadCount.message.toIntOrZero() + 1
                                        countBox?.put(orderReadCount)
                                    } else {
                                        orderReadCount = MsgSaveNumBean().apply {
                                            orderNo = this@run
                                            message = 1
                                        }
                                        countBox?.put(orderReadCount)
                                        list?.add(orderReadCount)
                                    }
                                    sendJsResult(jsCallBean, null, true, list)
                                }
                            }
                        }
                    }
                } }
            }
        }
    }


    override fun createJsInterface(): Any {
        return JavaScriptinterface()
    }

    var jsCallBean: JsCallBean? = null

    inner class JavaScriptinterface : BaseH5Fragment2<PH5Presenter>.BaseJavaScriptinterface() {
        /**
         * 启动聊天
         */
        @JavascriptInterface
        fun wwyyTalkCall(postData: String) {
            LogUtils.logd("wwyyTalkCall--" + postData)
            val jsCallBean = fromJson(postData, JsCallBean::class.java)
            jsCallBean?.let { call ->
                var paramsBean =
                    jsCallBean.params?.run { fromJson(this, JsCallParamsBean::class.java) }
                paramsBean?.let {
                    it.orderNo?.run {
                        getPresenter()?.getLiveConfig(it.liveFactoryType, this)
                        { liveConfig ->
                            getPresenter()?.getUserInfoByOrderNoToIm(this, liveConfig?.businessType) { orderInfo ->
                                liveConfig?.meLanucher = true
                                ARouterUtil.jumpLiveRoom(liveConfig, orderInfo)
                            }
                        }

                    }
                }
            }
        }

        /**
         * 消息从原生同步到H5
         */
        @JavascriptInterface
        fun consultantGetUnReadCount(postData: String) {
            LogUtils.logd("consultantGetUnReadCount--" + postData)
            jsCallBean = fromJson(postData, JsCallBean::class.java)
            //获取本地消息集合
            var countBox = DbManager.msgSaveNumBox()
            sendJsResult(jsCallBean, null, true, countBox?.all)
        }

        /**
         *分享链接
         */
        @JavascriptInterface
        fun wwyyChatShareURL(postData: String) {
            LogUtils.logd("wwyyChatShareURL--" + postData)
            var jsCallBean = fromJson(postData, JsCallBean::class.java)
            jsCallBean?.params?.let {
                var shareBean = fromJson(it, BusinessBean::class.java)
                var params = JsCallParamsBean().apply {
                    title = shareBean?.title
                    description = shareBean?.description
                    subDescription = shareBean?.subDescription
                    path = shareBean?.path
                    imgRes = shareBean?.imgRes
                    thumbImage = shareBean?.thumbImage
                    consultantData = shareBean?.consultantData?.run {
                        toJson(this)
                    }
                }
                eventPost(290, params)
            }
            sendJsResult(jsCallBean, CallJsBean(), true)
        }

        /**
         *菜单
         */
        @JavascriptInterface
        fun wwyyMenu(postData: String) {
            LogUtils.logd("wwyyMenu onPage --" + postData)
            var jsCallBean = fromJson(postData, JsCallBean::class.java)
            var params =
                jsCallBean?.params?.run { fromJson(this, JsCallParamsBean::class.java) }

            getHostActivity()?.runOnUiThread {
                showMenu(params, this@PH5Fragment)
            }

            sendJsResult(jsCallBean, CallJsBean(), true)
        }

        private fun showMenu(paramsBean: JsCallParamsBean?, fragment: PH5Fragment) {
            paramsBean?.run {
                fragment.setNavRightButton(R.mipmap.ic_chat_fun_set) {
                    paramsBean?.let {
                        it.url?.let {
                            it.jumpUrlWeb(fragment.getHostActivity())
                        }
                    }
                }
            }
        }
    }

    override fun getAgentWeb(
        vg: ViewGroup?,
        settings: H5WebSettings,
        client: WebViewClient,
        chrome: WebChromeClient
    ): AgentWeb? {
        vg ?: return null

        //添加自定义网页视图
        val mWebView = MyScrollWebview(getHostActivity())
        mWebView.isTransitionGroup = true

        val view = View.inflate(context, R.layout.state_error_h5, null)
        view.findViewById<TextView>(R.id.tv_error).text =
            "无法访问？o(╥﹏╥)o\n请尝试刷新，或联系客服反馈"
        view.findViewById<TextView>(R.id.tv_error_service)
            .setOnClickListener { _ ->
                getHostActivity()?.let { activity ->
                    WechatDialog(activity, 2, null) {
                        if (isWXAppInstalled()) {
                            activity.openWXApp()
                        } else {
                            showToast("未安装微信")
                        }
                    }.show()
                }
            }
        view.findViewById<TextView>(R.id.tv_error_refresh)
            .setOnClickListener {
                reloadPage(true)
            }

        val mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(vg,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            ) //1. setAgentWebParent 会传入放 AgentWeb 的父控件。（必选）
            .closeIndicator() //2. 关闭进度条
            .setWebChromeClient(chrome)
            .setWebViewClient(client)
            .setWebView(mWebView)
            .setMainFrameErrorView(view)
            .setAgentWebWebSettings(settings)
            .addJavascriptInterface("android", JavaScriptinterface()) //添加js交互接口类，并起别名 android
            .createAgentWeb()
            .ready()
            .get()

        return mAgentWeb

    }
}
