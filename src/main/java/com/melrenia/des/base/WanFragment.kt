/*
 * A base fragment that puts the subclass layout in a FrameLayout, with a hidden TextView added on
 * top as the empty state. onCreateView creates the presenter first, then calls bindViewBinding,
 * initView and initListener in that order, and registers with EventBus. onDestroyView undoes the
 * registration and detaches the presenter. finishRefresh stops the SwipeRefreshLayout given to
 * initRefreshLayout and hides the empty state, which showEmpty brings back.
 */
package com.melrenia.des.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melrenia.des.utils.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A list page with a presenter: its layout (getLayout) under an empty-state text. With lazy
 * loading on, the first resume calls lazyInit and later ones onFragmentResume.
 */
abstract class WanFragment<P : BasePresenter<*>> : Fragment() {
    var presenter: P? = null
    private var emptyView: TextView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * This flag is not reset in onDestroyView, so a view rebuilt from the back stack goes straight
     * to onFragmentResume.
     */
    private var lazyDone = false

    abstract fun createPresenter(): P
    abstract fun getLayout(): Int
    open fun bindViewBinding(stateview: View?) {}
    open fun initView(parent: View) {}
    open fun initListener() {}
    open fun isLazyEnabled() = false
    open fun lazyInit() {}
    open fun onFragmentResume() {}
    open fun initRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.itemAnimator = null
    }

    /**
     * An override that skips super leaves refreshLayout null, and finishRefresh then cannot stop
     * the spinner.
     */
    open fun initRefreshLayout(layout: SwipeRefreshLayout?) {
        refreshLayout = layout
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        // The content is inflated against root so its layout params resolve for a FrameLayout,
        // then added explicitly.
        val content = inflater.inflate(getLayout(), root, false)
        root.addView(content)
        emptyView = TextView(inflater.context).apply { visibility = View.GONE }
        // It is added after the content so it draws above it.
        root.addView(emptyView)
        // The presenter exists before the three init hooks run, so they may use it.
        presenter = createPresenter()
        bindViewBinding(content)
        initView(content)
        initListener()
        // EventBus rejects a class with no @Subscribe method, and onMessageEvent below gives every
        // subclass one.
        EventBus.getDefault().register(this)
        return root
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        presenter?.detachView()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (isLazyEnabled() && !lazyDone) {
            lazyDone = true
            lazyInit()
        } else onFragmentResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: MessageEvent) {}

    /** A load has answered: the refresh stops and the empty state goes until shown again. */
    fun finishRefresh() {
        refreshLayout?.isRefreshing = false
        emptyView?.visibility = View.GONE
    }

    fun showEmpty(code: String, text: String) {
        emptyView?.text = text
        // The code stays on the view as its tag, next to the shown text.
        emptyView?.tag = code
        emptyView?.visibility = View.VISIBLE
    }

    fun getHostActivity(): FragmentActivity? = activity
}
