/*
 * Runs one order's chat. When PresenterChat returns the order, onOrderLoaded starts everything: it
 * saves the order as the session, subscribes to its MQTT topic, loads the history and starts a 10
 * s online check. Messages reach the adapter through onNewMessage, which drops duplicates by
 * msgUid and turns recall notices into row refreshes. Sending, recording, panels and calls go
 * through the presenter and the package's helper classes, and onDestroy undoes the subscriptions,
 * timers and recorder. orderInfo doubles as the ready flag: until it is set, sends are refused,
 * recording cannot start and incoming MQTT messages are ignored.
 */
package com.brivonia.wzhxl.module_chat.chat

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivonia.wzhxl.module_chat.R
import com.brivonia.wzhxl.module_chat.chat.model.ChatFunBean
import com.brivonia.wzhxl.module_chat.chat.talk.RecordChooseActivity
import com.brivonia.wzhxl.module_chat.databinding.ActivityChatBinding
import com.melrenia.des.base.TitleActivity
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.model.AgreetBean
import com.melrenia.des.common.model.JsCallParamsBean
import com.melrenia.des.common.model.LiveConfigBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.model.MsgInfoExtraBean
import com.melrenia.des.common.model.OnlineStatusBean
import com.melrenia.des.common.model.OrderInfoBean
import com.melrenia.des.common.model.WordListBean
import com.melrenia.des.common.uplog.UpPropertyBean
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.createPop
import com.melrenia.des.utils.fromJson
import com.melrenia.des.utils.getAudioPermission
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.getPermission
import com.melrenia.des.utils.getSpf
import com.melrenia.des.utils.hasPermission
import com.melrenia.des.utils.isVisiable
import com.melrenia.des.utils.jumpUrlWeb
import com.melrenia.des.utils.viewGone
import com.melrenia.des.utils.viewShow
import com.melrenia.des.utils.viewVisible
import com.melrenia.des.widget.dialog.PermissionDialog
import entity.ChatItem
import github.leavesczy.matisse.MatisseContract
import github.leavesczy.matisse.MediaResource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * The consult chat of one order (intent extra "orderNo", else the current session): its history
 * paged upward, text, voice, photos and videos, quick phrases and emoji, the consultant and
 * support cards, agreements, recall and multi-delete, calls, messages arriving over MQTT (event
 * 4) and the online check every 10 s. The helpers of this package are its parts.
 */
open class BaseChatActivity : TitleActivity<PresenterChat>(), ChatView {
    var binding: ActivityChatBinding? = null
        private set
    /**
     * Exposes getPresenter() as a property; the JVM name keeps its getter from clashing with
     * getPresenter.
     */
    @get:JvmName("chatPresenter")
    val presenter: PresenterChat
        get() = getPresenter()
    /**
     * Built with isChoosing off, so check boxes stay hidden until a long press picks 删除.
     */
    val adapter: AdapterChat by lazy { AdapterChatFactory().apply { isChoosing = false } }
    /**
     * The four entries of the "+" panel; their type strings route startChatFun.
     */
    val chatFunAdapter by lazy {
        ChatFunAdapter(this, listOf(ChatFunBean("相册", FUN_PHOTO), ChatFunBean("名片", FUN_CARD), ChatFunBean("通话", FUN_CALL),
            ChatFunBean("聊天记录", FUN_RECORD)))
    }
    private val funFragment by lazy(ChatFunFragmentFactory)
    private val emojiFragment by lazy(ChatEmojiFragmentFactory)
    private val wordFragment by lazy(ChatWordFragmentFactory)
    /**
     * The fragment last put in chat_container; togglePanel compares against it so that a second
     * tap closes the panel.
     */
    private var panel: Fragment? = null
    /**
     * A main-thread ChatHandler that receives the numbered messages this class sends (20, 60, 300
     * and 400).
     */
    val handler: Handler by lazy { ChatHandler(this, Looper.getMainLooper()) }
    val scope by lazy(ChatScopeFactory)
    var orderInfo: OrderInfoBean? = null
    /**
     * Reset to 0 by startRecording and compared in stopRecording, where 0 means the recording was
     * too short.
     */
    var recordSeconds = 0
    var currentMsg: MsgInfoBean? = null
    var scrollHintView: View? = null
    val logParams = UpPropertyBean()
    val logPageId = "app_chat"
    val logTag = "BaseChatActivity"
    val mediaPickerLauncher = registerForActivityResult(MatisseContract()) { onMediaPicked(it) }
    /**
     * When false, scrollToBottom does nothing.
     */
    private var autoScroll = true
    /**
     * Until the first history answer arrives, errors go to HistoryNotifyCallback instead of a
     * toast.
     */
    private var historyLoaded = false
    /**
     * Passed to MoreMsgHandler when newer messages load (direction "1").
     */
    private var lostMsg: MsgInfoBean? = null
    private var liveConfig: LiveConfigBean? = null
    private var onlineCheck: Disposable? = null
    /**
     * Non-null only between startRecording and finishRecording; canStartRecording requires it to
     * be null.
     */
    private var recorder: MediaRecorder? = null
    /** Where the voice being recorded goes. */
    val voiceFile by lazy { File(cacheDir, "voice.m4a") }

