package com.brivonia.wzhxl.module_chat.chat.talk

import kotlin.jvm.internal.Ref

internal class TChatActivityShowWorkState11(
    private val activity: TChatActivity,
    private val stringUid: Ref.ObjectRef<String>
) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        // The request to go online succeeded, so state 1 is shown whatever data came back; then
        // chat refreshes with the uid held at call time.
        activity.updateWorkState(1)
        activity.refreshChat(stringUid.element)
    }
}
