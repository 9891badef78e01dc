package com.brivonia.login_ali.setting

import com.melrenia.des.base.BasePresenter
import com.melrenia.des.common.http.apiService

/** Binds a mobile to the account: a code sent to it, then the bind; failures go to showMessage. */
class BindPhonePresenter(view: SettingView) : BasePresenter<SettingView>(view) {
    fun getVerifyCode(mobile: String) {
        execute<String>(apiService().bindUserCode(hashMapOf("mobile" to mobile)), false, false) {}
    }

    fun bindPhone(code: String, mobile: String) {
        execute<String>(apiService().bindUserMobile(hashMapOf("mobile" to mobile, "code" to code)), false, true) {
            view?.showTel(mobile)
        }
    }
}
