/*
 * Runs the live-room screen for both the lecturer side and the audience side, and picks the side
 * with isProfession. Numbered MessageEvents from LiveRoomManager arrive in update(). They become
 * changes to the video tiles in LiveRoomManager.liveViews and linkViews, the chat panel, the
 * viewer and like counts, and the error dialogs and log uploads. Bus events arrive in
 * onMessageEvent, and some of them are posted again to LiveRoomManager's observable so they come
 * back through update(). Delayed work runs through handler, and onResume makes this activity the
 * sole observer of LiveRoomManager. Subclasses hook in through open methods such as
 * onLiveConfigChanged, onLiveStop and onRoleChanged.
 */
package com.brivonia.livelibrary.live

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.brivonia.livelibrary.R
import com.tencent.trtc.TRTCCloud
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.databinding.ActivityLiveBinding
import com.brivonia.livelibrary.im.ManageIm
import com.brivonia.livelibrary.model.LiveUserBean
import com.brivonia.livelibrary.model.LiveViewBean
import com.melrenia.des.base.WanActivity
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.http.ApiH5
import com.melrenia.des.common.model.LiveInteractionBean
import com.melrenia.des.common.model.LiveLecturerBean
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.permission.PermissionHelper
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.common.uplog.UpPropertyBean
import com.melrenia.des.utils.DensityUtil
import com.melrenia.des.utils.KeyboardUtil
import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.StringUtil
import com.melrenia.des.utils.TransitionUtil
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.getStatusBarHeight
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.isH
import com.melrenia.des.utils.changeH
import com.melrenia.des.utils.isProfess
import com.melrenia.des.utils.toBooleanNonNull
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.utils.toJson
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.toSolidColor
import com.melrenia.des.utils.loadCircle
import com.melrenia.des.utils.viewShow
import com.melrenia.des.utils.viewGone
import com.melrenia.des.utils.viewVisible
import com.melrenia.des.utils.isVisiable
import com.melrenia.des.widget.dialog.TitltDialog
import com.melrenia.des.widget.dialog.ToastDialog
import java.util.Observable
import java.util.Observer

/**
 * Takes ILiveView callbacks from LivePresenter and Observer callbacks from LiveRoomManager, so
 * room events and presenter results both land on this activity.
 */
open class BaseLiveActivity : WanActivity<LivePresenter>(), ILiveView, Observer {


    companion object {
        /**
         * Static accessors give Java callers access to peopleCount; they read and write the given
         * activity's field directly.
         */
        @JvmStatic
        fun getPeopleCount(activity: BaseLiveActivity): Int = activity.peopleCount

        @JvmStatic
        fun setPeopleCount(activity: BaseLiveActivity, count: Int) {
            activity.peopleCount = count
        }
    }

    /**
     * Set to true only by startCountdown's config callback; the liveStatus branch passes it to
     * setStateText.
     */
    private var countdownEnded = false
    var liveInfo: LiveinfoBean? = null
    /**
     * The size of LiveRoomManager.liveViews as last recomputed. It stays null until a tile is
     * added or removed, so checks such as liveViewCount == 1 are false at first, and refreshLayout
     * treats null as 0.
     */
    var liveViewCount: Int? = null
    var binding: ActivityLiveBinding? = null
    /**
     * The interaction being shown now. updateInteractionView compares its userKey to tell a new
     * co-host from a repeat event for the same one, and clears it when the interaction is hidden.
     */
    private var currentInteraction: LiveInteractionBean? = null
    /**
     * Guards event 1401 so the join steps run at most once for each activity instance.
     */
    private var joinRequested = false
    var dialog: TitltDialog? = null
    /**
     * Raised when exitLive starts LiveRoomManager.exitRoom, that is, while leaving is under way.
     */
    var isExiting = false
    /**
     * onDestroy resets it to 0; in this class it is reached only through the companion accessors.
     */
    var peopleCount = 0
    private var keyboardShowing = false
    /**
     * Caches the first non-zero back-button bottom measured by getMarginTop; it is not cleared
     * afterwards, so later rotations reuse the first measurement.
     */
    private var topMargin = 0
    private var firstLoad = true
    var lecturerList: List<LiveLecturerBean>? = null
    /**
     * Returned by getStatusBarColorRes; nothing in this class changes it.
     */
    private var statusBarColor = R.color.transparent

    override fun getLayoutId(): Int = liveLayoutId


    /**
     * Fixed values for the overridden WanActivity getters: the live layout, full screen on, a
     * transparent status bar off and immersive mode off.
     */
    private val liveLayoutId: Int by lazy { R.layout.activity_live }
    override fun isFullScreen(): Boolean = fullScreen
    private val fullScreen: Boolean by lazy { true }
    override fun isStatusBarTransparent(): Boolean = statusBarTransparent
    private val statusBarTransparent: Boolean by lazy { false }
    override fun isImmersiveEnabled(): Boolean = immersiveEnabled
    private val immersiveEnabled by lazy { false }
    override fun getStatusBarColorRes(): Int = statusBarColor

    /** The lecturer's side of the room (the app's type; the lecturer room says so itself). */
    open val isProfession by lazy { isProfess() }

    /**
     * 获取直播id
     */
    val liveId: String? by lazy {
        intent.getStringExtra("live_ID")
    }

    /**
     * Shared log-property bean. Its name is set on each config change and its liveconfigid in
     * initView; the error uploads build their own local beans instead.
     */
    val upPropertyBean: UpPropertyBean by lazy(UpPropertyBeanFactory)


    /**
     * True only when the "source" extra is 3; a missing extra defaults to 0, which gives false.
     * The value is cached after the first read.
     */
    val isLandscape by lazy {
        val source = intent.getIntExtra("source", 0)
        source == 3
    }


    val logTag: String by lazy { "LiveActivity" }


    /**
     * Stores the new config and its lecturer list, and updates the log name. Pending message 666
     * is dropped so a check scheduled under the old config does not fire. The base class does not
     * read isCountdown; startCountdown passes true.
     */
    open fun onLiveConfigChanged(liveinfoBean: LiveinfoBean?, isCountdown: Boolean = false) {

        upPropertyBean.name = liveinfoBean?.name
        handler.removeMessages(666)
        liveInfo = liveinfoBean
        lecturerList = liveinfoBean?.liveLecturerList
    }

    private fun showLiveNotStartedDialog() {
        // The dialog cannot be cancelled, so the only way out is its button, which calls exitLive.
        val titltDialog = TitltDialog(
            "温馨提示",
            "直播未开始，请联系主持人开播",
            "我知道了"
            , listener = {
                exitLive()
            })
        titltDialog.setCancelable(false)
        titltDialog.show(supportFragmentManager)
    }


