/*
 * Runs a live-room screen in one of two roles, fixed by isProfession: a lecturer who previews and
 * publishes, or an audience member who watches, chats, likes, joins lotteries and can apply for
 * the mic. The presenter loads the room config. onConfige turns the lecturers into LiveViewBean
 * slots in LiveRoomManager.liveViews, keyed by user key, and then lecturerPreView or toEnterRoom
 * enters the room. Results come back as MessageEvent codes, through update() as LiveRoomManager's
 * observer and through onMessageEvent, and each code changes slots, layout or the flags onMic,
 * micWaiting and interactionPending. A main-looper Handler holds the delayed and debounced steps,
 * and onDestroy clears it.
 */
package com.brivonia.livelibrary.live

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.trtc.TRTCCloud
import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.R
import com.brivonia.livelibrary.databinding.ActivityLiveBinding
import com.brivonia.livelibrary.lotteryRemainMillis
import com.brivonia.livelibrary.im.ManageIm
import com.brivonia.livelibrary.model.LiveRecommendBean
import com.brivonia.livelibrary.model.LiveUserBean
import com.brivonia.livelibrary.model.LiveViewBean
import com.brivonia.livelibrary.widget.LiveDialog
import com.melrenia.des.base.WanActivity
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.http.ApiH5
import com.melrenia.des.common.model.LiveInteractionBean
import com.melrenia.des.common.model.LiveLecturerBean
import com.melrenia.des.common.model.LiveSigBean
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.permission.PermissionHelper
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.common.uplog.UpPropertyBean
import com.melrenia.des.utils.KeyboardUtil
import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.StringUtil
import com.melrenia.des.utils.TransitionUtil
import com.melrenia.des.utils.changeH
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.createPop
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.getStatusBarHeight
import com.melrenia.des.utils.eventPost
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.isH
import com.melrenia.des.utils.isProfess
import com.melrenia.des.utils.isVisiable
import com.melrenia.des.utils.loadCircle
import com.melrenia.des.utils.retPoint
import com.melrenia.des.utils.showLoadingDialog
import com.melrenia.des.utils.spf
import com.melrenia.des.utils.toBooleanNonNull
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.utils.toJson
import com.melrenia.des.utils.toLongOrZero
import com.melrenia.des.utils.toSolidColor
import com.melrenia.des.utils.viewGone
import com.melrenia.des.utils.viewShow
import com.melrenia.des.utils.viewVisible
import com.melrenia.des.widget.dialog.BaseDialog
import com.melrenia.des.widget.dialog.BasePopupWindow
import com.melrenia.des.widget.dialog.TitltDialog
import com.melrenia.des.widget.dialog.ToastDialog
import io.rong.imlib.RongIMClient
import java.util.Observable
import java.util.Observer
import kotlin.jvm.internal.Ref

/**
 * Implements java.util.Observer so that LiveRoomManager's observable can deliver MessageEvent
 * objects to update(). onResume registers the activity and onDestroy deletes it again.
 */
open class LiveActivity : WanActivity<LivePresenter>(), ILiveView, Observer {
    /**
     * Fixed answers for the WanActivity hooks below: a transparent status bar and layout
     * activity_live, with immersive and fullscreen modes off.
     */
    private val statusBarTransparent = true
    private val layoutId = R.layout.activity_live
    private var statusBarColor = R.color.transparent
    private var immersiveEnabled = false
    private var fullscreenEnabled = false
    override fun isStatusBarTransparent(): Boolean {
        return statusBarTransparent
    }

    override fun createPresenter(): LivePresenter {
        return LivePresenter(this)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getStatusBarColorRes(): Int {
        return statusBarColor
    }

    override fun isImmersiveEnabled(): Boolean {
        return immersiveEnabled
    }

    override fun isFullScreen(): Boolean {
        return fullscreenEnabled
    }

    /**
     * Subclasses can override this to true, which stops taps on the chat area (clContent) from
     * toggling the chat view. The ivMsg button still toggles it.
     */
    open val chatLocked: Boolean = false
    val tag = "LiveActivity"
    /**
     * Resolved once through CurrentUserIdProvider. Every check of whether a slot, interaction or
     * status message belongs to this user compares a userKey against this value.
     */
    val currentUserId: String? by lazy(CurrentUserIdProvider)

    // 409：延时处理进房结果，555：延时刷新远端用户画面
    private var handler: Handler = LiveActivityHandler(this, Looper.getMainLooper())
    /**
     * Replaced only by onConfige, but other code edits it in place: likeTimes, showStatus,
     * streamStatus, openInteraction, pullCount and the lottery fields all change here without a
     * reload.
     */
    var liveInfo: LiveinfoBean? = null
        private set
    /**
     * Number of video slots the layout is sized for. onConfige sets it to 1 for an audience member
     * without sigBean, and otherwise to the lecturer list size. updateMic and the 790 branch later
     * reset it to liveViews.size. While it is null, toIntOrZero turns it into 0.
     */
    private var lecturerCount: Int? = null
    /**
     * Recommended goods already known. refreshGoods calls the presenter only when no entry has the
     * requested id.
     */
    var recommends: List<LiveRecommendBean>? = null
    var binding: ActivityLiveBinding? = null
        private set
    /**
     * True while this user holds the mic. Only the 810 branch of update() sets it, and micOffline
     * and exitLiveOnLine clear it. It decides whether leaving first sends an offline request.
     */
    var onMic = false
        private set
    /**
     * Set when exitLive starts an in-room exit. The 790 reason-0 branch reads it so that a
     * deliberate exit never shows the "not started" dialog.
     */
    private var exiting = false
    /**
     * True while a mic application waits for an answer. micPop picks the waiting layout from it,
     * and exitLiveOnLine cancels the application before leaving.
     */
    var micWaiting = false
    /**
     * Guards the mic-grant sequence. onInteractionOne sets it before fetching a signature, so a
     * repeated grant does not fetch twice. onEnterRoom switches role while it is set, the 810
     * branch consumes it, and micOffline clears it.
     */
    private var interactionPending = false
    private var isRefresh = false
    /**
     * Public retry counter, reset to 0 in onDestroy.
     */
    var retryCount = 0
    /**
     * The interaction last shown through updateMic(true, ...). A second visible update for the
     * same userKey restarts the remote view instead of building a new slot. updateMic(false, ...)
     * clears it.
     */
    private var currentInteraction: LiveInteractionBean? = null
    /**
     * Dismissed on every onEnterRoom, whether entry succeeded or not.
     */
    var tipDialog: TitltDialog? = null
    /**
     * Copied from the config in onConfige. The first element is the only slot an audience member
     * gets when watching the stream without sigBean.
     */
    private var lecturers: List<LiveLecturerBean>? = null
    /**
     * Read from the launch intent on first access and cached by lazy, so an intent later passed to
     * onNewIntent does not change it once it has been read.
     */
    val liveConfigId: String? by lazy { intent.getStringExtra("liveConfigId") }
    /**
     * Shared analytics properties: initView fills liveconfigid and onConfige fills name. The same
     * object goes to click logs and goods requests.
     */
    val upProperty by lazy(UpPropertyBeanProvider)
    /**
     * Evaluated once. Note that toggleChatView and the 1401 event call isProfess() again instead
     * of reading this.
     */
    val isProfession by lazy { isProfess() }
    /**
     * Intent extra "isLANDSCAPE", default false, fixed for the activity's life. This differs from
     * isH(this), which the code asks each time.
     */
    val isLandscape by lazy { intent.getBooleanExtra("isLANDSCAPE", false) }
    /**
     * Last popup built by micPop. It is dismissed when a grant arrives for this user and in
     * micOffline.
     */
    private var micPopup: BasePopupWindow? = null
    /**
     * Makes the 1401 branch run at most once per activity instance.
     */
    private var lotteryPrompted = false
    /**
     * Cached bottom of the back view's visible rect. getMarginTop stores the first non-zero value
     * and reuses it, so later rotations do not change it.
     */
    private var statusTop = 0
    private var firstEnter = true

    /**
     * Receives app event-bus messages. Codes 1, 500 and 600 leave the room, 911 and 4/910 switch
     * the input hint between offline and normal, 1410 converts IM messages into 770 events, 1400
     * resubscribes topics and 1401 starts lotteries once.
     */
    override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when (event.what) {
            // Codes 1, 500 and 600 all end in exitLiveOnLine; only code 1 shows the "exit by IM"
            // toast first.
            1 -> {
                showToast(getString(R.string.toast_exit_live_by_im))
                exitLiveOnLine()
            }
            // tvLike.isSelected acts as the offline marker set by code 911, so the common hint is
            // only restored after 911 has put the offline text in place.
            4, 910 -> {
                if (binding?.tvLike?.isSelected.toBooleanNonNull()) {
                    val hint = getString(R.string.text_common_hint)
                    binding?.liveAndienceView?.setHintText(hint)
                    binding?.liveWordView?.setHintText(hint)
                }
            }
            500 -> {
                exitLiveOnLine()
            }
            600 -> {
                exitLiveOnLine()
            }
            // Re-typed IM messages are posted again as code 770 on LiveRoomManager's observable,
            // so they reach update() and its type switch like messages from any other source.
            1410 -> {
                if (event.msg is MsgInfoBean) {
                    val bean = event.msg
                    // msgClassify "1" becomes type 15, which update() adds to the chat list.
                    // msgClassify "3" with msgType "1520" or "1530" becomes that type, which
                    // update() shows as a tip. Any other value keeps the type it had.
                    when (bean.msgClassify) {
                        "1" -> bean.type = 15
                        "3" -> {
                            when (bean.msgType.toIntOrZero()) {
                                1520 -> bean.type = 1520
                                1530 -> bean.type = 1530
                            }
                        }
                    }
                    // The message is wrapped in a LiveUserBean because the 770 branch of update()
                    // reads it from user.msgInfoBean.
                    val liveUser = LiveUserBean()
                    liveUser.msgInfoBean = bean
                    LiveRoomManager.getObservable().post(MessageEvent(770, liveUser))
                }
            }
            // Marks the offline state in both input views; tvLike.isSelected stays true until
            // something else clears it.
            911 -> {
                binding?.tvLike?.isSelected = true
                binding?.liveAndienceView?.setHintText("已掉线，请检查或切换网络")
                binding?.liveWordView?.setHintText("已掉线，请检查或切换网络")
            }
            // The payload string is passed straight to subscribeRoomTopics after the failure is
            // logged with the room's code and config id.
            1400 -> {
                if (event.msg is String) {
                    val params = UpPropertyBean()
                    params.targetid = liveInfo?.liveCode
                    params.liveconfigid = liveInfo?.liveConfigId
                    UpLogHelper.uploadLog("MQTT加入群聊回调错误", "200021", " ", params)
                    ARouterUtil.getMqttProvider()?.subscribeRoomTopics(listOf(event.msg))
                }
            }
            // The first 1401 posts code 851 so that update() fetches lotteries when none is
            // current. Only audience members join the IM group here.
            1401 -> {
                if (!lotteryPrompted) {
                    lotteryPrompted = true
                    LiveRoomManager.getObservable().post(MessageEvent(851))
                    if (!isProfess()) ManageIm.joinGroup(liveInfo, false, this)
                }
            }
        }
    }

