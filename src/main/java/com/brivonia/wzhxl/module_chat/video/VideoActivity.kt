package com.brivonia.wzhxl.module_chat.video

import android.content.IntentFilter
import android.media.AudioManager
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.model.LiveUserBean
import com.brivonia.wzhxl.module_chat.R
import com.brivonia.wzhxl.module_chat.chat.BaseChatActivity
import com.brivonia.wzhxl.module_chat.databinding.ActivityVideoBinding
import com.brivonia.wzhxl.module_chat.databinding.PopVideoLineBinding
import com.brivonia.wzhxl.module_chat.rtc.PresenterMqtt
import com.melrenia.des.base.TitleActivity
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.model.LineFactoryBean
import com.melrenia.des.common.model.LiveConfigBean
import com.melrenia.des.common.model.LiveSigBean
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.common.model.OrderInfoBean
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.createAdapter
import com.melrenia.des.utils.createPop
import com.melrenia.des.utils.getCarmePermission
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.isVisiable
import com.melrenia.des.utils.openDetail
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.utils.viewShow
import com.melrenia.des.widget.dialog.PermissionDialog
import java.util.Observable
import java.util.Observer
import kotlin.jvm.internal.Ref
import v3.FloatWindowHelper

/**
 * The 1:1 consult call of an order (route /chat/video, extras liveConfig and orderInfo), voice or
 * video (liveType 1): it enters the call's RTC room through the live layer's LiveRoomManager and
 * waits for the peer, the order's client, to enter it too. Then it counts the call's time; it ends
 * on hang-up, with no answer in 60 s ("2", 对方无应答), when the room cannot be entered in 10 s ("2")
 * or when the peer leaves or drops ("5"), and reports each state and the end to the backend
 * (PresenterMqtt). VideoActivityHandler runs its timers, net tips and controls.
 */
@Route(path = "/chat/video")
class VideoActivity : TitleActivity<PresenterMqtt>(), Observer {
    private var binding: ActivityVideoBinding? = null
    private var liveConfig: LiveConfigBean? = null
    private var orderInfo: OrderInfoBean? = null
    private val handler by lazy { VideoActivityHandler(this, Looper.getMainLooper()) }
    private val headsetListener by lazy { HeadsetListener(this) }
    private var connected = false
    private var answered = false
    private var ended = false
    private var seconds = 0
    private var answeredAt = 0L
    private var selfNetState: NetState? = null
    private var peerNetState: NetState? = null
    private var retryCount = 0
    private var switchCount = 0

    override fun getLayoutId() = R.layout.activity_video

    override fun isShowTitle() = false

    override fun createPresenter() = PresenterMqtt(this)

    override fun bindView(view: View) {
        binding = ActivityVideoBinding.bind(view)
    }

    override fun initViewAndData() {
        liveConfig = intent.getSerializableExtra("liveConfig") as? LiveConfigBean
        orderInfo = intent.getSerializableExtra("orderInfo") as? OrderInfoBean
        BaseChatActivity.setInCall(true)
        val b = binding ?: return
        b.tvRtcName.text = orderInfo?.zxUser?.nickname.getEmpty()
        b.videoRemote.viewShow(isVideoCall())
        b.videoLocal.viewShow(isVideoCall())
        b.btnRtcHangUp.setOnClickListener { endCall("1") }
        b.ibRtcSpeaker.setOnClickListener { setSpeaker(!b.ibRtcSpeaker.isSelected) }
        b.ibRtcLine.setOnClickListener { showLines() }
        b.tvLineInfo.setOnClickListener { showLines() }
        b.ibRtcTitle.setOnClickListener { ShowFloatCallback(this)(Settings.canDrawOverlays(this)) }
        b.ibRtcUploadFile.setOnClickListener {
            UpLogHelper.uploadLog("通话日志 ${getLogExtra()}", "20012") { showToast(if (it) "日志已上传" else "日志上传失败") }
        }
        b.ibRtcCameraSwitch.setOnClickListener { LiveRoomManager.switchCamera() }
        b.tvRtcRecord.setOnClickListener { sendCommand(it, "record") }
        b.ibRtcCharging.setOnClickListener { sendCommand(it, "charging") }
        b.ibRtcLight.setOnClickListener { sendCommand(it, "light") }
        b.main.setOnClickListener { handler.obtainMessage(30, MessageEvent(12, !b.btnRtcHangUp.isVisiable())).sendToTarget() }
        registerReceiver(headsetListener, IntentFilter(AudioManager.ACTION_HEADSET_PLUG))
        // 视频通话默认打开扬声器
        setSpeaker(isVideoCall() && getSystemService(AudioManager::class.java)?.isWiredHeadsetOn != true)
        LiveRoomManager.attach(this)
        LiveRoomManager.addObserver(this)
        LiveRoomManager.sigBean = LiveSigBean().apply {
            userId = getCallUserId()
            roomId = liveConfig?.roomId
            userSig = liveConfig?.userSig
            sdkAppId = liveConfig?.sdkAppId
            anchor = true
        }
        connect()
        // The camera is asked for once the screen is up, its tip popup over it.
        if (isVideoCall()) b.main.post {
            getCarmePermission(true, "为确保视频通话画面正常获取，建议您同意并开启", null, result = PermissionResultCallback(this, Ref.IntRef()))
        }
    }

