/*
 * Subclasses supply the layout, the tab selection and the home logic. onCreate inflates, sets the
 * content view, calls bindView, registers for EventBus, then calls initViewAndData, so views are
 * bound and events can arrive before data set-up. onDestroy dismisses the update popup and clears
 * the static alive flag, which this class only ever clears.
 */
package com.melrenia.des.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.melrenia.des.common.model.HomeTabBean
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.widget.dialog.AppUpdatePop2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home screen's frame: inflates getLayoutId(), binds it, receives the app's events and calls
 * onFirstWindowFocus() once, when the window first gets focus.
 */
abstract class BaseMainActivity : AppCompatActivity() {
    private val tabList = mutableListOf<HomeTabBean>()
    private var updatePop: AppUpdatePop2? = null
    /**
     * Stays true for the activity's life, so later focus gains do not call onFirstWindowFocus
     * again.
     */
    private var hadFocus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(getLayoutId(), null)
        setContentView(view)
        bindView(view)
        // onMessageEvent's @Subscribe gives EventBus a subscriber method even when a subclass does
        // not override it.
        EventBus.getDefault().register(this)
        initViewAndData()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !hadFocus) {
            hadFocus = true
            onFirstWindowFocus()
        }
    }

    override fun onDestroy() {
        // Mirrors the register in onCreate; without it EventBus's default instance keeps this
        // destroyed activity reachable.
        EventBus.getDefault().unregister(this)
        updatePop?.dismiss()
        setMainAlive(false)
        super.onDestroy()
    }

    open fun bindView(view: View) {}

    open fun onFirstWindowFocus() {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent) {}

    /** Called by a web tab whenever its page starts loading. */
    open fun onWebPageStarted() {}

    fun getTabList(): MutableList<HomeTabBean> = tabList

    fun setUpdatePop(pop: AppUpdatePop2) {
        updatePop = pop
    }

    abstract fun selectTabByIntent(intent: Intent?)
    abstract fun backToSplash()
    abstract fun initViewAndData()
    abstract fun getCurrentFragment(): Fragment?
    abstract fun getLayoutId(): Int

    companion object {
        /**
         * Shared by all instances: any destroyed BaseMainActivity clears it, even if another is
         * alive.
         */
        private var mainAlive = false

        @JvmStatic
        fun isMainAlive(): Boolean = mainAlive

        @JvmStatic
        fun setMainAlive(alive: Boolean) {
            mainAlive = alive
        }
    }
}
