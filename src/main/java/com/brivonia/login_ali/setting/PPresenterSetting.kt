/*
 * Backs a settings screen with three actions: checking the server for a newer app version,
 * uploading a log file the server asks for, and logging out. The two fetch methods share one
 * pipeline: the service call runs on the io scheduler, a map parses the raw JSON string into a
 * BaseResult, and the main thread routes it through PresenterUtils and the captured mvpView before
 * a second map narrows the data to the expected type. Only a result whose code is "1" reaches the
 * caller's callback. Logout instead zips two calls whose errors are turned into empty strings.
 * Every subscription is registered with addDisposable.
 */
package com.brivonia.login_ali.setting

import com.melrenia.des.base.BasePresenter
import com.melrenia.des.base.BaseResult
import com.melrenia.des.common.Constants
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.http.apiService
import com.melrenia.des.common.http.getMqttService
import com.melrenia.des.common.model.APPVersionBean
import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.PresenterUtils
import com.melrenia.des.utils.UpLoadHelper
import com.melrenia.des.utils.fromJson
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.getUpLoadService
import com.melrenia.des.utils.jsonToArrayList
import com.melrenia.des.utils.toBooleanNonNull
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.utils.toastException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import mvp.MvpLoadingView
import org.json.JSONObject

class PPresenterSetting(view: SettingLinkView) : BasePresenter<SettingLinkView>(view) {
    /**
     * Sends the local version code and name, and calls onSuccess only when the server's data
     * parses into a single APPVersionBean.
     */
    fun getAppVersion(onSuccess: (APPVersionBean) -> Unit) {
        val params = HashMap<String, String>().apply {
            put("versionCode", ARouterUtil.appVersionCode().toString())
            put("ve", ARouterUtil.versionName())
        }

        // marks the version as updatable when the server reports a newer code
        val action: (APPVersionBean?) -> Unit = { bean ->
            if (!bean?.canUpdate.toBooleanNonNull() && ARouterUtil.appVersionCode() < bean?.appVersionCode.toIntOrZero() && bean != null) {
                bean.canUpdate = true
            }
            if (bean != null) {
                onSuccess.invoke(bean)
            }
        }

        // These flags are fixed, so no loading indicator is shown or hidden for this request and
        // isToast only matters in the non-"1" branch.
        val isShowState = false
        val isOnlyLoading = false
        val isToast = true
        val isHasNet = false
        val loadingView: MvpLoadingView? = mvpView

        apiService().checkAppUpdate(params)
            .subscribeOn(Schedulers.io())
            .map {
                // parse the raw JSON response into a BaseResult
                try {
                    val result = BaseResult<Any>()
                    // A body that is empty or not a JSON object is not parsed, and the default
                    // BaseResult goes downstream.
                    if (it.isNotEmpty() && it.startsWith("{")) {
                        val json = JSONObject(it)
                        if (json.has("code")) {
                            result.code = json.getString("code")
                        }
                        if (json.has("message")) {
                            result.message = json.getString("message")
                        }
                        if (json.has("data")) {
                            val data = json.getString("data")
                            // The data field may be an array, an object or plain text. Arrays
                            // become a list, objects a bean, and anything fromJson rejects is kept
                            // as the raw string.
                            if (data.startsWith("[") && data.endsWith("]")) {
                                val list = data.jsonToArrayList(APPVersionBean::class.java)
                                if (!list.isNullOrEmpty()) {
                                    result.data = list
                                } else {
                                    result.data = ArrayList<APPVersionBean>()
                                }
                            } else {
                                val bean = data.fromJson(APPVersionBean::class.java)
                                if (bean != null) {
                                    result.data = bean
                                } else {
                                    result.data = data
                                }
                            }
                        }
                    }
                    // The second element carries the parsed result that every later step reads.
                    Pair(getEmpty(it), result)
                } catch (e: Error) {
                    LogUtils.loge(e, "请求出错")
                    Pair(getEmpty(it), BaseResult<Any>())
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // No toast here: the non-"1" branch below shows the message.
                PresenterUtils.errorHandle(
                    it.second,
                    isShowState,
                    isOnlyLoading,
                    false,
                    loadingView
                )
            }
            .doOnSubscribe {
                // With both flags false, the showLoading call is skipped here, but showContent is
                // still called on every subscribe.
                if (isShowState || isOnlyLoading)
                    loadingView?.showLoading("")
                loadingView?.showContent()
            }
            .doOnError {
                PresenterUtils.onError(
                    it,
                    isShowState,
                    isOnlyLoading,
                    loadingView,
                    null
                )
            }
            .doFinally(ViewFinishAction(loadingView))
            .map {
                val result = BaseResult<APPVersionBean>()
                result.code = it.second.code
                result.message = it.second.message
                // Only a single bean survives this narrowing. A list or string in data leaves
                // result.data unset, so the success branch passes null to action.
                if (it.second.data is APPVersionBean) {
                    result.data = it.second.data as APPVersionBean
                }
                result
            }
            .doOnNext {
                // "1" is the only code treated as success. Every other code, including a missing
                // one, goes to errorHandle with toasts enabled.
                when (it.code) {
                    "1" -> {
                        if (!isHasNet && (isShowState || isOnlyLoading)) {
                            loadingView?.hideLoading()
                        }

                        if (it.data is APPVersionBean) {
                            action.invoke(it.data as APPVersionBean)
                        } else {
                            action.invoke(null)
                        }
                    }
                    else -> {
                        PresenterUtils.errorHandle(
                            it,
                            isShowState,
                            isOnlyLoading,
                            isToast,
                            loadingView
                        )
                    }
                }
            }

            .subscribe(
                {
                },
                {
                    // Errors thrown anywhere above, including inside the doOnNext callbacks, end
                    // here and show the exception as a toast.
                    if (isOnlyLoading || isShowState)
                        loadingView?.hideLoading()
                    it.toastException("网络请求出错")
                }
            ).addDisposable()

    }

    /**
     * Asks the server for a log path and uploads that file through UpLoadHelper. The toast at the
     * start is shown before any request is made.
     */
    fun getUpLoadFile() {
        mvpView?.showToast("正在查找日志提交")

        // An empty or null path ends with a "no logs" toast. Otherwise the upload callback's
        // (code, upload) pair selects the message: (-2,-2) not found, (-1,4) success, (-1,-1)
        // failure, and code -100 shows upload as the server code. Other pairs show no toast, but
        // every path still hides the loading view.
        val onSuccess: (path: String?) -> Unit = {
            if (it.isNullOrEmpty()) {
                mvpView?.hideLoading()
                mvpView?.showToast("无日志提交，谢谢！")
            } else {
                UpLoadHelper.postFile(it) { code, upload ->
                    if (code == -2 && upload == -2) {
                        mvpView?.showToast("未找到相关日志提交")
                    } else if (code == -1 && upload == 4) {
                        mvpView?.showToast("日志提交成功")
                    } else if (code == -1 && upload == -1) {
                        mvpView?.showToast("日志提交失败，请重试")
                    } else if (code == -100) {
                        mvpView?.showToast("后台返回码:$upload")
                    }
                    mvpView?.hideLoading()
                }
            }
        }

        val isShowState = false
        // isOnlyLoading is true, so a loading view appears on subscribe and is hidden on the "1"
        // branch or on an error.
        val isOnlyLoading = true
        val isToast = true
        val isHasNet = false
        val loadingView: MvpLoadingView? = mvpView

        getUpLoadService().getNeedUploadFilePath(HashMap())
            .subscribeOn(Schedulers.io())
            .map {
                // parse the raw JSON response into a BaseResult
                try {
                    val result = BaseResult<Any>()
                    if (it.isNotEmpty() && it.startsWith("{")) {
                        val json = JSONObject(it)
                        if (json.has("code")) {
                            result.code = json.getString("code")
                        }
                        if (json.has("message")) {
                            result.message = json.getString("message")
                        }
                        if (json.has("data")) {
                            // Unlike the version check, data is kept as its raw string because the
                            // caller only needs a file path.
                            result.data = json.getString("data")
                        }
                    }
                    Pair(getEmpty(it), result)
                } catch (e: Error) {
                    LogUtils.loge(e, "请求出错")
                    Pair(getEmpty(it), BaseResult<Any>())
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // No toast here: the non-"1" branch below shows the message.
                PresenterUtils.errorHandle(
                    it.second,
                    isShowState,
                    isOnlyLoading,
                    false,
                    loadingView
                )
            }
            .doOnSubscribe {
                if (isShowState || isOnlyLoading)
                    loadingView?.showLoading("")
                loadingView?.showContent()
            }
            .doOnError {
                PresenterUtils.onError(
                    it,
                    isShowState,
                    isOnlyLoading,
                    loadingView,
                    null
                )
            }
            .doFinally(ViewFinishCallback(loadingView))
            .map {
                val result = BaseResult<String>()
                result.code = it.second.code
                result.message = it.second.message
                // Non-string data is dropped, so onSuccess receives null and takes the "no logs"
                // path.
                if (it.second.data is String) {
                    result.data = it.second.data as String
                }
                result
            }
            .doOnNext {
                when (it.code) {
                    "1" -> {
                        // This hides the loading view before the upload starts, and the upload
                        // callback hides it again when it finishes.
                        if (!isHasNet && (isShowState || isOnlyLoading)) {
                            loadingView?.hideLoading()
                        }

                        if (it.data is String) {
                            onSuccess.invoke(it.data as String)
                        } else {
                            onSuccess.invoke(null)
                        }
                    }
                    else -> {
                        PresenterUtils.errorHandle(
                            it,
                            isShowState,
                            isOnlyLoading,
                            isToast,
                            loadingView
                        )
                    }
                }
            }

            .subscribe(
                {
                },
                {
                    if (isOnlyLoading || isShowState)
                        loadingView?.hideLoading()
                    it.toastException("网络请求出错")
                }
            ).addDisposable()


    }

    /**
     * Sends a disconnect event to the MQTT service and logs out from the API in parallel, then
     * calls onSuccess with an empty BaseResult. Neither server response is read.
     */
    fun loginout(onSuccess: (Any) -> Unit) {

        val param = HashMap<String, String>()
        // The disconnect event is tagged with this app's MQTT client type.
        param["eventType"] = "disconnect"
        param["mqttClientType"] = Constants.mqttClientType()
        // The loading view shown here is hidden only by the doFinally below, which runs on
        // success, error or disposal.
        mvpView?.showLoading("")
        // zip needs a source even when no MQTT service is available
        val clear = getMqttService()?.addToBlacklist(param)?.onErrorReturnItem("")
            ?: Observable.just("")
        // Turning errors into "" keeps a failed logout call from cancelling the MQTT call through
        // zip, so onSuccess still runs.
        val login = apiService().logoutUser(HashMap())
            .onErrorReturnItem("")

        // zip emits once, after each source has emitted one item. The returned empty result
        // carries no information from either response.
        Observable.zip(clear, login, BiFunction<String, String, BaseResult<Any>> { _, _ ->
            return@BiFunction BaseResult()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onSuccess.invoke(it) }
            .doFinally { mvpView?.hideLoading() }
            .subscribe(
                {
                },
                {
                    // This is reached only if something downstream throws, such as onSuccess
                    // itself, because both sources already swallow their errors.
                    it.toastException()
                }
            ).addDisposable()

    }


    /**
     * Passed to doFinally in getAppVersion, so the view's onFinish runs when that request ends.
     */
    class ViewFinishAction(private val mvpView: MvpLoadingView?) :
        Action {
        override fun run() {
            mvpView?.onFinish()
        }
    }

    /**
     * Behaves the same as ViewFinishAction and is used by the log upload request.
     */
    class ViewFinishCallback(private val mvpView: MvpLoadingView?) :
        Action {
        override fun run() {
            mvpView?.onFinish()
        }
    }
}
