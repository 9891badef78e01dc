package com.melrenia.des.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** A settings screen of the account that has only its title so far. */
open class TitledScreen(private val screenTitle: String) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = screenTitle
    }
}

class SecurityActivity : TitledScreen("账号安全")

class SystemSettingActivity : TitledScreen("系统设置")

class QuickLoginSettingActivity : TitledScreen("快捷登录")
