// Stand-in for Rong Cloud's message model (see RongIMClient.kt).
package io.rong.imlib.model

/**
 * Five fields only; Rong's Message also has messageId, sentStatus and objectName.
 */
class Message {
    var targetId: String? = null
    var conversationType: Conversation.ConversationType? = null
    var senderUserId: String? = null
    var content: MessageContent? = null
    var sentTime = 0L

    companion object {
        @JvmStatic
        fun obtain(targetId: String?, type: Conversation.ConversationType, content: MessageContent?) =
            Message().also { it.targetId = targetId; it.conversationType = type; it.content = content }
    }
}

/** What a message carries. */
abstract class MessageContent

class Conversation {
    enum class ConversationType { PRIVATE, GROUP, CHATROOM }
}
