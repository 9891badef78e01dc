package com.melrenia.des.widget.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A titled message with a button (btn; listener(true)) and, when given, a cancel button
 * (listener(false)); either closes it. Rebuilt by the system, it has no action and closes.
 */
class TitltDialog(
    private val title: String,
    private val content: String,
    private val btn: String,
    private val cancel: String? = null,
    private val gravity: Int = Gravity.CENTER,
    private val listener: ((Boolean) -> Unit)? = null,
) : DialogFragment() {
    constructor() : this("", "", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(content)
        .setPositiveButton(btn) { _, _ -> listener?.invoke(true) }
        .apply { if (cancel != null) setNegativeButton(cancel) { _, _ -> listener?.invoke(false) } }
        .create()
        .apply { window?.setGravity(gravity) }

    fun show(manager: FragmentManager) = show(manager, "TitltDialog")
}
