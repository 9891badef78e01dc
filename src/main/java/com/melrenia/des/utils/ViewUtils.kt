package com.melrenia.des.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.kdegrupo.kcr.baselibs.R
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.model.ARouterBean
import com.melrenia.des.widget.dialog.BaseDialog
import com.melrenia.des.widget.dialog.BasePopupWindow

object StringUtil {
    /** A count as shown: 12345 as "1.2万", below ten thousand as it is. */
    @JvmStatic
    fun getMillString(count: Int): String =
        if (count < 10000) count.toString() else String.format(java.util.Locale.US, "%.1f万", count / 10000.0)
}

object DateUtil {
    /** A duration in millis as a clock, "01:02:03" with the hours (showHour) or "62:03" without. */
    @JvmStatic
    fun calculatTime(millis: Long, showHour: Boolean): String {
        val seconds = millis / 1000
        return if (showHour) String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}

object TransitionUtil {
    /** Animates the next layout change of the group. */
    @JvmStatic
    fun AutoTransition(group: ViewGroup?) {
        group?.let { TransitionManager.beginDelayedTransition(it, android.transition.AutoTransition()) }
    }
}

object DensityUtil {
    @JvmStatic
    fun isTabletDevice(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
}

object KeyboardUtil {
    /** Whether the touch falls on the view. */
    @JvmStatic
    fun isContainsEve(view: View?, ev: MotionEvent): Boolean {
        val rect = Rect()
        return view != null && view.getGlobalVisibleRect(rect) && rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }
}

/** True for true, a number but 0 and a text but "" and "0"; false for null. */
fun Any?.toBooleanNonNull(): Boolean = when (this) {
    null -> false
    is Boolean -> this
    is Number -> toInt() != 0
    is String -> isNotEmpty() && this != "0"
    else -> true
}

@JvmName("booleanOf")
fun toBooleanNonNull(value: Any?): Boolean = value.toBooleanNonNull()

/** A number or a numeric text as an Int; anything else 0. */
fun Any?.toIntOrZero(): Int = when (this) {
    is Number -> toInt()
    is String -> toIntOrNull() ?: toDoubleOrNull()?.toInt() ?: 0
    else -> 0
}

@JvmName("toJsonOf")
fun Any?.toJson(): String = toJson(this)

@JvmName("dipOf")
fun dip(context: Context, value: Int): Int = context.dip(value)

/** Turns the screen to landscape or back to portrait. */
fun changeH(activity: Activity, landscape: Boolean) {
    activity.requestedOrientation =
        if (landscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

fun isH(activity: Activity): Boolean = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun getStatusBarHeight(activity: Activity): Int = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    .let { if (it > 0) activity.resources.getDimensionPixelSize(it) else 0 }

/** Whether this is a lecturer's app (app type 2), which hosts live rooms. */
fun isProfess(): Boolean = ARouterUtil.getAppType() == 2

/** Whether this is the WZH app, which sells paid lives. */
fun isWZH(): Boolean = BaseApplication.context().resources.getBoolean(R.bool.wzh)

/** The H5 page of a live (relative to the H5 base); buy opens it at its purchase. */
fun liveDetail(liveConfigId: String, source: String?, buy: Boolean): String? =
    "zxs/index.html#/liveDetail?liveConfigId=$liveConfigId" + (if (buy) "&buy=1" else "") + source?.let { "&source=$it" }.orEmpty()

fun byARouter(activity: Activity?, bean: ARouterBean) = byARouter(activity, bean.routeInfo)

/** A solid background with its own radius at each corner. */
fun View.cornerColor(color: Int, topLeft: Int, topRight: Int, bottomRight: Int, bottomLeft: Int) {
    background = GradientDrawable().apply {
        setColor(color)
        cornerRadii = listOf(topLeft, topRight, bottomRight, bottomLeft).flatMap { listOf(it.toFloat(), it.toFloat()) }.toFloatArray()
    }
}

/** A red dot, round when isRound. */
fun View.retPoint(isRound: Boolean) = toSolidColor(android.graphics.Color.RED, isRound = isRound)

fun ImageView.loadCircle(url: String?) {
    Glide.with(this).load(url).circleCrop().into(this)
}

/** A popup of layout over the activity, wired by init; with outsideDismiss a tap beside its content closes it. */
fun createPop(activity: Activity, layout: Int, outsideDismiss: Boolean, init: (View?, BasePopupWindow) -> Unit): BasePopupWindow =
    object : BasePopupWindow(activity) {
        override fun getLayout(context: Context): View = LayoutInflater.from(context).inflate(layout, null).also { root ->
            if (outsideDismiss) root.setOnClickListener { dismiss() }
        }

        override fun initView(view: View?, pop: BasePopupWindow) = init(view, pop)
    }

fun FragmentActivity.showLoadingDialog(): BaseDialog = BaseDialog()

/** The microphone, asked for as getPermission asks; the form that takes the activity first. */
@JvmName("audioPermissionOf")
fun getAudioPermission(activity: Activity, isShowTip: Boolean, tips: String, window: BasePopupWindow?, isGoSetting: Boolean,
                       result: (Boolean, BasePopupWindow?) -> Unit) =
    activity.getAudioPermission(isShowTip, tips, window, isGoSetting, result)

fun Activity.getPhonePermiss(isShowTip: Boolean, tips: String, window: BasePopupWindow?, isGoSetting: Boolean = false,
                             result: (Boolean, BasePopupWindow?) -> Unit) =
    getPermission(arrayOf(Manifest.permission.READ_PHONE_STATE), isShowTip, tips, window, isGoSetting, result)
