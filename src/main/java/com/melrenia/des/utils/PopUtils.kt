package com.melrenia.des.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.melrenia.des.widget.dialog.BasePopupWindow
import com.melrenia.des.common.permission.PermissionHelper

/** Shows a popup of this layout at once (createPop builds it); init binds its view. */
fun Activity.createPop(layout: Int, isOutCancel: Boolean, init: (View?, BasePopupWindow) -> Unit): BasePopupWindow =
    createPop(this, layout, isOutCancel, init).apply { show() }

/**
 * Asks for the permissions that are not granted yet, with tips shown in a popup meanwhile (the
 * window given, or a new one when isShowTip); result gets whether all are granted, and the popup.
 * With isGoSetting a refusal opens the app's settings page.
 */
fun Activity.getPermission(permissions: Array<String>, isShowTip: Boolean, tips: String, window: BasePopupWindow?,
                           isGoSetting: Boolean = false, result: (Boolean, BasePopupWindow?) -> Unit) {
    if (permissions.all { hasPermission(it) }) return result(true, window)
    val tip = window ?: if (isShowTip) object : BasePopupWindow(this) {
        override fun getLayout(context: Context): View = TextView(context).apply { text = tips }
    }.apply { show() } else null
    PermissionHelper.getInstance().request(this, permissions) { granted ->
        tip?.dismiss()
        if (!granted && isGoSetting) openDetail()
        result(granted, tip)
    }
}

fun Activity.getAudioPermission(isShowTip: Boolean, tips: String, window: BasePopupWindow? = null, isGoSetting: Boolean = false,
                                result: (Boolean, BasePopupWindow?) -> Unit) =
    getPermission(arrayOf(Manifest.permission.RECORD_AUDIO), isShowTip, tips, window, isGoSetting, result)

fun Activity.getCarmePermission(isShowTip: Boolean, tips: String, window: BasePopupWindow? = null, isGoSetting: Boolean = false,
                                result: (Boolean, BasePopupWindow?) -> Unit) =
    getPermission(arrayOf(Manifest.permission.CAMERA), isShowTip, tips, window, isGoSetting, result)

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
