/*
 * Runs the lecturer side of a live room. It enters the room in preview with the local camera and
 * mic muted, publishes once the start button is pressed, and then handles room and IM events until
 * the room is left. Room state lives in the shared LiveRoomManager (inRoom, liveViews), and IM
 * status lives in ManageIm.userStatus; this code sets both ahead of its presenter calls. Handler
 * message 5 is a 15-second entry timeout, and it also marks a start press made before entry
 * finished, which handleOtherMessage replays once entry succeeds. Line requests are fetched
 * through the presenter, sorted with the active one first, and shown in applyPop's list through
 * adapterline.
 */
package com.brivonia.livelibrary.live

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.R
import com.brivonia.livelibrary.im.ManageIm
import com.brivonia.livelibrary.model.LiveUserBean
import com.brivonia.livelibrary.widget.LiveDialog
import com.brivonia.livelibrary.widget.LiveView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melrenia.des.common.model.LiveInteractionBean
import com.melrenia.des.common.model.LiveLecturerBean
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.TransitionUtil
import com.melrenia.des.utils.changeH
import com.melrenia.des.utils.colorRes
import com.melrenia.des.utils.createAdapter
import com.melrenia.des.utils.createPop
import com.melrenia.des.utils.eventPost
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.getStatusBarHeight
import com.melrenia.des.utils.isH
import com.melrenia.des.utils.retPoint
import com.melrenia.des.utils.spf
import com.melrenia.des.utils.toBooleanNonNull
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.utils.toLongOrZero
import com.melrenia.des.utils.toSolidColor
import com.melrenia.des.utils.viewGone
import com.melrenia.des.utils.viewShow
import com.melrenia.des.utils.viewVisible
import com.melrenia.des.widget.dialog.BasePopupWindow
import com.melrenia.des.widget.dialog.TitltDialog
import io.reactivex.disposables.Disposable
import java.util.Observable

@Route(path = "/live/PLiveActivity")
class PLiveActivity : BaseLiveActivity() {

    /** The room its route opens is the lecturer's, whatever the app's type (isProfess) says. */
    override val isProfession = true

    /**
     * True while a line is active. refreshLineList sets it when an item has status "2", and
     * acceptLine sets it early, before the server confirms.
     */
    var lineActive = false
    /**
     * Shown in place of textLiveRv when the line list is empty. refreshLineList toggles the two as
     * a pair and leaves them alone while they are null.
     */
    var emptyTextView: TextView? = null //列表中的无数据
    var textLiveRv: View? = null

    /**
     * Disposed in onDestroy, after the base teardown has run.
     */
    var disposable: Disposable? = null

    /**
     * The popup is built on first use (ApplyPopResultCallback binds it), and its content is
     * refreshed from the server through updateLineApplyPop.
     */
    val applyPop: BasePopupWindow by lazy {
        // The dismiss action is attached when the popup is first built, so it stays in force for
        // every later show.
        createPop(this, R.layout.dialog_live_line, false, ApplyPopResultCallback(this)).apply {
            setOnDismissListeners(ApplyPopDismissAction)
        }
    }

    var startTime = System.currentTimeMillis()

    val adapterline: BaseQuickAdapter<LiveInteractionBean, BaseViewHolder> by lazy {
        // Built lazily. refreshLineList and acceptLine both replace its data wholesale with
        // replaceData rather than editing items, so it shows exactly the order they computed.
        createAdapter(R.layout.item_live_line, AdapterLineCallback(this))
    }


    override fun initView() {
        super.initView()
        binding?.tvNetWorkHint?.toSolidColor(colorRes(R.color.alpha_30_black), 0, isRound = true)
        binding?.viewInteraction?.retPoint(true)
        // Top padding equal to the status bar height keeps clProfession's content below the status
        // bar.
        binding?.clProfession?.setPadding(0, getStatusBarHeight(), 0, 0)
        binding?.tvStartLive?.toSolidColor(Color.parseColor("#408BFB"), 0, isRound = true)

        // post defers the layout until liveContainer has been measured.
        binding?.liveContainer?.post {
            getMarginTop()
            changeH(this, isLandscape)
        }
        // LiveRoomManager is attached right away, while the posted layout block only runs later,
        // once liveContainer has been laid out.
        LiveRoomManager.attach(this)
    }

