package com.melrenia.des.common.http

import com.melrenia.des.common.UserSession
import com.melrenia.des.common.model.UserInfoBean
import com.melrenia.des.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun apiService(): ApiService = HttpBase.retrofit.create(ApiService::class.java)

fun mqttApiService(): MqttApiService = HttpBase.retrofit.create(MqttApiService::class.java)

/** The consultant's own record: the session's user. */
fun userInfo(params: MutableMap<String, String>): Observable<String> = apiService().getArticleUserInfo(HashMap(params))

/** The IM side of the backend: orders and their chat sessions. */
val mqtt: MqttApiService?
    get() = mqttApiService()

fun getMqttService(): MqttApiService? = mqtt

/**
 * Refreshes the session's token and user when logged in, then calls back on the main thread;
 * logged out it only calls back. Every caller forces the refresh.
 */
fun refreshLoginState(force: Boolean, onDone: () -> Unit) {
    if (UserSession.getToken().isEmpty()) {
        onDone()
        return
    }
    apiService().refreshToken(hashMapOf("token" to UserSession.getToken()))
        .map { BasePresenter.parseResult(it, UserInfoBean::class.java) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
            if (result.code == "1") UserSession.saveUserInfo(result.data)
            onDone()
        }, { onDone() })
}
