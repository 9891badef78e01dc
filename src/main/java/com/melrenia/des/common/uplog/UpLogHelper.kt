package com.melrenia.des.common.uplog

import com.melrenia.des.utils.LogUtils

/** The app's event log. */
object UpLogHelper {
    /** Logs an event with its id and its label. */
    @JvmStatic
    fun logEvent(eventId: String, label: String) {
        LogUtils.logd("event $eventId $label")
    }

    @JvmStatic
    fun upLog(code: String, msg: String) {
        LogUtils.logd("uplog $code $msg")
    }
}
