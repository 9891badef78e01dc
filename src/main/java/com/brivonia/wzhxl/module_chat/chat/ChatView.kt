package com.brivonia.wzhxl.module_chat.chat

import com.brivonia.wzhxl.module_chat.chat.model.ChatFunBean
import com.melrenia.des.common.model.LiveConfigBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.model.OrderInfoBean
import entity.ChatItem
import mvp.MvpLoadingView

/** What PresenterChat tells the chat screens. */
interface ChatView : MvpLoadingView {
    /** A message was sent (or its send confirmed). */
    fun onMessageStatus(model: MsgInfoBean, fastBackMsg: Boolean)

    fun onMessageFailed(model: MsgInfoBean?)

    fun onMessageUpdated(model: MsgInfoBean?)

    /** A message to show: one being sent, or one that arrived. */
    fun onNewMessage(model: MsgInfoBean?)

    fun onLiveConfig(liveConfigBean: LiveConfigBean?, chatFunBean: ChatFunBean)

    /** Before a message is sent: false stops it. */
    fun onSendMessage(text: String?, info: OrderInfoBean?, oldMsg: MsgInfoBean?, type: Int, msgType: String, item: Any?, msgClassify: String): Boolean

    fun onError(msg: String?)

    fun onMessagesReceived(msg: List<MsgInfoBean>?)

    /** A page of history, with its time rows: direction "0" older than msg, "1" newer. */
    fun onMessagesLoaded(list: List<ChatItem>, direction: String, msg: MsgInfoBean?)
}