    override fun initListener() {
        super.initListener()
        binding?.clContent?.setOnClickListener {
            if (!isKeyboardShowing() && !isProfession) {
                toggleMsgPanel((binding?.ivMsg?.isSelected) ?: false)
            }
        }
        binding?.ivMsg?.setOnClickListener {
            // The icon's selected state is passed as the current panel state, and a null binding
            // counts as false.
            toggleMsgPanel((binding?.ivMsg?.isSelected) ?: false)
        }
        binding?.tvStartLive?.setOnClickListener {
            // A press made before the room is entered only arms the entry timeout; see startLive.
            startLive()
        }

        binding?.llStopRecord?.setOnClickListener {
            LiveRoomManager.stopRecord()
        }

        binding?.ivCamera?.setOnClickListener {
            toggleCamera(binding?.ivCamera!!)
        }

        binding?.ivMic?.setOnClickListener {
            toggleMic(binding?.ivMic!!)
        }

        binding?.ivInteraction?.setOnClickListener {
            // The interaction badge is cleared whenever the request popup opens, and the popup
            // itself is built on the first tap.
            binding?.viewInteraction?.viewGone()
            applyPop.showBottom()
        }
    }


    override fun onRoleChanged() {
        super.onRoleChanged()
        // The line animation is shown on every role change. refreshLineList hides it again when no
        // line is active.
        binding?.lineLottie?.viewVisible()
    }

    private fun startLive() {
        // The IM group is joined on every call. That includes the press that only arms the timeout
        // and the replay from handleOtherMessage.
        ManageIm.joinGroup(liveInfo, false, this@PLiveActivity)

        liveInfo?.liveLecturer?.apply {
            val id: String? = this.userKey
            // With no lecturer key, nothing is published and no timeout is set, so the press does
            // nothing beyond the group join.
            if (id.isNullOrEmpty()) return

            val allLiveViewBeans = LiveRoomManager.liveViews
            val viewBean = allLiveViewBeans[userKey!!]
            // liveViews is keyed by the lecturer's userKey. A missing bean or view ends the start
            // silently, even though the room was entered.
            if (LiveRoomManager.inRoom) {
                if (viewBean == null) return
                val view: LiveView = viewBean.liveView ?: return
                // The bean flags are changed before publishing so that the later refreshInfo draws
                // the lecturer as online and unmuted.
                viewBean.liveLecturer?.isOnline = true
                viewBean.liveLecturer?.preView = false
                viewBean.liveLecturer?.muteVideo = false
                viewBean.liveLecturer?.muteAudio = false
                // Publishing starts and the local tracks are unmuted here, undoing the mute that
                // handleOtherMessage applied when the preview began.
                LiveRoomManager.startPublish()
                LiveRoomManager.muteLocalVideo(false)
                LiveRoomManager.muteLocalAudio(false)
                TransitionUtil.AutoTransition(binding?.clContent)
                // lecturerType is the lecturer bean's own field, read through the apply receiver.
                // When it is truthy, the interaction button follows openInteraction, userStatus is
                // reset to 0 and 0, and status polling starts 500 ms after the room-status check
                // answers. Otherwise, polling starts at once.
                if (lecturerType.toBooleanNonNull()) {
                    binding?.ivMic?.viewVisible()
                    binding?.ivCamera?.viewVisible()
                    binding?.ivInteraction?.viewShow(liveInfo?.openInteraction.toBooleanNonNull())

                    ManageIm.userStatus.status = 0
                    ManageIm.userStatus.type = 0
                    presenter?.checkLiveRoomStatus {
                        handler.sendEmptyMessageDelayed(MSG_STATUS_POLL, 500L)
                    }
                } else {
                    binding?.ivMic?.viewVisible()
                    binding?.ivCamera?.viewVisible()
                    handler.sendEmptyMessageDelayed(MSG_STATUS_POLL, 0L)
                }

                view.refreshInfo(viewBean.liveLecturer)
                binding?.llTools?.viewVisible()
                binding?.ivMsg?.viewVisible()
                binding?.tvStartLive?.viewGone()
                binding?.liveWordView?.viewVisible()
                // The tip view is laid out for the orientation that isH reports.
                binding?.liveWordView?.initTipView(isH(this@PLiveActivity))
            } else {
                showToast("正在进入房间，请稍候")
                // 5: 进入房间的超时消息
                handler.sendEmptyMessageDelayed(5, 15000L)
            }
        }
    }

