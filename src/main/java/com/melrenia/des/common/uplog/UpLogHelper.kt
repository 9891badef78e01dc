package com.melrenia.des.common.uplog

import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.toJson

/** The app's event log. */
object UpLogHelper {
    /** Logs an event with its id and its label. */
    @JvmStatic
    fun logEvent(eventId: String, label: String) {
        LogUtils.logd("event $eventId $label")
    }

    /** Logs an event with its id, its label and what it was about. */
    @JvmStatic
    fun upLog(eventId: String, label: String, property: UpPropertyBean) = logEvent(eventId, "$label ${toJson(property)}")

    @JvmStatic
    fun upLog(code: String, msg: String) {
        LogUtils.logd("uplog $code $msg")
    }

    fun logEvent(eventId: String, label: String, property: UpPropertyBean?) = logEvent(eventId, "$label ${toJson(property)}")

    fun logEvent(element_name: String, event_code: String, page_code: String) = logEvent(event_code, "$page_code $element_name")

    fun logVisit(eventId: String, label: String, property: UpPropertyBean?) = logEvent(eventId, label, property)

    fun logClick(eventId: String, label: String, property: UpPropertyBean?) = logEvent(eventId, label, property)

    /** Logs msg under code, then calls back. */
    fun uploadLog(msg: String, code: String, onDone: (Boolean) -> Unit) {
        upLog(code, msg)
        onDone(true)
    }

    /** Logs an error with its title, then calls back. */
    fun reportError(title: String, code: String, message: String, onDone: (Boolean) -> Unit) = uploadLog("$title $message", code, onDone)
}

/** What an event was about: an item's id and name, and the kind of message. */
class UpPropertyBean {
    var id: String? = null
    var name: String? = null
    var msgType: String? = null
    var orderno: String? = null
}
