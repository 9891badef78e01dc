package com.brivonia.login_ali.setting

import com.melrenia.des.base.BasePresenter
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.http.apiService

/** Saves the nickname, and changes the mobile in two steps: a code to the old one, then the new one. */
class StepPresenter(view: StepView) : BasePresenter<StepView>(view) {
    fun changeNickname(nickname: String, onSuccess: () -> Unit) {
        execute<String>(apiService().updateUserNickname(hashMapOf("nickname" to nickname)), false, true) { onSuccess() }
    }

    /** Sends a code to the current mobile, which proves the change is the owner's. */
    fun requestChangeMobile(onSuccess: () -> Unit) {
        val mobile = UserSession.user?.mobile.orEmpty()
        execute<String>(apiService().sendLoginCode(hashMapOf("mobile" to mobile)), false, true) { onSuccess() }
    }

    fun changeMobile(mobile: String, code: String, onSuccess: () -> Unit) {
        execute<String>(apiService().changeBindMobile(hashMapOf("mobile" to mobile, "code" to code)), false, true) { onSuccess() }
    }
}
