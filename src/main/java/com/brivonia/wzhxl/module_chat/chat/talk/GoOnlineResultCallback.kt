package com.brivonia.wzhxl.module_chat.chat.talk

import kotlin.jvm.internal.Ref

internal class GoOnlineResultCallback(
    private val activity: TChatActivity,
    private val orderNo: Ref.ObjectRef<String>
) : (Any?) -> Unit {

    override fun invoke(data: Any?) {
        // The request to go online succeeded, so state 1 is shown whatever data came back; then
        // chat refreshes with the order number held at call time.
        activity.updateWorkState(1)
        activity.refreshChat(orderNo.element)
    }
}
