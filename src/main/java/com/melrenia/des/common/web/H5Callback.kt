package com.melrenia.des.common.web

import com.melrenia.des.common.model.UserInfoBean
import mvp.MvpLoadingView

/** The web page's view; a refusal its presenter gets shows as its toast. */
interface H5Callback : MvpLoadingView {
    fun onUserInfoLoaded(bean: UserInfoBean?) {}
    override fun showToast(msg: String)
    override fun showMessage(msg: String) = showToast(msg)
}
