package com.melrenia.des.utils

import org.greenrobot.eventbus.EventBus

/** An app-wide event: what names it, msg carries its payload. */
class MessageEvent(val what: Int, val msg: Any? = null)

fun eventPost(what: Int, msg: Any? = null) {
    EventBus.getDefault().post(MessageEvent(what, msg))
}
