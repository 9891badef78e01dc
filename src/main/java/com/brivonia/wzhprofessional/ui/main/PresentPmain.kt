package com.brivonia.wzhprofessional.ui.main

import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.base.BasePresenter
import com.melrenia.des.base.BaseResult
import com.melrenia.des.common.Constants
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.http.apiService
import com.melrenia.des.common.http.userInfo
import com.melrenia.des.common.model.APPVersionBean
import com.melrenia.des.common.model.UserInfoBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The home screen's calls: the consultant's login state, the app version and online status. */
class PresentPmain : BasePresenter<MainView?>(null) {

    class ConsultantState {
        var role: String? = null
        var auditState: String? = null
    }

    /** Asks for the latest version and lets the screen decide whether to offer it. */
    fun fetchAppVersion(activity: PMainActivity) {
        val params = hashMapOf("versionCode" to ARouterUtil.appVersionCode().toString(), "ve" to ARouterUtil.versionName())
        execute<APPVersionBean>(apiService().checkAppUpdate(params), isShowState = false, isOnlyLoading = false, errorAction = {}) {
            activity.checkAppUpdate(it)
        }
    }

    /** The consultant's state; every answer, whatever its code, goes to onResult. */
    fun checkConsultantLogin(onResult: (BaseResult<ConsultantState>) -> Unit) {
        addDisposable(apiService().checkConsultantLogin(hashMapOf())
            .map { parseResult(it, ConsultantState::class.java) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onResult) {})
    }

    fun loadUserInfo() {
        execute<UserInfoBean>(userInfo(mutableMapOf("needAuth" to "1")), isShowState = false, isOnlyLoading = false, errorAction = {}) {
            UserSession.saveUserInfo(it)
        }
    }

    /** Whether the backend sees this client online; when it does not while MQTT is connected, tells it the client type. */
    fun queryClientOnlineStatus() {
        val service = ARouterUtil.getMqttServiceProvider() ?: return
        addDisposable(service.queryClientOnlineStatus(hashMapOf("mqttClientType" to Constants.mqttClientType()))
            .filter { it.code == "1" && it.data?.onlineStatus != true && ARouterUtil.getMqttProvider()?.isMqttConnected() == true }
            .flatMap { service.reportMqttClientType(hashMapOf()) }
            .subscribe({}, {}))
    }
}
