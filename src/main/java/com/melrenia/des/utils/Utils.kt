package com.melrenia.des.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.brivonia.commonlibrary.wxApi
import com.google.gson.Gson
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.activity.WebActivity
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.http.ApiH5
import com.melrenia.des.common.http.apiService
import com.melrenia.des.common.model.APPVersionBean
import com.melrenia.des.common.model.H5ParamBean
import com.melrenia.des.common.model.UserInfoBean
import io.reactivex.schedulers.Schedulers

val gson = Gson()

fun <T> fromJson(json: String, clazz: Class<T>): T? =
    try { gson.fromJson(json, clazz) } catch (e: Exception) { null }

fun toJson(any: Any): String = gson.toJson(any)

fun String?.getEmpty(): String = this ?: ""

@JvmName("emptyOf")
fun getEmpty(s: String?): String = s.getEmpty()

fun Boolean?.toBooleanNonNull(): Boolean = this ?: false

fun Int?.toIntOrZero(): Int = this ?: 0

fun Int?.toNumber(def: Int): Int = this ?: def

fun isLogin(): Boolean = UserSession.getToken().isNotEmpty()

fun newThread(block: () -> Unit) {
    Thread(block).start()
}

fun Context.colorRes(id: Int): Int = ContextCompat.getColor(this, id)

@JvmName("colorOf")
fun colorRes(context: Context, id: Int): Int = context.colorRes(id)

fun colorRes(view: View?, id: Int): Int = view?.context?.colorRes(id) ?: 0

fun isWXAppInstalled(): Boolean = wxApi?.isWXAppInstalled ?: false

fun Activity.openWXApp() {
    wxApi?.openWXApp()
}

/** Whether the account was made by this login. */
fun UserInfoBean?.firstRegister(): Boolean = this?.firstRegister == "1"

/** Whether the server's version is newer than the one installed. */
fun isCanUpdateByRule(info: APPVersionBean?): Boolean {
    val context = BaseApplication.context()
    val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    return info?.appVersionCode.toIntOrZero() > installed
}

/** Asks the backend to send a WeChat subscription message; onSuccess once it is sent. */
fun sendSubscribeByMap(params: HashMap<String, String>, onSuccess: () -> Unit) {
    apiService().sendSubscribeTemplateMsg(params).subscribeOn(Schedulers.io())
        .subscribe({ onSuccess() }, { LogUtils.logd("sendSubscribe failed: ${it.message}") })
}

/**
 * Opens this URL in the web screen. A relative path is taken from the H5 base URL. type is the
 * request code the page is opened for (a result is expected when it is set and ctx is an
 * Activity); tabPage opens it as a page of its own, with no nav bar of the web screen.
 */
fun String?.jumpUrlWeb(ctx: Context?, param: H5ParamBean? = null, type: Int = -1, tabPage: Boolean = false, source: String? = null) {
    val context = ctx ?: return
    val url = this ?: return
    val bean = param ?: H5ParamBean()
    bean.url = if (url.startsWith("http")) url else ApiH5.getH5BaseUrl() + url
    bean.tabPage = tabPage
    val intent = Intent(context, WebActivity::class.java).putExtra("intent_param", bean).putExtra("source", source)
    if (type >= 0 && context is Activity) context.startActivityForResult(intent, type)
    else context.startActivity(if (context is Activity) intent else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