    override fun handleOtherMessage(event: MessageEvent) {
        super.handleOtherMessage(event)
        // Every entry result, success or failure, ends the loading state, resets pullCount and
        // dismisses the dialog.
        hideLoading()
        liveInfo?.pullCount = 0
        dialog?.dismissAllowingStateLoss()
        val bean: LiveUserBean? = event.msg as LiveUserBean?
        LogUtils.logd("$logTag LiveManage onEnterRoom  ${bean?.time.toString()} ")
        // A positive time means entry succeeded; for example, 42 takes this branch. Zero or a null
        // bean falls through to the failure toast and reportEnterError.
        if (bean?.time.toLongOrZero() > 0) {
            liveInfo?.hasEnterLive = true
            //这里是进入了房间
            LiveRoomManager.inRoom = true
            val liveViewBean = getLiveViewBean(liveInfo?.liveLecturer?.userKey)
            liveViewBean?.liveView?.also { liveView ->
                liveView.videoView?.also {
                    // The preview is drawn into the lecturer's own videoView. The second argument
                    // is true only when there is exactly one live view.
                    LiveRoomManager.startLocalPreview(it, liveViewCount == 1, isLandscape)
                }
                // Camera and mic stay muted after the preview starts, so nothing is sent until
                // startLive unmutes them.
                LiveRoomManager.muteLocalVideo(true)
                LiveRoomManager.muteLocalAudio(true)
                // The watermark is set only when the room has more than one view, using the bitmap
                // of the lecturer's view.
                if ((liveViewCount.toIntOrZero() > 1)) {
                    val waterBitmap = liveView.waterBitmap
                    LiveRoomManager.setWatermark(waterBitmap)
                }
            }
            // If start was pressed during entry, its timeout is still pending. Removing it cancels
            // the failure path, and startLive runs again now that inRoom is true.
            if (handler.hasMessages(5)) {
                handler.removeMessages(5)
                startLive()
            }

            refreshAllVideoViews()
            return
        }
        // -100 is a silent failure, with no toast and no report.
        if (bean?.time == -100L) {
            return
        }
        showToast("进入直播间失败 ${bean?.time.toString()}")
        reportEnterError(bean)
    }

