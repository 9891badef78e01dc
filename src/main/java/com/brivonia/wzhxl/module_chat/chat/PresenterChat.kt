/*
 * Carries one chat screen's traffic with the backend: the order, pages of history, text, files,
 * contracts, recall, delete, read marks, forwarding, online checks and consultant data. Results
 * return through the ChatView the presenter was built with, or through each method's callback. A
 * send first shows the message under a generated id and tracks its request in sending until it
 * succeeds or fails. On success it takes the backend's id and is stored on the device through
 * keep. Most calls go through BasePresenter.execute; sendFile, markRead and requestOnline
 * subscribe themselves and register with addDisposable.
 */
package com.brivonia.wzhxl.module_chat.chat

import com.brivonia.wzhxl.module_chat.chat.model.ChatFunBean
import com.brivonia.wzhxl.module_chat.chat.model.MsgTimeBean
import com.melrenia.des.base.BasePresenter
import com.melrenia.des.base.BaseResult
import com.melrenia.des.common.Constants
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.http.mqttApiService
import com.melrenia.des.common.model.AgreetBean
import com.melrenia.des.common.model.ConsultantDetailMsgBean
import com.melrenia.des.common.model.LiveConfigBean
import com.melrenia.des.common.model.MsgDbBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.model.MsgInfoExtraBean
import com.melrenia.des.common.model.OnlineStatusBean
import com.melrenia.des.common.model.OrderInfoBean
import com.melrenia.des.common.model.WordListBean
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.getUpLoadService
import com.melrenia.des.utils.toJson
import com.melrenia.des.utils.toNumber
import db.DbManager
import entity.ChatItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The chat's calls to the backend: orders, history, sending, recall, delete, online checks. */
class PresenterChat(view: ChatView) : BasePresenter<ChatView>(view) {
    /** msgUid -> its send still under way */
    private val sending = ConcurrentHashMap<String, Disposable>()

    /**
     * The provider is looked up again on every use, and the !! throws if none is available.
     */
    private val service get() = ARouterUtil.getMqttServiceProvider()!!

    fun loadOrderInfo(orderNo: String?, businessType: Int?, onLoaded: (OrderInfoBean?) -> Unit) {
        val params = mutableMapOf("orderNo" to orderNo.getEmpty(), "businessType" to businessType.toNumber(8).toString(),
            "mqttClientType" to Constants.mqttClientType())
        // Failures go to the view's onError, and onLoaded gets the order, which may be null.
        execute<OrderInfoBean>(mqttApiService().getPracticeRecords(params), false, false, { view?.onError(it.message) }, onLoaded)
    }

    /** A page of the order's messages before start (order "0"), or all those after it (order "1"). */
    fun loadHistory(info: OrderInfoBean?, start: MsgInfoBean?, order: String = "0", onLoaded: (List<ChatItem>) -> Unit = {}) {
        val params = hashMapOf("orderNo" to info?.orderNo.getEmpty(), "order" to order)
        // Without start, or without its uid, no msgId is sent.
        start?.msgUid?.let { params["msgId"] = it }
        execute<Array<MsgInfoBean>>(service.queryImHistoryMessages(params), false, false, {
            (if (order == "1") HistoryLostErrorHandler else MoreMsgErrorHandler)(Throwable(it.message))
            view?.onError(it.message)
            onLoaded(emptyList())
        }) { page ->
            val items = ArrayList<ChatItem>()
            // Time rows are worked out within this page alone because items starts empty, so the
            // page's first message always gets one. A null page yields an empty list.
            page?.forEach { addMessage(it, items) }
            view?.onMessagesLoaded(items, order, start)
            onLoaded(items)
        }
    }

    /** Puts bean at the end of list, after a time row when it comes over five minutes after the message before it. */
    fun addMessage(bean: MsgInfoBean, list: MutableList<ChatItem>) {
        // Time rows are skipped, so the gap is measured from the last real message.
        val last = list.lastOrNull { it is MsgInfoBean } as? MsgInfoBean
        // Example: the last message at 10:00:00 and bean at 10:06:00 differ by 360000 ms, which is
        // over 300000, so a row goes in. Exactly five minutes apart adds none.
        if (last == null || bean.sendTime - last.sendTime > 5 * 60_000) list.add(MsgTimeBean(bean.sendTime))
        list.add(bean)
    }

