/*
 * Backs a popup with the DialogDefaultBinding layout. setContent inflates a new view, sets it as
 * the content and wires its buttons, and then subclasses edit binding. Since contentView is
 * already set, BasePopupWindow.show does not inflate again.
 */
package com.melrenia.des.widget.dialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.kdegrupo.kcr.baselibs.databinding.DialogDefaultBinding

/** A message with a confirm button, and a cancel button unless isSingle. */
open class DefaultDialog(activity: Activity) : BasePopupWindow(activity) {
    /**
     * This is set only by getLayout, so reading it before setContent or show throws.
     */
    protected lateinit var binding: DialogDefaultBinding

    override fun getLayout(context: Context): View {
        binding = DialogDefaultBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    fun setContent(content: String, confirm: String, isSingle: Boolean = false, onConfirm: () -> Unit): DefaultDialog {
        // Each call inflates a new layout and replaces the earlier view and binding, so edits to
        // binding must come after it.
        contentView = getLayout(hostActivity)
        binding.tvDialogContent.text = content
        binding.tvDialogConfirm.text = confirm
        binding.tvDialogCancel.visibility = if (isSingle) View.GONE else View.VISIBLE
        binding.tvDialogCancel.setOnClickListener { dismiss() }
        // onConfirm runs first, and then the popup closes.
        binding.tvDialogConfirm.setOnClickListener {
            onConfirm()
            dismiss()
        }
        return this
    }

    /** As above, with a cancel button: listener(true) on confirm (its text in okTextColor when given), false on cancel. */
    fun setContent(content: String, confirm: String, cancel: String, okTextColor: Int? = null, listener: (Boolean) -> Unit): DefaultDialog {
        // Wires confirm through the first form, then replaces its cancel listener so that cancel
        // closes the popup and reports false.
        setContent(content, confirm) { listener(true) }
        binding.tvDialogCancel.text = cancel
        binding.tvDialogCancel.setOnClickListener { dismiss(); listener(false) }
        okTextColor?.let { binding.tvDialogConfirm.setTextColor(it) }
        return this
    }
}
