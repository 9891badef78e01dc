/*
 * Shows toasts through the application context, so they need no activity; isShort false gives the
 * long length.
 */
package com.melrenia.des.widget.dialog

import android.widget.Toast
import com.melrenia.des.activity.BaseApplication

object ToastDialog {
    @JvmStatic
    fun show(msg: String) {
        Toast.makeText(BaseApplication.context(), msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(msg: String, isShort: Boolean) {
        Toast.makeText(BaseApplication.context(), msg, if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
    }
}