    /**
     * Sends a message (oldMsg: sends that one again): the view shows it as sending ("0"), then as
     * sent with the backend's id, or failed ("2"). item is the card or agreement it carries.
     */
    fun sendMessage(text: String?, info: OrderInfoBean?, oldMsg: MsgInfoBean? = null, type: Int, msgType: String, item: Any?, status: String = "1") {
        // The view can veto the send, and a null view stops it as well.
        if (view?.onSendMessage(text, info, oldMsg, type, msgType, item, "1") != true) return
        val msg = oldMsg ?: MsgInfoBean().apply {
            // This generated id keys the send in sending and is the id cancelSending takes until
            // success replaces it.
            msgUid = "local" + UUID.randomUUID()
            content = text
            this.type = type
            this.msgType = msgType
            msgClassify = "1"
            sendTime = System.currentTimeMillis()
            extra = item?.let(::toJson)
            msgInfoExtraBean = MsgInfoExtraBean().apply { orderNo = info?.orderNo }
        }
        msg.status = "0"
        // A resend reuses oldMsg and resets it to sending, so the view updates its row rather than
        // adding one.
        if (oldMsg == null) view?.onNewMessage(msg) else view?.onMessageUpdated(msg)
        // The id is captured now because success overwrites msg.msgUid, and the map entry must be
        // removed under the old id.
        val uid = msg.msgUid.getEmpty()
        val params = hashMapOf("orderNo" to info?.orderNo.getEmpty(), "content" to text.getEmpty(), "type" to "$type",
            "msgType" to msgType, "msgClassify" to "1", "status" to status, "extra" to msg.extra.getEmpty())
        sending[uid] = execute<MsgInfoBean>(service.sendImMessage(params), false, false, {
            sending.remove(uid)
            msg.status = "2"
            view?.onMessageFailed(msg)
            MsgLimitErrorHandler(Throwable(it.message))
        }) { sent ->
            sending.remove(uid)
            // The status is taken straight from the reply, so it may be null. sendTime keeps the
            // local time when the reply has none.
            msg.msgUid = sent?.msgUid
            msg.status = sent?.status
            msg.fromUserId = sent?.fromUserId
            msg.sendTime = sent?.sendTime ?: msg.sendTime
            // The message is stored only after success, so the stored id is the backend's.
            keep(msg)
            view?.onMessageStatus(msg, false)
        }
    }

    /**
     * A contract is a type 101 message of msgType "8" whose extra is the agreement as JSON, sent
     * with the caller's status.
     */
    fun sendContractMessage(content: String, info: OrderInfoBean?, status: String, agreetBean: AgreetBean?) =
        sendMessage(content, info, null, 101, "8", agreetBean, status)