    /**
     * Debounces message 555: removing any pending copy before sending means a burst of events
     * yields one message, carrying the last payload. Events at 0 s and 1.5 s give a single message
     * at 3.5 s.
     */
    private fun sendDelayedUpdate(event: MessageEvent) {
        handler.removeMessages(555)
        var message = Message()
        message.what = 555
        message.obj = event.msg
        handler.sendMessageDelayed(message, 2000)
    }


    /**
     * Same debounce for message 409 with a 1 s delay. The 800, 801 and 802 events share it, so
     * only the last of them within a second reaches the handler.
     */
    private fun sendDelayedEnterMessage(obj: Any?) {
        handler.removeMessages(409)
        var message = Message()
        message.what = 409
        message.obj = obj
        handler.sendMessageDelayed(message, 1000)
    }

    /**
     * Forwards to the audience view; the default resultCode is 100.
     */
    fun hideGifView(requestCode: Boolean, resultCode: Int = 100) {
        binding?.liveAndienceView?.hideGifView(requestCode, resultCode)
    }

    /**
     * Forwards only requestCode; the audience view receives no result code from here.
     */
    fun hideGiftFragment(requestCode: Boolean, resultCode: Int = 0) {
        binding?.liveAndienceView?.hideGiftFragment(requestCode)
    }

    /**
     * The binding exists only after this call. Every other access uses ?., so anything that runs
     * earlier does nothing on the views.
     */
    override fun bindView(view: View) {
        super.bindView(view)
        binding = ActivityLiveBinding.bind(view)
    }

    /**
     * Wires the toolbar buttons. The camera and mic handlers use !! because the click can only
     * come from a bound view.
     */
    override fun initListener() {
        super.initListener()
        // Lecturers never toggle chat by tapping the content area, and neither does anyone when
        // chatLocked is true.
        binding?.clContent?.setOnClickListener {//聊天区域
            if (!chatLocked && !isProfession) {
                toggleChatView(binding?.ivMsg?.isSelected.toBooleanNonNull())
            }
        }
        // The current selected state is passed in, and toggleChatView inverts it, so each tap
        // flips between hidden (selected) and shown.
        binding?.ivMsg?.setOnClickListener {//聊天显示隐藏
            toggleChatView(binding?.ivMsg?.isSelected.toBooleanNonNull())
        }
        binding?.tvStartLive?.setOnClickListener {
            switchToLive()
        }
        binding?.ivBack?.setOnClickListener {
            onBackClick()
        }
        binding?.ivCameraSwitch?.setOnClickListener {
            LiveRoomManager.switchCamera()
        }
        binding?.ivCamera?.setOnClickListener {//摄像头开关
            toggleCamera(binding?.ivCamera!!)
        }
        binding?.ivMic?.setOnClickListener {
            toggleMic(binding?.ivMic!!)
        }
        binding?.ivInteraction?.setOnClickListener {
            binding?.viewInteraction?.viewGone()
        }
    }

    /**
     * Each resume sets permission scene 3 and re-registers this activity as the room observer. The
     * remote picture is re-bound only when already in the room, and then the manager is unpaused.
     */
    override fun onResume() {
        super.onResume()
        PermissionHelper.getInstance().setScene(3)
        // Observers are deleted before adding this one, so a resume does not leave an earlier
        // registration in place.
        LiveRoomManager.deleteObservers()
        LiveRoomManager.addObserver(this)
        if (LiveRoomManager.inRoom) {
            resumeRemoteView()
        }
        LiveRoomManager.setPaused(false)
    }

    /**
     * Only lecturers react to stop: local audio and video are muted and the manager paused. When
     * the activity is not finishing, event 790 is posted and the room is left, so a backgrounded
     * lecturer does not keep publishing.
     */
    override fun onStop() {
        super.onStop()
        if (isProfession) {
            LiveRoomManager.muteLocalAudio(true)
            LiveRoomManager.muteLocalVideo(true)
            LiveRoomManager.setPaused(true)
            if (!isFinishing) {
                eventPost(790)
                exitLiveOnLine()
            }
        }
    }

    /**
     * Pending handler messages are removed before IM and the room manager are released, so no
     * delayed 409, 555, 5 or postDelayed config check runs against a released manager.
     */
    override fun onDestroy() {
        super.onDestroy()
        retryCount = 0
        handler.removeCallbacksAndMessages(null)
        ManageIm.release()
        LiveRoomManager.deleteObserver(this)
        LiveRoomManager.release(this)
    }

    /**
     * Later getIntent() calls see the new extras, but the lazy values liveConfigId and isLandscape
     * keep whatever they read first.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Only the layout is recomputed on rotation; the room and slots stay as they are.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshGroupLayout()
    }

    /**
     * ivBack.isSelected is a one-time flag: the first focus gain sends handler message 6 and
     * starts the audience animation, and later focus changes do nothing.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (!binding?.ivBack?.isSelected.toBooleanNonNull()) {
                binding?.ivBack?.isSelected = true
                handler.sendEmptyMessage(6)
                binding?.liveAndienceView?.playAnimation()
            }
        }
    }

    /**
     * A touch outside the chat edit box hides the keyboard while the box is visible. The event is
     * still dispatched normally afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (!KeyboardUtil.isContainsEve(binding?.liveWordView?.getEditView(), ev)) {
                if (binding?.liveWordView?.getEditView()?.isVisiable().toBooleanNonNull()) {
                    binding?.liveWordView?.hindKeyboard(this)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Sets up the screen before any config arrives: logs the TRTC SDK version, colours the hint
     * and start buttons, shows the lecturer or audience panel, attaches to LiveRoomManager and,
     * for the audience, requests goods.
     */
    override fun initView() {
        upProperty.liveconfigid = liveConfigId
        val version = TRTCCloud.getSDKVersion()
        LogUtils.logd("$tag TRTCCloud sdkversion=$version")
        binding?.tvNetWorkHint?.toSolidColor(colorRes(R.color.alpha_30_black), isRound = true)
        binding?.tvStartLive?.toSolidColor(Color.parseColor("#408BFB"), isRound = true)

        binding?.clProfession?.viewShow(isProfession)
        binding?.liveAndienceView?.viewShow(!isProfession)
        binding?.viewInteraction?.retPoint(true)
        binding?.clProfession?.setPadding(0, getStatusBarHeight(this), 0, 0)
        // Posted so that refreshLayoutHeight runs after the first layout pass; before it,
        // getGlobalVisibleRect would give an empty rect and statusTop would stay 0.
        binding?.ivBack?.post {
            refreshLayoutHeight()
        }
        LiveRoomManager.attach(this)
        // With a null id, refreshGoods finds no match unless an entry has a null id, so the first
        // call fetches all recommendations.
        if (!isProfession) {
            binding?.liveWordView?.viewVisible()
            refreshGoods(null, upProperty)
        }
        // Tapping the voice-link avatar panel opens the mic popup, but only while this user is on
        // the mic.
        binding?.llInteraction?.let { layout ->
            layout.toSolidColor(colorRes(R.color.alpha_40_black), radius = dip(4))
            layout.setOnClickListener { onMicPanelClick() }
        }
    }


    /**
     * getMarginTop is called for its side effect of caching statusTop; its return value is not
     * used here.
     */
    private fun refreshLayoutHeight() {
        getMarginTop()
        changeH(this, isLandscape)
    }


    private fun onMicPanelClick() {
        if (onMic) {
            micPop()?.showAtLocationBg(null, Gravity.BOTTOM)
        }
    }

    /**
     * Always returns true, so the base class never handles back itself. The first branch either
     * shows the exit dialog (lecturer) or calls changeH(this, false) (audience). The second branch
     * closes the gift panel if it is open and otherwise asks through the exit dialog.
     */
    override fun onBackIntercept(): Boolean {
        //横屏
        if (isH(this)) {
            if (isProfession) {
                var dialog = LiveDialog(this@LiveActivity, isProfession, onMic, BackInterceptExitFirst(this))
                dialog.show()
            } else {
                changeH(this, false)
            }
        } else {//竖屏
            //礼物面板显示
            if (binding?.liveAndienceView?.getMBinding()?.flGift?.isVisiable().toBooleanNonNull()) {
                // The H5 fragment inside the gift panel may handle back itself, for example by
                // going back a page; the panel is hidden only when it reports false.
                var handledBack = binding?.liveAndienceView?.mBottomH5Fragment?.handleBack().toBooleanNonNull()
                LogUtils.logd("$tag ${binding?.liveAndienceView?.TAG} onBackIntercept 1  $handledBack")
                if (!handledBack) {
                    hideGiftFragment(false)
                }
            } else {
                // BackInterceptExitSecond receives the activity so the dialog can run the exit
                // path chosen by the user.
                var dialog = LiveDialog(this@LiveActivity, isProfession, onMic, BackInterceptExitSecond(this))
                dialog.show()
            }
        }
        return true
    }

    /**
     * Clears every pending handler message first. When in the room, inRoom is cleared before
     * exitRoom so other branches see the exit at once; finishing then waits for the room callback.
     * Otherwise the activity finishes directly, after calling changeH(this, false) if it was
     * opened with the landscape extra.
     */
    internal fun exitLive() {
        handler.removeCallbacksAndMessages(null)
        if (LiveRoomManager.inRoom) {
            LiveRoomManager.inRoom = false
            showLoading("")
            exiting = true
            LiveRoomManager.exitRoom(this@LiveActivity)
        } else {
            if (isLandscape) {
                changeH(this, false)
            }
            finish()
        }
    }

