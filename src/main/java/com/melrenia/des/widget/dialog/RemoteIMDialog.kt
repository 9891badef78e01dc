/*
 * Shows a fixed message in a scrollable popup with one confirm button that fires the caller's
 * callback and then closes the popup. Content comes only from the constructor's text, normalized
 * through getEmpty before display.
 */
package com.melrenia.des.widget.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.View
import com.kdegrupo.kcr.baselibs.R
import com.kdegrupo.kcr.baselibs.databinding.DialogRemoteNotifyBinding
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.solidColor

class RemoteIMDialog(activity: Activity, var text: String?, var onclick: () -> Unit) : BasePopupWindow(activity) {

    override fun getLayout(context: Context): View =
        View.inflate(context, R.layout.dialog_remote_notify, null)
    override fun initView(contentView: View?,basePopupWindow: BasePopupWindow) {
        contentView?.let {
            val mBinding = DialogRemoteNotifyBinding.bind(it)
            mBinding.tvRemoteContent.text = text.getEmpty()
            // ScrollingMovementMethod lets long content scroll inside the TextView instead of
            // being cut off by the layout.
            mBinding.tvRemoteContent.movementMethod = ScrollingMovementMethod.getInstance()
            mBinding.conDefaultDialog.solidColor(Color.WHITE, it.context.dip(12))
            mBinding.tvShareCofirm.solidColor(colorRes(it.context,R.color.color_main), solidColorDefault = true)
            // The callback runs before dismiss, so the caller acts while the popup is still
            // showing.
            mBinding.tvShareCofirm.setOnClickListener {
                onclick.invoke()
                dismiss()
            }
        }
    }
}
