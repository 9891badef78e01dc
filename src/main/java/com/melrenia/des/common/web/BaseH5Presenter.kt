/*
 * Wraps the H5 page's account, live and order requests for any H5Callback view. Each method builds
 * a parameter map, runs the request through the inherited execute, and passes the returned
 * disposable to addDisposable. Login and binding both end in userinfo, which saves the fetched
 * user to UserSession and calls the view's onUserInfoLoaded only when isLogin is true. Results
 * reach callers through success lambdas, and the order lookup passes an empty errorAction.
 */
package com.melrenia.des.common.web

import com.melrenia.des.base.BasePresenter
import com.melrenia.des.common.Constants
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.http.apiService
import com.melrenia.des.common.http.mqtt
import com.melrenia.des.common.http.userInfo
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.common.model.OrderInfoBean
import com.melrenia.des.common.model.UserInfoBean
import com.melrenia.des.common.model.WechatResp
import com.melrenia.des.push.AliChannelUtils
import com.melrenia.des.utils.eventPost
import com.melrenia.des.utils.firstRegister
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.sendSubscribeByMap
import com.melrenia.des.utils.toNumber

/**
 * H5相关公共接口
 */
open class BaseH5Presenter <T: H5Callback>(view: T) : BasePresenter<T>(view) {
    fun loginByWechat(codeObj: Any?) {
        // A null code sends no request, so no loading state and no callback happen.
        if (codeObj != null) {
            val params = HashMap<String, Any>()
            params["code"] = codeObj
            val disposable = execute<UserInfoBean>(
                apiService().loginByWeChatApp(params),
                isShowState = true,
                isOnlyLoading = true,
            ) { bean ->
                bean.firstRegister()
                // Passing true here makes the view receive onUserInfoLoaded once the session is
                // saved.
                userinfo(true)
            }
            addDisposable(disposable)
        }
    }

    fun userinfo(
        isLogin: Boolean = false,
        onSuccess: ((UserInfoBean?) -> Unit)? = null,
    ) {
        val disposable = execute<UserInfoBean>(
            userInfo(mutableMapOf("needAuth" to "1")),
            isShowState = false,
            isOnlyLoading = false,
        ) { bean ->
            AliChannelUtils.init()
            // Saving before the callbacks means onUserInfoLoaded and onSuccess both run after
            // UserSession already holds the new user.
            UserSession.saveUserInfo(bean)
            if (isLogin) view?.onUserInfoLoaded(bean)
            onSuccess?.invoke(bean)
        }
        addDisposable(disposable)
    }

    /**
     * 获取直播信息
     */
    fun getLiveInfo(liveConfigId: String, onSuccess: (LiveinfoBean?) -> Unit) {
        val disposable = execute<LiveinfoBean>(
            apiService().getCourseLiveInfo(hashMapOf("liveConfigId" to liveConfigId)),
            isShowState = false,
            isOnlyLoading = true,
        ) { bean ->
            onSuccess.invoke(bean)
        }
        addDisposable(disposable)
    }


    /**
     * 获取用户信息
     * @param orderNo 订单号，返回的 updateOrderNo 不为空时以其为准
     * @param businessType 信息来源，为空时按 8 处理
     * @param onSuccess 回调成功
     */
    open fun getUserInfoByOrderNoToIm(
        orderNo: String,
        businessType: Int?,
        onSuccess: (OrderInfoBean?) -> Unit,
    ) {
        // If mqtt is null or the call yields null, nothing is sent and onSuccess never runs.
        mqtt?.getPracticeRecords(
            mutableMapOf(
                "orderNo" to orderNo,
                "businessType" to businessType.toNumber(8).toString(),
                "mqttClientType" to Constants.mqttClientType(),
            )
        )?.let { observable ->
            val disposable = execute<OrderInfoBean>(
                observable,
                isShowState = false,
                isOnlyLoading = false,
                errorAction = {},
            ) { bean ->
                bean?.orderNo = orderNo
                // orderNo is first set to the passed value, then replaced when updateOrderNo is
                // non-empty; for example, a passed "A1" with updateOrderNo "B2" ends as "B2".
                if (!bean?.updateOrderNo.isNullOrEmpty()) bean?.orderNo = bean?.updateOrderNo
                // businessType is filled only when the response lacks one, using the same
                // toNumber(8) value that was sent in the request.
                if (bean?.businessType == null) bean?.businessType = businessType.toNumber(8)
                onSuccess.invoke(bean)
            }
            addDisposable(disposable)
        }
    }

    fun bindWechat(code: String?, onSuccess: () -> Unit) {
        // A null or empty code sends nothing and onSuccess is not called.
        if (!code.isNullOrEmpty()) {
            val disposable = execute<String>(
                apiService().bindAppWeChat(hashMapOf<String, Any>("code" to code)),
                isShowState = false,
                isOnlyLoading = true,
            ) {
                // The reload passes false, so onUserInfoLoaded is not triggered; the event, the
                // callback and the toast run only after this reload succeeds.
                this.userinfo(false) { _ ->
                    eventPost(11)
                    onSuccess.invoke()
                    view?.showToast("绑定成功")
                }
            }
            addDisposable(disposable)
        }
    }

    fun sendSubscribe(qrcodeUrl: String?, message: WechatResp, onSuccess: () -> Unit) {
        val dataMap = HashMap<String, String>()
        dataMap["templateId"] = message.templateId.getEmpty()
        dataMap["openId"] = message.openId.getEmpty()
        dataMap["scene"] = message.scene.getEmpty()
        // The other three keys are always present through getEmpty, but qrcodeUrl is added only
        // when non-null.
        if (qrcodeUrl != null) {
            dataMap["qrcodeUrl"] = qrcodeUrl
        }
        sendSubscribeByMap(dataMap) { onSuccess.invoke() }
    }
}