    /**
     * Debounces message 409: removing any pending one first means several enter events within one
     * second collapse into one, which carries the latest arg. Example: event 800 at 0 ms and 802
     * at 200 ms give a single 409 at 1200 ms with 802's event.
     */
    private fun scheduleEnterLive(arg: Any?) {
        handler.removeMessages(409)
        val msg = Message()
        msg.what = 409
        msg.obj = arg
        handler.sendMessageDelayed(msg, 1000)
    }


    private fun addMsgToWordView(bean: MsgInfoBean?) {
        binding?.liveWordView?.addMsg(bean)
    }


    /**
     * Empty hook for subclasses.
     */
    open fun handleOtherMessage(arg: MessageEvent) {

    }

    /**
     * Applies one user's availability to an existing tile. A non-empty, available user marks the
     * lecturer online and starts the remote view. Then muteVideo or muteAudio is set from
     * availability, depending on isVideo. An online lecturer whose lecturerType reads false by
     * toBooleanNonNull has muteVideo forced back to false. Example: isVideo=true and
     * available=false sets muteVideo=true, and that same lecturer, if already online with such a
     * type, ends with muteVideo=false. Finally the tile is refreshed.
     */
    private fun updateLiveViewState(
        liveUserBean: LiveUserBean?,
        liveViewBean: LiveViewBean?,
        isVideo: Boolean
    ) {
        if (!liveUserBean?.userId.isNullOrEmpty() && toBooleanNonNull(liveUserBean?.available)) {
            liveViewBean?.liveLecturer?.isOnline = true
            // While a permission request is running, the remote view is not started, but the
            // lecturer is still marked online.
            if (!PermissionHelper.getInstance().isRequesting()) {
                LiveRoomManager.startRemoteView(liveUserBean?.userId, liveViewBean?.liveView?.videoView, toBooleanNonNull(liveViewBean?.liveLecturer?.isSigle))
            }
        }
        if (isVideo) {
            liveViewBean?.liveLecturer?.muteVideo = !toBooleanNonNull(liveUserBean?.available)
        } else {
            liveViewBean?.liveLecturer?.muteAudio = !toBooleanNonNull(liveUserBean?.available)
        }
        if (toBooleanNonNull(liveViewBean?.liveLecturer?.isOnline)) {//已经在线
            if (!toBooleanNonNull(liveViewBean?.liveLecturer?.lecturerType)) {
                liveViewBean?.liveLecturer?.muteVideo = false
            }
        }
        if (LiveRoomManager.sigBean == null && !isProfession) {
            // Audio-only applies only to the plain audience (no sigBean, not the lecturer side),
            // and only when the selected line's name equals the audio-only label; every other case
            // clears it.
            liveViewBean?.liveLecturer?.audioOnly = liveInfo?.listLine?.firstOrNull { it.isSelect }?.name == "纯音频"
        } else {
            liveViewBean?.liveLecturer?.audioOnly = false
        }


        // The debug text grows by one line on each call and is never trimmed here.
        binding?.tvDebug?.let {
            it.text = StringBuilder().also { sb ->
                sb.append(binding?.tvDebug?.text.toString())
                sb.append("加载画面" + liveViewBean?.liveLecturer?.let { lecturer -> toJson(lecturer) })
                sb.appendLine()
            }.toString()
        }
        liveViewBean?.liveView?.refreshInfo(liveViewBean.liveLecturer)
    }

    /**
     * Fetches a fresh token for the live id and passes ImTokenUpdateListener for the result; event
     * 840 calls this five seconds after it arrives.
     */
    private fun requestLiveUpdate(liveId: String) {
        getPresenter().getToken(liveId, ImTokenUpdateListener(this))
    }


    /**
     * Cancels message 666, shows loading and reloads the config. The callback sets countdownEnded
     * and then forwards the config with isCountdown = true.
     */
    fun startCountdown() {
        handler.removeMessages(666)
        showLoading("")
        getPresenter().getLiveConfig(liveId.getEmpty()) {
            setCountdownEnded(true)
            onLiveConfigChanged(it, true)
        }
    }


    open fun onLiveStop() {

    }

    open fun setKeyboardShowing(keyboardShowing: Boolean) {
        this.keyboardShowing = keyboardShowing
    }

    open fun onRoleChanged() {

    }


    /**
     * Sets both message icons, the lecturer's ivMsg and the audience view's ivMsg, to the opposite
     * of isChecked, animates the content layout, then updates the icon on the side in use.
     * Example: when ivMsg is not selected, onPanelClick passes false, both icons become selected,
     * the close icon shows and the chat list is hidden.
     */
    fun toggleMsgPanel(isChecked: Boolean) {
        binding?.ivMsg?.isSelected = isChecked.not()
        binding?.liveAndienceView?.getMBinding()?.ivMsg?.isSelected = isChecked.not()
        TransitionUtil.AutoTransition(binding?.clContent)
        if (isProfession) {
            updateMsgIcon(binding?.ivMsg)
        } else {
            updateMsgIcon(binding?.liveAndienceView?.getMBinding()?.ivMsg)
        }


    }

    /**
     * A selected icon means the panel is closed: it shows the close drawable and hides the word
     * view; an unselected icon reopens it.
     */
    fun updateMsgIcon(it: ImageView?) {
        if (it == null) {
            return
        }
        if (it.isSelected) {
            it.setImageResource(R.drawable.ic_live_msg_close)
        } else {
            it.setImageResource(R.drawable.ic_live_msg_open)
        }
        binding?.liveWordView?.wordVisiable(it.isSelected.not())
    }


    /**
     * Stores the fetched list on liveInfo; if liveInfo is null the list is dropped. The first
     * entry with status "2" that belongs to another user is shown; the status test has already
     * passed, so it is always shown as visible.
     */
    fun loadInteractionList() {
        getPresenter().getInteractionList(liveId) { list ->
            liveInfo?.liveInteractionBean = list
            val bean = list?.firstOrNull { it?.status == "2" && it.userKey != currentUserId }
            bean?.let {
                updateInteractionView(it.status == "2", it)
            }
        }
    }