    /**
     * Leaves in the order the server needs: on the mic, an offline request is sent and
     * ExitLiveOnLineCallback continues. A waiting application is cancelled without waiting for the
     * reply, and then exitLive runs.
     */
    internal fun exitLiveOnLine() {
        if (onMic) {
            onMic = false
            showLoading("")
            getPresenter().interactionOffline(liveConfigId, ExitLiveOnLineCallback(this))
        } else {
            if (micWaiting) {
                micWaiting = false
                getPresenter().cancelInteractionApply(liveConfigId) {}
            }
            exitLive()
        }
    }

    /**
     * Synchronized on the activity. An existing slot is updated in updateLecturerView. Without a
     * slot the user must be a mic link: a user missing from the cached interaction list makes the
     * list refetch, carrying the bean in RemoteLiveViewUpdater. A listed user who is available
     * calls updateMic(status == "2"), and one who is unavailable is treated as offline, but only
     * when sigBean is null.
     */
    @Synchronized
    internal fun setLiveViewByRemote(o: Any?, merge: Boolean) {
        var bean = o as LiveUserBean?
        var lecturerSlot = getLiveViewBean(bean?.userId)
        if (lecturerSlot == null) {//第一次加载 或 重新定义上麦
            var lives = liveInfo?.liveInteractionBean?.firstOrNull { bean?.userId == it.userKey }
            //不是麦上用户 重新刷新麦list
            if (lives == null) {
                // The user is not in the cached interaction list, so the list is fetched again.
                getPresenter().getInteractionList(liveConfigId, RemoteLiveViewUpdater(this, Ref.ObjectRef(), Ref.ObjectRef<LiveUserBean?>().apply { element = bean }))
            } else {
                // onInteractionOne sets status "2", so a granted interaction shows its slot and
                // any other status hides it.
                if (bean?.available.toBooleanNonNull()) {
                    updateMic(lives.status == "2", lives)
                } else {//麦上退出按离线处理
                    if (LiveRoomManager.sigBean == null) {
                        updateMic(false, lives)
                    }
                }
            }
        } else {
            updateLecturerView(bean, lecturerSlot, merge)
        }
    }

    /**
     * Applies a user event to an existing slot: starts the remote view when the user becomes
     * available, sets the mute flag that matches the event, fixes video for lecturers whose
     * lecturerType does not read as true, decides audio-only mode and then redraws the slot.
     */
    private fun updateLecturerView(
        bean: LiveUserBean?, lecturerSlot: LiveViewBean?, merge: Boolean
    ) {
        if (!bean?.userId.isNullOrEmpty() && bean?.available.toBooleanNonNull()) {
            lecturerSlot?.liveLecturer?.isOnline = true
            // While a permission request is showing, the remote view is not started, but the slot
            // is still marked online; onResume later re-binds the stream through resumeRemoteView.
            if (!PermissionHelper.getInstance().isRequesting()) {
                LiveRoomManager.startRemoteView(
                    bean?.userId, lecturerSlot?.liveView?.videoView,
                    lecturerSlot?.liveLecturer?.isSigle.toBooleanNonNull()
                )
            }
        }
        // merge selects the flag: update() code 730 and switchToLecturerView pass true, so
        // availability drives muteVideo; with false it drives muteAudio. An unavailable user with
        // merge true gets muteVideo = true.
        if (merge) {
            lecturerSlot?.liveLecturer?.muteVideo = !bean?.available.toBooleanNonNull()
        } else {
            lecturerSlot?.liveLecturer?.muteAudio = !bean?.available.toBooleanNonNull()
        }
        //保证画面正常显示
        if (lecturerSlot?.liveLecturer?.isOnline.toBooleanNonNull()) {
            // A lecturer whose lecturerType does not read as true always shows video once online,
            // whatever the event said.
            if (!lecturerSlot?.liveLecturer?.lecturerType.toBooleanNonNull()) {
                lecturerSlot?.liveLecturer?.muteVideo = false
            }
        }
        //纯音频切换 数据要单独处理
        if (LiveRoomManager.sigBean == null && !isProfession) {
            // Audio-only applies only to an audience member watching the stream, and only when the
            // selected line option is named "纯音频". In every other case it is reset to false.
            var bean = liveInfo?.listLine?.firstOrNull { it.isSelect }
            lecturerSlot?.liveLecturer?.audioOnly = bean?.name == "纯音频"
        } else {
            lecturerSlot?.liveLecturer?.audioOnly = false
        }

        // Appends the slot's JSON to the debug text; tvDebug is made visible only in the debug
        // branch of code 860.
        binding?.tvDebug?.let {
            it.text = buildString {
                append(binding?.tvDebug?.text.toString())
                appendLine("加载画面${lecturerSlot?.liveLecturer?.toJson()}")
            }
        }
        // Redraws the slot from its bean, so every flag above must be set before this call.
        lecturerSlot?.liveView?.refreshInfo(lecturerSlot.liveLecturer)
    }

    /**
     * Marks the interaction as granted ("2"). For this user it closes the popup and fetches a TRTC
     * signature once, guarded by interactionPending, and InteractionOneHandler continues the
     * switch. For anyone else it shows their slot.
     */
    internal fun onInteractionOne(bean: LiveInteractionBean) {
        bean.status = "2"
        if (bean.userKey == currentUserId) {//自己 抢麦 弹框处理
            micPopup?.dismiss()
            if (!interactionPending) {
                interactionPending = true
                getPresenter().getTxUserSig(liveConfigId.getEmpty(), InteractionOneHandler(this))
            }
        } else {
            updateMic(true, bean)
        }
    }

    /**
     * Handles the room-entry result; a positive time in the payload means success. The loading UI,
     * pull counter and tip dialog are reset first, whatever the outcome.
     */
    fun onEnterRoom(event: MessageEvent) {
        hideLoading()
        // pullCount restarts at 0 on every entry result, successful or not.
        liveInfo?.pullCount = 0
        tipDialog?.dismissAllowingStateLoss()
        var enterResult = event.msg as LiveUserBean?
        LogUtils.logd("$tag LiveManage onEnterRoom  ${enterResult?.time} ")
        if (enterResult?.time.toLongOrZero() > 0L) {//进房成功
            liveInfo?.hasEnterLive = true
            LiveRoomManager.inRoom = true
            // The lecturer's local preview starts muted in both audio and video, so nothing is
            // published until switchToLive unmutes it. The watermark is set only with more than
            // one lecturer.
            if (isProfession) {
                var viewBean = getLiveViewBean(liveInfo?.liveLecturer?.userKey)
                viewBean?.liveView?.apply {
                    this.videoView?.let {
                        LiveRoomManager.startLocalPreview(it, lecturerCount == 1, isLandscape)
                    }
                    LiveRoomManager.muteLocalAudio(true)
                    LiveRoomManager.muteLocalVideo(true)
                    if (lecturerCount.toIntOrZero() > 1) {
                        LiveRoomManager.setWatermark(this.waterBitmap)
                    }
                }
                //进直播间 重置之前加载 尝试次数
                if (handler.hasMessages(5)) {
                    // A pending message 5 marks a Start tap made before the room was joined. If that
                    // tap is still within its 15 second window, it is replayed here once entry
                    // succeeds; when the window ends first, the handler enters the room again.
                    handler.removeMessages(5)
                    // Only the presence of message 5 is checked; it was queued when Start was
                    // tapped before the room was joined.
                    switchToLive()
                }
                // Binds every other user's slot to its remote stream now that the room is joined.
                refreshRemoteViews()
            } else {
                // Audience path: without sigBean the user only watches, so the first lecturer's
                // slot is shown and the debug text reset. With sigBean the user joined through
                // RTC, and a pending mic grant also switches role.
                TransitionUtil.AutoTransition(binding?.clContent)
                binding?.liveVideoView?.viewVisible()
                if (LiveRoomManager.sigBean == null) {
                    switchToLecturerView()
                    binding?.tvDebug?.text = ""
                } else {
                    if (interactionPending) {
                        LiveRoomManager.switchRole(LiveRoomManager.sigBean)
                    }
                    refreshRemoteViews()
                }
            }
        } else {
            // A time of -100 skips the toast and error handling entirely; every other non-positive
            // time shows the code, logs it and, for the audience, tells the audience view that the
            // first entry failed.
            if (enterResult?.time != -100L) {
                showToast("进入直播间失败 ${enterResult?.time}")
                onEnterRoomError(enterResult)
                if (!isProfession) {
                    binding?.liveAndienceView?.onFristEnterFail()
                }
            }
        }
    }

    /**
     * Reason -100006 shows the "not started" dialog to both roles; any other reason shows the
     * failure dialog only to lecturers. The failure is uploaded as a log in every case. Dialogs
     * are posted so they open after the current callback returns.
     */
    private fun onEnterRoomError(enterResult: LiveUserBean?) {
        val notStart = (enterResult?.reason == -100006)
        if (notStart) {//未开播
            binding?.liveWordView?.post {
                showNotStartedDialog()
            }
        } else if (isProfession) {
            binding?.liveWordView?.post {
                showEnterFailDialog()
            }
        }
        var name = "进入直播间失败 状态码：${enterResult?.reason}  ${enterResult?.netQuality}"
        var params = UpPropertyBean()
        params.livecode = liveInfo?.liveCode
        params.liveconfigid = liveConfigId
        UpLogHelper.uploadLog("腾讯云回调错误", "200017", name, params)
    }

    /**
     * Not cancelable, so the only way out is its button, which leaves through exitLiveOnLine.
     */
    private fun showNotStartedDialog() {
        val dialog = TitltDialog(
            "温馨提示", "直播未开始，请联系主持人开播",
            "我知道了"
        ) {
            exitLiveOnLine()
        }
        // Back and outside taps are disabled, so the dialog's button is the only exit.
        dialog.isCancelable = false
        dialog.show(supportFragmentManager)
    }

    private fun showEnterFailDialog() {
        val dialog = TitltDialog(
            "温馨提示", "进入直播间失败，请联系客服。",
            "我知道了"
        ) {
            exitLiveOnLine()
        }
        dialog.isCancelable = false
        dialog.show(supportFragmentManager)
    }

    /**
     * Shows a loading dialog, logs the click and sends the application. The dialog is held in a
     * Ref.ObjectRef so UserApplyResultCallback can dismiss it together with the popup window; type
     * defaults to "0".
     */
    internal fun onUserApplyClick(window: BasePopupWindow, type: String = "0") {
        val dialog = Ref.ObjectRef<BaseDialog>()
        dialog.element = showLoadingDialog()
        dialog.element.show(supportFragmentManager)
        UpLogHelper.logClick("live_room_interaction_apply", "直播间_连线_点击申请", upProperty)
        getPresenter().userApplyInteraction(liveConfigId, type, UserApplyResultCallback(this, dialog, window))
    }

