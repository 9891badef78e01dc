package com.brivonia.wzhprofessional.ui.web

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter

/** The launcher: opens the home screen and closes, passing on its extras. */
class SplashInitActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().build("/p/Main").with(intent.extras).navigation(this)
        finish()
    }
}
