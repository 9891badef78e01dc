package com.brivonia.wzhprofessional.ui.main

import com.melrenia.des.base.BasePresenter
import com.melrenia.des.base.BaseResult

/** The home screen's calls: the consultant's login state, the app version and online status. */
class PresentPmain : BasePresenter<MainView?>(null) {

    class ConsultantState {
        var role: String? = null
        var auditState: String? = null
    }

    fun fetchAppVersion(activity: PMainActivity) {}

    fun checkConsultantLogin(onResult: (BaseResult<ConsultantState>) -> Unit) {}

    fun loadUserInfo() {}

    fun queryClientOnlineStatus() {}
}