    /**
     * Handles audio interactions (interactType reads false) only through the floating avatar
     * badge. The lecturer side follows isVisible, the audience without sigBean always hides the
     * badge, and the audience with sigBean follows isVisible. For video, showing a new userKey
     * adds a tile and starts rendering, showing the same userKey again only restarts its remote
     * view, and hiding removes the tile through updateMsgFlagDone.
     */
    fun updateInteractionView(isVisible: Boolean, interactOne: LiveInteractionBean?) {
        val isVideoMode = toBooleanNonNull(interactOne?.interactType)
        LogUtils.logd("$logTag  updateMic setPreView isVideoMode=$isVideoMode isVisible=$isVisible   ${toJson(interactOne)}==${currentUserId}")
        if (!isVideoMode) {
            binding?.ivInteractionAvatar?.loadCircle(interactOne?.avatar)
            if (isProfession) {
                binding?.llInteraction?.viewShow(isVisible)
            } else if (LiveRoomManager.sigBean == null) {
                binding?.llInteraction?.viewShow(false)
            } else {
                binding?.llInteraction?.viewShow(isVisible)
            }


        } else {
            if (isVisible) {

                if (currentInteraction?.userKey != interactOne?.userKey) {
                    // Only the lecturer side, or an audience member with sigBean, builds co-host
                    // tiles; the plain audience skips the video path entirely.
                    if (isProfession || LiveRoomManager.sigBean != null) {
                        val shownViewBeans = LiveRoomManager.liveViews
                        shownViewBeans.forEach {
                            // When exactly one tile was on screen, it leaves single mode (isSigle
                            // becomes false, since isVisible is true here) before the co-host tile
                            // is added.
                            if (liveViewCount == 1) {
                                it.value.liveLecturer?.isSigle = isVisible.not()
                                it.value.liveView?.refreshInfo(it.value.liveLecturer)
                            }
                        }
                        // The co-host tile uses lecturerType "20". Event 740 checks that value to
                        // send a leave through updateInteractionView, and fillLecturerType skips
                        // it.
                        val liveLecturerBean = LiveLecturerBean()
                        liveLecturerBean.lecturerId = interactOne?.userKey
                        liveLecturerBean.lecturerName = interactOne?.nickName
                        liveLecturerBean.lecturerAvatar = interactOne?.avatar
                        liveLecturerBean.lecturerType = "20"
                        liveLecturerBean.userKey = interactOne?.userKey
                        liveLecturerBean.muteVideo = false
                        liveLecturerBean.muteAudio = false
                        liveLecturerBean.preView = false
                        liveLecturerBean.isOnline = true
                        liveLecturerBean.isSigle = false
                        liveLecturerBean.audioOnly=false
                        addLecturerView(liveLecturerBean)
                        // Recounts the tiles and relays out before any video starts, so the new
                        // tile has its place first.
                        liveViewCount = LiveRoomManager.liveViews.size
                        refreshLayout()
                        val interactViewBean = LiveRoomManager.liveViews[interactOne?.userKey]
                        val liveUserBean = LiveUserBean()
                        liveUserBean.userId = interactOne?.userKey
                        liveUserBean.available = true
                        // linkViews keeps the co-host tiles in the order they were added;
                        // updateMsgFlagDone relies on that order when a co-host leaves.
                        if (interactViewBean != null) {
                            LiveRoomManager.linkViews.add(interactViewBean)
                        }
                        // Lecturer side: the onRoleChanged hook runs, the co-host's stream is
                        // pulled, the main lecturer's watermark is applied again and its tile
                        // refreshed, and the mixed layout leaves single mode.
                        if (isProfession) {
                            onRoleChanged()
                            interactViewBean?.liveView?.let { LiveRoomManager.startRemoteView(liveUserBean.userId, it.videoView, false) }
                            val mainLecturer = liveInfo?.liveLecturer
                            if (mainLecturer != null && !mainLecturer.userKey.isNullOrEmpty()) {
                                val bean = LiveRoomManager.liveViews[mainLecturer.userKey!!]
                                bean?.let {
                                    it.liveView?.let {
                                        LiveRoomManager.setWatermark(it.waterBitmap)
                                        it.refreshInfo(bean.liveLecturer)
                                    }
                                }
                                LiveRoomManager.setSingleLayout(false, isLandscape)
                            }
                        } else {
                            LogUtils.logd("$logTag  updateMic setPreView 1")
                            if (LiveRoomManager.sigBean != null) {
                                // An audience member with sigBean who is the co-host publishes
                                // locally: preview on, camera and mic unmuted, watermark set.
                                // Anyone else pulls the co-host's remote stream.
                                if (interactOne?.userKey == currentUserId) {
                                    interactViewBean?.liveView?.let {
                                        LogUtils.logd("$logTag  updateMic setPreView 成功")
                                        LiveRoomManager.startLocalPreview(it.videoView!!, false, isLandscape)
                                        LiveRoomManager.muteLocalVideo(false)
                                        LiveRoomManager.muteLocalAudio(false)
                                        LiveRoomManager.setWatermark(it.waterBitmap)
                                    }
                                } else {
                                    interactViewBean?.liveView?.let { LiveRoomManager.startRemoteView(liveUserBean.userId, it.videoView, false) }
                                }
                            }
                        }
                    }
                } else {
                    // The same co-host was reported again, so only the remote view is restarted;
                    // one's own tile is left alone.
                    if (isProfession || LiveRoomManager.sigBean != null) {
                        if (interactOne?.userKey != currentUserId) {
                            val interactViewBean = LiveRoomManager.liveViews[interactOne?.userKey]
                            onRoleChanged()
                            interactViewBean?.liveView?.let { LiveRoomManager.startRemoteView(interactOne?.userKey, it.videoView, false) }
                        }
                    }
                }
            } else {
                // On the lecturer side, when the room has exactly one lecturer and that lecturer
                // has a tile, the watermark is cleared before the co-host tile is removed.
                if (isProfession) {
                    val mainLecturer = liveInfo?.liveLecturer
                    if (mainLecturer != null && !mainLecturer.userKey.isNullOrEmpty()) {
                        if (liveInfo?.liveLecturerList?.size.toIntOrZero() == 1) {
                            val bean = LiveRoomManager.liveViews[mainLecturer.userKey!!]
                            if (bean != null && bean.liveView != null) {
                                //用1x1的空白位图替换水印
                                val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                                LiveRoomManager.setWatermark(bitmap)
                            }
                        }
                    }
                    updateMsgFlagDone(isVisible, interactOne)
                } else if (LiveRoomManager.sigBean != null) {
                    updateMsgFlagDone(isVisible, interactOne)
                }
            }
        }

        // Clearing it when hidden means the same user showing again takes the new-co-host path.
        currentInteraction = if (isVisible) interactOne else null
    }

