package com.melrenia.des.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.melrenia.des.widget.dialog.BasePopupWindow
import java.util.concurrent.atomic.AtomicInteger

/** Shows a popup of this layout; init binds its view. isOutCancel: a touch outside closes it. */
fun Activity.createPop(layout: Int, isOutCancel: Boolean, init: (View?, BasePopupWindow) -> Unit): BasePopupWindow =
    object : BasePopupWindow(this) {
        override fun getLayout(context: Context): View = LayoutInflater.from(context).inflate(layout, null)
        override fun initView(view: View?, pop: BasePopupWindow) = init(view, pop)
    }.apply {
        isOutsideTouchable = isOutCancel
        show()
    }

private val permissionRequests = AtomicInteger()

/**
 * Asks for the permissions that are not granted yet, with tips shown in a popup meanwhile (the
 * window given, or a new one when isShowTip); result gets whether all are granted, and the popup.
 */
fun Activity.getPermission(permissions: Array<String>, isShowTip: Boolean, tips: String, window: BasePopupWindow?,
                           result: (Boolean, BasePopupWindow?) -> Unit) {
    if (permissions.all { hasPermission(it) }) return result(true, window)
    val tip = window ?: if (isShowTip) object : BasePopupWindow(this) {
        override fun getLayout(context: Context): View = TextView(context).apply { text = tips }
    }.apply { show() } else null
    val registry = (this as ComponentActivity).activityResultRegistry
    var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
    launcher = registry.register("permission${permissionRequests.incrementAndGet()}", ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        launcher?.unregister()
        tip?.dismiss()
        result(permissions.all { granted[it] == true || hasPermission(it) }, tip)
    }
    launcher.launch(permissions)
}

fun Activity.getAudioPermission(isShowTip: Boolean, tips: String, window: BasePopupWindow? = null,
                                result: (Boolean, BasePopupWindow?) -> Unit) =
    getPermission(arrayOf(Manifest.permission.RECORD_AUDIO), isShowTip, tips, window, result)

fun Activity.getCarmePermission(isShowTip: Boolean, tips: String, window: BasePopupWindow? = null,
                                result: (Boolean, BasePopupWindow?) -> Unit) =
    getPermission(arrayOf(Manifest.permission.CAMERA), isShowTip, tips, window, result)

/** Reading files was refused for good: the system asks no more. */
fun Activity.readWritePermissDenied(): Boolean = !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
    !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)

/** Loads the image at url with rounded corners, the placeholder until it is there. */
fun ImageView.glideCorner(url: String?, radius: Int, placeholder: Int) {
    Glide.with(this).load(url).placeholder(placeholder).transform(RoundedCorners(maxOf(radius, 1))).into(this)
}

/** A list of rows of one layout, each bound by convert (the holder, the item, its view, its index, the payloads). */
fun <T> createAdapter(layout: Int, convert: (BaseViewHolder, T, View, Int, MutableList<Any>) -> Unit): BaseQuickAdapter<T, BaseViewHolder> =
    object : BaseQuickAdapter<T, BaseViewHolder>(layout) {
        override fun convert(helper: BaseViewHolder, item: T) =
            convert(helper, item, helper.itemView, helper.layoutPosition - headerLayoutCount, ArrayList())
    }
