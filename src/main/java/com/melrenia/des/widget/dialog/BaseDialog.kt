package com.melrenia.des.widget.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A dialog over the screen; as it stands, the loading dialog: a spinner that waits for a reply. */
open class BaseDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AppCompatDialog(requireContext()).apply {
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }

    fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)

    override fun dismiss() = dismissAllowingStateLoss()
}