    /**
     * Removes a co-host's tile. If one tile remains, the lecturer side switches to the single
     * layout and every remaining tile is marked isSigle. Otherwise a tile found in linkViews is
     * dropped. If it was not the last one, each remaining co-host gets a fresh view from
     * nextVideoView, in linkViews order, and its local or remote rendering restarts. Example:
     * linkViews [A,B,C] and B leaves (index 1 of 3), so A and C are reassigned; C leaving (index
     * 2) reassigns nothing.
     */
    private fun updateMsgFlagDone(isVisible: Boolean, interactOne: LiveInteractionBean?) {
        if (!interactOne?.userKey.isNullOrEmpty()) {
            val interactViewBean = LiveRoomManager.liveViews[interactOne?.userKey]
            LiveRoomManager.liveViews.remove(interactOne?.userKey)
            liveViewCount = LiveRoomManager.liveViews.size
            if (liveViewCount == 1) {
                if (isProfession) {
                    LiveRoomManager.setSingleLayout(true, isLandscape)
                }
                LiveRoomManager.liveViews.forEach {
                    it.value.liveLecturer?.isSigle = true
                    it.value.liveView?.refreshInfo(it.value.liveLecturer)
                }
            } else if (interactViewBean != null) {
                val index = LiveRoomManager.linkViews.indexOf(interactViewBean)
                if (index >= 0) {
                    val size = LiveRoomManager.linkViews.size
                    LiveRoomManager.linkViews.remove(interactViewBean)
                    LiveRoomManager.liveViews.remove(interactViewBean.liveLecturer?.userKey)
                    if (size - 1 != index) {
                        //重新分配剩余画面的视图
                        LiveRoomManager.linkViews.forEach {
                            LiveRoomManager.liveViews.remove(it.liveLecturer?.userKey)
                            it.liveView = binding?.liveVideoView?.nextVideoView
                            LiveRoomManager.liveViews[it.liveLecturer?.userKey!!] = it
                            it.liveView?.refreshInfo(it.liveLecturer)
                            if (it.liveLecturer?.userKey == currentUserId) {
                                it.liveView?.videoView?.let { view -> LiveRoomManager.updateLocalView(view) }
                            } else {
                                it.liveView?.videoView?.let { view -> LiveRoomManager.startRemoteView(it.liveLecturer?.userKey, view, false) }
                            }
                        }
                        refreshAllVideoViews()
                    }
                    liveViewCount = LiveRoomManager.liveViews.size
                }
            }
            refreshLayout()
        }
    }

    /**
     * Re-applies every remote stream to its tile's view, with the single flag set when
     * liveViewCount is 1; the current user's own tile is skipped.
     */
    fun refreshAllVideoViews() {
        LiveRoomManager.liveViews.forEach {
            if (it.key != currentUserId) {
                it.value.liveView?.let { view -> LiveRoomManager.updateRemoteView(it.key, view.videoView, liveViewCount == 1) }
            }
        }


    }


    override fun onLotteryJoined() {
        showToast("已参与抽奖")
    }

    open fun onPreView(liveinfoBean: LiveinfoBean?, isStartLive: Boolean = false) {

    }


    val requestCode: Int by lazy { MSG_STATUS_POLL }


    /**
     * Runs on the main looper; this class posts messages 6, 409, 555, 666 and 777 to it, plus a
     * delayed runnable for event 840.
     */
    var handler: Handler = LiveMessageHandler(this, Looper.getMainLooper())

    /**
     * Takes the back button's bottom edge in window coordinates: ivBack on the lecturer side, the
     * audience view's back view otherwise. The first non-zero value is cached, then 40dp is added.
     * Example: a bottom of 120px at density 3 gives 120 + 120 = 240. A first measurement of 0 is
     * not cached, so later calls measure again.
     */
    fun getMarginTop(): Int {
        val rect = Rect()
        var viewHeight = dip(40)
        if (isProfession) {
            binding?.ivBack?.getGlobalVisibleRect(rect)
        } else {
            binding?.liveAndienceView?.getBackView()?.getGlobalVisibleRect(rect)
        }
        LogUtils.logd("$logTag getMarginTop bottom= ${rect.bottom}")
        if (topMargin == 0) {
            topMargin = rect.bottom
        }
        return topMargin + viewHeight
    }

    /**
     * 显示键盘
     */
    fun showKeyboard() {
        setKeyboardShowing(true)
        binding?.liveWordView?.showKeyBord(this)
    }


    /**
     * Drops all pending handler work first. Inside a room it only starts exitRoom and marks
     * isExiting; finishing is not done here on that path. Outside a room, a landscape entry on a
     * phone restores the orientation through changeH before finish, and tablets skip that step.
     */
    open fun exitLive() {

        handler.removeCallbacksAndMessages(null)
        if (LiveRoomManager.inRoom) {
            LiveRoomManager.inRoom = false
            showLoading("")
            isExiting = true
            LiveRoomManager.exitRoom(this@BaseLiveActivity)
        } else {
            if (isLandscape && !DensityUtil.isTabletDevice(this@BaseLiveActivity)) {
                changeH(this@BaseLiveActivity, false)
            }
            finish()
        }

    }

    override fun showToast(msg: String) {
        ToastDialog.show(msg, true)
    }


    /**
     * Tags log properties with the live id, shows the lecturer container or the audience view
     * according to isProfession, and gives the interaction badge an alpha_40_black solid
     * background with dip(4).
     */
    override fun initView() {
        upPropertyBean.liveconfigid = liveId
        val version = TRTCCloud.getSDKVersion()
        LogUtils.logd("$logTag TRTCCloud sdkversion=$version")
        binding?.clProfession?.viewShow(isProfession)
        binding?.liveAndienceView?.viewShow(isProfession.not())
        binding?.llInteraction?.toSolidColor(colorRes(this, R.color.alpha_40_black), dip(4))


    }

    /**
     * Ignores a blank userKey. Otherwise it takes the next video view from liveVideoView and
     * registers the tile under the userKey, replacing any tile already stored under that key.
     */
    fun addLecturerView(liveLecturerBean: LiveLecturerBean) {
        if (!liveLecturerBean.userKey.isNullOrEmpty()) {
            val liveViewBean = LiveViewBean()
            liveViewBean.liveView = binding?.liveVideoView?.nextVideoView
            liveViewBean.liveLecturer = liveLecturerBean
            LiveRoomManager.liveViews[liveLecturerBean.userKey!!] = liveViewBean
            liveViewBean.liveView?.refreshInfo(liveViewBean.liveLecturer)
        }
    }

