/*
 * Shows a fixed set of emoji in a seven-column grid. A tap appends the chosen emoji to the input
 * of the hosting BaseChatActivity.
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
import com.brivonia.wzhxl.module_chat.databinding.FragmentChatPanelBinding
import com.melrenia.des.utils.createAdapter

/** The emoji panel: a tap puts the emoji into the chat's input. */
class FragmentChatEmoji : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentChatPanelBinding.inflate(inflater, container, false).root.apply {
            layoutManager = GridLayoutManager(context, 7)
            adapter = createAdapter<String>(R.layout.item_chat_panel) { _, emoji, view, _, _ ->
                (view as TextView).text = emoji
                // The emoji goes at the end of the input's text, not at the cursor. Under any host
                // other than BaseChatActivity the tap does nothing.
                view.setOnClickListener { (activity as? BaseChatActivity)?.binding?.etInput?.append(emoji) }
            }.apply { setNewData(EMOJIS.split(" ")) }
        }

    companion object {
        /**
         * Split on single spaces, this gives 21 entries, which fill three rows of seven.
         */
        const val EMOJIS = "😀 😁 😂 😊 😍 😘 😎 😢 😭 😡 😮 😴 👍 👏 🙏 💪 ❤ 🌹 🎉 ☕ 🤝"
    }
}
