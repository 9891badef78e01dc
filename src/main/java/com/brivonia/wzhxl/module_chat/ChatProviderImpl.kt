package com.brivonia.wzhxl.module_chat

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.wzhxl.module_chat.chat.BaseChatActivity
import com.brivonia.wzhxl.module_chat.chat.talk.TChatActivity
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.common.arouter.ChatProvider
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.utils.getSpf

/** The chat for other modules: the talk screen of a message's order, or of the current session. */
@Route(path = "/chat/provider")
class ChatProviderImpl : ChatProvider {
    override fun init(context: Context?) {}

    override fun getChatIntent(context: Context, parantMsgBean: MsgInfoBean?): Intent =
        Intent(context, TChatActivity::class.java).putExtra("orderNo", parantMsgBean?.msgInfoExtraBean?.orderNo ?: getChatSessionId())

    /** Opens the chat of the current session, if there is one. */
    override fun openChatPage() {
        if (getChatSessionId() == null) return
        val context = BaseApplication.context()
        context.startActivity(getChatIntent(context, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The order of the chat opened last. */
    override fun getChatSessionId(): String? = getSpf().getString(BaseChatActivity.SESSION_KEY).ifEmpty { null }
}