    /**
     * Finds the sender as the first lecturer whose lecturerId contains the userKey, a substring
     * match rather than equality. A type that reads true and is not "20" sets lecturer 2, a type
     * that reads false sets 1, and "20" or no match leaves the message unchanged.
     */
    fun fillLecturerType(msgInfo: MsgInfoBean?) {
        if (msgInfo != null) {
            val bean = lecturerList?.firstOrNull {
                msgInfo.userKey != null && toBooleanNonNull(it.lecturerId?.contains(msgInfo.userKey.getEmpty()))
            }
            if (bean != null) {
                if (toBooleanNonNull(bean.lecturerType)) {
                    if (bean.lecturerType != "20") {
                        msgInfo.lecturer = 2
                    }
                } else {
                    msgInfo.lecturer = 1
                }
            }
        }
    }

    /**
     * Computed once; a null result from the provider becomes the empty string.
     */
    val currentUserId by lazy { CurrentUserIdProvider().orEmpty() }


    fun setCountdownEnded(countdownEnded: Boolean) {
        this.countdownEnded = countdownEnded
    }

    /**
     * Uses tvPeople's tag as the last count shown, starting at 0, and rewrites both labels only
     * when the count changes. Example: tag 0 and count 1234 write getMillString(1234) plus the
     * suffix to both. A count of 0 or null never rewrites the label while the tag is still 0.
     */
    fun updateViewerCount(peopleCount: Int?) {
        if (binding?.tvPeople?.tag == null) {
            binding?.tvPeople?.tag = 0
        }
        val tagCount = binding?.tvPeople?.tag as Int?
        val curr = peopleCount.toIntOrZero()
        if (tagCount == null || tagCount != curr) {
            binding?.tvPeople?.tag = peopleCount.toIntOrZero()
            binding?.tvPeople?.text =
                "${StringUtil.getMillString(peopleCount.toIntOrZero())}人在看"
            binding?.liveAndienceView?.setPeopleText("${StringUtil.getMillString(peopleCount.toIntOrZero())}人在看")
        }
    }


    /**
     * binding is only set here, after super, so every earlier use of binding goes through a null
     * check.
     */
    override fun bindView(view: View) {
        super.bindView(view)
        binding = ActivityLiveBinding.bind(view)
    }


