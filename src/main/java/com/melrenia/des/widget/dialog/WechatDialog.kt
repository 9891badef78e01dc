package com.melrenia.des.widget.dialog

import android.app.Activity

/**
 * Asks to go on in WeChat: type 2 is the customer service, anything else a WeChat login or share.
 * The confirm button runs onOpen.
 */
class WechatDialog(activity: Activity, type: Int, data: Any?, onOpen: () -> Unit) : DefaultDialog(activity) {
    init {
        val content = if (type == 2) "请在微信中联系客服，为您解答问题" else "即将打开微信"
        setContent(content, "打开微信", onConfirm = onOpen)
    }
}