    override fun onResume() {
        super.onResume()
        FloatWindowHelper.hide()
    }

    override fun onDestroy() {
        if (!ended) endCall("1")
        unregisterReceiver(headsetListener)
        FloatWindowHelper.hide()
        super.onDestroy()
    }

    /** Enters the room (again, on another line), within the connect time. */
    private fun connect() {
        connected = false
        if (!answered) binding?.tvRtcTime?.text = "正在连接…"
        handler.removeMessages(11)
        handler.sendEmptyMessageDelayed(11, CONNECT_TIMEOUT)
        enterRoom()
    }

    private fun enterRoom() {
        LiveRoomManager.startPlay(LiveinfoBean().apply {
            liveCode = liveConfig?.roomId
            liveSigBean = LiveRoomManager.sigBean
        })
    }

    /** What the room tells (LiveRoomManager's events). */
    override fun update(o: Observable?, arg: Any?) {
        val event = arg as? MessageEvent ?: return
        val user = event.msg as? LiveUserBean ?: return
        val peer = user.userId != null && user.userId == peerId()
        when (event.what) {
            800, 801 -> if ((user.time ?: 0) > 0) onConnected() else handler.sendEmptyMessageDelayed(CONNECT_WHAT, 1000)
            810 -> if (user.reason == 0) LiveRoomManager.onMicConnected()
            805 -> if (peer) onAnswered()
            760 -> if (peer) binding?.btnRemoteMute?.let {
                it.isSelected = user.available != true
                it.viewShow(it.isSelected)
            }
            740 -> if (peer && answered) {
                // Left the call (reason 0), or dropped: then it may come back for a while.
                if (user.reason.toIntOrZero() == 0) handler.sendEmptyMessage(101) else binding?.tvDisconnect?.let {
                    it.isSelected = true
                    it.viewShow(true)
                    handler.sendEmptyMessageDelayed(1011, REJOIN_TIME)
                }
            }
            870 -> onNetQuality(user, user.userId.isNullOrEmpty() || user.userId == getCallUserId())
        }
    }

    private fun onConnected() {
        connected = true
        handler.removeMessages(11)
        LiveRoomManager.switchRole(LiveRoomManager.sigBean)
        if (answered) return
        binding?.tvRtcTime?.text = "等待对方接听…"
        handler.sendEmptyMessageDelayed(ANSWER_TIMEOUT_WHAT, ANSWER_TIMEOUT)
        handler.sendEmptyMessageDelayed(20, ANSWER_TIMEOUT / 2)
        getPresenter().sendCallState(liveConfig, orderInfo?.orderNo, "1", connected = true)
    }

    /** The peer entered the room: the call is answered, or the dropped peer is back. */
    private fun onAnswered() {
        handler.removeMessages(1011)
        binding?.tvDisconnect?.isSelected = false
        binding?.tvDisconnect?.viewShow(false)
        if (answered) return
        answered = true
        handler.removeMessages(ANSWER_TIMEOUT_WHAT)
        handler.removeMessages(20)
        answeredAt = SystemClock.uptimeMillis()
        binding?.tvRtcTime?.text = time()
        nextTick()
        if (isVideoCall()) LiveRoomManager.startRemoteView(peerId(), binding?.videoRemote, true)
        handler.obtainMessage(30, MessageEvent(0, true)).sendToTarget()
        if (isVideoCall()) handler.sendMessageDelayed(handler.obtainMessage(30, MessageEvent(12, false)), CONTROLS_TIME)
        getPresenter().sendCallState(liveConfig, orderInfo?.orderNo, "2", connected = true)
    }

    /** A side's network quality (TRTC's 0 unknown to 6 down): a change of its level shows as a tip (message 5). */
    private fun onNetQuality(user: LiveUserBean, self: Boolean) {
        if (!self && user.userId != peerId()) return
        val level = when (user.netQuality.toIntOrZero()) {
            3 -> 1
            in 4..6 -> 2
            else -> 0
        }
        if ((if (self) selfNetState else peerNetState)?.isSame == level) return
        val who = if (self) "您" else "对方"
        val state = NetState(level, if (level == 0) "" else "${who}的网络${if (level == 1) "不稳定" else "很差"}", self)
        if (self) selfNetState = state else peerNetState = state
        handler.sendEmptyMessage(5)
    }

    /** The time shows each whole second from the answer. */
    private fun nextTick() = handler.sendEmptyMessageAtTime(TICK, answeredAt + (seconds + 1) * 1000L)

    /** Each message of the handler, before it handles its own: this screen's are the call's time. */
    fun handleHandlerMessage(msg: Message) {
        if (msg.what == TICK && answered && !ended) {
            seconds = ((SystemClock.uptimeMillis() - answeredAt) / 1000).toInt()
            binding?.tvRtcTime?.text = time()
            nextTick()
        }
    }

