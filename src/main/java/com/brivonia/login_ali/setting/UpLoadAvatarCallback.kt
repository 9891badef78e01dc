package com.brivonia.login_ali.setting

import com.melrenia.des.common.UserSession
import com.melrenia.des.utils.eventPost

/**
 * [SettingPresenter.upLoad] 回调, 头像更新成功后保存用户头像
 */
class UpLoadAvatarCallback(private val presenter: SettingPresenter, private val avatar: String): (String) -> Unit {

    /**
     * The response string is unused; the saved avatar is the one given to the constructor.
     */
    override fun invoke(response: String) {
        (presenter.view as ProfileView?)?.showMessage("更新成功")
        eventPost(2860)
        UserSession.getUserInfo().apply {
            this?.avatar = avatar
            UserSession.setUserInfo(this)
        }
        (presenter.view as ProfileView?)?.onProfileLoaded()
    }

}
