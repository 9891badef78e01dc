package entity

/** An item of a message list, known by its id. */
open class ChatItem {
    var id: String? = null
}
