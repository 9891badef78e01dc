/*
 * Shows one type of message as a paged list and loads data through PresenterMsg. Both the refresh
 * path (loadData) and the load-more path deliver a page to a callback that switches to the main
 * thread. That callback drops items whose id already appears in adapter.currentList and then
 * submits a rebuilt list. Refreshes put new items before the old ones, and later pages add them
 * after. loadEnd is shared by both paths. Views are reached only through the nullable binding, so
 * calls made before bindViewBinding receives a view do nothing.
 */
package com.brivonia.login_ali.msg

import android.view.View
import com.brivonia.login_ali.LayoutIds
import com.brivonia.login_ali.ViewIds
import com.brivonia.login_ali.databinding.FragmentMsgBinding
import com.melrenia.des.base.WanFragment
import com.melrenia.des.common.model.MsgItemBean
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.common.uplog.UpPropertyBean
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.byARouter
import com.melrenia.des.utils.eventPost
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.isLogin
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.utils.toastException
import com.melrenia.des.widget.views.MyLinearLayoutManager
import entity.ChatItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentMsg :
    WanFragment<PresenterMsg>(),
    LazyLoad {
    private val layoutId: Int = LayoutIds.fragment_msg

    /**
     * Read on first access from the "msg" argument, and falls back to 1 when that key is missing
     * from the bundle.
     */
    val msgType: Int by lazy { (arguments?.getInt("msg", 1)).toIntOrZero() }

    /**
     * Read the same way from "msg_business", and falls back to -1 when that key is missing.
     */
    val msgBusiness: Int by lazy { (arguments?.getInt("msg_business", -1)).toIntOrZero() }

    /**
     * Created on first use, and is given msgType at that moment, so msgType must already be
     * readable from the arguments.
     */
    val adapter: AdapterMsg by lazy { AdapterMsg().also { it.setMsgType(msgType) } }

    /**
     * Set once a page reports end; a refresh starts from the first page again and clears it.
     */
    var loadEnd = false

    /**
     * Changes status only in memory and makes no presenter call, then redraws every row.
     */
    fun markAllRead() {
        val list = adapter.data
        list.forEach {
            if (it is MsgItemBean) {
                it.status = "2"
            }
        }
        adapter.notifyDataSetChanged()
    }

    fun reload() {
        loadData(true)
    }

    /**
     * Event 1 empties the list, and event 450 runs a refresh that also resets loadEnd.
     */
    override fun onMessageEvent(event: MessageEvent) {
        when (event.what) {
            1 -> adapter.submitList(arrayListOf())
            450 -> {
                reload()
            }
        }
    }

    override fun createPresenter(): PresenterMsg = PresenterMsg(this)

    override fun initListener() {
        super.initListener()
        // 消息刷新
        binding?.refreshLayout?.setOnRefreshListener {
            try {
                loadData(true)
            } catch (e: Exception) {
                e.toastException("消息刷新出错")
            }
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item is MsgItemBean) {
                // Runs before the view check, so deleting an unread item also updates the host's
                // unread count.
                markRead(item)
                when (view.id) {
                    ViewIds.tv_msg_delete -> {
                        val id = item.id
                        if (id != null) {
                            presenter?.deleteMsg(
                                msgType.toString(),
                                id,
                                success = {
                                    eventPost(940)
                                },
                            )
                        }
                        // The row is removed locally even when id is null, and even when the
                        // server delete has not finished or fails. Building a fresh copy hands
                        // submitList a new list instead of mutating adapter.data.
                        val list = arrayListOf<ChatItem>()
                        list.addAll(this.adapter.data)
                        list.remove(item)
                        this.adapter.submitList(list)
                        if (adapter.data.size == 0) {
                            showEmpty("467", "暂无消息")
                        }
                    }
                    ViewIds.con_msg -> {
                        // Redraws the row because markRead may have just changed its status.
                        adapter.notifyItemChanged(position)
                        presenter?.readMsg(
                            msgType.toString(),
                            item.id.getEmpty(),
                            success = { },
                        )

                        // log
                        val propertyBean = UpPropertyBean().apply {
                            this.id = item.id
                            this.name = item.title
                            this.msgType = this@FragmentMsg.msgType.toString()
                        }
                        UpLogHelper.upLog("app_messageCenter_detail_click", "app_消息中心_点击消息", propertyBean)

                        // Navigates with the item's routeInfo only after the read request and the
                        // log entry have been sent.
                        byARouter(getHostActivity(), item.routeInfo)
                    }
                }
            }
        }
    }

    /**
     * Only the change from "1" to "2" notifies the host, so repeated clicks on the same item
     * update the count just once. The host is notified only when it is a MyMsgActivity.
     */
    private fun markRead(item: MsgItemBean) {
        if (item.status == "1") {
            item.status = "2"
            // 通知角标
            getHostActivity()?.let { host ->
                if (host is MyMsgActivity) {
                    host.updateUnread(msgType)
                }
            }
        }
    }

    override fun isDataLoaded(): Boolean = loaded

    private var loaded = false

    /**
     * The first load is not a refresh, so it leaves loadEnd as it is. The load-more listener is
     * attached to the RecyclerView after that first load starts.
     */
    override fun lazyInit() {
        super.lazyInit()
        loadData(false)

        adapter.setOnLoadMoreListener(
            {
                // 加载更多
                if (adapter.data.size > 0 && !loadEnd) {
                    presenter?.loadOnce(
                        msgType,
                        msgBusiness,
                    ) { data, end ->
                        GlobalScope.launch(Dispatchers.Main) {
                            val unseen = withContext(Dispatchers.IO) {
                                data.filter {
                                    adapter.currentList?.find { f -> f.id == it.id } == null
                                }
                            }
                            // This path only ever sets loadEnd to true. Only loadData(true) clears
                            // it again.
                            if (end) {
                                loadEnd = end
                            }
                            // A non-empty page that is not the last keeps load-more open. An empty
                            // page or a final page closes it.
                            if (data.isNotEmpty()) {
                                if (end) {
                                    adapter.loadMoreEnd()
                                } else {
                                    adapter.loadMoreComplete()
                                }
                            } else {
                                adapter.loadMoreEnd()
                            }
                            // Old items come first and unseen ones are appended. For example,
                            // current [A,B] with page [B,D] gives unseen [D] and the list [A,B,D].
                            val list = arrayListOf<ChatItem>()
                            // 如果已存在列表，添加原有数据到首部
                            adapter.currentList?.let { old ->
                                if (old.isNotEmpty()) {
                                    list.addAll(old)
                                }
                            }

                            if (unseen.isNotEmpty()) {
                                list.addAll(unseen)
                            }

                            // 如果已存在数据 或者 新数据不为空
                            if ((adapter.currentList?.isNotEmpty() == true) || unseen.isNotEmpty()) {
                                adapter.submitList(list)
                            }
                        }
                    }
                } else {
                    binding?.recyclerView?.postDelayed({
                        finishLoadMore()
                    }, 1000)
                }
            },
            binding?.recyclerView,
        )
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Every resume while logged in runs a refresh, which merges in new items.
        if (isLogin()) {
            loadData(true)
        }
    }

    private fun finishLoadMore() {
        adapter.loadMoreEnd()
    }

    override fun getLayout(): Int = layoutId

    override fun initView(parent: View) {
        super.initView(parent)
        initRecyclerView(binding?.recyclerView)
        binding?.recyclerView?.adapter = adapter
        binding?.recyclerView?.layoutManager = MyLinearLayoutManager(getHostActivity())
        initRefreshLayout(binding?.refreshLayout)
    }

    private var binding: FragmentMsgBinding? = null

    override fun bindViewBinding(stateview: View?) {
        super.bindViewBinding(stateview)
        if (stateview != null) {
            binding = FragmentMsgBinding.bind(stateview)
        }
    }

    override fun isLazyEnabled(): Boolean = true

    private fun loadData(isRefresh: Boolean) {
        // A refresh allows paging again. A non-refresh load keeps any earlier end state.
        if (isRefresh) loadEnd = false
        presenter?.loadList(
            msgType = msgType,
            msgBusiness = msgBusiness,
            notice = false,
            refresh = isRefresh,
            mainThread = { data, end ->
                GlobalScope.launch(Dispatchers.Main) {
                    val unseen = withContext(Dispatchers.IO) {
                        data.filter {
                            adapter.currentList?.find { f -> f.id == it.id } == null
                        }
                    }
                    try {
                        if (end) {
                            loadEnd = end
                        }
                        // loadEnd is already set at this point when end is true, so a final page,
                        // or an end kept from earlier, closes load-more. Any other non-empty page
                        // leaves it open.
                        if (data.isNotEmpty() && !loadEnd) {
                            if (end) {
                                adapter.loadMoreEnd()
                            } else {
                                adapter.loadMoreComplete()
                            }
                        } else {
                            adapter.loadMoreEnd()
                        }

                        // New items go before the old ones and the old list is kept, so a refresh
                        // prepends items instead of replacing the list. For example, current [A,B]
                        // with page [C,A] gives unseen [C] and the list [C,A,B].
                        val list = arrayListOf<ChatItem>()
                        if (unseen.isNotEmpty()) {
                            list.addAll(unseen)
                            // Posts event 940 only when the page brought items not already shown,
                            // the same event sent after a successful delete.
                            eventPost(940)
                        }
                        // 原有数据追加到新数据之后
                        adapter.currentList?.let { old ->
                            if (old.isNotEmpty()) {
                                list.addAll(old)
                            }
                        }
                        adapter.submitList(list)
                        // The list is submitted even when empty, and the empty state is shown only
                        // when no old or new items remain.
                        if (list.isEmpty()) {
                            showEmpty("467", "暂无消息")
                        }
                    } catch (e: Exception) {
                        e.toastException("addFirst 出错")
                    }
                }
            },
        )
    }
}