    override fun getLayoutId() = R.layout.activity_chat

    override fun createPresenter() = PresenterChat(this)

    override fun bindView(view: View) {
        binding = ActivityChatBinding.bind(view)
    }

    override fun initViewAndData() {
        val b = binding ?: return
        // stackFromEnd keeps the newest message at the bottom, next to the input.
        b.recyclerView.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        b.recyclerView.adapter = adapter
        // A hidden header row. Being a header, it shifts every adapter position by
        // headerLayoutCount.
        scrollHintView = View.inflate(this, R.layout.item_loading_more, null).apply { viewGone() }
        adapter.setHeaderView(scrollHintView)
        adapter.setOnItemChildClickListener { _, _, position -> onItemClick(position) }
        adapter.onItemLongClick = ::onItemLongClick
        b.btnSend.setOnClickListener {
            // Type 101 with msgType "1" is plain text. The input is cleared whether or not the
            // send is accepted.
            presenter.sendMessage(b.etInput.text.toString(), orderInfo, null, 101, "1", null)
            b.etInput.setText("")
        }
        b.ivVoice.setOnClickListener {
            // The second line reads the state just set, so the input field and the talk button
            // always swap.
            b.tvPressTalk.viewShow(!b.tvPressTalk.isVisiable())
            b.etInput.viewShow(!b.tvPressTalk.isVisiable())
        }
        b.tvPressTalk.setOnTouchListener { _, event ->
            when (event.action) {
                // A press sends 60 at once and 300 after 200 ms. A release or cancel drops a
                // pending 300, so a tap shorter than 200 ms delivers only 60; stopRecording does
                // nothing if no recorder has started.
                MotionEvent.ACTION_DOWN -> {
                    handler.sendEmptyMessage(60)
                    handler.sendEmptyMessageDelayed(300, 200)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handler.removeMessages(300)
                    stopRecording()
                }
            }
            // Returning true keeps the gesture; without it, ACTION_UP would not arrive.
            true
        }
        b.ivMore.setOnClickListener { togglePanel(funFragment, ChatMoreHeightListener(this)) }
        b.ivEmoji.setOnClickListener { togglePanel(emojiFragment, ChatTalkHeightListener(this)) }
        b.ivWord.setOnClickListener { togglePanel(wordFragment, ChatTalkHeightListener(this)) }
        // Both buttons leave choosing mode only after the action's suspend work has finished in
        // scope.
        b.tvDelete.setOnClickListener { scope.launch { DeleteImAction(this@BaseChatActivity)(this); setChoosing(false) } }
        b.tvDelCancel.setOnClickListener { scope.launch { DelCancelAction(this@BaseChatActivity)(this); setChoosing(false) } }
        // With neither an extra nor a session, orderNo stays null and is passed on as null.
        // businessType defaults to 8.
        val orderNo = intent.getStringExtra("orderNo") ?: ARouterUtil.getChatProvider()?.getChatSessionId()
        presenter.loadOrderInfo(orderNo, intent.getIntExtra("businessType", 8)) { it?.let(::onOrderLoaded) }
    }

