package com.melrenia.des.base

import androidx.fragment.app.Fragment

/**
 * A fragment that shows an H5 page and answers the page's calls through a JavaScript interface.
 */
abstract class BaseH5Fragment2<P : BasePresenter<*>> : Fragment() {

    /** The page's calls; subclasses add theirs as @JavascriptInterface methods. */
    open inner class BaseJavaScriptinterface
}
