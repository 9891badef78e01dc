package com.brivonia.wzhxl.module_chat.util

import android.app.Activity
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.model.OrderInfoBean
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.widget.dialog.BasePopupWindow

/** Closes the permission tip (if any), then runs action. */
fun Activity.showPopupAction(window: BasePopupWindow?, action: () -> Unit) {
    window?.dismiss()
    action()
}

/** Who sent the message: the order's client, or else its consultant. */
fun MsgInfoBean.senderName(order: OrderInfoBean?): String =
    (if (fromUserId != null && fromUserId == order?.zxUser?.userId) order?.zxUser?.nickname else order?.consultantuser?.nickname).getEmpty()
