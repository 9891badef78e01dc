package com.melrenia.des.base

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.melrenia.des.common.arouter.LiveProvider
import com.melrenia.des.common.model.JsCallBean
import com.melrenia.des.utils.fromJson

/**
 * A fragment that shows an H5 page and answers the page's calls through a JavaScript interface.
 */
abstract class BaseH5Fragment2<P : BasePresenter<*>> : Fragment() {

    /** The page's calls; subclasses add theirs as @JavascriptInterface methods. */
    open inner class BaseJavaScriptinterface {
        /** A live page's call (its method and params): handed to the live rooms' LiveProvider. */
        @JavascriptInterface
        fun wwyyLiveCall(postData: String) {
            val bean = fromJson(postData, JsCallBean::class.java) ?: return
            val provider = ARouter.getInstance().navigation(LiveProvider::class.java) ?: return
            activity?.runOnUiThread { provider.handleLiveJsCall(this@BaseH5Fragment2, bean) }
        }
    }
}