    override fun update(o: Observable?, arg: Any?) {
        runOnUiThread {
            // The base update runs inside the same UI-thread block, before this class's branches.
            super.update(o, arg)
            if (arg is MessageEvent) {
                val event: MessageEvent = arg
                when (event.what) {
                    // 用户消息
                    770 -> {
                        val liveUserBean: LiveUserBean? = event.msg as LiveUserBean?
                        val msgInfoBean: MsgInfoBean? = liveUserBean?.msgInfoBean
                        val configCommandType: Int? = msgInfoBean?.type
                        val name: String? = msgInfoBean?.name
                        LogUtils.logd("$logTag LiveManage  MSG_LIVE_USER_MSG ${configCommandType} name=${name}")
                        // Type 15 messages are dropped before the room check. All other messages
                        // must carry this room's liveConfigId or they are ignored.
                        if (configCommandType == 15) {
                            return@runOnUiThread
                        }
                        if (msgInfoBean == null || msgInfoBean.msgInfoExtraBean?.liveConfigId != liveId) {
                            return@runOnUiThread
                        }
                        when (name) {
                            "liveInteraction" -> {
                                LogUtils.logd("$logTag COMMAND_LIVE_INTERACTION type=${getEmpty(msgInfoBean.msgInfoExtraBean?.type)} interactionId=${msgInfoBean.msgInfoExtraBean?.interactionId}")
                                when (getEmpty(msgInfoBean.msgInfoExtraBean?.type)) {
                                    "0" -> {
                                        // Types 0 and 3 refetch the list and pass it to their own
                                        // callbacks. Types 1, 2, 4 and 5 refresh the popup through
                                        // updateLineApplyPop.
                                        presenter.getInteractionList(liveId, InteractionAppliedCallback(this))
                                    }
                                    "1" -> {
                                        updateLineApplyPop()
                                    }
                                    "2" -> {
                                        // The interaction is looked up in the cached list before
                                        // updateLineApplyPop replaces that cache, so its view can
                                        // still be cleared.
                                        val withdrawnInteraction: LiveInteractionBean? = liveInfo?.liveInteractionBean?.find {
                                            it.id == msgInfoBean.msgInfoExtraBean?.interactionId
                                        }
                                        if (withdrawnInteraction != null) {
                                            updateInteractionView(false, withdrawnInteraction)
                                        }
                                        updateLineApplyPop()
                                    }
                                    "3" -> {
                                        LogUtils.logd("$logTag COMMAND_LIVE_INTERACTION 讲师接受了连线  ${currentUserId}   ")
                                        presenter.getInteractionList(liveId, InteractionAcceptedCallback(this))
                                    }
                                    "4", "5" -> {
                                        // Types 4 and 5 are handled the same way as type 2.
                                        val endedInteraction: LiveInteractionBean? = liveInfo?.liveInteractionBean?.find {
                                            it.id == msgInfoBean.msgInfoExtraBean?.interactionId
                                        }
                                        if (endedInteraction != null) {
                                            updateInteractionView(false, endedInteraction)
                                        }
                                        updateLineApplyPop()
                                    }
                                    else -> Unit
                                }
                            }
                            "configChange" -> {
                                // Every configChange type is stored first, but only "1" and "2"
                                // also switch the audience view's role.
                                liveInfo?.openInteraction = msgInfoBean.msgInfoExtraBean?.type
                                if (msgInfoBean.msgInfoExtraBean?.type == "1") {
                                    binding?.liveAndienceView?.onSwitchRole(false, liveInfo?.openInteraction.toBooleanNonNull())
                                } else if (msgInfoBean.msgInfoExtraBean?.type == "2") {
                                    // Type "2" is stored as "0", so the ivInteraction visibility check
                                    // below reads "0" rather than "2".
                                    liveInfo?.openInteraction = "0"
                                    binding?.liveAndienceView?.onSwitchRole(false, false)
                                    binding?.viewInteraction?.viewGone()
                                }
                                // The interaction button is shown or hidden only for a lecturer
                                // whose lecturerType is truthy.
                                if (liveInfo?.liveLecturer?.lecturerType.toBooleanNonNull()) {
                                    binding?.ivInteraction?.viewShow(liveInfo?.openInteraction.toBooleanNonNull())
                                }
                            }
                        }
                        return@runOnUiThread
                    }
                    // 网络质量
                    780 -> {
                        // isProfession is fixed true here, so only the message type decides. A
                        // null netQuality goes through getEmpty before it is displayed.
                        if (isProfession && event.msg is LiveUserBean) {
                            val bean: LiveUserBean? = event.msg as LiveUserBean?
                            binding?.tvNetWorkHint?.viewVisible()
                            binding?.tvNetWorkHint?.text = getEmpty(bean?.netQuality)
                        }
                    }
                    790 -> {
                        if (event.msg is LiveUserBean) {
                            val bean: LiveUserBean = event.msg as LiveUserBean
                            // Pending 409 and status-poll messages are cancelled first, so no poll
                            // runs while leaving. userStatus.type starts at 2, and the reason-0
                            // lecturer path raises it to 3.
                            handler.removeMessages(409)
                            handler.removeMessages(MSG_STATUS_POLL)
                            ManageIm.userStatus.type = 2
                            when (bean.reason) {
                                0 -> {
                                    // Reason 0 checks whether the current user is listed as a
                                    // lecturer with lecturerType "1". That lecturer dismisses the
                                    // room on the server, and the screen finishes in its callback.
                                    val lecturerBean: LiveLecturerBean? = lecturerList?.find { it.userKey == currentUserId && it.lecturerType == "1" }
                                    // Landscape is switched back to portrait before either exit
                                    // path.
                                    if (isLandscape) {
                                        changeH(this, false)
                                    }
                                    if (lecturerBean != null) {
                                        if (LiveRoomManager.inRoom) {
                                            LiveRoomManager.inRoom = false
                                        }
                                        ManageIm.userStatus.type = 3
                                        ManageIm.userStatus.status = 0
                                        presenter?.checkLiveRoomStatus { }
                                        presenter.dismissRoom(liveId) { finish() }
                                    } else {
                                        hideLoading()
                                        // Otherwise, if not already exiting and message 777 is
                                        // still pending, the room is left, every handler message
                                        // is dropped, and a non-cancelable dialog finishes the
                                        // screen on confirm. In any other case, the screen
                                        // finishes right away with status 0.
                                        if (!isExiting && handler.hasMessages(777)) {
                                            ManageIm.userStatus.status = 1
                                            presenter?.checkLiveRoomStatus { }
                                            if (LiveRoomManager.inRoom) {
                                                LiveRoomManager.inRoom = false
                                                LiveRoomManager.exitRoom()
                                            }
                                            handler.removeCallbacksAndMessages(null)
                                            TitltDialog("温馨提示", "直播未开始，请联系主持人开播", "我知道了", null, 0) { finish() }
                                                    .also { it.isCancelable = false }.show(supportFragmentManager)
                                        } else {
                                            // This path clears inRoom without calling exitRoom.
                                            if (LiveRoomManager.inRoom) {
                                                LiveRoomManager.inRoom = false
                                            }
                                            ManageIm.userStatus.status = 0
                                            presenter?.checkLiveRoomStatus { }
                                            finish()
                                        }
                                    }
                                }
                                1 -> {
                                    // Reason 1 sets status 1 and then leaves through onLiveStop,
                                    // which means exitLive.
                                    ManageIm.userStatus.status = 1
                                    presenter?.checkLiveRoomStatus { }
                                    if (LiveRoomManager.inRoom) {
                                        LiveRoomManager.inRoom = false
                                    }
                                    onLiveStop()
                                }
                                2 -> {
                                    ManageIm.userStatus.status = 1
                                    presenter?.checkLiveRoomStatus { }
                                    if (LiveRoomManager.inRoom) {
                                        LiveRoomManager.inRoom = false
                                        LiveRoomManager.exitRoom()
                                    }
                                    // Reason 2 records spf_live_exit with a synchronous commit,
                                    // and then clears the handler before finishing.
                                    spf.putBoolean("spf_live_exit", true).commit()
                                    handler.removeCallbacksAndMessages(null)
                                    if (isLandscape) {
                                        changeH(this, false)
                                    }
                                    finish()
                                }
                            }
                        }

                    }
                    804 -> {
                        if (event.msg is LiveUserBean) {
                            // The refetched list goes straight to refreshLineList, which caches it
                            // only for a lecturer and only when the list is non-empty.
                            presenter.getInteractionList(liveId) { refreshLineList(it) }
                        }

                    }
                }
            }


        }
    }


