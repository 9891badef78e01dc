/*
 * Builds the consent popup for the user agreement and privacy policy: one paragraph with two
 * tappable titles, plus agree and disagree buttons. initView assembles the text in a
 * SpannableStringBuilder, appending each title and then spanning exactly its character range, so
 * each link is fixed where it lands. Every user action reports through onClick as (Boolean, Int):
 * the title taps pass false with code 1 or 2 before opening the page, and the buttons dismiss and
 * then pass true or false with -1. modeLogin switches the opening sentence, adds a closing
 * registration note and relabels both buttons.
 */
package com.melrenia.des.widget.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.kdegrupo.kcr.baselibs.R
import com.kdegrupo.kcr.baselibs.databinding.DialogPrivacyBinding
import com.melrenia.des.common.http.ApiH5
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.jumpUrlWeb
import com.melrenia.des.utils.solidColor

class PrivacyDialog(
    var activity: Activity, var modeLogin: Boolean = false,
    var onClick: (Boolean, Int) -> Unit
) :
    BasePopupWindow(activity) {

    override fun getLayout(context: Context): View =
        View.inflate(context, R.layout.dialog_privacy, null)

    override fun initView(contentView: View?, basePopupWindow: BasePopupWindow) {
        super.initView(contentView, basePopupWindow)
        // Neither focusable nor outside-touchable, so the popup does not take outside-tap
        // dismissal itself and the two buttons are the intended exits.
        isFocusable = false
        isOutsideTouchable = false
        contentView?.let {
            val mBinding = DialogPrivacyBinding.bind(it)
            val builder = SpannableStringBuilder()
            if (modeLogin)
                builder.append("为保障您的合法权益，请您先阅读并同意")
            else
                builder.append("    感谢您信任并使用" + it.context.getString(R.string.app_name) + "，在您使用" + it.context.getString(R.string.app_name) + "服务前，请认真阅读")
            var colorSpan = ForegroundColorSpan(colorRes(contentView,R.color.color_main))
            // Each link's start is captured just before its title is appended, so the span runs
            // from there to the new builder length; in login mode the prefix is 18 chars, giving
            // the agreement 18..24 and the policy 25..31.
            var start = builder.length
            var textColor: Int? = null
            var clickSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Reports code 1 before navigating, so the caller learns which document was
                    // opened without any agree or disagree decision.
                    onClick.invoke(false,1)
                    (ApiH5.getBaseUrl() + ApiH5.getUserAgreement()).jumpUrlWeb(activity, type = 800)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false //去除超链接的下划线
                    textColor?.let {
                        ds.color = it
                    }
                }
            }
            start = builder.length
            builder.append("《用户协议》")

            // INCLUSIVE_EXCLUSIVE keeps text appended at the end, such as the following connector,
            // outside the link and color.
            builder.setSpan(clickSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            builder.setSpan(
                colorSpan,
                start,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.append("和")
            colorSpan = ForegroundColorSpan(colorRes(contentView,R.color.color_main))
            start = builder.length
            textColor = null
            // Same construction as the agreement link, but reports code 2 and opens the privacy
            // policy address instead.
            clickSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick.invoke(false,2)
                    (ApiH5.getBaseUrl() + ApiH5.getPrivacyPolicy()).jumpUrlWeb(activity, type = 800)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false //去除超链接的下划线
                    textColor?.let {
                        ds.color = it
                    }
                }
            }
            start = builder.length
            builder.append("《隐私政策》")

            builder.setSpan(clickSpan, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            builder.setSpan(
                colorSpan,
                start,
                builder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.append("的全部内容，以了解用户权利义务和个人信息处理规则。")
            if (modeLogin)
                builder.append("未注册绑定的手机号验证成功后将自动注册。")
            // Freezes the finished builder into an immutable copy before handing it to the
            // TextView.
            val content = SpannedString(builder)
            mBinding.tvPrivacyContent.apply {
                setText(content)
                // Without LinkMovementMethod the ClickableSpans receive no taps; the transparent
                // highlight hides the pressed-link background.
                movementMethod = LinkMovementMethod.getInstance()
                highlightColor = Color.TRANSPARENT
            }

            mBinding.tvPrivacyAgree.solidColor(
                colorRes(it.context, R.color.color_main), solidColorDefault = true
            )
            if (modeLogin) {
                mBinding.tvPrivacyAgree.text = "同意并登录"
                mBinding.tvPrivacyDisagree.text = "不同意"
            }
            mBinding.conPrivacyDialog.solidColor(Color.WHITE, it.context.dip(10))
            // Both buttons dismiss first and then report; only agree passes true.
            mBinding.tvPrivacyAgree.setOnClickListener {
                dismiss()
                onClick.invoke(true, -1)
            }
            mBinding.tvPrivacyDisagree.setOnClickListener {
                dismiss()
                onClick.invoke(false, -1)
            }
        }
    }
}
