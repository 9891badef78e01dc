/*
 * Lets the user pick which real-time calling mode to use, reading and writing the choice through
 * Constants. initView marks the currently stored mode as selected, then each of the four options
 * writes its own value, shows a confirmation toast and hands this popup to onclick. The popup
 * never dismisses itself; closing it after a choice is left to the callback, which receives the
 * instance for that purpose.
 */
package com.melrenia.des.widget.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import com.kdegrupo.kcr.baselibs.R
import com.kdegrupo.kcr.baselibs.databinding.DialogRtcBinding
import com.melrenia.des.common.Constants
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.solidColor

class RtcPop(var activity: Activity,
             var onclick:(BasePopupWindow)->Unit) :
    BasePopupWindow(activity) {

    override fun getLayout(context: Context): View =
        View.inflate(context, R.layout.dialog_rtc, null)

    override fun initView(contentView: View?, basePopupWindow: BasePopupWindow
    ) {
        isFocusable = true
        contentView?.let {
            val mBinding = DialogRtcBinding.bind(it)
            mBinding.linRtc.solidColor(Color.WHITE, it.context.dip(10))
            // Compared against the literal "0" and three getter values in order; a stored value
            // matching none leaves every option unselected.
            val rtc = Constants.getRtcMode()
            if (rtc == "0") {
                mBinding.tvRtcDefault.isSelected = true
            } else if (rtc == Constants.getRtcAgora()) {
                mBinding.tvRtcAgora.isSelected = true
            } else if (rtc == Constants.getRtcDingTalk()) {
                mBinding.tvRtcDingTalk.isSelected = true
            } else if (rtc == Constants.getRtcTencent()) {
                mBinding.tvRtcTencent.isSelected = true
            }
            mBinding.tvRtcDefault.setOnClickListener {
                Constants.setRtcMode("0")
                ToastDialog.show("已更改为默认发起")
                // this here is the RtcPop, since the click lambda does not bind its own receiver.
                onclick.invoke(this)
            }
            mBinding.tvRtcAgora.setOnClickListener {
                Constants.setRtcMode(Constants.getRtcAgora())
                ToastDialog.show("已更改为声网发起")
                onclick.invoke(this)
            }
            mBinding.tvRtcDingTalk.setOnClickListener {
                Constants.setRtcMode(Constants.getRtcDingTalk())
                ToastDialog.show("已更改为阿里钉钉发起")
                onclick.invoke(this)
            }
            mBinding.tvRtcTencent.setOnClickListener {
                Constants.setRtcMode(Constants.getRtcTencent())
                ToastDialog.show("已更改为腾讯发起")
                onclick.invoke(this)
            }
        }
    }
}