    private fun updateLineApplyPop() {
        // The cache takes whatever the server returns, including an empty list, before the view is
        // refreshed.
        presenter.getInteractionList(liveId) {
            liveInfo?.liveInteractionBean = it
            refreshLineList(it)
        }
    }


    fun refreshLineList(list: List<LiveInteractionBean>?) {
        val lecturerType = liveInfo?.liveLecturer?.lecturerType
        // Only a lecturer whose lecturerType is truthy maintains the list. For anyone else, the
        // call does nothing.
        if (lecturerType.toBooleanNonNull()) {
            // An empty or null list resets the icon to ic_live_mic_contact, hides the badge and
            // animation, shows the empty text and clears the adapter. lineActive and the cached
            // list keep their values.
            if (list.isNullOrEmpty()) {
                binding?.lineLottie?.viewGone()
                binding?.ivInteraction?.setImageResource(R.drawable.ic_live_mic_contact)
                binding?.viewInteraction?.viewGone()
                emptyTextView?.viewVisible()
                textLiveRv?.viewGone()
                adapterline.replaceData(ArrayList())
                return
            }
            //1、寻找正在激活的状态("2")
            var activeLine: LiveInteractionBean? = null
            // Only the first item with status "2" counts as active.
            for (line in list) {
                if (line.status == "2") {
                    activeLine = line
                    break
                }
            }
            //2、重新排序：激活的在第一位，其余按原顺序
            val sortedList = mutableListOf<LiveInteractionBean>()
            // For example, [A status 1, B status 2, C status 1] becomes [B, A, C]. Items are
            // compared with equals, so any item equal to the active one is left out too.
            if (activeLine != null) {
                sortedList.add(activeLine)
                //把剩下的加到列表
                for (line in list) {
                    if (line != activeLine) {
                        sortedList.add(line)
                    }
                }
            } else {
                sortedList.addAll(list)
            }
            //3、更新UI状态
            liveInfo?.liveInteractionBean = sortedList
            lineActive = activeLine != null
            //4、根据激活状态更新图标
            if (!lineActive) {
                binding?.ivInteraction?.setImageResource(R.drawable.ic_live_mic_contact_p)
                binding?.lineLottie?.viewGone()

            }
            //5、提交给Adapter
            adapterline.replaceData(sortedList)
            emptyTextView?.viewGone()
            textLiveRv?.viewVisible()
        }
    }

