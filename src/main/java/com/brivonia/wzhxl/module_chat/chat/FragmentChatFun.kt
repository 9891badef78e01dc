/*
 * Shows the chat's function entries in a four-column grid, using the adapter owned by the hosting
 * BaseChatActivity, so the panel and the activity share one list. A tap builds a ChatFunOpenAction
 * for that entry and invokes it at once.
 */
package com.brivonia.wzhxl.module_chat.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.brivonia.wzhxl.module_chat.R
import com.brivonia.wzhxl.module_chat.chat.model.ChatFunBean
import com.brivonia.wzhxl.module_chat.databinding.FragmentChatPanelBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/** The "+" panel: the chat's functions, four a row. */
class FragmentChatFun : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentChatPanelBinding.inflate(inflater, container, false).root.apply {
            layoutManager = GridLayoutManager(context, ChatFunAdapter.SPAN)
            // Under any host other than BaseChatActivity the grid gets no adapter and stays empty.
            adapter = (activity as? BaseChatActivity)?.chatFunAdapter
        }
}

/** The functions of the "+" panel; a tap opens one in the chat. */
class ChatFunAdapter(private val activity: BaseChatActivity, list: List<ChatFunBean>) :
    BaseQuickAdapter<ChatFunBean, BaseViewHolder>(R.layout.item_chat_panel, list) {
    override fun convert(helper: BaseViewHolder, item: ChatFunBean) {
        (helper.itemView as TextView).text = item.name
        helper.itemView.setOnClickListener { ChatFunOpenAction(activity, item)() }
    }

    /**
     * Gives the number of rows the grid needs, rounded up: 9 entries give (9 + 3) / 4 = 3, 8 give
     * 2, and none give 0.
     */
    fun rowCount(): Int = (data.size + SPAN - 1) / SPAN

    companion object {
        const val SPAN = 4
    }
}
