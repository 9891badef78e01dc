package com.brivonia.livelibrary.im

import android.app.Activity
import android.content.Context
import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.model.LiveUserBean
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.fromJson
import com.melrenia.des.utils.toJson
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

/**
 * The live room's IM side: the live's chat room (its liveCode) on Rong Cloud, joined with the IM
 * token the backend gives. Each message of the room (a MsgInfoBean as JSON) reaches LiveRoomManager's
 * observers as event 770; a refused token asks for a new one (840), a connection fault is reported
 * (842) and a login elsewhere puts the user out (850). The MQTT group of a live is its topic.
 */
object ManageIm {
    /** The user's state in the room as the status check reports it: status and whose it is (type 1 the user's, 2 the room's). */
    class StatusBean {
        var status = 0
        var type = 0
    }

    val userStatus = StatusBean()
    /** The live whose room the user is in. */
    var liveInfo: LiveinfoBean? = null
        private set
    private var initialized = false

    fun initChatRoom(context: Context) {
        if (initialized) return
        RongIMClient.init(context, APP_KEY)
        RongIMClient.setConnectionStatusListener(object : RongIMClient.ConnectionStatusListener {
            override fun onChanged(status: ConnectionStatus) = when (status) {
                ConnectionStatus.CONNECTED, ConnectionStatus.CONNECTING -> Unit
                ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT -> LiveRoomManager.post(MessageEvent(850, status))
                else -> LiveRoomManager.post(MessageEvent(842, status))
            }
        })
        RongIMClient.setOnReceiveMessageListener(object : RongIMClient.OnReceiveMessageListener {
            override fun onReceived(message: Message, left: Int): Boolean {
                val bean = (message.content as? TextMessage)?.content?.let { fromJson(it, MsgInfoBean::class.java) } ?: return false
                LiveRoomManager.post(MessageEvent(770, LiveUserBean().apply { msgInfoBean = bean }))
                return true
            }
        })
        initialized = true
    }

    /** Connects with the live's IM token and joins its chat room (for a live whose chat goes through IM). */
    fun joinRoom(info: LiveinfoBean?) {
        info ?: return
        liveInfo = info
        if (!initialized) return
        RongIMClient.connect(info.imToken, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {
                RongIMClient.getInstance().joinChatRoom(info.liveCode.orEmpty(), -1, null)
            }

            override fun onError(code: RongIMClient.ConnectionErrorCode) {
                LiveRoomManager.post(MessageEvent(842, code))
                if (code == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) LiveRoomManager.post(MessageEvent(840, code))
            }
        })
    }

    /** Subscribes the live's MQTT topic, its group when the chat goes through MQTT. */
    fun joinGroup(info: LiveinfoBean?, isProfession: Boolean, activity: Activity) {
        info?.liveCode?.let { ARouterUtil.getMqttProvider()?.subscribeRoomTopics(listOf(it)) }
    }

    fun quitRoom(info: LiveinfoBean?, activity: Activity) {
        info?.liveCode?.let { RongIMClient.getInstance().quitChatRoom(it, null) }
    }

    /** Sends a chat line to the live's room as the signed-in user; onSent gets it as shown. */
    fun sendText(text: String, onSent: (MsgInfoBean) -> Unit) {
        val info = liveInfo ?: return
        val user = UserSession.getUserInfo()
        val bean = MsgInfoBean().apply {
            type = 15
            targetId = info.liveCode
            userKey = user?.userKey
            nickName = user?.nickname
            content = text
        }
        val message = Message.obtain(info.liveCode, Conversation.ConversationType.CHATROOM, TextMessage.obtain(toJson(bean)))
        RongIMClient.getInstance().sendMessage(message, null, null, object : RongIMClient.ISendMessageCallback {
            override fun onSuccess(message: Message) = onSent(bean)
            override fun onError(message: Message, code: RongIMClient.ErrorCode) = Unit
        })
    }

    /** Leaves the room and the IM server. */
    fun release() {
        liveInfo?.let { info -> info.liveCode?.let { RongIMClient.getInstance().quitChatRoom(it, null) } }
        if (initialized) RongIMClient.getInstance().logout()
        liveInfo = null
    }

    private const val APP_KEY = "wzh-live"
}
