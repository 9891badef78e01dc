package com.melrenia.des.widget.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Asks before logging out; onConfirm once confirmed. Rebuilt by the system, it has no action and closes. */
class DialogLoginOut(private val onConfirm: () -> Unit) : DialogFragment() {
    constructor() : this({})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage("确定退出登录吗？")
        .setNegativeButton("取消", null)
        .setPositiveButton("退出") { _, _ -> onConfirm() }
        .create()

    fun show(manager: FragmentManager) = show(manager, "DialogLoginOut")
}
