package com.brivonia.livelibrary.widget

import android.app.Activity
import com.melrenia.des.widget.dialog.DefaultDialog

/** Asks before leaving the live (the host: before ending it; a guest on the mic: before hanging up too); cb(true) to leave. */
class LiveDialog(activity: Activity, private val isProfession: Boolean, private val onMic: Boolean, private val cb: (Boolean) -> Unit) :
    DefaultDialog(activity) {

    override fun show() {
        val content = when {
            isProfession -> "确定结束直播吗？"
            onMic -> "您正在连线中，退出将挂断连线，确定退出直播间吗？"
            else -> "确定退出直播间吗？"
        }
        setContent(content, "退出", "取消", listener = cb)
        super.show()
    }
}