    protected open fun onOrderLoaded(info: OrderInfoBean) {
        // Set first, so that isChatReady turns true here and MQTT messages for this order are
        // accepted from then on.
        orderInfo = info
        // Saved under SESSION_KEY, where ChatProviderImpl.getChatSessionId reads the order of the
        // chat opened last.
        getSpf().putString(SESSION_KEY, info.orderNo.getEmpty())
        logParams.orderno = info.orderNo
        getNavigationBar()?.setTitle(info.zxUser?.nickname.getEmpty())
        adapter.bindOrderInfo(info)
        ARouterUtil.getMqttProvider()?.subscribeRoomTopics(listOf(topic(info.orderNo)))
        // Direction "0" loads the first history page, and ChatInitCallback receives the answer.
        presenter.loadHistory(info, null, "0", ChatInitCallback(this))
        adapter.setLoadMoreListener(ChatInitAction(this))
        presenter.markRead(info)
        // The first tick comes after 10 s and then one every 10 s; each tick runs OnlineCheckTick
        // on the main thread.
        onlineCheck = Observable.interval(10, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ OnlineCheckTick(this)(it) }, { OnlineCheckError(it) })
    }

    override fun onRestart() {
        super.onRestart()
        // Back on the screen: what came meanwhile is loaded after the last message sent.
        if (isChatReady()) HistoryLostCallback(Ref.ObjectRef<MsgInfoBean?>().apply {
            // The anchor is the last shown message with status "1". When there is none, the ref
            // holds null.
            element = adapter.data.lastOrNull { it is MsgInfoBean && it.status == "1" } as? MsgInfoBean
        }, this)(null)
    }

    override fun onDestroy() {
        // The interval stops first so that no tick reaches a destroyed screen. The handler is then
        // emptied of pending recording messages, the recorder is released and the coroutines are
        // cancelled.
        onlineCheck?.dispose()
        orderInfo?.let { ARouterUtil.getMqttProvider()?.unsubscribeRoomTopics(listOf(topic(it.orderNo))) }
        handler.removeCallbacksAndMessages(null)
        recorder?.release()
        scope.cancel()
        super.onDestroy()
    }

    override fun onMessageEvent(event: MessageEvent) {
        when (event.what) {
            // Event 4 is an MQTT message; it is taken only once the order is known, and only for
            // this order number.
            4 -> (event.msg as? MsgInfoBean)?.takeIf { isChatReady() && it.msgInfoExtraBean?.orderNo == orderInfo?.orderNo }?.let(::onNewMessage)
            // Event 290 opens the teacher popup with the given card params.
            290 -> (event.msg as? JsCallParamsBean)?.let {
                createPop(R.layout.dialog_teacher, true, TeacherPopupBinder(Ref.ObjectRef<JsCallParamsBean>().apply { element = it }, this))
            }
        }
    }

    open fun onHandlerMessage(msg: Message) {}

    fun isChatReady() = orderInfo != null

    fun canUpdate() = !isFinishing && isChatReady()

    fun setAutoScroll(auto: Boolean) {
        autoScroll = auto
    }

    fun setLostMessage(msg: MsgInfoBean) {
        lostMsg = msg
    }

    private fun scrollToBottom() {
        // itemCount includes the header, so itemCount - 1 is the last row.
        if (autoScroll) binding?.recyclerView?.scrollToPosition(adapter.itemCount - 1)
    }

    override fun onMessagesLoaded(list: List<ChatItem>, direction: String, msg: MsgInfoBean?) {
        historyLoaded = true
        // Direction "1" loads newer messages, and MoreMsgHandler merges any lost message. If
        // nothing was merged, each message goes through onNewMessage, which drops duplicates;
        // otherwise the data is replaced by the merged items followed by the list.
        if (direction == "1") {
            val merged = MoreMsgHandler(lostMsg, this, Ref.BooleanRef())(ArrayList())
            if (merged.isEmpty()) list.filterIsInstance<MsgInfoBean>().forEach(::onNewMessage)
            else adapter.setNewData(merged + list)
            scrollToBottom()
        } else if (list.isNotEmpty()) {
            val first = adapter.data.isEmpty()
            adapter.addData(0, list)
            if (first) scrollToBottom()
        }
    }

    override fun onMessagesReceived(msg: List<MsgInfoBean>?) {
        msg?.forEach(::onNewMessage)
    }

    override fun onSendMessage(text: String?, info: OrderInfoBean?, oldMsg: MsgInfoBean?, type: Int, msgType: String, item: Any?, msgClassify: String): Boolean {
        // Blank text with no item gives a toast and false. Text such as "Hi", or any item, returns
        // true once the order is loaded.
        if (text.isNullOrBlank() && item == null) showToast("不能发送空白消息")
        return isChatReady() && (!text.isNullOrBlank() || item != null)
    }

    override fun onNewMessage(model: MsgInfoBean?) {
        val msg = model ?: return
        // A recall notice that names its target's msgUid only refreshes that row and is never
        // added itself.
        if (msg.type == 800 && msg.msgInfoExtraBean?.msgUid != null) return recalled(msg)
        // A msgUid already shown is dropped, so the same message arriving over MQTT and in a
        // history load appears once.
        if (adapter.data.any { it is MsgInfoBean && it.msgUid == msg.msgUid }) return
        // rows starts with the last shown message so that addMessage sees what comes before; only
        // what it appends after that is added. For example, with last message A, rows [A] becomes
        // [A, T, M], and T and M are added.
        val last = adapter.data.filterIsInstance<MsgInfoBean>().takeLast(1)
        val rows = ArrayList<ChatItem>(last)
        presenter.addMessage(msg, rows)
        rows.drop(last.size).forEach(adapter::addData)
        // A message from the order's zxUser is kept by the presenter and marks the chat as read.
        if (msg.fromUserId != null && msg.fromUserId == orderInfo?.zxUser?.userId) {
            presenter.keep(msg)
            presenter.markRead(orderInfo)
        }
        scrollToBottom()
    }

    override fun onMessageUpdated(model: MsgInfoBean?) {
        val index = adapter.data.indexOf(model ?: return)
        // The data index plus headerLayoutCount gives the adapter position; a message not in the
        // list is ignored.
        if (index >= 0) adapter.notifyItemChanged(index + adapter.headerLayoutCount)
    }

    override fun onMessageStatus(model: MsgInfoBean, fastBackMsg: Boolean) = onMessageUpdated(model)

    override fun onMessageFailed(model: MsgInfoBean?) = onMessageUpdated(model)

    override fun onError(msg: String?) {
        // Before any history has loaded, the error goes to the history notice; afterwards, it is
        // shown as a toast.
        if (historyLoaded) showToast(msg.getEmpty()) else HistoryNotifyCallback(msg.getEmpty(), this)(true)
    }

    /** A recall notice: the message it names shows as recalled. */
    private fun recalled(notice: MsgInfoBean) {
        val position = MessagePositionFinder(this, Ref.ObjectRef<MsgInfoBean>().apply { element = notice }).find()
        if (position >= 0) adapter.notifyItemChanged(position)
    }

    fun refreshRecalledMsg(msg: MsgInfoBean) {
        // Redraws every message that ReferChildrenCollector finds for msg, adding the header count
        // to its index.
        ReferChildrenCollector(this, msg).collect().forEach { adapter.notifyItemChanged(adapter.data.indexOf(it) + adapter.headerLayoutCount) }
    }

    private fun onItemClick(position: Int) {
        // position is a data index, and items that are not messages are ignored. The first
        // matching branch below wins.
        val item = adapter.getItem(position) as? MsgInfoBean ?: return
        when {
            adapter.isChoosing -> {
                item.isChoose = !item.isChoose
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            }
            // A tap on a failed message (status "2") resends it as oldMsg with its own type and
            // msgType.
            item.status == "2" -> presenter.sendMessage(item.content, orderInfo, item, item.type, item.msgType.getEmpty(), null)
            item.msgType == "8" -> AgreetContractClick(this)(fromJson(item.extra.getEmpty(), AgreetBean::class.java))
            // msgType "10" is a call record; a tap starts a call through ChatFunLiveTypeAction.
            item.msgType == "10" -> ChatFunLiveTypeAction(Ref.ObjectRef<ChatFunBean>().apply { element = ChatFunBean("通话", FUN_CALL) },
                Ref.ObjectRef<Any>().apply { element = item }, this)()
            item.type == 113 || item.type == 1130 -> fromJson(item.extra.getEmpty(), JsCallParamsBean::class.java)?.path.jumpUrlWeb(this)
            // For voice, the player streams content, starts once prepared and releases itself on
            // completion. Errors during setup are swallowed.
            item.msgType == "4" -> runCatching {
                MediaPlayer().apply {
                    setDataSource(item.content)
                    setOnPreparedListener { start() }
                    setOnCompletionListener { release() }
                    prepareAsync()
                }
            }
        }
    }

    /** A long press: recall (one's own sent message) or choose messages to delete. */
    private fun onItemLongClick(msg: MsgInfoBean) {
        if (adapter.isChoosing) return
        // Recall is offered only for a sent message that is not from zxUser.
        val own = msg.status == "1" && msg.fromUserId != orderInfo?.zxUser?.userId
        val items = if (own) arrayOf("删除", "撤回") else arrayOf("删除")
        AlertDialog.Builder(this).setItems(items) { _, which ->
            if (which == 0) {
                msg.isChoose = true
                setChoosing(true)
            } else presenter.recallMessage(orderInfo, msg) {
                recalled(MsgInfoBean().apply { type = 800; msgInfoExtraBean = MsgInfoExtraBean().apply { msgUid = msg.msgUid } })
            }
        }.show()
    }

    private fun setChoosing(choosing: Boolean) {
        adapter.isChoosing = choosing
        binding?.llDelete?.viewShow(choosing)
        binding?.llInput?.viewShow(!choosing)
        // Rebinds every row so that each one shows or hides its check box.
        adapter.notifyDataSetChanged()
    }

    private fun togglePanel(fragment: Fragment, onOpen: (Boolean) -> Unit) {
        val container = binding?.chatContainer ?: return
        // A second tap on the open panel closes it; any other tap shows the container and swaps in
        // the fragment.
        val open = !(container.isVisiable() && panel === fragment)
        container.viewShow(open)
        if (open) {
            panel = fragment
            // commitNow attaches the fragment before onOpen runs.
            supportFragmentManager.beginTransaction().replace(R.id.chat_container, fragment).commitNow()
        }
        // onOpen receives the new state, true or false.
        onOpen(open)
    }

    /** A quick phrase: sent as it is, or (type "2") with a new agreement of the order. */
    fun sendWord(word: WordListBean) {
        val content = word.content.getEmpty()
        // A type "2" phrase first creates an agreement with its content and hands the result to
        // ChatAgreementCallback; other phrases go out as msgType "3".
        if (word.type == "2") presenter.createContract(orderInfo, content) {
            ChatAgreementCallback(word, this, Ref.ObjectRef<String>().apply { element = content })(it)
        } else presenter.sendMessage(content, orderInfo, null, 101, "3", null)
    }

    /** A function of the "+" panel. */
    fun startChatFun(bean: ChatFunBean) {
        when (bean.type) {
            FUN_PHOTO -> getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), true, "为确保正常选择相册图片，建议您同意并开启", null,
                result = PhotoPickResultCallback(this))
            FUN_CARD -> presenter.loadConsultantDetail(ConsultSentPopupShower(this))
            // Item 0 starts video through ChatFunLiveOnAction, and item 1 starts voice through
            // ChatFunLiveOffAction.
            FUN_CALL -> AlertDialog.Builder(this).setItems(arrayOf("视频通话", "语音通话")) { _, which ->
                if (which == 0) ChatFunLiveOnAction(bean, this)() else ChatFunLiveOffAction(bean, this)()
            }.show()
            FUN_RECORD -> openRecord()
        }
    }

    /** A call of the bean's kind (liveType 1 video, 0 voice). */
    fun launchChatFun(bean: ChatFunBean) {
        // inCall is shared by all instances through the companion, so a call from any chat screen
        // blocks a new one.
        if (inCall) showToast("正在通话中") else presenter.getLiveConfig(orderInfo, bean)
    }

    override fun onLiveConfig(liveConfigBean: LiveConfigBean?, chatFunBean: ChatFunBean) {
        // Kept for onPermissionResult, which opens the room with it.
        liveConfig = liveConfigBean
        getAudioPermission(true, "为确保通话正常进行，建议您同意并开启麦克风", null, result = LiveConfigPermissionHandler(chatFunBean, this, Ref.IntRef()))
    }

    /** code 0: permissions granted, the call screen opens; 1 or 2: refused (2 for good). */
    fun onPermissionResult(code: Int, chatFunBean: ChatFunBean) {
        if (code == 0) ARouterUtil.jumpLiveRoom(liveConfig, orderInfo) else showPermissionTip(code, chatFunBean, false)
    }

    fun showPermissionTip(code: Int, chatFunBean: ChatFunBean, isCamera: Boolean) {
        val what = if (isCamera) "相机" else "麦克风"
        // Code 2 gets a dialog pointing to the settings; other refusals get only a toast.
        if (code == 2) PermissionDialog(this, code, "您已禁止${what}权限，无法发起通话，请到设置中开启", PermissionDialogCallback(this)).show()
        else showToast("请允许${what}权限后再发起通话")
    }

    private fun openRecord() {
        val info = orderInfo ?: return
        val previous = OrderInfoBean().apply {
            // This return inside apply leaves openRecord, so without a preOrderNo only the toast
            // shows.
            orderNo = info.preOrderNo ?: return showToast("没有上次的聊天记录")
            businessType = info.businessType
            zxUser = info.zxUser
            consultantuser = info.consultantuser
        }
        // The previous order and the current one travel as extras, and the result comes back under
        // REQUEST_RECORD.
        startActivityForResult(Intent(this, RecordChooseActivity::class.java).putExtra("orderInfoBean", previous).putExtra("taget", info), REQUEST_RECORD)
    }

    private fun onMediaPicked(list: List<MediaResource>?) {
        // Each picked video is sent as msgType "6", and every other medium as "2".
        list?.map(MediaResourceMapper(this))?.forEach { presenter.sendFile(it.path.getEmpty(), orderInfo, if (it.video) "6" else "2") }
    }

    fun canStartRecording() = recorder == null && isChatReady() && hasPermission(Manifest.permission.RECORD_AUDIO)

    fun startRecording() {
        recordSeconds = 0
        // Any failure from setup through start sends message 400 and leaves recorder null.
        recorder = runCatching {
            MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(voiceFile.path)
                prepare()
                start()
            }
        }.getOrElse {
            handler.sendEmptyMessage(400)
            return
        }
        binding?.tvRecordTip?.viewVisible()
        // Message 20 follows a second later; finishRecording removes it.
        handler.sendEmptyMessageDelayed(20, 1000)
    }

    /** Ends the recording and sends it, unless it is under a second. */
    fun stopRecording() {
        // With no recording under way, nothing is sent.
        if (!finishRecording()) return
        // For example, a release at recordSeconds 0 shows the toast, while at 3 it sends voiceFile
        // as msgType "4" with 3 seconds.
        if (recordSeconds < 1) showToast("说话时间太短") else presenter.sendFile(voiceFile.path, orderInfo, "4", recordSeconds)
    }

    /** The recorder could not start. */
    fun onAudioTimeout() {
        // Even when no recorder exists, the tips are hidden and message 20 is dropped.
        finishRecording()
        showToast("录音失败，请重试")
    }

    /** Whether a recording was under way. */
    private fun finishRecording(): Boolean {
        handler.removeMessages(20)
        binding?.tvRecordTip?.viewGone()
        binding?.tvRecordCountdown?.viewGone()
        val r = recorder ?: return false
        // Cleared before stop, so a second call returns false.
        recorder = null
        // stop can throw when nothing was recorded; release runs either way.
        runCatching { r.stop() }
        r.release()
        return true
    }

    fun updateOnlineStatus(status: OnlineStatusBean?) {
        // The tip shows only for an explicit false; null or true hides it.
        binding?.tvOnlineTip?.viewShow(status?.onlineStatus == false)
    }

    /**
     * The offline dialog found by its tag, or null when none is shown.
     */
    fun findDialog(): DialogFragment? = supportFragmentManager.findFragmentByTag("mqtt_offline") as? DialogFragment

    fun reconnect() {
        // Asks the MQTT provider, if one is registered, to reconnect.
        ARouterUtil.getMqttProvider()?.reconnectMqtt()
    }

    companion object {
        /**
         * Shared with ChatProviderImpl, which reads the last order under this key.
         */
        const val SESSION_KEY = "spf_chat_session_id"
        const val REQUEST_RECORD = 1201
        const val FUN_PHOTO = "photo"
        const val FUN_CARD = "card"
        const val FUN_CALL = "call"
        const val FUN_RECORD = "record"
        /**
         * A flag for the whole process, set by setInCall and read by launchChatFun.
         */
        private var inCall = false

        /** The order's topic: its messages and recalls arrive there. */
        fun topic(orderNo: String?) = "im/order/$orderNo"

        /** Whether a call is under way (the call screen sets it). */
        @JvmStatic
        fun setInCall(calling: Boolean) {
            inCall = calling
        }
    }
}
