package com.melrenia.des.common.web

import com.melrenia.des.common.model.UserInfoBean

interface H5Callback {
    fun onUserInfoLoaded(bean: UserInfoBean?) {}
    fun showToast(msg: String)
}
