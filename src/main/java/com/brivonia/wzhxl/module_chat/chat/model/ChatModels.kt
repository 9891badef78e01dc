package com.brivonia.wzhxl.module_chat.chat.model

import com.melrenia.des.common.model.MsgInfoBean
import entity.ChatItem

/** An entry of the "+" panel: what it opens (type), and for a call whether it is video (liveType 1). */
class ChatFunBean(val name: String, val type: String) {
    var liveType: Int = 0
}

/** The messages RecordChooseActivity forwarded, as it hands them back to the chat. */
class ForwardMsgBean {
    var listMsg: List<MsgInfoBean>? = null
}

/** A picked image or video, copied into the app's files. */
class MatisseResultBean {
    var video: Boolean = false
    var path: String? = null
}

/** A line of notice in the chat. */
class MsgNofityBean(val content: String) : ChatItem()

/** The time shown above the messages sent after a pause. */
class MsgTimeBean(val time: Long) : ChatItem()

/** The warning the chat shows at a client's first visit. */
class MsgWortBean(val content: String) : ChatItem()
