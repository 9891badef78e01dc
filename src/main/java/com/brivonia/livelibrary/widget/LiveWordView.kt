package com.brivonia.livelibrary.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.databinding.ViewLiveWordBinding
import com.brivonia.livelibrary.im.ManageIm
import com.brivonia.livelibrary.live.AdapterLive
import com.brivonia.livelibrary.live.BaseLiveActivity
import com.brivonia.livelibrary.live.LiveActivity
import com.brivonia.livelibrary.model.LiveRecommendBean
import com.melrenia.des.common.model.ARouterBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.viewGone
import com.melrenia.des.utils.viewShow
import com.melrenia.des.utils.viewVisible
import com.melrenia.des.widget.dialog.ToastDialog

/**
 * The live room's chat: its rows (AdapterLive), the pinned message, a tip line, a recommended good,
 * and the input line the keyboard opens, which sends to the live's chat room.
 */
class LiveWordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = ViewLiveWordBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = AdapterLive()
    private var good: LiveRecommendBean? = null
    private val hideTip = Runnable { binding.tvTip.viewGone() }

    fun initData(activity: Activity) {
        binding.rvLiveMsg.layoutManager = LinearLayoutManager(activity)
        binding.rvLiveMsg.adapter = adapter
        binding.tvSend.setOnClickListener { sentJoinContent(activity, binding.etMsg.text.toString()) }
    }

    fun addMsg(bean: MsgInfoBean?) {
        bean ?: return
        adapter.addData(bean)
        binding.rvLiveMsg.scrollToPosition(adapter.itemCount - 1)
    }

    /** Pins the message over the chat (null: unpins it). */
    fun addMsgTop(activity: Activity, bean: MsgInfoBean?) {
        binding.tvTopMsg.viewShow(bean != null)
        binding.tvTopMsg.text = bean?.let { adapter.buildMsgSpanWithTopIcon(it) }
    }

    /** A tip (a user came in, bought, ...) shown for three seconds. */
    fun addTip(bean: MsgInfoBean?) {
        binding.tvTip.text = bean?.content
        binding.tvTip.viewVisible()
        removeCallbacks(hideTip)
        postDelayed(hideTip, 3000)
    }

    /** Takes the good off unless it is already the one shown (id): true when another may show now. */
    fun dismiss(id: String?): Boolean {
        if (id != null && good?.id == id && binding.tvGood.visibility == View.VISIBLE) return false
        good = null
        binding.tvGood.viewGone()
        return true
    }

    /** Shows the good; a tap opens it through cb (no floating window here to keep the live in), which says whether it stays open. */
    fun onGoodShow(bean: LiveRecommendBean, activity: Activity, cb: (Boolean, Boolean, ARouterBean) -> Boolean) {
        good = bean
        binding.tvGood.text = bean.name
        binding.tvGood.viewVisible()
        binding.tvGood.setOnClickListener { if (!cb(false, true, ARouterBean(bean.routeInfo))) dismiss(null) }
    }

    /** Sends the text to the live's chat as the user, and shows it once sent (not while muted). */
    fun sentJoinContent(activity: Activity, text: String) {
        if (LiveRoomManager.isMuted()) return ToastDialog.show("您已被禁言")
        ManageIm.sendText(text) { bean ->
            (activity as? BaseLiveActivity)?.postChatMessage(bean) ?: (activity as? LiveActivity)?.addMessage(bean)
            binding.etMsg.setText("")
        }
        hindKeyboard(activity)
    }

    /** The tip line for the orientation: one line in landscape. */
    fun initTipView(land: Boolean) {
        binding.tvTip.isSingleLine = land
    }

    fun setHintText(text: String) {
        binding.etMsg.hint = text
    }

    fun showKeyBord(activity: Activity) {
        binding.llInput.viewVisible()
        binding.etMsg.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(binding.etMsg, 0)
    }

    fun hindKeyboard(activity: Activity) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(binding.etMsg.windowToken, 0)
        binding.llInput.viewGone()
        (activity as? BaseLiveActivity)?.setKeyboardShowing(false)
    }

    fun getEditView(): View? = binding.llInput

    fun wordVisiable(visible: Boolean) {
        binding.rvLiveMsg.viewShow(visible)
    }

    /** Over a grid of several videos or in landscape the chat takes less height. */
    fun groupChange(land: Boolean, count: Int) {
        binding.rvLiveMsg.layoutParams = binding.rvLiveMsg.layoutParams.apply { height = context.dip(if (land || count > 1) 120 else 200) }
    }
}