    /**
     * Dispatches LiveRoomManager events by their what code; only MessageEvent arguments are
     * handled, and unknown codes are ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg is MessageEvent) {
            when (arg.what) {
                730 -> {
                    // A user-enter report, passed on with isVideo = true.
                    handleUserEnter(arg.msg, true)
                }

                740 -> {
                    // A user left. A co-host tile (type "20") is hidden through
                    // updateInteractionView; any other tile is marked offline, with audio and
                    // video muted, and its remote view stopped.
                    val value = arg.msg as LiveUserBean?
                    val leftViewBean = getLiveViewBean(value?.userId)
                    if (leftViewBean?.liveLecturer?.lecturerType == "20") {
                        val bean =
                            liveInfo?.liveInteractionBean?.firstOrNull { it.userKey == value?.userId }
                        updateInteractionView(false, bean)
                    } else {
                        leftViewBean?.liveLecturer?.isOnline = false
                        leftViewBean?.liveLecturer?.muteAudio = true
                        leftViewBean?.liveLecturer?.muteVideo = true
                        leftViewBean?.liveView?.refreshInfo(leftViewBean.liveLecturer)
                        LiveRoomManager.stopRemoteView(value?.userId!!)
                    }
                }

                760 -> {
                    scheduleUserMessage(arg)
                }

                770 -> {
                    val userBean = arg.msg as LiveUserBean?
                    val msgInfoBean = userBean?.msgInfoBean
                    LogUtils.logd(logTag + " LiveManage  MSG_LIVE_USER_MSG " + msgInfoBean?.type + " name=" + msgInfoBean?.name)
                    // Type-15 chat is shown when it targets this room's liveCode, or the master
                    // room's code when the screen was opened in landscape. It returns early, so it
                    // never reaches the name switch below.
                    if (msgInfoBean?.type == 15) {
                        if (msgInfoBean?.targetId == liveInfo?.liveCode) {
                            postChatMessage(msgInfoBean)
                        } else if (msgInfoBean?.targetId == liveInfo?.masterLiveCode
                            && isLandscape
                        ) {
                            postChatMessage(msgInfoBean)
                        }
                        return
                    }

                    // The remaining messages count only when their liveConfigId matches this
                    // room's id; the if has no braces and governs the whole let block.
                    if (msgInfoBean?.msgInfoExtraBean?.liveConfigId == liveId)
                        msgInfoBean?.let {
                            when (msgInfoBean.name) {
                                "liveStatistics" -> {
                                    // The like delta is the reported total minus the known total.
                                    // Example: reported 150 and known 120 add 30, and the lecturer
                                    // side adds it only while in the room. A lower report gives a
                                    // negative delta, which addLikeCount ignores.
                                    updateViewerCount(it.msgInfoExtraBean?.joinTimes.toIntOrZero())
                                    val likeTimes =
                                        it.msgInfoExtraBean?.likeTimes.toIntOrZero()
                                    val number = likeTimes - liveInfo?.likeTimes.toIntOrZero()
                                    if (isProfession) {
                                        if (LiveRoomManager.inRoom) {
                                            addLikeCount(number)
                                        }
                                    } else {
                                        addLikeCount(number)
                                    }
                                }
                                "liveImMessageTop" -> {//置顶

                                    // Top set: the message is fetched by its id and pinned. Top
                                    // cleared: the pinned message is removed.
                                    if (toBooleanNonNull(it.msgInfoExtraBean?.top)) {
                                        if (!it.msgInfoExtraBean?.imMessageId.isNullOrEmpty()) {
                                            getPresenter().getMsgTop(
                                                msgInfoBean.msgInfoExtraBean?.imMessageId!!
                                            ) { msgInfo ->
                                                binding?.liveWordView?.addMsgTop(this@BaseLiveActivity, msgInfo)
                                            }
                                        }
                                    } else {

                                        binding?.liveWordView?.addMsgTop(this@BaseLiveActivity, null)
                                    }


                                }
                                "configChange" -> {

                                    // Type "1" opens interaction and type "2" forces it closed and
                                    // hides the interaction panel. Any other value is stored as it
                                    // is, and the interaction button's visibility always follows
                                    // the stored value.
                                    liveInfo?.openInteraction = it.msgInfoExtraBean?.type
                                    if (it.msgInfoExtraBean?.type == "1") {
                                        binding?.liveAndienceView?.onSwitchRole(false, toBooleanNonNull(liveInfo?.openInteraction))
                                    } else if (it.msgInfoExtraBean?.type == "2") {
                                        liveInfo?.openInteraction = "0"
                                        binding?.liveAndienceView?.onSwitchRole(false, false)
                                        binding?.viewInteraction?.viewGone()
                                    }
                                    binding?.ivInteraction?.viewShow(toBooleanNonNull(liveInfo?.openInteraction))
                                }
                                "liveStatus" -> {

                                    // Stores the status fields. Only the audience cancels message
                                    // 666 and refreshes its state text, which also takes
                                    // countdownEnded.
                                    liveInfo?.showStatus = it.msgInfoExtraBean?.showStatus
                                    liveInfo?.streamStatus = it.msgInfoExtraBean?.streamStatus
                                    if (!isProfession) {
                                        handler.removeMessages(666)
                                        binding?.liveAndienceView?.setStateText(liveInfo, countdownEnded)
                                    }

                                }
                            }
                        }

                }

                800 -> {
                    LogUtils.logd("$logTag LiveManage MSG_LIVE_ENTER onEnterRoom   ")
                    // Queues message 777 for five seconds later and debounces the enter handling
                    // through 409.
                    handler.sendEmptyMessageDelayed(777, 5 * 1000)
                    scheduleEnterLive(arg)
                }

                802 -> {
                    scheduleEnterLive(arg)
                }

                805 -> {
                    val enteredUser = arg.msg
                    if (enteredUser is LiveUserBean) {
                        // Only users missing from lecturerList are forwarded to the debounced 555
                        // path.
                        val availableEntry = lecturerList?.firstOrNull { it.userKey == enteredUser.userId }
                        if (availableEntry == null) {
                            scheduleUserMessage(arg)
                        }
                    }
                }

                820 -> {
                    hideLoading()
                }

                840 -> {
                    // Without a live id nothing is scheduled. The delayed token refresh is a
                    // runnable on handler, so removeCallbacksAndMessages(null) in exitLive or
                    // onDestroy cancels it.
                    liveId?.let {
                        handler.postDelayed({
                            requestLiveUpdate(it)
                        }, 5000)
                    }
                }

                842 -> {
                    // The IM client's connection status (but connected or connecting) or error code.
                    val (code, errorMsg) = when (val state = arg.msg) {
                        is ConnectionStatus -> if (state == ConnectionStatus.CONNECTED || state == ConnectionStatus.CONNECTING) 0 to "" else state.value to state.message
                        is RongIMClient.ConnectionErrorCode -> state.value to state.name
                        else -> 0 to ""
                    }
                    // A log is uploaded only when errorMsg is non-empty, so connected or
                    // connecting states and any other payload upload nothing.
                    if (errorMsg.isNotEmpty()) {
                        val upPropertyBean = UpPropertyBean()
                        upPropertyBean.livecode = liveInfo?.liveCode
                        upPropertyBean.liveconfigid = liveId
                        UpLogHelper.uploadLog("融云IM有出错", "200020", "状态码：$code  $errorMsg", upPropertyBean)
                    }
                }

                850 -> {
                    showToast(getString(R.string.toast_exit_live_by_im))
                    onLiveStop()
                }

                860 -> {
                    // Entering the room failed. For the plain audience, reason -8 does not count
                    // as an error: message 666 is rescheduled for three seconds later. Every other
                    // case is reported. In debug builds the lecturer side, or an audience member
                    // with sigBean, also sees the debug log.
                    if (arg.msg is LiveUserBean) {
                        val liveUserBean = arg.msg as LiveUserBean?
                        LiveRoomManager.inRoom = false
                        hideLoading()
                        if (LiveRoomManager.sigBean == null && !isProfession){
                            if (liveUserBean?.reason == -8) {
                                handler.removeMessages(666)
                                LogUtils.logd("${logTag} StandardLiveImpl MSG_LIVE_RTC_ERROR  直播拉流code=-8 disconnect 3000s重新检测 LiveManage")
                                handler.sendEmptyMessageDelayed(666, 3000)
                            } else {
                                reportEnterError(liveUserBean)
                            }
                        }else{
                            reportEnterError(liveUserBean)
                        }
                        if (ApiH5.isDebug()) {
                            binding?.tvDebug?.movementMethod = ScrollingMovementMethod.getInstance()
                            if (isProfession || LiveRoomManager.sigBean != null) {
                                binding?.tvDebug?.viewVisible()
                            }
                            binding?.tvDebug?.let {
                                it.text = StringBuilder().also { sb ->
                                    sb.append(binding?.tvDebug?.text.toString())
                                    sb.append("进入直播间状态:" + liveUserBean?.reason + "  " + liveUserBean?.netQuality)
                                    sb.appendLine()
                                }.toString()

                            }
                        }
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * Sets the lecturer flag at once, but the message is added to the word view through its queue,
     * after any pending UI work.
     */
    fun postChatMessage(msgInfoBean: MsgInfoBean?) {
        fillLecturerType(msgInfoBean)
        binding?.liveWordView?.post {
            addMsgToWordView(msgInfoBean)

        }
    }

    /**
     * Debounces message 555 by two seconds: each call drops the pending one, so only the last user
     * message of a burst is delivered. Example: calls at 0 ms and 1500 ms give one delivery at
     * 3500 ms.
     */
    fun scheduleUserMessage(arg: MessageEvent) {
        handler.removeMessages(555)
        val msg = Message()
        msg.what = 555
        msg.obj = arg.msg
        handler.sendMessageDelayed(msg, 2000)
    }


    /**
     * Runs only when the current user has a tile. A selected icon means the camera is off, and
     * that state is copied into the tile's muteVideo.
     */
    fun toggleCamera(closeView: ImageView) {

        getLiveViewBean(currentUserId)?.let {
            closeView.isSelected = closeView.isSelected.not()
            it.liveView?.let { lecturerVideoView ->
                LiveRoomManager.muteLocalVideo(closeView.isSelected)
            }
            if (closeView.isSelected) {
                closeView.setImageResource(R.drawable.ic_live_camera_close)
                showToast(getString(R.string.toast_close_camera))
            } else {
                closeView.setImageResource(R.drawable.ic_live_camera_open)
                showToast(getString(R.string.toast_open_camera))

            }
            it.liveLecturer?.muteVideo = closeView.isSelected
            it.liveView?.refreshInfo(it.liveLecturer)
        }

    }


