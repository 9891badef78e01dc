package com.brivonia.login_ali.msg

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivonia.login_ali.databinding.ItemMsgBinding
import com.melrenia.des.common.model.MsgItemBean
import entity.ChatItem

/**
 * The message list: per item a title (bold while unread) and a delete button; a tap on the item
 * (con_msg) opens it. Showing the last item asks the load-more listener for the next page, until
 * loadMoreEnd; loadMoreComplete lets it ask again.
 */
class AdapterMsg : RecyclerView.Adapter<AdapterMsg.Holder>() {
    class Holder(val binding: ItemMsgBinding) : RecyclerView.ViewHolder(binding.root)

    var data: List<ChatItem> = emptyList()
        private set
    val currentList: List<ChatItem> get() = data
    /** The type of the messages listed ("msg" of FragmentMsg). */
    private var msgType = 1
    private var childClick: ((AdapterMsg, View, Int) -> Unit)? = null
    private var loadMore: (() -> Unit)? = null
    private var loading = false
    private var ended = false

    fun setMsgType(type: Int) {
        msgType = type
    }

    fun getItem(position: Int): ChatItem? = data.getOrNull(position)

    fun submitList(list: List<ChatItem>) {
        data = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setOnItemChildClickListener(listener: (AdapterMsg, View, Int) -> Unit) {
        childClick = listener
    }

    fun setOnLoadMoreListener(listener: () -> Unit, recyclerView: RecyclerView?) {
        loadMore = listener
    }

    fun loadMoreEnd() {
        loading = false
        ended = true
    }

    fun loadMoreComplete() {
        loading = false
        ended = false
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemMsgBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position] as? MsgItemBean
        holder.binding.tvMsgTitle.text = item?.title
        holder.binding.tvMsgTitle.typeface = if (item?.status == "1") Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        for (view in listOf(holder.binding.root, holder.binding.tvMsgDelete)) {
            view.setOnClickListener { childClick?.invoke(this, it, holder.adapterPosition) }
        }
        if (position == data.size - 1 && !loading && !ended && loadMore != null) {
            loading = true
            holder.itemView.post { loadMore?.invoke() }
        }
    }
}
