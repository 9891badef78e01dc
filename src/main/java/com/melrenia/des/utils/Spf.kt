package com.melrenia.des.utils

import android.content.Context
import android.content.SharedPreferences
import com.melrenia.des.activity.BaseApplication

/** The app's preferences, read and written in one step. */
class Spf(private val sp: SharedPreferences) {
    fun getInt(key: String, def: Int = 0): Int = sp.getInt(key, def)
    fun getString(key: String, def: String = ""): String = sp.getString(key, def) ?: def
    fun getBoolean(key: String, def: Boolean = false): Boolean = sp.getBoolean(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}

fun getSpf(): Spf = Spf(BaseApplication.context().getSharedPreferences("wzh_spf", Context.MODE_PRIVATE))

/** A new edit of the same preferences, for a write that is to be stored at once (commit). */
val spf: SharedPreferences.Editor
    get() = BaseApplication.context().getSharedPreferences("wzh_spf", Context.MODE_PRIVATE).edit()
