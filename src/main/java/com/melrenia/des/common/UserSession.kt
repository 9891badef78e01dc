package com.melrenia.des.common

import com.melrenia.des.common.model.UserInfoBean
import com.melrenia.des.utils.fromJson
import com.melrenia.des.utils.getSpf
import com.melrenia.des.utils.toJson

/** The signed-in consultant, kept in the app's preferences across starts. */
object UserSession {
    const val KEY_USER = "spf_user_info"

    val user: UserInfoBean?
        get() = fromJson(getSpf().getString(KEY_USER, ""), UserInfoBean::class.java)

    @JvmStatic
    fun getUserInfo(): UserInfoBean? = user

    @JvmStatic
    fun saveUserInfo(bean: UserInfoBean?) {
        bean ?: return
        // A user answer without a token keeps the session's token.
        if (bean.token.isNullOrEmpty()) bean.token = user?.token
        getSpf().putString(KEY_USER, toJson(bean))
    }

    @JvmStatic
    fun getToken(): String = user?.token.orEmpty()
}