    fun acceptLine(item: LiveInteractionBean?, position: Int) {
        // The list is reordered locally, with the chosen item first, before the server confirms.
        // UpdateLineListCallback then replaces it with the server list.
        lineActive = true

        // For example, adapter data [A, B, C] with item C gives [C, A, B]. As in refreshLineList,
        // items equal to the chosen one are dropped.
        val allLines = mutableListOf<LiveInteractionBean?>()
        // 1. 先添加被选中的这个（置顶）
        allLines.add(item)

        // 2. 再添加列表中剩下的其他所有项
        adapterline.data.forEach { bean ->
            if (item != bean) {
                allLines.add(bean)
            }
        }
        // 3. 更新数据源
        adapterline.replaceData(allLines.filterNotNull())
        liveInfo?.liveInteractionBean = allLines.filterNotNull()

        //确定连线
        presenter.receiveInteraction(getEmpty(liveId), item?.id!!) {
            //重新拉取列表
            presenter.getInteractionList(liveId, UpdateLineListCallback(this))
        }


    }


    override fun onDestroy() {
        super.onDestroy()
        // The disposable is released after the base class's onDestroy.
        disposable?.dispose()
    }

    override fun onStop() {
        super.onStop()
        // Local camera, mic and all remote audio are muted on every stop. When the activity stops
        // without finishing, event 790 is posted and the live is exited through onLiveStop.
        LiveRoomManager.muteLocalVideo(true)
        LiveRoomManager.muteLocalAudio(true)
        LiveRoomManager.muteAllRemoteAudio(true)
        if (!isFinishing) {
            eventPost(790)
            onLiveStop()
        }
    }


