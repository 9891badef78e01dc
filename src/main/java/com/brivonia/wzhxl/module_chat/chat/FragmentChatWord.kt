/*
 * Lists the consultant's quick phrases one per row. The adapter starts empty, and
 * PresenterChat.loadWords fills it when the backend answers. A tap hands the phrase to the host's
 * sendWord.
 */
package com.brivonia.wzhxl.module_chat.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivonia.wzhxl.module_chat.R
import com.brivonia.wzhxl.module_chat.databinding.FragmentChatPanelBinding
import com.melrenia.des.common.model.WordListBean
import com.melrenia.des.utils.createAdapter

/** The quick-phrase panel: the consultant's phrases from the backend; a tap sends one. */
class FragmentChatWord : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentChatPanelBinding.inflate(inflater, container, false).root.apply {
            layoutManager = LinearLayoutManager(context)
            val host = activity as? BaseChatActivity
            adapter = createAdapter<WordListBean>(R.layout.item_chat_panel) { _, word, view, _, _ ->
                (view as TextView).text = word.content
                view.setOnClickListener { host?.sendWord(word) }
            }.also { words -> host?.presenter?.loadWords { words.setNewData(it) } }
        }
}