    /**
     * Ends the call once: status "1" hung up, "2" not answered or not connected, "5" the peer left
     * or dropped; connected tells whether the room was reached; the tip shows and is the reason
     * the backend keeps.
     */
    fun endCall(status: String, connected: Boolean = isCallConnected(), tip: String? = null) {
        if (ended) return
        ended = true
        handler.removeCallbacksAndMessages(null)
        BaseChatActivity.setInCall(false)
        tip?.let(::showToast)
        getPresenter().sendCallState(liveConfig, orderInfo?.orderNo, "3", status, tip.getEmpty(), connected, seconds)
        LiveRoomManager.deleteObserver(this)
        LiveRoomManager.release(this)
        finish()
    }

    fun setSpeaker(on: Boolean) {
        @Suppress("DEPRECATION")
        getSystemService(AudioManager::class.java)?.isSpeakerphoneOn = on
        binding?.ibRtcSpeaker?.isSelected = on
        binding?.tvRtcSpeaker?.text = if (on) "扬声器已开" else "扬声器已关"
    }

    /** The lines the call may go over, the one in use marked; another one chosen reconnects on it. */
    private fun showLines() {
        getPresenter().loadLines(orderInfo?.orderNo) { lines ->
            val current = liveConfig?.liveFactoryType ?: lines.firstOrNull()?.factoryType
            lines.forEach { it.isSelect = it.factoryType == current }
            createPop(R.layout.pop_video_line, true) { view, pop ->
                val list = PopVideoLineBinding.bind(view ?: return@createPop).rvLine
                list.layoutManager = LinearLayoutManager(this)
                list.adapter = createAdapter<LineFactoryBean>(R.layout.item_live_type) { holder, item, itemView, _, _ ->
                    LineTypeViewBinder(list)(holder, item, itemView)
                    itemView.setOnClickListener {
                        pop.dismiss()
                        switchLine(item)
                    }
                }.apply { setNewData(lines) }
            }
        }
    }

    private fun switchLine(line: LineFactoryBean) {
        if (line.isSelect || ended) return
        liveConfig?.liveFactoryType = line.factoryType
        retryCount = 0
        showToast("已切换至${line.name.getEmpty()}")
        connect()
    }

    /** A control of the peer's professional device, turned on or off there. */
    private fun sendCommand(view: View, command: String) {
        val on = !view.isSelected
        getPresenter().sendCommand(liveConfig, command, on) { if (it) view.isSelected = on else showToast("操作失败，请重试") }
    }

    private fun handleCameraPermission(code: Int) {
        when (code) {
            0 -> binding?.videoLocal?.let { LiveRoomManager.startLocalPreview(it, true, false) }
            1 -> showToast("请允许相机权限，对方才能看到您的画面")
            else -> PermissionDialog(this, code, "您已禁止相机权限，对方看不到您的画面，请到设置中开启") { openDetail() }.show()
        }
    }

    private fun peerId(): String? = orderInfo?.zxUser?.userKey

    private fun time() = String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

    fun getBinding(): ActivityVideoBinding? = binding

    fun getLogTag() = "VideoActivity"

    fun getLogExtra() = "orderNo=${orderInfo?.orderNo} roomId=${liveConfig?.roomId} liveType=${liveConfig?.liveType}"

    fun getLiveConfig(): LiveConfigBean? = liveConfig

    /**
     * The user this device is in the call. (Named apart from Context.getUserId, the device user, which
     * Android's SDK hides but the Android jar this builds against shows.)
     */
    fun getCallUserId(): String = liveConfig?.userId ?: UserSession.getUserInfo()?.userKey.getEmpty()

    fun isVideoCall() = liveConfig?.liveType == 1

    fun isCallConnected() = connected

    fun isPeerAnswered() = answered

    /** This app shares no screen in a call. */
    fun isSharing() = false

    fun getEndTip() = if (answered) "通话时长 ${time()}" else "通话已结束"

    fun getConnectWhat() = CONNECT_WHAT

    fun getAnswerTimeoutWhat() = ANSWER_TIMEOUT_WHAT

    fun getSelfNetState(): NetState? = selfNetState

    fun getPeerNetState(): NetState? = peerNetState

    fun getRetryCount() = retryCount

    fun setRetryCount(count: Int) {
        retryCount = count
    }

    fun getSwitchCount() = switchCount

    fun setSwitchCount(count: Int) {
        switchCount = count
    }

    companion object {
        private const val TICK = 1
        private const val CONNECT_WHAT = 2
        private const val ANSWER_TIMEOUT_WHAT = 3
        private const val CONNECT_TIMEOUT = 10_000L
        private const val ANSWER_TIMEOUT = 60_000L
        private const val REJOIN_TIME = 10_000L
        private const val CONTROLS_TIME = 5_000L

        @JvmStatic
        fun handleCameraPermission(activity: VideoActivity, code: Int) = activity.handleCameraPermission(code)

        /** The room could not be entered: it is tried again, until the connect time runs out. */
        @JvmStatic
        fun retryConnect(activity: VideoActivity) {
            if (!activity.ended) activity.enterRoom()
        }
    }
}
