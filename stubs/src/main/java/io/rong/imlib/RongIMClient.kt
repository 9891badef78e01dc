// Stand-in for Rong Cloud's IM client (im_lib, not served here): chat rooms kept in this JVM. A
// client connects with a token that the backend had the server issue (Server.token), joins and
// quits chat rooms and sends messages to them; every member's listener receives each message of
// its rooms. Connection status and error codes carry the values the app decodes.
package io.rong.imlib

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent

class RongIMClient private constructor() {
    private var userId: String? = null
    private var receiver: OnReceiveMessageListener? = null
    private var statusListener: ConnectionStatusListener? = null
    private val joined = HashSet<String>()

    interface ConnectionStatusListener {
        fun onChanged(status: ConnectionStatus)

        enum class ConnectionStatus(val value: Int, val message: String) {
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            TOKEN_INCORRECT(4, "Token incorrect."),
            SIGN_OUT(12, "user sign out"),
        }
    }

    enum class ConnectionErrorCode(val value: Int) {
        RC_CONN_TOKEN_INCORRECT(31004)
    }

    enum class ErrorCode(val value: Int) { NOT_CONNECTED(30001), NOT_IN_CHATROOM(23406) }

    abstract class ConnectCallback {
        abstract fun onSuccess(userId: String?)
        abstract fun onError(code: ConnectionErrorCode)
    }

    abstract class OperationCallback {
        abstract fun onSuccess()
        abstract fun onError(code: ErrorCode)
    }

    interface ISendMessageCallback {
        fun onSuccess(message: Message)
        fun onError(message: Message, code: ErrorCode)
    }

    interface OnReceiveMessageListener {
        fun onReceived(message: Message, left: Int): Boolean
    }

    fun joinChatRoom(roomId: String, defMessageCount: Int, callback: OperationCallback?) = synchronized(Server) {
        val user = userId
        if (user == null) return@synchronized post { callback?.onError(ErrorCode.NOT_CONNECTED) }
        Server.rooms.getOrPut(roomId) { LinkedHashSet() }.add(this)
        joined += roomId
        post { callback?.onSuccess() }
    }

    fun quitChatRoom(roomId: String, callback: OperationCallback?) = synchronized(Server) {
        Server.rooms[roomId]?.remove(this)
        if (joined.remove(roomId)) post { callback?.onSuccess() } else post { callback?.onError(ErrorCode.NOT_IN_CHATROOM) }
    }

    fun sendMessage(message: Message, pushContent: String?, pushData: String?, callback: ISendMessageCallback?) = synchronized(Server) {
        val user = userId
        when {
            user == null -> post { callback?.onError(message, ErrorCode.NOT_CONNECTED) }
            message.targetId !in joined -> post { callback?.onError(message, ErrorCode.NOT_IN_CHATROOM) }
            else -> {
                message.senderUserId = user
                Server.deliver(message, this)
                Server.onMessage?.invoke(message)
                post { callback?.onSuccess(message) }
            }
        }
    }

    fun logout() = synchronized(Server) {
        joined.forEach { Server.rooms[it]?.remove(this) }
        joined.clear()
        userId = null
        statusListener?.let { l -> post { l.onChanged(ConnectionStatusListener.ConnectionStatus.SIGN_OUT) } }
    }

    fun getCurrentUserId(): String? = userId

    /** The IM server's side: tokens it issued and its chat rooms, in this JVM. */
    object Server {
        internal val tokens = HashMap<String, String>()
        internal val rooms = HashMap<String, LinkedHashSet<RongIMClient>>()
        /** The app server's message routing: each message a client sends to a room. */
        var onMessage: ((Message) -> Unit)? = null

        /** A token that lets userId connect (what the app's backend gets from the IM server). */
        @Synchronized
        fun token(userId: String): String = ("rc-" + java.util.UUID.randomUUID()).also { tokens[it] = userId }

        /** A message from fromUserId (a server or a user outside the app) to every member of the room. */
        @Synchronized
        fun send(roomId: String, fromUserId: String, content: MessageContent) =
            deliver(Message.obtain(roomId, Conversation.ConversationType.CHATROOM, content).also { it.senderUserId = fromUserId }, null)

        @Synchronized
        internal fun deliver(message: Message, from: RongIMClient?) {
            message.sentTime = System.currentTimeMillis()
            rooms[message.targetId]?.filter { it !== from }?.forEach { c ->
                c.receiver?.let { l -> post { l.onReceived(message, 0) } }
            }
        }
    }

    companion object {
        private val main by lazy { Handler(Looper.getMainLooper()) }
        private val instance = RongIMClient()
        private var appKey: String? = null

        private fun post(block: () -> Unit) {
            main.post(block)
        }

        @JvmStatic
        fun getInstance(): RongIMClient = instance

        @JvmStatic
        fun init(context: Context, appKey: String) {
            this.appKey = appKey
        }

        @JvmStatic
        fun connect(token: String?, callback: ConnectCallback?) = synchronized(Server) {
            val user = Server.tokens[token.orEmpty()]
            val status = instance.statusListener
            if (appKey == null || user == null) {
                post { callback?.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) }
                status?.let { post { it.onChanged(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) } }
            } else {
                if (instance.userId != user) instance.logout()
                instance.userId = user
                status?.let { post { it.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED) } }
                post { callback?.onSuccess(user) }
            }
        }

        @JvmStatic
        fun setConnectionStatusListener(listener: ConnectionStatusListener?) {
            instance.statusListener = listener
        }

        @JvmStatic
        fun setOnReceiveMessageListener(listener: OnReceiveMessageListener?) {
            instance.receiver = listener
        }
    }
}
