package com.brivonia.wzhxl.module_chat.chat

import android.graphics.Color
import android.view.View
import com.brivonia.wzhxl.module_chat.R
import com.brivonia.wzhxl.module_chat.databinding.DialogTeacherBinding
import com.melrenia.des.common.model.JsCallParamsBean
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.getString
import com.melrenia.des.utils.stroke
import com.melrenia.des.utils.toSolidColor
import com.melrenia.des.widget.dialog.BasePopupWindow
import kotlin.jvm.internal.Ref

/**
 * Binds the support confirmation popup. The title, description and sent payload all come from the
 * bean held in the ObjectRef.
 */
internal class TeacherPopupBinder(
    private val callParamsBean: Ref.ObjectRef<JsCallParamsBean>,
    private val activity: BaseChatActivity,
) : (View?, BasePopupWindow) -> Unit {
    override fun invoke(contentView: View?, basePopupWindow: BasePopupWindow) {
        contentView?.let {
            DialogTeacherBinding.bind(it).run {
                val context = it.context
                conTeacher.toSolidColor(Color.WHITE, context.dip(12))
                vTeacherContentBg.stroke(
                    context.dip(1),
                    context.dip(8),
                    Color.parseColor("#FFE3E8F7")
                )
                tvTeacherCancel.stroke(
                    context.dip(1),
                    context.dip(50),
                    it.colorRes(R.color.chat_color)
                )
                tvTeacherSure.toSolidColor(it.colorRes(R.color.chat_color), isRipple = true)
                // Text is read from element at bind time. A later reassignment of element does not
                // update these views.
                tvTeacherTitle.text = callParamsBean.element.title
                tvTeacherDesc.text = callParamsBean.element.description

                tvTeacherCancel.setOnClickListener { view1 ->
                    dismissPopup(basePopupWindow, view1)
                }
                // Reads element again on click, so it sends whatever the ref holds at that moment,
                // which may differ from the text shown.
                tvTeacherSure.setOnClickListener { view1 ->
                    sendSupportMessage(basePopupWindow, activity, it, callParamsBean, view1)
                }
            }
        }
    }

    private companion object {
        private fun sendSupportMessage(
            view: BasePopupWindow,
            activity: BaseChatActivity,
            it: View,
            callParamsBean: Ref.ObjectRef<JsCallParamsBean>,
            view1: View?
        ) {
            // Dismisses first, so the popup is gone before the message goes out.
            view.dismiss()
            // Message text is text_msg_support, and the bean goes along as the card payload.
            activity.presenter.sendMessage(
                it.getString(R.string.text_msg_support),
                activity.orderInfo,
                null,
                113,
                "7",
                callParamsBean.element
            )
        }

        private fun dismissPopup(view: BasePopupWindow, view1: View?) {
            view.dismiss()
        }
    }
}
