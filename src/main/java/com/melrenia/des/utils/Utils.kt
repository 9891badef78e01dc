package com.melrenia.des.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.reflect.TypeToken
import com.kdegrupo.kcr.baselibs.R
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.common.http.HttpBase
import com.melrenia.des.common.http.UploadApiService
import java.io.Serializable
import androidx.core.content.ContextCompat
import com.brivonia.commonlibrary.wxApi
import com.google.gson.Gson
import com.melrenia.des.common.arouter.ARouterUtil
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

fun toJson(any: Any?): String = gson.toJson(any)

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
fun isCanUpdateByRule(info: APPVersionBean?): Boolean = info?.appVersionCode.toIntOrZero() > ARouterUtil.appVersionCode()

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

fun Context.sp(value: Int): Int = (value * resources.displayMetrics.scaledDensity + 0.5f).toInt()

@JvmName("colorOfView")
fun View.colorRes(id: Int): Int = context.colorRes(id)

fun View.getString(id: Int): String = context.getString(id)

fun View.isVisiable(): Boolean = visibility == View.VISIBLE

/** A border of this width and colour with rounded corners. */
fun View.stroke(width: Int, radius: Int, color: Int) {
    background = GradientDrawable().apply {
        setStroke(width, color)
        cornerRadius = radius.toFloat()
    }
}

/** A solid background with rounded corners; solidColorDefault rounds it into a pill. */
fun View.solidColor(color: Int, radius: Int = 0, solidColorDefault: Boolean = false) {
    background = GradientDrawable().apply {
        setColor(color)
        cornerRadius = if (solidColorDefault) context.dip(22).toFloat() else radius.toFloat()
    }
}

/** A solid background; isRound makes it a pill, isRipple adds a touch ripple over it. */
fun View.toSolidColor(color: Int, radius: Int = 0, isRipple: Boolean = false, isRound: Boolean = false) {
    solidColor(color, radius, isRound)
    if (isRipple) background = RippleDrawable(ColorStateList.valueOf(0x33000000), background, null)
}

/**
 * A gradient background from start to end, left to right (orientation 0) or top to bottom, with a
 * stroke of strokeColor (an Int colour) when given, and its own radius for each corner.
 */
fun View.gradient(start: Int, end: Int, orientation: Int, strokeColor: Any?, cornerBottomLeft: Int = 0,
                  cornerBottomRight: Int = 0, cornerTopLeft: Int = 0, cornerTopRight: Int = 0) {
    val direction = if (orientation == 0) GradientDrawable.Orientation.LEFT_RIGHT else GradientDrawable.Orientation.TOP_BOTTOM
    background = GradientDrawable(direction, intArrayOf(start, end)).apply {
        val r = listOf(cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft).flatMap { listOf(it.toFloat(), it.toFloat()) }
        cornerRadii = r.toFloatArray()
        (strokeColor as? Int)?.let { setStroke(context.dip(1), it) }
    }
}

@JvmName("fromJsonOf")
fun <T> String.fromJson(clazz: Class<T>): T? = fromJson(this, clazz)

fun <T> String.jsonToArrayList(clazz: Class<T>): ArrayList<T>? = try {
    gson.fromJson(this, TypeToken.getParameterized(ArrayList::class.java, clazz).type)
} catch (e: Exception) { null }

fun Long?.toLongOrZero(): Long = this ?: 0L

fun View.viewGone() { visibility = View.GONE }

fun View.viewVisible() { visibility = View.VISIBLE }

fun View.viewShow(show: Boolean) = if (show) viewVisible() else viewGone()


/** Whether this build is the professional device, which shows no greetings tip. */
fun isProfessTalk(): Boolean = BaseApplication.context().resources.getBoolean(R.bool.profess_talk)

/** Whether this build is the counsellors' WZH app on a phone (not the professional device, nor a lecturer's app). */
fun isProfessWzhTalk(): Boolean = isWZH() && !isProfess() && !isProfessTalk()

/** Whether this build makes consult calls: the counsellors' WZH app or the professional device. */
fun isTalk(): Boolean = isProfessWzhTalk() || isProfessTalk()

/** True when logged in; otherwise opens the login page. */
fun loginTologin(): Boolean = isLogin().also { if (!it) ARouter.getInstance().build("/login/login").navigation() }

/** Forgets the signed-in user. */
fun clearSession() = getSpf().putString(UserSession.KEY_USER, "")

fun Throwable.toastException(msg: String = "出错了") {
    LogUtils.loge(this, msg)
    Toast.makeText(BaseApplication.context(), msg, Toast.LENGTH_SHORT).show()
}

fun Context.hasPermission(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/** The app's page in the system settings. */
fun Activity.openDetail() {
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}

/** The system page that lets this app install packages. */
fun Activity.startInstallPermissionSettingActivity() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return openDetail()
    startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")))
}

/** Puts each pair into the intent as an extra of its own type. */
fun fillIntentArguments(intent: Intent, params: Array<Pair<String, Any?>>) {
    for ((key, value) in params) when (value) {
        is String -> intent.putExtra(key, value)
        is Int -> intent.putExtra(key, value)
        is Long -> intent.putExtra(key, value)
        is Boolean -> intent.putExtra(key, value)
        is Serializable -> intent.putExtra(key, value)
    }
}

/** Opens a route ("/group/path") or, for anything else, the web page at that address. */
fun byARouter(activity: Activity?, routeInfo: String?) {
    if (routeInfo.isNullOrEmpty()) return
    if (routeInfo.startsWith("/")) ARouter.getInstance().build(routeInfo).navigation(activity)
    else routeInfo.jumpUrlWeb(activity)
}

/** The login page's agreement line: its two links open their pages; a tap elsewhere calls onToggle. */
fun TextView.spanLogin(onToggle: () -> Unit) {
    val builder = SpannableStringBuilder("我已阅读并同意 ")
    for ((label, path) in listOf("使用协议" to ApiH5.getUserAgreement(), "隐私政策" to ApiH5.getPrivacyPolicy())) {
        if (label == "隐私政策") builder.append(" 和 ")
        val start = builder.length
        builder.append(label)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = path.jumpUrlWeb(widget.context)
        }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = builder
    movementMethod = LinkMovementMethod.getInstance()
    setOnClickListener { onToggle() }
}

fun getUpLoadService(): UploadApiService = HttpBase.retrofit.create(UploadApiService::class.java)
