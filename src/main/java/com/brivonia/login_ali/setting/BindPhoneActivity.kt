/*
 * Binds a phone number to the account using an SMS code. Each edit to either input, and each
 * agreement toggle, recomputes the confirm button's selected state. A get-code tap checks the
 * phone length, locks the label by selecting it, asks the presenter for a code and starts a
 * 60-second countdown that rewrites the label. Confirm re-validates the inputs and passes code and
 * mobile to the presenter. The presenter then calls showTel, which saves the mobile and finishes,
 * or showMessage, which stops the countdown and unlocks the label.
 */
package com.brivonia.login_ali.setting

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.login_ali.LayoutIds
import com.brivonia.login_ali.databinding.ActivityBindPhoneBinding
import com.melrenia.des.base.TitleActivity
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.utils.RxCountDownUtils
import com.melrenia.des.utils.spanLogin
import com.melrenia.des.utils.toBooleanNonNull
import com.melrenia.des.widget.listeners.OnTextWatcher

@Route(path = "/login/bindPhone")
class BindPhoneActivity : TitleActivity<BindPhonePresenter>(), SettingView {
    /**
     * The getter is public so CountdownListener can reach the views through its activity
     * reference; this stays null until bindView runs.
     */
    var binding: ActivityBindPhoneBinding? = null
        private set

    /**
     * Lazy, so it is created on the first countdown, or on the first cancel from showMessage or
     * onDestroy.
     */
    private val rxCountDownUtils: RxCountDownUtils by lazy { RxCountDownUtils() }
    override fun getLayoutId() = LayoutIds.activity_bind_phone

    override fun bindView(view: View) {
        super.bindView(view)
        binding = ActivityBindPhoneBinding.bind(view)
    }

    override fun createPresenter(): BindPhonePresenter {
        return BindPhonePresenter(this)
    }

    override fun isShowTitle() = true
    override fun initViewAndData() {
        UpLogHelper.logEvent("app_wechat_bindMobile", "app_微信登录_绑定手机号_访问")
        // Both inputs share one watcher body, so the confirm state follows every keystroke in
        // either field.
        binding?.etPhone?.addTextChangedListener(object : OnTextWatcher() {
            override fun afterTextChanged(s: String) {
                updateSubmitState()
            }
        })
        binding?.etCode?.addTextChangedListener(object : OnTextWatcher() {
            override fun afterTextChanged(s: String) {
                updateSubmitState()
            }
        })

        binding?.tvGetCode?.setOnClickListener {
            UpLogHelper.logEvent("app_wechat_bindMobile_getValidateCode", "app_微信登录_绑定手机号_获取验证码")
            // A selected label means a countdown is running or a request is pending, so repeated
            // taps are ignored until onFinished or showMessage clears it.
            if (binding?.tvGetCode?.isSelected.toBooleanNonNull()) {
                return@setOnClickListener
            }
            val mobile = getPhoneText()
            if (mobile.length != 11) {
                showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            // The lock is set before the request, so a second tap during the network call cannot
            // send another code.
            binding?.tvGetCode?.isSelected = true
            UpLogHelper.logEvent("app_login_getValidateCode", "zjapp_登录_获取验证码")

            getPresenter().getVerifyCode(mobile)
            // The listener gets the same 60 as the countdown length; a tick with l = 15 makes the
            // label show "45s".
            rxCountDownUtils.countdown(60L, CountdownListener(this@BindPhoneActivity, 60))
        }
        binding?.ivAgreement?.setOnClickListener { toggleAgreement() }

        binding?.tvConfirm?.setOnClickListener {
            // The selected state of tvConfirm is only visual and the click still fires, so the
            // same length rules are checked again here.
            if (binding?.etPhone?.text?.length != 11) {
                showToast("请正确填写手机号码")
                return@setOnClickListener
            }
            if (binding?.etCode?.text?.length != 4) {
                showToast("请正确填写验证码")
                return@setOnClickListener
            }
            if (!binding?.ivAgreement?.isSelected.toBooleanNonNull()) {
                showToast("请阅读并同意 使用协议 和 隐私政策")
                return@setOnClickListener
            }
            UpLogHelper.logEvent("app_wechat_bindMobile_confirm", "app_微信登录_绑定手机号_确定")
            val code = binding?.etCode?.text.toString()
            val mobile = getPhoneText()
            // Code comes first and mobile second in this call.
            getPresenter().bindPhone(code, mobile)
        }
        binding?.tvAgreement?.spanLogin { toggleAgreement() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks, so the listener no longer writes to views after the
        // screen is gone.
        rxCountDownUtils.cancel()
    }

    class CountdownListener(private val activity: BindPhoneActivity, private val seconds: Long) : RxCountDownUtils.RxCountdownFinishedListener {
        override fun onExecute(l: Long) {
            activity.binding?.tvGetCode?.text = "${seconds - l}s"
        }

        /**
         * Clearing the selection ends the lock from the get-code click, so a new code can be
         * requested.
         */
        override fun onFinished() {
            activity.binding?.tvGetCode?.isSelected = false
            activity.binding?.tvGetCode?.text = "获取验证码"
        }
    }

    override fun showMessage(message: String) {
        // The countdown is stopped early and the label restored, so the user can request another
        // code at once.
        rxCountDownUtils.cancel()
        binding?.tvGetCode?.isSelected = false
        binding?.tvGetCode?.text = "获取验证码"
    }

    override fun showTel(tel: String) {
        showToast("绑定成功")
        // The cached user gets the new number and is saved before the result is set and the screen
        // closes.
        UserSession.let {
            val user = it.user
            user?.mobile = tel
            it.saveUserInfo(user)
        }
        setResult(121)
        ARouterUtil.getChatProvider()?.openChatPage()
        finish()
    }

    override fun onSettingSaved() {
    }

    override fun onBackIntercept(): Boolean {
        // Returning true reports that back was handled here, after the result is set and the
        // activity finishes.
        setResult(-1)
        finish()
        return true
    }

    fun getPhoneText(): String {
        return binding?.etPhone?.text.toString()
    }

    private fun toggleAgreement() {
        // The agreement state flips, and then the confirm state is recomputed because it depends
        // on that flag.
        binding?.ivAgreement?.isSelected = !binding?.ivAgreement?.isSelected.toBooleanNonNull()
        updateSubmitState()
    }

    // The confirm button is highlighted only when the agreement is checked and both inputs are complete
    private fun updateSubmitState() {
        val agreed = binding?.ivAgreement?.isSelected.toBooleanNonNull()
        binding?.tvConfirm?.isSelected = agreed && binding?.etCode?.text?.length == 4 && binding?.etPhone?.text?.length == 11
    }
}
