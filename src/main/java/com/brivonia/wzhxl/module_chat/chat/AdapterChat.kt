/*
 * Binds a chat's items to two row layouts: MsgInfoBean items other than type 800 use the message
 * row, and every other item uses the notice row. convert decides a message's side by comparing its
 * sender with the order's zxUser. It fills the title, text, image and nested agreement list
 * according to msgType or type, and shows the send and read state. BaseChatActivity owns the
 * adapter: it sets orderInfo and the load-more listener, and receives chat_row clicks and long
 * presses.
 */
package com.brivonia.wzhxl.module_chat.chat

import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.brivonia.wzhxl.module_chat.R
import com.brivonia.wzhxl.module_chat.chat.model.MsgNofityBean
import com.brivonia.wzhxl.module_chat.chat.model.MsgTimeBean
import com.brivonia.wzhxl.module_chat.chat.model.MsgWortBean
import com.brivonia.wzhxl.module_chat.databinding.ItemChatMsgBinding
import com.brivonia.wzhxl.module_chat.databinding.ItemChatNoticeBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melrenia.des.common.model.AgreetBean
import com.melrenia.des.common.model.AgreetNameBean
import com.melrenia.des.common.model.JsCallParamsBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.model.OrderInfoBean
import com.melrenia.des.utils.createAdapter
import com.melrenia.des.utils.fromJson
import com.melrenia.des.utils.viewShow
import entity.ChatItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The chat's rows: time and notice lines (a recalled message, type 800, among them), and
 * messages: text, voice, image and video, the support (113) and consultant (1130) cards, the
 * agreement and the call record. Check boxes show while isChoosing; once rows are there, the first row's bind asks for
 * an older page.
 */
class AdapterChat : BaseQuickAdapter<ChatItem, BaseViewHolder>(0) {
    /**
     * Set through bindOrderInfo. While it is null, every message counts as own.
     */
    private var orderInfo: OrderInfoBean? = null
    /**
     * Set by setLoadMoreListener and called from onBindViewHolder whenever position 0 is bound.
     */
    private var loadMore: (() -> Unit)? = null
    /**
     * Starts true; while it is true, check boxes show and the activity treats a tap as a choice.
     */
    var isChoosing = true
    /**
     * Receives the message of any message row that is long-pressed.
     */
    var onItemLongClick: ((MsgInfoBean) -> Unit)? = null

    fun bindOrderInfo(info: OrderInfoBean?) {
        orderInfo = info
    }

    fun setLoadMoreListener(listener: () -> Unit) {
        loadMore = listener
    }

    fun getLoadMoreListener() = loadMore

    fun clear() = setNewData(null)

    override fun getDefItemViewType(position: Int): Int {
        val item = data[position]
        // This must agree with convert's test: a MsgInfoBean of type 800 is a recall and renders
        // as a notice.
        return if (item is MsgInfoBean && item.type != 800) MESSAGE else NOTICE
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        createBaseViewHolder(inflate(parent, if (viewType == MESSAGE) R.layout.item_chat_msg else R.layout.item_chat_notice))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Runs every time position 0 is bound, so scrolling back to the top asks again. post
        // defers the call until the bind has finished.
        if (position == 0 && data.isNotEmpty()) loadMore?.let { holder.itemView.post(it) }
    }

    override fun convert(helper: BaseViewHolder, item: ChatItem) {
        if (item !is MsgInfoBean || item.type == 800) {
            // A MsgTimeBean shows its millis in the form MM-dd HH:mm. A recalled message shows its
            // reCallString, or a fixed recall text when that is null; any other item shows an
            // empty line.
            ItemChatNoticeBinding.bind(helper.itemView).tvNotice.text = when (item) {
                is MsgTimeBean -> SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(item.time))
                is MsgNofityBean -> item.content
                is MsgWortBean -> item.content
                is MsgInfoBean -> item.reCallString ?: "撤回了一条消息"
                else -> ""
            }
            return
        }
        // True when the sender is not the order's zxUser. Own rows are aligned to the end and get
        // a read state.
        val own = item.fromUserId != orderInfo?.zxUser?.userId
        ItemChatMsgBinding.bind(helper.itemView).apply {
            root.gravity = if (own) Gravity.END else Gravity.START
            ivCheck.viewShow(isChoosing)
            ivCheck.isChecked = item.isChoose
            var title: String? = null
            var image: String? = null
            var agreet: AgreetBean? = null
            // Cards 113 and 1130 read their title, thumbnail and description from the JSON in
            // extra, and msgType "8" parses an agreement from extra. msgType "2" and "6" use
            // content as the picture URL and show a placeholder text. msgType "4" shows extra as
            // seconds; for example, extra "12" gives "[语音] 12″".
            tvContent.text = when {
                item.type == 113 || item.type == 1130 -> fromJson(item.extra.orEmpty(), JsCallParamsBean::class.java).let {
                    title = it?.title
                    image = it?.thumbImage
                    it?.description
                }
                item.msgType == "8" -> {
                    agreet = fromJson(item.extra.orEmpty(), AgreetBean::class.java)
                    title = "协议"
                    item.content
                }
                item.msgType == "2" -> "[图片]".also { image = item.content }
                item.msgType == "6" -> "[视频]".also { image = item.content }
                item.msgType == "4" -> "[语音] ${item.extra}″"
                else -> item.content
            }
            // title, image and agreet stay null unless a branch set them, which hides their views
            // again on a recycled row.
            tvTitle.text = title
            tvTitle.viewShow(title != null)
            ivImage.viewShow(image != null)
            if (image != null) Glide.with(ivImage).load(image).into(ivImage)
            rvAgreet.viewShow(agreet != null)
            if (agreet != null) {
                // A fresh layout manager and inner adapter are set each time an agreement row is
                // bound.
                rvAgreet.layoutManager = LinearLayoutManager(root.context)
                rvAgreet.adapter = createAdapter(R.layout.item_chat_agreet_list, AgreetItemBinder).apply {
                    setNewData(agreet?.agreetList)
                }
            }
            // The send state wins over the read state: a failed own message shows 发送失败 whatever
            // its read flag. Messages from the other side show nothing.
            tvState.text = when {
                item.status == "0" -> "发送中"
                item.status == "2" -> "发送失败"
                own && item.targetReadStatus == 1 -> "已读"
                own -> "未读"
                else -> ""
            }
        }
        // Reported through the item-child click listener, which BaseChatActivity turns into
        // onItemClick.
        helper.addOnClickListener(R.id.chat_row)
        helper.itemView.setOnLongClickListener {
            onItemLongClick?.invoke(item)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    companion object {
        /**
         * The view types that getDefItemViewType returns and onCreateDefViewHolder checks.
         */
        const val NOTICE = 1
        const val MESSAGE = 2
    }
}
