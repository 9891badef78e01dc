package com.brivonia.wzhxl.module_chat.chat

import com.brivonia.wzhxl.module_chat.chat.model.ChatFunBean
import com.melrenia.des.common.model.MsgInfoBean
import kotlin.jvm.internal.Ref

/**
 * 视频通或语音通：按消息的媒体类型设置 liveType 后交给 activity 处理
 */
class ChatFunLiveTypeAction(
    private val funRef: Ref.ObjectRef<ChatFunBean>,
    private val itemRef: Ref.ObjectRef<Any>,
    private val activity: BaseChatActivity,

) : () -> Unit {

    override fun invoke() {
        // liveType 1 when mediaType is "video", else 0. A missing extra counts as not video, and
        // the cast throws unless itemRef holds a MsgInfoBean.
        funRef.element.liveType = if ((itemRef.element as MsgInfoBean).msgInfoExtraBean?.mediaType == "video") 1 else 0
        activity.launchChatFun(funRef.element)

    }
}
