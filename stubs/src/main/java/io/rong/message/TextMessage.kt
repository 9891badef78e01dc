// Stand-in for Rong Cloud's text message (see io.rong.imlib.RongIMClient): its text and an extra.
package io.rong.message

import io.rong.imlib.model.MessageContent

class TextMessage private constructor(val content: String?) : MessageContent() {
    var extra: String? = null

    companion object {
        @JvmStatic
        fun obtain(text: String?) = TextMessage(text)
    }
}