    /**
     * Unlike the camera toggle, the mic is muted or unmuted even without an own tile; the tile's
     * muteAudio is updated only if a tile exists.
     */
    fun toggleMic(micView: ImageView) {

        micView.isSelected = micView.isSelected.not()
        LiveRoomManager.muteLocalAudio(micView.isSelected)
        if (micView.isSelected) {
            micView.setImageResource(R.drawable.ic_live_mic_close)
            showToast(getString(R.string.toast_close_mic))
        } else {
            micView.setImageResource(R.drawable.ic_live_mic_open)
            showToast(getString(R.string.toast_open_mic))
        }
        getLiveViewBean(currentUserId)?.let {
            it.liveLecturer?.muteAudio = micView.isSelected
            it.liveView?.refreshInfo(it.liveLecturer)
        }
    }

    /**
     * 进入直播间失败时弹窗提示并上报日志
     */
    fun reportEnterError(liveUserBean: LiveUserBean?) {

        // Reason -100006 shows the not-started dialog on either side. Other reasons show the
        // failure dialog only on the lecturer side. Dialogs are posted to the word view's queue,
        // and the log upload below runs in every case.
        if (liveUserBean?.reason == -100006) {//直播未开始
            binding?.liveWordView?.post {
                showLiveNotStartedDialog()
            }
        } else if (isProfession) {
            binding?.liveWordView?.post {
                showEnterRoomFailedDialog()
            }
        }
        "进入直播间失败 状态码：${liveUserBean?.reason}  ${liveUserBean?.netQuality}".apply {

            val upPropertyBean = UpPropertyBean()
            upPropertyBean.livecode = liveInfo?.liveCode
            upPropertyBean.liveconfigid = liveId
            UpLogHelper.uploadLog("腾讯云回调错误", "200017", this, upPropertyBean)
        }
    }

    /**
     * 显示进入直播间失败弹窗
     */
    private fun showEnterRoomFailedDialog() {
        val titltDialog = TitltDialog(
            "温馨提示",
            "进入直播间失败，请联系客服。",
            "我知道了"
            , listener = {
                exitLive()
            })
        titltDialog.run {
            setCancelable(false)
            show(supportFragmentManager)
        }
    }

    /**
     * Passes the current orientation and the tile count to the video, audience and word views,
     * then sets the video area's top margin. Example: portrait with 2 tiles gets getMarginTop();
     * portrait with 1 gets 0; landscape gets a margin only with 3 tiles on a tablet.
     */
    fun refreshLayout() {
        val landscapeNow = isH(this@BaseLiveActivity)
        binding?.liveVideoView?.groupChange(landscapeNow, liveViewCount.toIntOrZero(), isLandscape, isProfession)
        binding?.liveAndienceView?.groupChange(landscapeNow, liveViewCount.toIntOrZero(), isLandscape)
        binding?.liveWordView?.groupChange(landscapeNow, liveViewCount.toIntOrZero())
        val layoutParams = binding?.liveVideoView?.layoutParams as ViewGroup.MarginLayoutParams
        if (landscapeNow) {
            // Inside apply, topMargin resolves to the layout params' own field, not the activity's
            // cached topMargin.
            layoutParams.apply {
                if (liveViewCount == 3 && DensityUtil.isTabletDevice(this@BaseLiveActivity)) {//只有三人互动平板时有顶部间距
                    topMargin = getMarginTop()
                } else {
                    topMargin = 0
                }
            }
        } else {
            layoutParams.apply {
                if (liveViewCount != 1) {
                    topMargin = getMarginTop()
                } else {
                    topMargin = 0
                }
            }
        }
        binding?.liveVideoView?.layoutParams = layoutParams
        // Forces a global-layout pass so listeners on the audience view react to the new margins.
        binding?.liveAndienceView?.viewTreeObserver?.dispatchOnGlobalLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-runs the layout so tiles and margins match the new orientation.
        refreshLayout()
    }

    open fun isKeyboardShowing(): Boolean {
        return keyboardShowing
    }

    fun getStatusBarHeight(): Int {
        return getStatusBarHeight(this)
    }

    override fun createPresenter(): LivePresenter = LivePresenter(this)


    /**
     * A touch outside the chat input hides the keyboard while the input is visible; the event is
     * still dispatched as usual afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (!KeyboardUtil.isContainsEve(binding?.liveWordView?.getEditView(), ev)) {
                if (toBooleanNonNull(binding?.liveWordView?.getEditView()?.isVisiable())) {
                    binding?.liveWordView?.hindKeyboard(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.what) {
            1 -> {
                showToast(getString(R.string.toast_exit_live_by_im))
                onLiveStop()
            }

            4, 910 -> {
                // Restores the common hint only when tvLike is selected, which event 911 uses as
                // an offline marker.
                if (toBooleanNonNull(binding?.tvLike?.isSelected)) {
                    getString(R.string.text_common_hint).let {
                        binding?.liveAndienceView?.setHintText(it)
                        binding?.liveWordView?.setHintText(it)
                    }
                }

            }

            500, 600 -> {
                onLiveStop()
            }

            911 ->{
                "已掉线，请检查或切换网络".let {
                    // Marks tvLike selected as the offline flag that event 4 or 910 later checks,
                    // and shows the offline hint in both inputs.
                    binding?.tvLike?.isSelected = true
                    binding?.liveAndienceView?.setHintText("已掉线，请检查或切换网络")
                    binding?.liveWordView?.setHintText("已掉线，请检查或切换网络")
                }
            }

            1400 -> {
                // Uploads an error log, then subscribes again to the topic named by the string
                // payload.
                if (event.msg is String) {
                    val upPropertyBean = UpPropertyBean()
                    upPropertyBean.targetid = liveInfo?.liveCode
                    upPropertyBean.liveconfigid = liveInfo?.liveConfigId
                    UpLogHelper.uploadLog("MQTT加入群聊回调错误", "200021", " ", upPropertyBean)
                    ARouterUtil.getMqttProvider()?.subscribeRoomTopics(listOf(event.msg))
                }

            }

            1401 -> {
                // Only the first 1401 acts: it posts 851 to LiveRoomManager's observable, and on
                // the audience side it joins the IM group.
                if (joinRequested) {
                    return
                }
                joinRequested = true
                LiveRoomManager.getObservable().post(MessageEvent(851))
                if (!isProfession) {
                    ManageIm.joinGroup(liveInfo, false, this@BaseLiveActivity)
                }
            }

            1410 -> {
                // Maps msgClassify "1" to type 15 so it takes the chat path of event 770. Class
                // "3" copies msgType 1520 or 1530 into type, and anything else keeps its type. The
                // message is then posted back as event 770, wrapped in a LiveUserBean.
                if (event.msg is MsgInfoBean) {
                    val info = event.msg
                    when (info.msgClassify) {
                        "1" -> {
                            info.type = 15
                        }
                        "3" -> {
                            info.apply {
                                when (msgType.toIntOrZero()) {
                                    1520 -> type = 1520
                                    1530 -> type = 1530

                                }
                            }
                        }
                    }
                    LiveRoomManager.getObservable().post(MessageEvent(770,
                        LiveUserBean()
                            .also { bean -> bean.msgInfoBean = info }))
                }
            }

            else -> {

            }

        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later intent reads see the new extras, but lazy values such as liveId and isLandscape
        // keep what they first read.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        PermissionHelper.getInstance().setScene(3)
        // Removing all observers before adding this one leaves this activity as the only receiver
        // of room events.
        LiveRoomManager.deleteObservers()
        LiveRoomManager.addObserver(this)
        LiveRoomManager.setPaused(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the count and drops pending handler work before releasing the IM and the room, so
        // no delayed message runs against a released room.
        peopleCount = 0
        handler.removeCallbacksAndMessages(null)
        ManageIm.release()
        LiveRoomManager.deleteObserver(this)
        LiveRoomManager.release(this)
    }


    /**
     * Synchronized on this activity. A user without a tile is matched to an interaction, from the
     * cached list or, failing that, a freshly fetched list that is then stored. An available user
     * is shown if the status is "2"; an unavailable one is hidden only when sigBean is null. A
     * user who already has a tile has its state updated instead.
     */
    @Synchronized
    fun handleUserEnter(any: Any?, isVideo: Boolean) {
        any as LiveUserBean?

        val liveViewBean = getLiveViewBean(any?.userId)
        LogUtils.logd(
            logTag + "  onInteractionOne LiveManage onEnterRoom setLiveViewByRemote isVideo=$isVideo" +
                    " liveViewBean=null${liveViewBean == null}"
        )
        if (liveViewBean == null) {
            val interactOne = liveInfo?.liveInteractionBean?.firstOrNull { any?.userId == it.userKey }
            if (interactOne == null) {
                getPresenter().getInteractionList(liveId) {
                    liveInfo?.liveInteractionBean = it
                    it?.firstOrNull { any?.userId == it.userKey }?.let {
                        if (toBooleanNonNull(any?.available)) {
                            updateInteractionView(it.status == "2", it)
                        } else {
                            if (LiveRoomManager.sigBean == null) {
                                updateInteractionView(false, it)
                            }
                        }

                    }
                }

            } else {
                if (toBooleanNonNull(any?.available)) {
                    updateInteractionView(interactOne.status == "2", interactOne)
                } else {
                    if (LiveRoomManager.sigBean == null) {
                        updateInteractionView(false, interactOne)
                    }
                }

            }
        } else {
            updateLiveViewState(any, liveViewBean, isVideo)
        }
    }

