/*
 * Takes the new mobile and the code, and checks that the mobile is 11 characters long. On the
 * server's success it stores the new mobile in the session user, posts event 2860 and closes the
 * screen.
 */
package com.brivonia.login_ali.setting

import android.view.View
import com.brivonia.login_ali.LayoutIds
import com.brivonia.login_ali.databinding.ActivityChangePhoneStep2Binding
import com.melrenia.des.base.TitleActivity
import com.melrenia.des.common.UserSession
import com.melrenia.des.utils.eventPost

/** The new mobile and the code sent to the old one; the session keeps the new mobile. */
class ChangePhoneStep2 : TitleActivity<StepPresenter>(), StepView {
    /**
     * Set in bindView. It is null before then, hence the safe calls below.
     */
    private var binding: ActivityChangePhoneStep2Binding? = null

    override fun getLayoutId() = LayoutIds.activity_change_phone_step2

    override fun bindView(view: View) {
        binding = ActivityChangePhoneStep2Binding.bind(view)
    }

    override fun createPresenter() = StepPresenter(this)

    override fun initViewAndData() {
        getNavigationBar()?.setTitle("更换手机号")
        binding?.tvConfirm?.setOnClickListener {
            val mobile = binding?.etPhone?.text.toString()
            // Only the length is checked: "1380000" is refused with a toast, while any 11
            // characters go on to the presenter.
            if (mobile.length != 11) return@setOnClickListener showToast("请输入正确的手机号")
            getPresenter().changeMobile(mobile, binding?.etCode?.text.toString()) {
                // apply changes the cached user in place before it is saved. With no user in the
                // session, saveUserInfo receives null.
                UserSession.saveUserInfo(UserSession.user?.apply { this.mobile = mobile })
                showToast("更换成功")
                eventPost(2860)
                finish()
            }
        }
    }
}
