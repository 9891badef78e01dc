/*
 * Displays a full-width notice with an icon, a title, preformatted styled time text and one
 * confirm button, all supplied by the constructor. initView sets window properties first, then
 * fills the views and styles the button with a gradient rounded on all four corners. Pressing
 * confirm invokes the optional callback with code 2 and then dismisses.
 */
package com.melrenia.des.widget.dialog

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.kdegrupo.kcr.baselibs.R
import com.kdegrupo.kcr.baselibs.databinding.DialogTimeForbidBinding
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.gradient
import com.melrenia.des.utils.toSolidColor

class TimeForbidPop(
    var activity: FragmentActivity,
    var fullTime: Spanned,
    var title: String,
    var icon: Int,
    var bottomText: String = "我知道了",
    var onClick: ((Int) -> Unit)? = null
) :
    BasePopupWindow(activity) {

    override fun getLayout(context: Context): View = View.inflate(
        context, R.layout.dialog_time_forbid, null
    )

    override fun initView(contentView: View?, basePopupWindow: BasePopupWindow) {
        // Window size, focus and animation are set before the content is bound, making the popup
        // stretch full width while keeping its height to the content.
        isFocusable = true
        animationStyle = R.style.scale_in
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView?.let {
            val mBinding = DialogTimeForbidBinding.bind(it)
            mBinding.linForbid.toSolidColor(Color.WHITE, it.context.dip(28))
            // fullTime is a Spanned, so any styling built by the caller is kept in the displayed
            // text.
            mBinding.tvForbidTime.text = fullTime
            mBinding.tvForbidTitle.text = title
            mBinding.ivForbidIcon.setImageResource(icon)
            mBinding.tvForbidConfirm.text = bottomText
            mBinding.tvForbidConfirm.gradient(
                Color.parseColor("#7591FF"), Color.parseColor("#6685FF"),
                0, null,
                cornerBottomLeft = it.context.dip(20),
                cornerBottomRight = it.context.dip(20),
                cornerTopLeft = it.context.dip(20),
                cornerTopRight = it.context.dip(20),
            )
            mBinding.tvForbidConfirm.setOnClickListener {
                // The callback is optional; when null, the button only dismisses, and 2 is the
                // only code this popup sends.
                onClick?.invoke(2)
                dismiss()
            }
        }
    }
}