    /**
     * Adds a positive delta to the stored likes; a negative delta keeps the total unchanged.
     * Example: 100 likes plus 5 store 105, while -3 keeps 100. The lecturer side updates tvLike.
     * The audience side animates hearts only for a positive delta, with the count when scene is 0
     * and without it otherwise, and updates its label only while that label is selected.
     */
    fun addLikeCount(number: Int, scene: Int = 0) {
        val toIntOrZero = liveInfo?.likeTimes.toIntOrZero()
        var likeCount = toIntOrZero + number
        if (number < 0) {
            likeCount = toIntOrZero
        }
        if (likeCount >= toIntOrZero) {
            liveInfo?.likeTimes = likeCount.toString()
            LogUtils.logd("$logTag setLikeNum $likeCount  number=$number")
            if (isProfession) {
                binding?.tvLike?.text = "${StringUtil.getMillString(likeCount)}点赞"
            } else {
                if (number > 0) {
                    if (scene == 0) {
                        binding?.liveAndienceView?.getMBinding()?.heartLayout?.startAnimator(number)
                    } else {
                        binding?.liveAndienceView?.getMBinding()?.heartLayout?.startAnimator()
                    }
                }

                if (toBooleanNonNull(binding?.liveAndienceView?.getMBinding()?.tvLike?.isSelected)) {
                    //点赞按钮显示数字
                    binding?.liveAndienceView?.getMBinding()?.tvLike?.text = "${StringUtil.getMillString(likeCount)}点赞"
                }
            }
        }


    }


    fun getLiveViewBean(id: String?): LiveViewBean? {
        return LiveRoomManager.liveViews[id]
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // ivBack's selected state works as a one-time flag: the first focus gain sends message 6
        // and plays the audience animation, and later focus gains do nothing.
        if (hasFocus && toBooleanNonNull(binding?.ivBack?.isSelected).not()) {
            binding?.ivBack?.isSelected = true
            handler.sendEmptyMessage(6)
            binding?.liveAndienceView?.playAnimation()
        }

    }

    override fun initListener() {
        super.initListener()


        // Tapping the content area may toggle the chat panel; onPanelClick decides.
        binding?.clContent?.setOnClickListener {
            onPanelClick()
        }
        binding?.ivBack?.setOnClickListener {
            onBackClick()
        }
        // offsetX/offsetY hold the touch offset inside the view, and downX/downY the raw start point used to
        // tell a tap from a drag.
        var offsetX = 0f
        var offsetY = 0f
        var touchX = 0f
        var touchY = 0f
        var downX = 0f
        var downY = 0f
        // Dragging moves the badge so it stays under the finger, at the raw pointer position minus
        // the offset inside the view. On release, a move of under 5px on both axes counts as a tap
        // and calls performClick. Returning true consumes every touch on the badge.
        binding?.llInteraction?.setOnTouchListener { v, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    offsetX = event.x
                    offsetY = event.y
                    touchX = event.rawX
                    touchY = event.rawY
                    downX = event.rawX
                    downY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    touchX = event.rawX
                    touchY = event.rawY
                    //处理拖动事件
                    binding?.llInteraction?.let {
                        it.x = touchX - offsetX
                        it.y = touchY - offsetY
                    }

                }
                MotionEvent.ACTION_UP -> {
                    val x =
                        event.rawX
                    val y =
                        event.rawY
                    val movedX = Math.abs(x - downX)
                    val movedY = Math.abs(y - downY)
                    //移动距离很小时视为点击
                    if (movedX < 5f && movedY < 5f) {
                        binding?.llInteraction?.performClick()
                    }
                }
            }
            true
        }

    }


    /**
     * Ignored while the keyboard is showing and on the lecturer side, so only the audience can
     * toggle the panel this way; the panel state comes from ivMsg's selection.
     */
    private fun onPanelClick() {
        if (isKeyboardShowing() || isProfession) {
            return
        }
        toggleMsgPanel(toBooleanNonNull(binding?.ivMsg?.isSelected))
    }

}
