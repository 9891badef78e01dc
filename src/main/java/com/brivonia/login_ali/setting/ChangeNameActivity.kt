/*
 * Edits the user's nickname. The field starts with the session's nickname. The navigation bar's
 * right button sends a non-empty value to the presenter with a callback. That callback stores the
 * new nickname in the session, posts event 2860 and closes the screen.
 */
package com.brivonia.login_ali.setting

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.login_ali.ColorIds
import com.brivonia.login_ali.LayoutIds
import com.brivonia.login_ali.databinding.ActivityChangenameBinding
import com.melrenia.des.base.TitleActivity
import com.melrenia.des.common.UserSession
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.eventPost
import com.melrenia.des.utils.toIntOrZero

@Route(path = "/login/changeName")
class ChangeNameActivity : TitleActivity<StepPresenter>(), StepView {
    var binding: ActivityChangenameBinding? = null
        private set

    private var showTitle = true
    override fun getLayoutId() = LayoutIds.activity_changename

    override fun bindView(view: View) {
        super.bindView(view)
        binding = ActivityChangenameBinding.bind(view)
    }

    override fun createPresenter(): StepPresenter {
        return StepPresenter(this)
    }

    override fun initViewAndData() {
        binding?.etNickname?.setText(UserSession.user?.nickname)
        getNavigationBar()?.setTitle("修改昵称")
        getNavigationBar()?.setRightBtnText("保存")
        getNavigationBar()?.tvNavbarRight?.setTextColor(colorRes(ColorIds.text_main))
        getNavigationBar()?.tvNavbarRight?.textSize = 14f
        getNavigationBar()?.setNavBarRightBtnListener {
            // A null length counts as zero, so a missing view or text is treated as empty. Any
            // single character is enough to proceed.
            if (binding?.etNickname?.text?.length.toIntOrZero() > 0) {
                // The session update, event and finish run only when the presenter invokes this
                // block.
                getPresenter().changeNickname(binding?.etNickname?.text.toString()) {
                    showToast("更新成功")
                    UserSession.let {
                        val user = it.user
                        // The field is read again when the callback runs, so the saved nickname is
                        // whatever the field holds at that moment.
                        user?.nickname = binding?.etNickname?.text.toString()
                        it.saveUserInfo(user)
                    }
                    // The session is saved before this event is posted, so any receiver that reads
                    // UserSession sees the new nickname.
                    eventPost(2860)
                    finish()
                }
            } else {
                showToast("没有输入昵称，请重新填写")
            }
        }
    }
}
