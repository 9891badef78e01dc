package com.melrenia.des.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.melrenia.des.base.AgentWebFragment
import com.melrenia.des.common.model.H5ParamBean
import com.melrenia.des.common.web.BaseH5Presenter
import com.melrenia.des.common.web.H5Callback

/** The web screen: one H5 page, given by jumpUrlWeb as "intent_param". */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        if (savedInstanceState == null) {
            val fragment = WebFragment().apply {
                arguments = Bundle().apply { putSerializable("intent_param", intent.getSerializableExtra("intent_param") as? H5ParamBean) }
            }
            supportFragmentManager.beginTransaction().add(container.id, fragment).commit()
        }
    }

    class WebFragment : AgentWebFragment<BaseH5Presenter<H5Callback>>(), H5Callback {
        override fun createPresenter() = BaseH5Presenter<H5Callback>(this)
        override fun createJsInterface(): Any = BaseJavaScriptinterface()
    }
}