    /** Uploads the file at path, then sends its address as a message of msgType; item: a voice's seconds. */
    fun sendFile(path: String, info: OrderInfoBean?, msgType: String, item: Any? = null) {
        val file = File(path)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file)).build()
        // The upload runs on the io thread and its result is handled on the main thread. The first
        // entry of result.data is sent as the message text, and if there is none, result.message
        // is shown instead. Upload errors reach only MsgLimitErrorHandler, so no row appears for
        // them.
        addDisposable(getUpLoadService().uploadFilePart("wwyy/zixun/mqttIm/file/upload", body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result.data?.firstOrNull()?.let { sendMessage(it, info, null, 101, msgType, item) } ?: view?.onError(result.message)
            }, { MsgLimitErrorHandler(it) }))
    }

    fun cancelSending(msgUid: String) {
        // Disposing stops the request's callbacks, so neither onMessageFailed nor onMessageStatus
        // comes for this message. An unknown uid does nothing.
        sending.remove(msgUid)?.dispose()
    }

    /** The message kept on this device, by its id. */
    fun keep(msg: MsgInfoBean) {
        // Only the id, order number and content are stored, and nothing is stored when msgBox() is
        // null.
        DbManager.msgBox()?.put(MsgDbBean().apply {
            msguid = msg.msgUid
            orderNo = msg.msgInfoExtraBean?.orderNo
            content = msg.content
        })
    }

    /** Deletes the messages (ids joined with commas) on the backend. */
    fun deleteByUids(info: OrderInfoBean?, uids: String, onComplete: () -> Unit) {
        execute<String>(service.deleteMqttImMessage(hashMapOf("orderNo" to info?.orderNo.getEmpty(), "msgIds" to uids)), false, false,
            { view?.onError(it.message) }) { onComplete() }
    }

    fun recallMessage(info: OrderInfoBean?, msg: MsgInfoBean, onRecalled: () -> Unit) {
        // No error callback is passed, so onRecalled runs only when the backend accepts the
        // recall.
        execute<String>(service.recallMqttImMessage(hashMapOf("orderNo" to info?.orderNo.getEmpty(), "msgId" to msg.msgUid.getEmpty())),
            false, false) { onRecalled() }
    }

    fun markRead(info: OrderInfoBean?) {
        // The reply is ignored and failures go to NotifyReadErrorHandler. Nothing moves either
        // callback back to the main thread.
        addDisposable(service.markImMessagesRead(hashMapOf("orderNo" to info?.orderNo.getEmpty()))
            .subscribeOn(Schedulers.io()).subscribe({}, { NotifyReadErrorHandler(it) }))
    }

    /** The online checks' params: the peer's (the order's client), then this app's own. */
    fun buildOnlineParams(result: BaseResult<OrderInfoBean>): Pair<HashMap<String, String>, HashMap<String, String>> =
        Pair(hashMapOf("userId" to result.data?.zxUser?.userId.getEmpty()), hashMapOf())

    /** Whether the backend sees that client online; null when the check failed. */
    fun requestOnline(params: HashMap<String, String>, onResult: (OnlineStatusBean?) -> Unit) {
        // onResult gets null both when the check fails and when the reply carries no data.
        addDisposable(service.queryClientOnlineStatus(params).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onResult(it.data) }, { onResult(null) }))
    }

    /** The order's call config from the backend, for the kind of call chosen. */
    fun getLiveConfig(info: OrderInfoBean?, chatFunBean: ChatFunBean) {
        execute<LiveConfigBean>(mqttApiService().getLiveConfig(hashMapOf("orderNo" to info?.orderNo.getEmpty())), false, false) { config ->
            view?.onLiveConfig(config?.apply {
                // The order's businessType is used only when the config has none. A null config
                // reaches the view as null, together with chatFunBean.
                businessType = businessType ?: info?.businessType
                meLanucher = true
                liveType = chatFunBean.liveType
            }, chatFunBean)
        }
    }

    fun createContract(info: OrderInfoBean?, content: String, onCreated: (AgreetBean?) -> Unit) {
        // A failure calls onCreated(null), so the caller hears back either way.
        execute<AgreetBean>(chatApiService().createContract(hashMapOf("orderNo" to info?.orderNo.getEmpty(), "content" to content)),
            false, false, { onCreated(null) }, onCreated)
    }

    /** Sets the consultant's work state (state "" only asks); onResult gets the state now. */
    fun requestWorkState(state: String, onResult: (Any?) -> Unit) {
        // No error handler is passed here, and a success hands the Int state to onResult as Any.
        execute<Int>(chatApiService().workState(hashMapOf("state" to state)), false, false, null, onResult)
    }

    fun loadWords(onLoaded: (List<WordListBean>) -> Unit) {
        // A null reply loads an empty list.
        execute<Array<WordListBean>>(chatApiService().wordList(hashMapOf()), false, false) { onLoaded(it?.toList().orEmpty()) }
    }

    fun loadConsultantDetail(onLoaded: (ConsultantDetailMsgBean) -> Unit) {
        // onLoaded is skipped when the reply has no data.
        execute<ConsultantDetailMsgBean>(chatApiService().consultantDetail(hashMapOf()), false, false) { it?.let(onLoaded) }
    }

    fun forwardMessages(target: OrderInfoBean?, uids: String, onForwarded: () -> Unit) {
        // orderNo names the target order that receives the messages, and onForwarded runs only on
        // success.
        execute<String>(chatApiService().forwardMessages(hashMapOf("orderNo" to target?.orderNo.getEmpty(), "msgIds" to uids)),
            false, false) { onForwarded() }
    }
}
