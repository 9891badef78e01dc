package com.melrenia.des.common.http

import com.melrenia.des.common.UserSession
import com.melrenia.des.common.model.UserInfoBean
import com.melrenia.des.utils.fromJson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

fun apiService(): ApiService = HttpBase.retrofit.create(ApiService::class.java)

fun mqttApiService(): MqttApiService = HttpBase.retrofit.create(MqttApiService::class.java)

/** The consultant's own record: the session's user. */
fun userInfo(params: MutableMap<String, String>): Observable<String> = apiService().getArticleUserInfo(HashMap(params))

/** The IM side of the backend: orders and their chat sessions. */
val mqtt: MqttApiService?
    get() = mqttApiService()

/**
 * Refreshes the session's token and user when logged in (force: even if a refresh ran before),
 * then calls back on the main thread; logged out it only calls back.
 */
fun refreshLoginState(force: Boolean, onDone: () -> Unit) {
    if (UserSession.getToken().isEmpty() || (!force && UserSession.refreshed)) {
        onDone()
        return
    }
    apiService().refreshToken(hashMapOf("token" to UserSession.getToken()))
        .map { JSONObject(it) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ json ->
            if (json.optString("code") == "1") {
                val user = fromJson(json.optJSONObject("data")?.toString().orEmpty(), UserInfoBean::class.java)
                user?.let { UserSession.saveUserInfo(it) }
                UserSession.refreshed = true
            }
            onDone()
        }, { onDone() })
}