    /**
     * Fetches all recommendations only when the id is not already in recommends; a known id causes
     * no request.
     */
    private fun refreshGoods(id: String?, params: UpPropertyBean) {
        val recommend = recommends?.firstOrNull { id == it.id }
        if (recommend == null) {
            getPresenter().getAllRecommend(liveConfigId, params, RefreshGoodsCallback(this, id, Ref.ObjectRef()))
        }
    }

    /**
     * Users with an empty or null key get no slot. Each call takes liveVideoView.nextVideoView, so
     * the order of calls decides which view a user gets, and a repeated key replaces the earlier
     * entry in liveViews.
     */
    private fun addLiveView(lecturer: LiveLecturerBean) {
        if (!lecturer.userKey.isNullOrEmpty()) {
            val viewBean = LiveViewBean()
            viewBean.liveView = binding?.liveVideoView?.nextVideoView
            viewBean.liveLecturer = lecturer
            LiveRoomManager.liveViews[lecturer.userKey!!] = viewBean
            viewBean.liveView?.refreshInfo(viewBean.liveLecturer)
        }
    }

    /**
     * Lecturer: shows the video area and loading, and enters the room when a signature exists;
     * isRetry queues message 5 for 15 s. Audience in showStatus 2 with no pending grant: this
     * user's interaction decides the flags. Status "1" means waiting, "2" sends an offline
     * request, and anything else clears both flags.
     */
    internal fun lecturerPreView(bean: LiveinfoBean?, isRetry: Boolean = false) {
        if (isProfession) {
            binding?.liveVideoView?.viewVisible()
            showLoading("")
            if (isRetry) {
                handler.sendEmptyMessageDelayed(5, 15000L)
            }
            bean?.liveSigBean?.let { sigBean ->
                sigBean.anchor = true
                // isSigle is true only when the config lists exactly one lecturer.
                sigBean.isSigle = bean.liveLecturerList?.size == 1
                LiveRoomManager.enterRoom(bean)
            }
        } else {
            if (bean?.showStatus == 2 && !interactionPending) {
                val interactions = bean.liveInteractionBean
                if (interactions != null) {
                    val interaction = interactions.firstOrNull { it.userKey == currentUserId }
                    if (interaction != null) {
                        when (interaction.status) {
                            "1" -> {
                                micWaiting = true
                                onMic = false
                            }
                            "2" -> {
                                micWaiting = false
                                onMic = false
                                // A status-"2" entry found at load is taken offline without
                                // waiting for the reply; onMic stays false.
                                getPresenter().interactionOffline(interaction.liveConfigId) {}
                            }
                            else -> {
                                micWaiting = false
                                onMic = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds everything from a config: stores it, sets lecturerCount, clears and refills
     * liveViews, writes the lecturer names, role, counts and layout, then enters the room for
     * showStatus 1 or 2. The isRefresh argument is passed only to setStateText.
     */
    internal fun onConfige(bean: LiveinfoBean?, isRefresh: Boolean = false) {
        upProperty.name = bean?.name
        // Message 666 is removed because a fresh config replaces the pending recheck.
        handler.removeMessages(666)
        liveInfo = bean
        lecturers = bean?.liveLecturerList
        if (isProfession) {
            // Lecturers get the highlighted mic icon as soon as the config contains any
            // interaction.
            if (!liveInfo?.liveInteractionBean.isNullOrEmpty()) {
                binding?.ivInteraction?.setImageResource(R.drawable.ic_live_mic_contact_p)
            }
        }
        // Example: an audience member watching the stream with three lecturers gets 1, so the
        // layout shows one large picture. A lecturer, or an audience member with sigBean, gets 3.
        if (!isProfession && LiveRoomManager.sigBean == null) {
            lecturerCount = 1
        } else {
            lecturerCount = lecturers?.size.toIntOrZero()
        }
        if (lecturerCount == 1) {
            binding?.liveAndienceView?.scaleGo()
        }
        val builder = StringBuilder()
        builder.append("讲师：")
        // All slots are dropped before rebuilding, so addLiveView below hands out views again from
        // the start of the video view's sequence.
        LiveRoomManager.liveViews.clear()
        if (!isProfession && LiveRoomManager.sigBean == null) {
            // Names are joined with "、": lecturers A and B give "讲师：A、B". Only the first lecturer
            // gets a slot, marked single and unmuted.
            lecturers?.forEachIndexed { index, lecturer ->
                if (index == lecturers?.size.toIntOrZero() - 1) {
                    builder.append(lecturer.lecturerName)
                } else {
                    builder.append(lecturer.lecturerName + "、")
                }
            }
            if (!lecturers.isNullOrEmpty()) {
                val lecturer = lecturers!!.first()
                lecturer.isSigle = true
                lecturer.muteVideo = false
                lecturer.muteAudio = false
                // The original lecturerType is saved in lecturerTypeCopy before it is forced to
                // "1"; the other branch restores it when onConfige runs again with sigBean set.
                lecturer.lecturerTypeCopy = lecturer.lecturerType
                lecturer.lecturerType = "1"
                addLiveView(lecturer)
                getLiveViewBean(lecturer.userKey)?.liveView?.videoView?.let {
                    LiveRoomManager.bindVideoView(it, true, isLandscape)
                }
            }
        } else {
            lecturers?.forEachIndexed { index, lecturer ->
                if (index == lecturers?.size.toIntOrZero() - 1) {
                    builder.append(lecturer.lecturerName)
                } else {
                    builder.append(lecturer.lecturerName + "、")
                }
                // Only the lecturer's own entry is marked as preview; every entry starts offline
                // and not audio-only until room events arrive.
                if (lecturer.userKey == bean?.liveLecturer?.userKey && isProfession) {
                    lecturer.preView = true
                }
                lecturer.isOnline = false
                lecturer.audioOnly = false
                lecturer.isSigle = lecturerCount == 1
                if (!lecturer.lecturerTypeCopy.isNullOrEmpty()) {
                    lecturer.lecturerType = lecturer.lecturerTypeCopy
                }
                addLiveView(lecturer)
            }
        }
        binding?.liveAndienceView?.setTeacherText(builder.toString())
        // Role is always reset to "not on mic" here; the second argument shows the apply entry
        // only when openInteraction reads as true.
        binding?.liveAndienceView?.onSwitchRole(false, bean?.openInteraction.toBooleanNonNull())
        setPeopleNum(liveInfo?.joinTimes.toIntOrZero())
        // A zero increase still stores likeTimes and refreshes the like text from the new config.
        setLikeNum(0)
        refreshGroupLayout()
        // The signature always carries this user's id before any room entry uses it.
        bean?.liveSigBean?.userId = currentUserId
        if (!lecturers.isNullOrEmpty()) {
            if (!isProfession) {
                binding?.tvDebug?.let {
                    it.text = buildString {
                        append(binding?.tvDebug?.text.toString())
                        appendLine("直播间配置:${bean?.showStatus}  ${bean?.streamStatus}")
                    }
                }
                binding?.liveAndienceView?.setStateText(bean, isRefresh)
                refreshVideoRatio()
            }
            // Any other showStatus leaves the room unentered; update() code 840 is what schedules
            // a later config check.
            when (bean?.showStatus) {
                1 -> lecturerPreView(bean)
                2 -> lecturerPreView(bean)
            }
        }
    }

    /**
     * Does nothing without a host lecturer key. Outside the room it only queues message 5; inside
     * the room it needs a slot with a view before it marks the host online and publishes.
     */
    private fun switchToLive() {
        val lecturer = liveInfo?.liveLecturer ?: return
        val key = lecturer.userKey
        if (key.isNullOrEmpty()) return
        val viewBean = LiveRoomManager.liveViews[key]
        if (LiveRoomManager.inRoom) {
            if (viewBean == null || viewBean.liveView == null) return
            viewBean.liveLecturer.apply {
                this?.isOnline = true
                this?.preView = false
                this?.muteVideo = false
                this?.muteAudio = false
            }
            // Publishing starts before the unmute calls, so the stream exists when audio and video
            // are switched on.
            LiveRoomManager.startPublish()
            LiveRoomManager.muteLocalAudio(false)
            LiveRoomManager.muteLocalVideo(false)
            TransitionUtil.AutoTransition(binding?.clContent)
            // The mic and camera buttons are shown only when the host's lecturerType reads as
            // true; the other tools are always shown.
            if (liveInfo?.liveLecturer?.lecturerType.toBooleanNonNull()) {
                binding?.ivMic?.viewVisible()
                binding?.ivCamera?.viewVisible()
            }
            binding?.llTools?.viewVisible()
            binding?.ivCameraSwitch?.viewVisible()
            binding?.ivMsg?.viewVisible()
            binding?.ivInteraction?.viewShow(liveInfo?.openInteraction.toBooleanNonNull())
            binding?.tvStartLive?.viewGone()
            binding?.liveWordView?.viewVisible()
            binding?.liveWordView?.initTipView(isH(this))
        } else {
            // The toast is the only feedback; message 5 below keeps the tap for 15 s.
            showToast("正在进入房间，请稍候")
            // Start is tapped before the room is joined: the tap is remembered for 15 seconds
            // through message 5 and replayed in onEnterRoom (or the room is entered again).
            handler.sendEmptyMessageDelayed(5, 15000L)
        }
    }

    /**
     * Passes orientation and slot count to the three views, then sets the video top margin.
     * Landscape, or a single slot, gives 0. Otherwise the margin is getMarginTop(): with statusTop
     * 100 and dip(40) returning 120, it is 220.
     */
    private fun refreshGroupLayout() {
        val landscape = isH(this)
        binding?.liveVideoView?.groupChange(landscape, lecturerCount.toIntOrZero(), isLandscape, isProfession)
        binding?.liveAndienceView?.groupChange(landscape, lecturerCount.toIntOrZero(), isLandscape)
        binding?.liveWordView?.groupChange(landscape, lecturerCount.toIntOrZero())
        val params = binding?.liveVideoView?.layoutParams as ViewGroup.MarginLayoutParams
        if (landscape) {
            params.topMargin = 0
        } else {
            if (lecturerCount != 1) {
                params.topMargin = getMarginTop()
            } else {
                params.topMargin = 0
            }
        }
        binding?.liveVideoView?.layoutParams = params
        // Dispatching a global layout lets listeners on the audience view re-measure after the new
        // params.
        binding?.liveAndienceView?.viewTreeObserver?.dispatchOnGlobalLayout()
    }

    /**
     * Every slot except this user's own is re-bound to its remote stream; the own slot uses the
     * local preview instead.
     */
    private fun refreshRemoteViews() {
        for (entry in LiveRoomManager.liveViews.entries) {
            if (entry.key != currentUserId) {
                val liveView = entry.value.liveView
                if (liveView != null) {
                    LiveRoomManager.updateRemoteView(entry.key, liveView.videoView, lecturerCount == 1)
                }
            }
        }
    }

    /**
     * When on the mic, sends the offline request without waiting, closes the popup and removes
     * this user's slot. Whether or not the user was on the mic, the flags are cleared and the role
     * is switched back with anchor set to false.
     */
    fun micOffline() {
        if (onMic) {
            val interaction = liveInfo?.liveInteractionBean?.firstOrNull { it.userKey == currentUserId }
            getPresenter().interactionOffline(liveConfigId) {}
            micWaiting = false
            micPopup?.dismiss()
            updateMic(false, interaction)
        }
        onMic = false
        interactionPending = false
        LiveRoomManager.sigBean?.anchor = false
        LiveRoomManager.switchRole(LiveRoomManager.sigBean)
    }

    /**
     * Returns the new popup and stores it in micPopup so later code can dismiss it.
     */
    fun micPop(): BasePopupWindow? {
        if (micWaiting) {
            // The popup is created again on every call. While waiting, it cancels the application;
            // otherwise it applies for the mic, or hangs up while on it.
            micPopup = createPop(this, R.layout.dialog_live_mic_wait, false, MicPopInitializer(this, true))
        } else {
            micPopup = createPop(this, R.layout.dialog_live_mic, false, MicPopInitializer(this, false))
        }
        return micPopup
    }

    /**
     * Does nothing unless this user has a slot. The selected state means the camera is closed;
     * local video is muted only when the slot has a view, but the slot's muteVideo flag is always
     * updated and redrawn.
     */
    fun toggleCamera(closeView: ImageView) {
        val viewBean = getLiveViewBean(currentUserId)
        if (viewBean != null) {
            closeView.isSelected = !closeView.isSelected
            if (viewBean.liveView != null) {
                LiveRoomManager.muteLocalVideo(closeView.isSelected)
            }
            if (closeView.isSelected) {
                closeView.setImageResource(R.drawable.ic_live_camera_close)
                showToast(getString(R.string.toast_close_camera))
            } else {
                closeView.setImageResource(R.drawable.ic_live_camera_open)
                showToast(getString(R.string.toast_open_camera))
            }
            viewBean.liveLecturer?.muteVideo = closeView.isSelected
            viewBean.liveView?.refreshInfo(viewBean.liveLecturer)
        }
    }

    /**
     * Only the first lecturer's view is adjusted. An audience member watching the stream gets no
     * ratio when the selected fill option fills, otherwise "H,width:height" from the config; width
     * 1280 and height 720 give "H,1280:720". Everyone else gets no ratio. The render mode is
     * refreshed afterwards.
     */
    fun refreshVideoRatio() {
        val fill = liveInfo?.listFill?.firstOrNull { it.isSelect }
        if (!lecturers.isNullOrEmpty()) {
            val lecturer = lecturers?.first()
            val viewBean = getLiveViewBean(lecturer?.userKey)
            val layoutParams = viewBean?.liveView?.videoView?.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                if (LiveRoomManager.sigBean == null && !isProfession) {
                    if (fill?.isFill.toBooleanNonNull()) {
                        layoutParams.dimensionRatio = null
                    } else {
                        layoutParams.dimensionRatio =
                            "H,${liveInfo?.width.toIntOrZero()}:${liveInfo?.height.toIntOrZero()}"
                    }
                } else {
                    layoutParams.dimensionRatio = null
                }
                viewBean?.liveView?.videoView?.layoutParams = layoutParams
                LiveRoomManager.refreshRender(liveInfo)
            }
        }
    }

    /**
     * Unlike toggleCamera, this mutes local audio even when the user has no slot; the slot flag is
     * updated only when a slot exists.
     */
    fun toggleMic(micView: ImageView) {
        micView.isSelected = !micView.isSelected
        LiveRoomManager.muteLocalAudio(micView.isSelected)
        if (micView.isSelected) {
            micView.setImageResource(R.drawable.ic_live_mic_close)
            showToast(getString(R.string.toast_close_mic))
        } else {
            micView.setImageResource(R.drawable.ic_live_mic_open)
            showToast(getString(R.string.toast_open_mic))
        }
        val viewBean = getLiveViewBean(currentUserId)
        viewBean?.liveLecturer?.muteAudio = micView.isSelected
        viewBean?.liveView?.refreshInfo(viewBean.liveLecturer)
    }

    /**
     * The argument is the current selected state, so passing true (chat hidden) unselects both
     * message buttons and shows chat. Both the lecturer button and the audience button are kept in
     * sync, and the icon of the active one is redrawn.
     */
    fun toggleChatView(visible: Boolean) {
        binding?.ivMsg?.isSelected = !visible
        binding?.liveAndienceView?.getMBinding()?.ivMsg?.isSelected = !visible
        TransitionUtil.AutoTransition(binding?.clContent)
        if (isProfess()) {
            refreshChatIcon(binding?.ivMsg)
        } else {
            refreshChatIcon(binding?.liveAndienceView?.getMBinding()?.ivMsg)
        }
    }

    /**
     * Selected means chat hidden: the close icon is shown and the word view is told to hide.
     */
    fun refreshChatIcon(view: ImageView?) {
        if (view != null) {
            if (view.isSelected) {
                view.setImageResource(R.drawable.ic_live_msg_close)
            } else {
                view.setImageResource(R.drawable.ic_live_msg_open)
            }
            binding?.liveWordView?.wordVisiable(!view.isSelected)
        }
    }

    /**
     * Simulates an available event for the first lecturer so the stream path goes through
     * setLiveViewByRemote; the slot made in onConfige already exists, so updateLecturerView runs
     * with merge true.
     */
    fun switchToLecturerView() {
        if (!lecturers.isNullOrEmpty()) {
            val lecturer = lecturers!!.first()
            val user = LiveUserBean()
            user.userId = lecturer.userKey
            user.available = true
            setLiveViewByRemote(user, true)
        }
    }

    /**
     * The last shown count is kept in the view's tag, starting at 0, and the text changes only
     * when the count differs. A null num counts as 0, so it never redraws from the initial state.
     */
    fun setPeopleNum(num: Int?) {
        if (binding?.tvPeople?.tag == null) {
            binding?.tvPeople?.tag = 0
        }
        val current = binding?.tvPeople?.tag as Int?
        if (current != num.toIntOrZero()) {
            binding?.tvPeople?.tag = num.toIntOrZero()
            binding?.tvPeople?.text = StringUtil.getMillString(num.toIntOrZero()) + "人在看"
            binding?.liveAndienceView?.setPeopleText(StringUtil.getMillString(num.toIntOrZero()) + "人在看")
        }
    }

    /**
     * Adds num to the stored likeTimes; a negative num leaves the total unchanged. Example: stored
     * "100", num 5 gives 105 and five hearts; num -3 keeps 100 but still writes the text. With b
     * other than 0 a single default heart animation plays.
     */
    fun setLikeNum(num: Int, b: Int = 0) {
        val likeTimes = liveInfo?.likeTimes.toIntOrZero()
        var total = likeTimes + num
        if (num < 0) {
            total = likeTimes
        }
        if (total >= likeTimes) {
            liveInfo?.likeTimes = total.toString()
            LogUtils.logd("$tag setLikeNum $total  number=$num")
            if (isProfession) {
                binding?.tvLike?.text = StringUtil.getMillString(total) + "点赞"
            } else {
                if (num > 0) {
                    if (b == 0) {
                        binding?.liveAndienceView?.getMBinding()?.heartLayout?.startAnimator(num)
                    } else {
                        binding?.liveAndienceView?.getMBinding()?.heartLayout?.startAnimator()
                    }
                }
                // The audience count text changes only while its tvLike is selected.
                if (binding?.liveAndienceView?.getMBinding()?.tvLike?.isSelected.toBooleanNonNull()) {
                    binding?.liveAndienceView?.getMBinding()?.tvLike?.text =
                        StringUtil.getMillString(total) + "点赞"
                }
            }
        }
    }

    /**
     * The sender's role is tagged immediately, but the message is added on the next post of the
     * word view.
     */
    fun addMessage(chatMessage: MsgInfoBean?) {
        setLecturerRole(chatMessage)
        binding?.liveWordView?.post {
            binding?.liveWordView?.addMsg(chatMessage)
        }
    }

    /**
     * A lecturer matches when lecturerId contains the sender's userKey as a substring. A type that
     * reads as true tags the message 2 unless it is "20"; a type that does not read as true tags
     * it 1; "20" leaves the tag unchanged.
     */
    fun setLecturerRole(chatMessage: MsgInfoBean?) {
        if (chatMessage != null) {
            val lecturer = lecturers?.firstOrNull {
                chatMessage.userKey != null && it.lecturerId?.contains(chatMessage.userKey.getEmpty()).toBooleanNonNull()
            }
            if (lecturer != null) {
                if (lecturer.lecturerType.toBooleanNonNull()) {
                    if (lecturer.lecturerType != "20") {
                        chatMessage.lecturer = 2
                    }
                } else {
                    chatMessage.lecturer = 1
                }
            }
        }
    }

    /**
     * Measures the back view of the current role. Only the first non-zero bottom is kept, and the
     * result adds dip(40); a rect bottom of 0 keeps statusTop at 0 for the next call.
     */
    fun getMarginTop(): Int {
        val rect = Rect()
        val viewHeight = dip(40)
        if (isProfession) {
            binding?.ivBack?.getGlobalVisibleRect(rect)
        } else {
            binding?.liveAndienceView?.getBackView()?.getGlobalVisibleRect(rect)
        }
        LogUtils.logd("$tag getMarginTop bottom= ${rect.bottom}")
        if (statusTop == 0) {
            statusTop = rect.bottom
        }
        return statusTop + viewHeight
    }

    /**
     * Completes a mic grant: the signature is filled with this user, room and single-lecturer
     * state. The first grant stores it, reruns onConfige, which now builds every lecturer slot
     * because sigBean is set, and moves the audience view to RTC before entering. Later grants
     * only switch role.
     */
    fun toEnterRoom(live: LiveSigBean?, type: Int = 0) {
        micWaiting = false
        liveInfo?.liveSigBean = live
        live?.userId = currentUserId
        live?.roomId = liveInfo?.liveCode
        live?.anchor = true
        live?.isSigle = liveInfo?.liveLecturerList?.size.toIntOrZero() == 1
        if (LiveRoomManager.sigBean == null) {
            LiveRoomManager.sigBean = live
            onConfige(liveInfo)
            binding?.liveAndienceView?.onSwitchToRTC()
            binding?.liveAndienceView?.enterRoom(0, true)
        } else {
            // Already on RTC: the new signature replaces the old one and only the role changes.
            LiveRoomManager.sigBean = live
            LiveRoomManager.switchRole(LiveRoomManager.sigBean)
        }
    }

    /**
     * Shows or removes one mic link. Voice links use only the avatar panel. A visible video link
     * for a new user adds a type-"20" slot and binds its stream. A hidden one removes the slot and
     * reflows the remaining links. currentInteraction tracks the shown link.
     */
    fun updateMic(isVisible: Boolean, bean: LiveInteractionBean?) {
        val isVideoMode = bean?.interactType.toBooleanNonNull()
        LogUtils.logd("$tag  updateMic setPreView isVideoMode=$isVideoMode isVisible=$isVisible   ${bean.toJson()}==$currentUserId")
        if (!isVideoMode) {
            // 语音连线只显示头像面板
            binding?.ivInteractionAvatar?.loadCircle(bean?.avatar)
            // The avatar panel follows isVisible for lecturers and RTC audience; an audience
            // member watching the stream never sees it.
            if (isProfession) {
                binding?.llInteraction?.viewShow(isVisible)
            } else if (LiveRoomManager.sigBean == null) {
                binding?.llInteraction?.viewShow(false)
            } else {
                binding?.llInteraction?.viewShow(isVisible)
            }
        } else {
            if (isVisible) {
                // A repeated visible update for the link already shown skips slot creation and
                // falls through to the branch below.
                if (currentInteraction?.userKey != bean?.userKey) {
                    if (isProfession || LiveRoomManager.sigBean != null) {
                        // Only when exactly one slot exists does each existing slot lose isSigle;
                        // with more slots every entry is skipped.
                        for (entry in LiveRoomManager.liveViews.entries) {
                            if (lecturerCount != 1) {
                                continue
                            }
                            entry.value.liveLecturer?.isSigle = !isVisible
                            entry.value.liveView?.refreshInfo(entry.value.liveLecturer)
                        }
                        val lecturer = LiveLecturerBean()
                        lecturer.lecturerId = bean?.userKey
                        lecturer.lecturerName = bean?.nickName
                        lecturer.lecturerAvatar = bean?.avatar
                        // Type "20" marks the slot as a mic link; the 740 branch of update() and
                        // setLecturerRole both test for it.
                        lecturer.lecturerType = "20"
                        lecturer.userKey = bean?.userKey
                        lecturer.muteVideo = false
                        lecturer.muteAudio = false
                        lecturer.preView = false
                        lecturer.isOnline = true
                        lecturer.isSigle = false
                        // Local audio and video are unmuted here even when the link belongs to
                        // another user.
                        LiveRoomManager.muteLocalVideo(false)
                        LiveRoomManager.muteLocalAudio(false)
                        lecturer.audioOnly = false
                        addLiveView(lecturer)
                        // Slot count now includes the link; refreshGroupLayout then resizes for
                        // it.
                        lecturerCount = LiveRoomManager.liveViews.size
                        refreshGroupLayout()
                        val viewBean = LiveRoomManager.liveViews[bean?.userKey]
                        val user = LiveUserBean()
                        user.userId = bean?.userKey
                        user.available = true
                        if (viewBean != null) {
                            // linkViews keeps links in join order, which the removal code below
                            // relies on when reassigning views.
                            LiveRoomManager.linkViews.add(viewBean)
                        }
                        // Lecturers bind the link's remote view, reapply the host watermark and
                        // switch the mix to multi-person layout. An RTC audience member previews
                        // locally for their own link, or binds the remote stream for someone
                        // else's.
                        if (isProfession) {
                            viewBean?.liveView?.let {
                                LiveRoomManager.startRemoteView(user.userId, it.videoView, false)
                            }
                            liveInfo?.liveLecturer?.let { host ->
                                if (!host.userKey.isNullOrEmpty()) {
                                    val hostView = LiveRoomManager.liveViews[host.userKey!!]
                                    hostView?.liveView?.let {
                                        LiveRoomManager.setWatermark(it.waterBitmap)
                                        it.refreshInfo(hostView.liveLecturer)
                                    }
                                    LiveRoomManager.setSingleLayout(false, isLandscape)
                                }
                            }
                        } else {
                            LogUtils.logd("$tag  updateMic setPreView ${LiveRoomManager.sigBean}  ${bean?.userKey == currentUserId}")
                            if (LiveRoomManager.sigBean != null) {
                                if (bean?.userKey == currentUserId) {
                                    viewBean?.liveView?.let {
                                        LiveRoomManager.startLocalPreview(it.videoView!!, false, isLandscape)
                                        LiveRoomManager.setWatermark(it.waterBitmap)
                                    }
                                } else {
                                    viewBean?.liveView?.let {
                                        LiveRoomManager.startRemoteView(user.userId, it.videoView, false)
                                    }
                                }
                            }
                        }
                    }
                } else if ((isProfession || LiveRoomManager.sigBean != null) && bean?.userKey != currentUserId) {
                    // The same user shown again: only their remote stream is rebound, never this
                    // user's own.
                    val viewBean = LiveRoomManager.liveViews[bean?.userKey]
                    viewBean?.liveView?.let {
                        LiveRoomManager.startRemoteView(bean?.userKey, it.videoView, false)
                    }
                }
            } else {
                // needRemove is true for lecturers and RTC audience; an audience member watching
                // the stream keeps slots unchanged.
                val needRemove: Boolean
                if (isProfession) {
                    liveInfo?.liveLecturer?.let { host ->
                        if (!host.userKey.isNullOrEmpty()) {
                            // With a single configured lecturer, the watermark is replaced by a
                            // 1x1 bitmap when the host slot has a view.
                            if (liveInfo?.liveLecturerList?.size.toIntOrZero() == 1) {
                                val hostView = LiveRoomManager.liveViews[host.userKey!!]
                                if (hostView != null && hostView.liveView != null) {
                                    val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                                    LiveRoomManager.setWatermark(bitmap)
                                }
                            }
                        }
                    }
                    needRemove = true
                } else if (LiveRoomManager.sigBean == null) {
                    needRemove = false
                } else {
                    needRemove = true
                }
                if (needRemove) {
                    if (!bean?.userKey.isNullOrEmpty()) {
                        val viewBean = LiveRoomManager.liveViews[bean?.userKey]
                        LiveRoomManager.liveViews.remove(bean?.userKey)
                        // The count after removal decides between reflowing links (not 1) and
                        // going back to single layout (1).
                        lecturerCount = LiveRoomManager.liveViews.size
                        if (lecturerCount != 1) {
                            if (viewBean != null) {
                                // Example: links [A, B, C] and A leaves. index 0 and size 3 differ
                                // from the last position, so B and C are re-keyed and take fresh
                                // views in order. Removing C, the last one, skips the reflow.
                                val index = LiveRoomManager.linkViews.indexOf(viewBean)
                                if (index >= 0) {
                                    val size = LiveRoomManager.linkViews.size
                                    LiveRoomManager.linkViews.remove(viewBean)
                                    LiveRoomManager.liveViews.remove(viewBean.liveLecturer?.userKey)
                                    // 移除的不是最后一个时，其余连线画面重新排列
                                    if (size - 1 != index) {
                                        // Each remaining link is removed and re-added under its
                                        // key with the next free view, so views stay packed in
                                        // join order. This user's own link moves its local
                                        // preview; others rebind their remote stream.
                                        for (interactionView in LiveRoomManager.linkViews) {
                                            LiveRoomManager.liveViews.remove(interactionView.liveLecturer?.userKey)
                                            interactionView.liveView = binding?.liveVideoView?.nextVideoView
                                            LiveRoomManager.liveViews[interactionView.liveLecturer?.userKey!!] =
                                                interactionView
                                            interactionView.liveView?.refreshInfo(interactionView.liveLecturer)
                                            if (interactionView.liveLecturer?.userKey == currentUserId) {
                                                interactionView.liveView?.videoView?.let {
                                                    LiveRoomManager.updateLocalView(it)
                                                }
                                                continue
                                            }
                                            interactionView.liveView?.videoView?.let {
                                                LiveRoomManager.startRemoteView(
                                                    interactionView.liveLecturer?.userKey, it, false
                                                )
                                            }
                                        }
                                        // Other lecturers' slots are rebound too, since the reflow
                                        // may have moved views.
                                        refreshRemoteViews()
                                    }
                                    // Recomputed after the extra removals in the reflow.
                                    lecturerCount = LiveRoomManager.liveViews.size
                                }
                            }
                        } else {
                            // Back to one slot: lecturers switch the mix to single layout and
                            // every slot is marked single.
                            if (isProfession) {
                                LiveRoomManager.setSingleLayout(true, isLandscape)
                            }
                            for (entry in LiveRoomManager.liveViews.entries) {
                                entry.value.liveLecturer?.isSigle = true
                                entry.value.liveView?.refreshInfo(entry.value.liveLecturer)
                            }
                        }
                        refreshGroupLayout()
                    }
                }
            }
        }
        // A hide always clears currentInteraction, even when the hidden bean is a different user.
        if (isVisible) {
            currentInteraction = bean
        } else {
            currentInteraction = null
        }
    }

    /**
     * Only an audience member watching the stream re-binds, and only the first slot, when it has a
     * key and a view.
     */
    fun resumeRemoteView() {
        if (LiveRoomManager.sigBean == null && !isProfession) {
            if (!LiveRoomManager.liveViews.isNullOrEmpty()) {
                val viewBean = LiveRoomManager.liveViews.values.first()
                if (!viewBean.liveLecturer?.userKey.isNullOrEmpty()) {
                    if (viewBean.liveView?.videoView != null) {
                        LiveRoomManager.updateRemoteView(
                            viewBean.liveLecturer?.userKey!!,
                            viewBean.liveView?.videoView!!, true
                        )
                    }
                }
            }
        }
    }

    /**
     * InteractionListRefresher handles the reloaded list.
     */
    private fun refreshInteracitoList() {
        getPresenter().getInteractionList(liveConfigId, InteractionListRefresher(this))
    }

    /**
     * Lookup by user key in the shared slot map; no slot gives null.
     */
    fun getLiveViewBean(userId: String?): LiveViewBean? {
        return LiveRoomManager.liveViews[userId]
    }

    override fun onLotteryJoined() {
        showToast("已参与抽奖")
    }

    /**
     * Room-manager events can arrive off the main thread, so all handling is moved onto it with
     * runOnUiThread. Each code updates slots, counters or flags, or leaves the room.
     */
    override fun update(o: Observable?, arg: Any?) {
        runOnUiThread {
            if (arg is MessageEvent) {
                when (arg.what) {
                    // merge true: availability drives the slot's video flag in updateLecturerView.
                    730 -> setLiveViewByRemote(arg.msg, true)
                    // For a mic link (type "20") the user's interaction is hidden through
                    // updateMic(false). Any other slot is marked offline and muted and its remote
                    // view stopped.
                    740 -> {
                        val user = arg.msg as LiveUserBean?
                        val viewBean = getLiveViewBean(user?.userId)
                        if (viewBean?.liveLecturer?.lecturerType == "20") {
                            val interaction =
                                liveInfo?.liveInteractionBean?.firstOrNull { it.userKey == user?.userId }
                            updateMic(false, interaction)
                        } else {
                            viewBean?.liveLecturer?.isOnline = false
                            viewBean?.liveLecturer?.muteAudio = true
                            viewBean?.liveLecturer?.muteVideo = true
                            viewBean?.liveView?.refreshInfo(viewBean.liveLecturer)
                            user?.userId?.let(LiveRoomManager::stopRemoteView)
                        }
                    }
                    // Debounced to one handler message 555 two seconds after the last event.
                    760 -> sendDelayedUpdate(arg)
                    // Routes a wrapped IM message by type. Chat (15) is shown when it targets this
                    // room, or the master room when opened with the landscape extra. Tips
                    // (1520/1530) go to the word view. Commands are handled only when their extra
                    // liveConfigId equals this room's.
                    770 -> {
                        val user = arg.msg as LiveUserBean?
                        val msgInfo = user?.msgInfoBean
                        LogUtils.logd("$tag LiveManage  MSG_LIVE_USER_MSG ${msgInfo?.type} name=${msgInfo?.name}")
                        val type = msgInfo?.type
                        if (type == 15) {
                            if (msgInfo?.targetId == liveInfo?.liveCode) {
                                addMessage(msgInfo)
                            } else if (msgInfo?.targetId == liveInfo?.masterLiveCode && isLandscape) {
                                addMessage(msgInfo)
                            }
                        } else if (type == 1520 || type == 1530) {
                            binding?.liveWordView?.addTip(msgInfo)
                        } else if (msgInfo?.msgInfoExtraBean?.liveConfigId == liveConfigId) {
                            val extra = msgInfo?.msgInfoExtraBean
                            when (msgInfo?.name) {
                                "liveLottery" -> {
                                    UpLogHelper.logError(
                                        "收到融云下发抽奖事件 lotteryState ${extra?.lotteryState}",
                                        "200023", msgInfo.toJson()
                                    )
                                    // Lottery commands affect only audience members; lecturers
                                    // only get the log upload.
                                    if (!isProfession) {
                                        when (extra?.lotteryState) {
                                            "1" -> {
                                            }
                                            "2" -> {
                                                // State "2" reloads lotteries; the message goes
                                                // along in a Ref so LotteryStartedCallback can read
                                                // it.
                                                getPresenter().getAllLottery(liveInfo, LotteryStartedCallback(this, Ref.ObjectRef<MsgInfoBean>().apply { element = msgInfo }))
                                            }
                                            "3" -> {
                                                LogUtils.logd("$tag 开奖 IM")
                                                // State "3" schedules handler message 203 after the
                                                // remaining time, clamped to at least 0. With 2500
                                                // ms left, 203 fires in 2.5 s; with -300 ms it fires
                                                // at once, and under 1000 ms message 201 is also
                                                // removed.
                                                var remainTime = lotteryRemainMillis(liveInfo).toLongOrZero()
                                                if (remainTime <= 0L) {
                                                    remainTime = 0L
                                                }
                                                if (remainTime.toLongOrZero() < 1000L) {
                                                    binding?.liveAndienceView?.lotteryHandler?.removeMessages(201)
                                                }
                                                binding?.liveAndienceView?.setCount(0)
                                                binding?.liveAndienceView?.lotteryHandler?.removeMessages(203)
                                                binding?.liveAndienceView?.lotteryHandler
                                                    ?.sendEmptyMessageDelayed(203, remainTime)
                                            }
                                            "4" -> {
                                                // State "4" drops the lottery from the list and
                                                // resets the current or joined lottery when the ids
                                                // match, then tells the H5 page and reloads
                                                // lotteries.
                                                if (extra.lotteryId == liveInfo?.currentLotteryDetail?.id) {
                                                    liveInfo?.lotteryList?.remove(liveInfo?.currentLotteryDetail)
                                                    binding?.liveAndienceView?.lotteryHandler?.removeMessages(201)
                                                    binding?.liveAndienceView?.setCount(0)
                                                    binding?.liveAndienceView?.lotteryHandler?.removeMessages(203)
                                                    liveInfo?.currentLotteryDetail = null
                                                }
                                                if (extra.lotteryId == liveInfo?.joinLotteryDetail?.id) {
                                                    liveInfo?.lotteryList?.remove(liveInfo?.joinLotteryDetail)
                                                    liveInfo?.joinLotteryDetail = null
                                                }
                                                binding?.liveAndienceView?.mBottomH5Fragment?.sendH5Event(
                                                    liveInfo?.liveConfigId, extra.lotteryId, null, 0L,
                                                    "live-lottery-cancel"
                                                )
                                                getPresenter().getAllLottery(liveInfo, LotteryHideCallback(this))
                                            }
                                        }
                                    }
                                }
                                "liveStatistics" -> {
                                    // The viewer count goes straight to setPeopleNum. Likes are
                                    // turned into an increase over the stored total: 100 stored
                                    // and 130 received gives 30 new hearts; 90 received gives -10,
                                    // which changes nothing.
                                    setPeopleNum(extra?.joinTimes.toIntOrZero())
                                    val likeTimes = extra?.likeTimes.toIntOrZero()
                                    val increase = likeTimes - liveInfo?.likeTimes.toIntOrZero()
                                    // Lecturers apply likes only while in the room.
                                    if (isProfession) {
                                        if (LiveRoomManager.inRoom) {
                                            setLikeNum(increase)
                                        }
                                    } else {
                                        setLikeNum(increase)
                                    }
                                }
                                "liveImMessageTop" -> {
                                    // A pinned message is fetched only when the command says top
                                    // and carries a message id.
                                    if (extra?.top.toBooleanNonNull()) {
                                        if (!extra?.imMessageId.isNullOrEmpty()) {
                                            getPresenter().getMsgTop(extra?.imMessageId!!) {}
                                        }
                                    }
                                }
                                "configChange" -> {
                                    // The raw type is stored first. Type "1" refreshes the role
                                    // view, "2" turns interaction off and hides the panel, and any
                                    // other type only stores the value. The lecturer's interaction
                                    // button follows the result.
                                    liveInfo?.openInteraction = extra?.type
                                    if (extra?.type == "1") {
                                        binding?.liveAndienceView?.onSwitchRole(
                                            false, liveInfo?.openInteraction.toBooleanNonNull()
                                        )
                                    } else if (extra?.type == "2") {
                                        liveInfo?.openInteraction = "0"
                                        binding?.liveAndienceView?.onSwitchRole(false, false)
                                        binding?.viewInteraction?.viewGone()
                                    }
                                    binding?.ivInteraction?.viewShow(liveInfo?.openInteraction.toBooleanNonNull())
                                }
                                "liveStatus" -> {
                                    // Audience members also cancel the pending 666 recheck and
                                    // refresh the state text.
                                    liveInfo?.showStatus = extra?.showStatus
                                    liveInfo?.streamStatus = extra?.streamStatus
                                    if (!isProfession) {
                                        handler.removeMessages(666)
                                        binding?.liveAndienceView?.setStateText(liveInfo, isRefresh)
                                    }
                                }
                                "liveInteraction" -> {
                                    LogUtils.logd("$tag COMMAND_LIVE_INTERACTION type=${extra?.type.getEmpty()} interactionId=${extra?.interactionId}")
                                    // "0"/"1" reload the list for lecturers. "3" (grant) runs
                                    // onInteractionOne, or reloads the list when the id is
                                    // unknown. "2"/"4"/"5" take this user off the mic when the
                                    // interaction is theirs.
                                    when (extra?.type.getEmpty()) {
                                        "0", "1" -> {
                                            if (isProfession) {
                                                getPresenter().getInteractionList(liveConfigId, MicContactListCallback(this))
                                            }
                                        }
                                        "3" -> {
                                            val interaction = liveInfo?.liveInteractionBean
                                                ?.firstOrNull { it.id == extra?.interactionId }
                                            LogUtils.logd("$tag COMMAND_LIVE_INTERACTION 讲师接受了连线  $currentUserId  ${interaction.toJson()} ")
                                            if (interaction == null) {
                                                getPresenter().getInteractionList(liveConfigId, MsgInteractionCallback(this, Ref.ObjectRef<MsgInfoBean>().apply { element = msgInfo }))
                                            } else {
                                                onInteractionOne(interaction)
                                            }
                                        }
                                        "2", "4", "5" -> {
                                            val interaction = liveInfo?.liveInteractionBean
                                                ?.firstOrNull { it.id == extra?.interactionId }
                                            LogUtils.logd("$tag COMMAND_LIVE_INTERACTION 中断了你的连线 $currentUserId ${interaction.toJson()} ")
                                            if (interaction?.userKey == currentUserId) {
                                                micOffline()
                                            }
                                        }
                                    }
                                }
                                "userStatus" -> {
                                    // Only a status for this user changes the mute state.
                                    LogUtils.logd("$tag LiveManage  MSG_LIVE_USER_MSG COMMAND_LIVE_USER_STATUS $currentUserId==${extra?.userKey} userIsMute=${extra?.userIsMute}")
                                    if (extra?.userKey == currentUserId) {
                                        if (extra?.userIsMute.toBooleanNonNull()) {
                                            LiveRoomManager.setMute(true)
                                        } else {
                                            LiveRoomManager.setMute(false)
                                        }
                                    }
                                }
                                "liveBizRecommend" -> {
                                    // Goods commands are ignored for lecturers. Type "1" loads the
                                    // recommended item, and any other type closes the goods
                                    // display.
                                    if (!isProfession) {
                                        if (extra?.type == "1") {
                                            refreshGoods(extra.recommendId, upProperty)
                                        } else {
                                            binding?.liveWordView?.dismiss(null)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    780 -> {
                        // Network quality is shown only to lecturers, as the raw text from the
                        // event.
                        if (isProfession && arg.msg is LiveUserBean) {
                            val user = arg.msg as LiveUserBean?
                            binding?.tvNetWorkHint?.viewVisible()
                            binding?.tvNetWorkHint?.text = user?.netQuality.getEmpty()
                        }
                    }
                    // Room-exit result. 409 is removed first so a pending enter result cannot run
                    // after leaving. reason 0 ends the activity in one of three ways, reason 1
                    // goes through exitLiveOnLine, and reason 2 ends the lecturer's session or
                    // drops the audience member's links.
                    790 -> {
                        if (arg.msg is LiveUserBean) {
                            val user = arg.msg
                            handler.removeMessages(409)
                            when (user.reason) {
                                0 -> {
                                    // A match means this user is a type-"1" lecturer, and the
                                    // config is reloaded before finishing.
                                    val lecturer = lecturers?.firstOrNull {
                                        it.userKey == currentUserId && it.lecturerType == "1"
                                    }
                                    if (isLandscape) {
                                        changeH(this, false)
                                    }
                                    if (lecturer == null) {
                                        hideLoading()
                                        if (isProfession) {
                                            // When 777, queued 5 s after event 800, is still
                                            // pending and the exit was not started here, the
                                            // lecturer is taken out of the room and shown the "not
                                            // started" dialog instead of leaving silently.
                                            if (!exiting && handler.hasMessages(777)) {
                                                if (LiveRoomManager.inRoom) {
                                                    LiveRoomManager.inRoom = false
                                                    LiveRoomManager.exitRoom()
                                                }
                                                handler.removeCallbacksAndMessages(null)
                                                val dialog = TitltDialog(
                                                    "温馨提示", "直播未开始，请联系主持人开播",
                                                    "我知道了"
                                                ) {
                                                    finish()
                                                }
                                                dialog.isCancelable = false
                                                dialog.show(supportFragmentManager)
                                            } else {
                                                if (LiveRoomManager.inRoom) {
                                                    LiveRoomManager.inRoom = false
                                                }
                                                finish()
                                            }
                                        } else {
                                            if (LiveRoomManager.inRoom) {
                                                LiveRoomManager.inRoom = false
                                            }
                                            finish()
                                        }
                                    } else {
                                        if (LiveRoomManager.inRoom) {
                                            LiveRoomManager.inRoom = false
                                        }
                                        getPresenter().getLiveConfig(liveConfigId.getEmpty()) {
                                            finish()
                                        }
                                    }
                                }
                                1 -> {
                                    if (LiveRoomManager.inRoom) {
                                        LiveRoomManager.inRoom = false
                                    }
                                    exitLiveOnLine()
                                }
                                // reason 2 always clears the room flag and exits the room.
                                2 -> {
                                    if (LiveRoomManager.inRoom) {
                                        LiveRoomManager.inRoom = false
                                        LiveRoomManager.exitRoom()
                                    }
                                    if (isProfession) {
                                        // commit() writes the flag synchronously before finish.
                                        spf.putBoolean("spf_live_exit", true).commit()
                                        handler.removeCallbacksAndMessages(null)
                                        if (isLandscape) {
                                            changeH(this, false)
                                        }
                                        finish()
                                    } else {
                                        // The audience stays on the page: its own mic is dropped,
                                        // every link slot removed and the layout reduced to the
                                        // remaining slots.
                                        if (onMic) {
                                            micOffline()
                                        }
                                        if (LiveRoomManager.linkViews.size > 0) {
                                            for (interactionView in LiveRoomManager.linkViews) {
                                                LiveRoomManager.liveViews
                                                    .remove(interactionView.liveLecturer?.userKey)
                                            }
                                            lecturerCount = LiveRoomManager.liveViews.size
                                            LiveRoomManager.linkViews.clear()
                                            refreshGroupLayout()
                                        }
                                        binding?.liveAndienceView?.onSwitchRole(
                                            false, liveInfo?.openInteraction.toBooleanNonNull()
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // 777 is queued for 5 s so a 790 reason 0 inside that time is treated as "not
                    // started"; the enter result itself goes through the 409 debounce.
                    800 -> {
                        LogUtils.logd("$tag LiveManage MSG_LIVE_ENTER onEnterRoom   ")
                        handler.sendEmptyMessageDelayed(777, 5000L)
                        sendDelayedEnterMessage(arg)
                    }
                    // The ratio and fill text are refreshed before the enter result is debounced.
                    801 -> {
                        refreshVideoRatio()
                        binding?.liveAndienceView?.setFillOrLineText()
                        sendDelayedEnterMessage(arg)
                    }
                    802 -> sendDelayedEnterMessage(arg)
                    // Any user change with a LiveUserBean payload reloads the interaction list.
                    804 -> {
                        if (arg.msg is LiveUserBean) {
                            refreshInteracitoList()
                        }
                    }
                    // Users who are in the lecturer list are skipped; anyone else is debounced
                    // into message 555.
                    805 -> {
                        if (arg.msg is LiveUserBean) {
                            val user = arg.msg
                            val lecturer = lecturers?.firstOrNull { it.userKey == user.userId }
                            if (lecturer == null) {
                                sendDelayedUpdate(arg)
                            }
                        }
                    }
                    // Role-switch result. With a pending grant, reason 0 shows this user's link
                    // and sets onMic. Any other reason sets onMic so micOffline sends the offline
                    // request, then reports and logs the failure. Without a pending grant, the
                    // list is reloaded and the role reset.
                    810 -> {
                        val user = arg.msg as LiveUserBean?
                        if (interactionPending) {
                            interactionPending = false
                            if (user?.reason == 0) {
                                val interaction =
                                    liveInfo?.liveInteractionBean?.firstOrNull { it.userKey == currentUserId }
                                updateMic(true, interaction)
                                LiveRoomManager.onMicConnected()
                                showToast("连线成功")
                                onMic = true
                            } else {
                                // onMic is set to true first so micOffline runs its full offline
                                // branch, and it is false again afterwards.
                                onMic = true
                                micOffline()
                                showToast("连线失败，请重试")
                                val name = "状态码：${user?.reason}  ${user?.netQuality}"
                                val params = UpPropertyBean()
                                params.livecode = liveInfo?.liveCode
                                params.liveconfigid = liveConfigId
                                UpLogHelper.uploadLog("腾讯云角色变化回调错误", "200019", name, params)
                            }
                            binding?.liveAndienceView?.onSwitchRole(
                                onMic, liveInfo?.openInteraction.toBooleanNonNull()
                            )
                        } else {
                            // No grant was pending, so the list is reloaded and the role view
                            // reset to "not on mic".
                            refreshInteracitoList()
                            binding?.liveAndienceView?.onSwitchRole(
                                false, liveInfo?.openInteraction.toBooleanNonNull()
                            )
                        }
                    }
                    // Closes the loading shown by exitLive or exitLiveOnLine.
                    820 -> hideLoading()
                    840 -> {
                        // The status is rechecked five seconds later (on the handler, which onDestroy
                        // clears), and onConfige rebuilds the views from the result.
                        liveConfigId?.let { id ->
                            handler.postDelayed({
                                getPresenter().getLiveConfig(id) {
                                    onConfige(it)
                                }
                            }, 5000L)
                        }
                    }
                    // Only IM errors are logged. CONNECTED and CONNECTING give an empty message
                    // and nothing is uploaded; any other status or error code logs its value and
                    // name.
                    842 -> {
                        val value: Int
                        val message: String
                        if (arg.msg is RongIMClient.ConnectionStatusListener.ConnectionStatus) {
                            val status = arg.msg
                            if (status != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                                && status != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING
                            ) {
                                value = status.value
                                message = status.message
                            } else {
                                message = ""
                                value = 0
                            }
                        } else if (arg.msg is RongIMClient.ConnectionErrorCode) {
                            val code = arg.msg
                            value = code.value
                            message = code.name
                        } else {
                            message = ""
                            value = 0
                        }
                        if (message.isNotEmpty()) {
                            val name = "状态码：$value  $message"
                            val params = UpPropertyBean()
                            params.livecode = liveInfo?.liveCode
                            params.liveconfigid = liveConfigId
                            UpLogHelper.uploadLog("融云IM有出错", "200020", name, params)
                        }
                    }
                    // Same exit as bus event 1 in onMessageEvent.
                    850 -> {
                        showToast(getString(R.string.toast_exit_live_by_im))
                        exitLiveOnLine()
                    }
                    // Lotteries are fetched only when no current lottery is shown.
                    851 -> {
                        if (liveInfo?.currentLotteryDetail == null) {
                            getPresenter().getAllLottery(liveInfo, LotteryShowCallback(this))
                        }
                    }
                    // Room error. inRoom is cleared and loading hidden first. An audience member
                    // watching the stream retries only on reason -8, with message 666 three
                    // seconds later; everyone else goes through onEnterRoomError. In debug builds
                    // the reason is also appended to tvDebug.
                    860 -> {
                        if (arg.msg is LiveUserBean) {
                            val user = arg.msg
                            LiveRoomManager.inRoom = false
                            hideLoading()
                            if (LiveRoomManager.sigBean == null && !isProfession) {
                                if (user.reason == -8) {
                                    handler.removeMessages(666)
                                    LogUtils.logd("$tag StandardLiveImpl MSG_LIVE_RTC_ERROR  直播拉流code=-8 disconnect 3000s重新检测 LiveManage")
                                    handler.sendEmptyMessageDelayed(666, 3000L)
                                }
                            } else {
                                onEnterRoomError(user)
                            }
                            if (ApiH5.isDebug()) {
                                binding?.tvDebug?.movementMethod = ScrollingMovementMethod.getInstance()
                                if (isProfession || LiveRoomManager.sigBean != null) {
                                    binding?.tvDebug?.viewVisible()
                                }
                                binding?.tvDebug?.let {
                                    it.text = buildString {
                                        append(binding?.tvDebug?.text.toString())
                                        appendLine("进入直播间状态:${user.reason}  ${user.netQuality}")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * All toasts in this activity go through ToastDialog.
     */
    override fun showToast(msg: String) {
        ToastDialog.show(msg, true)
    }

}
