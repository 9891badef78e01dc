package com.melrenia.des.widget.dialog

import android.app.Activity

/** Says that a permission is refused for good; "去设置" calls back with which. */
class PermissionDialog(activity: Activity, which: Int, text: String, callback: (Int) -> Unit) : DefaultDialog(activity) {
    init {
        setContent(text, "去设置") { callback(which) }
    }
}
