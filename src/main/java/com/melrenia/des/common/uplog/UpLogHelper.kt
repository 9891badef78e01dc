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
    /** Logs a fault under its code, with what it was about. */
    @JvmStatic
    fun uploadLog(title: String, code: String, content: String, property: UpPropertyBean?) =
        upLog(code, "$title $content ${property?.let { toJson(it) }.orEmpty()}")

    @JvmStatic
    fun logInfo(msg: String, code: String) = upLog(code, msg)

    /** Logs msg under code, with what it was about (logExtra). */
    fun log(msg: String, code: String, logExtra: String? = null) = upLog(code, logExtra?.let { "$msg $it" } ?: msg)

    @JvmStatic
    fun logError(msg: String, code: String, content: String? = null, property: UpPropertyBean? = null) =
        uploadLog(msg, code, content.orEmpty(), property)

    @JvmStatic
    fun logPageVisit(eventId: String, label: String, property: UpPropertyBean) = upLog(eventId, label, property)
}

/** What an event was about: an item's id and name, and the kind of message. */
class UpPropertyBean {
    var id: String? = null
    var name: String? = null
    var msgType: String? = null
    var orderno: String? = null
    /** A live room's: its config id, its code, the target (chat room) and where it was entered from. */
    var liveconfigid: String? = null
    var livecode: String? = null
    var targetid: String? = null
    var enter: String? = null
}
