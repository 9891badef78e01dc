package com.melrenia.des.widget.views

import android.content.Context
import android.webkit.WebView

/** The H5 pages' web view; it tells whether the page is scrolled to its top. */
class MyScrollWebview(context: Context?) : WebView(context!!) {
    fun isAtTop(): Boolean = scrollY == 0
}
