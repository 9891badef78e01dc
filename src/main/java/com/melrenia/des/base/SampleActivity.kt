package com.melrenia.des.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** A plain screen: its layout, then initViews. */
abstract class SampleActivity : AppCompatActivity() {
    abstract fun getLayoutId(): Int

    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
    }
}
