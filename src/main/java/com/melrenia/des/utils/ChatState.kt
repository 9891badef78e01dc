package com.melrenia.des.utils

import com.melrenia.des.common.model.LastWorkStateBean

/** The clients (by userKey) whose first-visit warning was shown, kept in the preferences. */
object ManageWarn {
    private const val KEY = "spf_warn_users"

    fun isContainUser(userKey: String?): Boolean = userKey in getSpf().getString(KEY).split(",")

    fun putInList(userKey: String?) {
        if (userKey != null && !isContainUser(userKey)) getSpf().putString(KEY, getSpf().getString(KEY) + "," + userKey)
    }
}

/** The chat's work-state prompt record, kept in the preferences. */
object ManageWord {
    private const val KEY = "spf_last_work_state"

    fun get(): LastWorkStateBean = fromJson(getSpf().getString(KEY), LastWorkStateBean::class.java) ?: LastWorkStateBean()

    fun update(bean: LastWorkStateBean?) = getSpf().putString(KEY, toJson(bean))
}

/** The picker's filter: it lets every image and video through. */
class MyDefaultMediaFilter : github.leavesczy.matisse.MediaFilter {
    override fun ignoreMedia(mediaResource: github.leavesczy.matisse.MediaResource): Boolean = false
}
