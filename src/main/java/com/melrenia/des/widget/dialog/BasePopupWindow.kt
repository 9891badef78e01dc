package com.melrenia.des.widget.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A full-screen popup over an activity: subclasses give its view (getLayout) and wire it
 * (initView); show() puts it over the activity's content.
 */
abstract class BasePopupWindow(val hostActivity: Activity) : PopupWindow(hostActivity) {

    abstract fun getLayout(context: Context): View

    open fun initView(view: View?, pop: BasePopupWindow) {}

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
    }

    open fun show() {
        if (contentView == null) {
            contentView = getLayout(hostActivity)
            initView(contentView, this)
        }
        if (!hostActivity.isFinishing) showAtLocation(hostActivity.window.decorView, Gravity.CENTER, 0, 0)
    }

    /** Shows it at the bottom of the activity. */
    fun showBottom() = showAtLocationBg(null, Gravity.BOTTOM)

    fun setOnDismissListeners(listener: () -> Unit) = setOnDismissListener { listener() }

    /** Shows it over anchor (else the activity) at gravity, on its dimmed background. */
    fun showAtLocationBg(anchor: View?, gravity: Int) {
        if (contentView == null) {
            contentView = getLayout(hostActivity)
            initView(contentView, this)
        }
        if (!hostActivity.isFinishing) showAtLocation(anchor ?: hostActivity.window.decorView, gravity, 0, 0)
    }
}