    override fun onLiveStop() {
        exitLive()
    }



    override fun onBackIntercept(): Boolean {
        // Back is always consumed. The live stops only if the dialog reports true; otherwise the
        // screen stays.
        LiveDialog(this, isProfession, false) {
            if (it) {
                onLiveStop()
            }
        }.show()
        return true
    }

    override fun onPreView(liveinfoBean: LiveinfoBean?, isStartLive: Boolean) {
        // The loading state stays up until handleOtherMessage receives the entry result.
        binding?.liveVideoView?.viewVisible()
        showLoading("")
        if (isStartLive) {
            // Only a start-live preview arms the 15000 ms entry timeout on message 5.
            handler.sendEmptyMessageDelayed(5, 15000L)
        }
        liveinfoBean?.liveSigBean?.also {
            // The signature bean is marked as anchor, and isSigle is true only when the lecturer
            // list has exactly one entry; a missing list counts as false. Without a liveSigBean,
            // the room is not entered.
            it.anchor = true
            it.isSigle = liveinfoBean.liveLecturerList?.let { lecturerList -> lecturerList.size == 1 } ?: false
            LiveRoomManager.enterRoom(liveinfoBean)
        }
    }

    override fun onLiveConfigChanged(liveinfoBean: LiveinfoBean?, isCountdown: Boolean) {
        super.onLiveConfigChanged(liveinfoBean, isCountdown)
        // The icon switches to its pending form when the cached list is non-empty, but it is not
        // reset here when the list is empty.
        if (!liveInfo?.liveInteractionBean.isNullOrEmpty()) {
            binding?.ivInteraction?.setImageResource(R.drawable.ic_live_mic_contact_p)
        }

        liveViewCount = lecturerList?.size.toIntOrZero()

        //全部清空然后再设置
        LiveRoomManager.liveViews.clear()
        // For example, lecturers A, B and C give "讲师：A、B、C", where only the last name has no
        // separator.
        val names = StringBuilder("讲师：")
        lecturerList?.forEachIndexed { index, bean ->

            names.append(if (index == (lecturerList?.size.toIntOrZero() - 1)) {
                bean.lecturerName
            } else {
                "${bean.lecturerName}、"
            })
            // Only the current lecturer's own entry is put into preview mode.
            if (bean.userKey == liveinfoBean?.liveLecturer?.userKey && isProfession) {
                bean.preView = true
            }
            // Each lecturer is reset to offline and not audio-only, and is marked single when the
            // room has one view, before its view is added.
            bean.isOnline = false
            bean.audioOnly = false
            bean.isSigle = liveViewCount == 1
            // A non-empty lecturerTypeCopy overrides lecturerType, so the value kept there wins
            // over the one in the new config.
            if (!bean.lecturerTypeCopy.isNullOrEmpty()) {
                bean.lecturerType = bean.lecturerTypeCopy
            }
            addLecturerView(bean)
        }
        binding?.liveAndienceView?.setTeacherText(names.toString())
        updateViewerCount(liveInfo?.joinTimes.toIntOrZero())
        addLikeCount(0)
        refreshLayout()
        // The signature bean carries the current user id before onPreView passes it to enterRoom.
        liveinfoBean?.liveSigBean?.also {
            it.userId = currentUserId
        }
        if (!lecturerList.isNullOrEmpty()) {
            // The preview starts only when there is at least one lecturer and showStatus is 1 or
            // 2.
            when (liveinfoBean?.showStatus) {
                1, 2 -> {
                    onPreView(liveinfoBean)
                }
            }
        }


    }

}
