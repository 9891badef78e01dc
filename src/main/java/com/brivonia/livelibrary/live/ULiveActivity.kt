/*
 * Runs the audience side of a live room: it enters the room, shows the lecturers' video views, and
 * lets the viewer apply to join the stream by voice or video. Observable notifications reach
 * update(), which posts them to the UI thread so handleMessageEvent can act on each event.what
 * code. The flags applying, pendingEnter and onLine track that join request. The dispatcher, the
 * popup, onPreView and onLiveStop all read and reset them. To join, onInteractionOne sets
 * pendingEnter and fetches a user sig, then enterRoomWithSig either enters the room or switches
 * role. Event 810 or handleOtherMessage then settles the outcome.
 */
package com.brivonia.livelibrary.live

import android.graphics.Color
import android.os.Message
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.R
import com.brivonia.livelibrary.databinding.DialogLiveMicBinding
import com.brivonia.livelibrary.databinding.DialogLiveMicWaitBinding
import com.brivonia.livelibrary.im.ManageIm
import com.brivonia.livelibrary.lotteryRemainMillis
import com.brivonia.livelibrary.model.LiveRecommendBean
import com.brivonia.livelibrary.model.LiveUserBean
import com.brivonia.livelibrary.widget.LiveDialog
import com.melrenia.des.common.model.ARouterBean
import com.melrenia.des.common.model.JsCallParamsBean
import com.melrenia.des.common.model.LiveInteractionBean
import com.melrenia.des.common.model.LiveSigBean
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.common.model.LotteryDetailBean
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.common.uplog.UpPropertyBean
import com.melrenia.des.utils.DensityUtil
import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.MessageEvent
import com.melrenia.des.utils.TransitionUtil
import com.melrenia.des.utils.byARouter
import com.melrenia.des.utils.changeH
import com.melrenia.des.utils.cornerColor
import com.melrenia.des.utils.createPop
import com.melrenia.des.utils.dip
import com.melrenia.des.utils.getAudioPermission
import com.melrenia.des.utils.getEmpty
import com.melrenia.des.utils.getString
import com.melrenia.des.utils.isH
import com.melrenia.des.utils.isVisiable
import com.melrenia.des.utils.showLoadingDialog
import com.melrenia.des.utils.toBooleanNonNull
import com.melrenia.des.utils.toIntOrZero
import com.melrenia.des.utils.toJson
import com.melrenia.des.utils.toLongOrZero
import com.melrenia.des.utils.toSolidColor
import com.melrenia.des.utils.viewGone
import com.melrenia.des.utils.viewVisible
import com.melrenia.des.widget.dialog.BasePopupWindow
import java.util.Observable

/**
 * Registers this activity under this path so that ARouter navigation can open it.
 */
@Route(path = "/live/ULiveActivity")
class ULiveActivity : BaseLiveActivity() {

    /**
     * True while the viewer has a join request waiting. It makes createMicPopup show the waiting
     * popup instead of the apply popup. onPreView sets it from the server's status "1", and
     * cancel, hangUpMic, enterRoomWithSig and onLiveStop clear it.
     */
    var applying = false
    /**
     * Set by onInteractionOne before the sig request, so repeated accept notices fetch the sig
     * only once. Event 810 consumes it, and hangUpMic clears it. While it is true, onPreView skips
     * resyncing the flags from the server.
     */
    private var pendingEnter = false
    /**
     * True once the viewer's role switch has succeeded. On a failed switch it is also set true
     * briefly, so that hangUpMic takes its full offline path.
     */
    var onLine = false
    /**
     * The popup most recently built by createMicPopup. Each call replaces it, and onInteractionOne
     * and hangUpMic dismiss it.
     */
    private var micPopup: BasePopupWindow? = null
    /**
     * Cache that refreshGoods searches by id. It is null until the first fetch, and each
     * presenter.getAllRecommend result replaces it completely.
     */
    var recommendList: List<LiveRecommendBean>? = null

    /**
     * Handles the result of entering the room. A LiveUserBean time above zero means success; zero,
     * a negative value or a null message means failure. For example, time 1500 shows the video,
     * time 0 shows a failure toast, and time -100 returns silently.
     */
    override fun handleOtherMessage(arg: MessageEvent) {
        super.handleOtherMessage(arg)
        hideLoading()
        // These resets run for both success and failure, before the result is checked.
        liveInfo?.pullCount = 0
        this.dialog?.dismissAllowingStateLoss()
        // This unchecked cast throws if msg is non-null and of any other type.
        val msg = arg.msg as LiveUserBean?
        LogUtils.logd(logTag + " onInteractionOne LiveManage onEnterRoom 我进房间成功 ${msg?.time} $pendingEnter")
        if (msg?.time.toLongOrZero() > 0) {
            liveInfo?.apply {
                hasEnterLive = true
            }
            LiveRoomManager.inRoom = true
            TransitionUtil.AutoTransition(binding?.clContent)
            binding?.liveVideoView?.viewVisible()
            // A null sigBean means enterRoomWithSig has not stored a sig, so the viewer only
            // watches and the first lecturer is shown.
            if(LiveRoomManager.sigBean==null){
                joinFirstLecturer()
                binding?.tvDebug?.text = ""
            }else{
                // pendingEnter means onInteractionOne started this entry to join the stream, so
                // the role switch is requested now. Event 810 later reports its outcome.
                if(pendingEnter){
                    LogUtils.logd(logTag + " onInteractionOne LiveManage onEnterRoom 我进房间成功去上麦 ")
                    LiveRoomManager.switchRole(LiveRoomManager.sigBean)
                }
                refreshAllVideoViews()
            }
            // Removing first and then posting with no delay leaves exactly one requestCode message
            // in the queue.
            handler.removeMessages(requestCode)
            handler.sendEmptyMessageDelayed(requestCode, 0)
        } else {
            // For -100, the loading view and dialog have already been dismissed above, but no
            // toast or error report is produced.
            if (msg != null && msg.time == -100L) {
                return
            }
            showToast("进入直播间失败 ${msg?.time}")
            reportEnterError(msg)
            binding?.liveAndienceView?.onFristEnterFail()
        }
    }

    /**
     * Builds a LiveUserBean for the first lecturer, marks it available and passes it to
     * handleUserEnter. A null or empty lecturer list does nothing.
     */
    fun joinFirstLecturer() {
        if (!lecturerList.isNullOrEmpty()) {
            var firstLecturer = lecturerList!!.first()
            var bean = LiveUserBean()
            bean.userId = firstLecturer.userKey
            bean.available = true
            handleUserEnter(bean,true)
        }
    }

    /**
     * Only reached through update(), so it runs on the UI thread. super.update runs first, so the
     * base class handles each event before the branches below.
     */
    private fun handleMessageEvent(o: Observable?, arg: Any?) {
        super.update(o, arg)
        if (arg is MessageEvent) {
            val event: MessageEvent = arg
            when (event.what) {
                // Lotteries are fetched only when no current lottery detail is held. A repeat of
                // this event while one is shown does nothing.
                851 -> {
                    if(null==liveInfo?.currentLotteryDetail){
                        presenter.getAllLottery(this.liveInfo) {
                            showLastLottery()
                        }
                    }
                }
                // Queued 409 and requestCode messages are cancelled first, so delayed work
                // scheduled before this state change cannot run after it. reason then selects
                // among three outcomes; any other reason only does these resets.
                790 -> {
                    if (event.msg is LiveUserBean) {
                        val bean = event.msg
                        handler.removeMessages(409)
                        handler.removeMessages(requestCode)
                        ManageIm.userStatus.type = 2
                        when (bean.reason) {
                            // On phones the screen is returned to portrait. The activity finishes
                            // only when the current user is not a lecturer whose lecturerType is
                            // "1".
                            0 -> {
                                val lecturer = lecturerList?.firstOrNull {
                                    it.userKey == currentUserId && it.lecturerType == "1"
                                }
                                if (isLandscape && !DensityUtil.isTabletDevice(this)) {
                                    changeH(this, false)
                                }
                                // 自己不是主讲师时退出直播间
                                if (lecturer == null) {
                                    ManageIm.userStatus.status = 0
                                    presenter?.checkLiveRoomStatus { }
                                    hideLoading()
                                    if (LiveRoomManager.inRoom) {
                                        LiveRoomManager.inRoom = false
                                    }
                                    this.finish()
                                }
                            }
                            // inRoom is cleared without calling exitRoom here. onLiveStop then
                            // goes offline or cancels the request before it exits.
                            1 -> {
                                ManageIm.userStatus.status = 1
                                presenter?.checkLiveRoomStatus { }
                                if (LiveRoomManager.inRoom) {
                                    LiveRoomManager.inRoom = false
                                }
                                onLiveStop()
                            }
                            // Leaves the room and ends any join. Every linked user's key is
                            // removed from liveViews before linkViews is cleared, because the loop
                            // reads linkViews. For example, 3 live views and 2 linked users give
                            // liveViewCount 1.
                            2 -> {
                                ManageIm.userStatus.status = 3
                                presenter?.checkLiveRoomStatus { }
                                if (LiveRoomManager.inRoom) {
                                    LiveRoomManager.inRoom = false
                                    LiveRoomManager.exitRoom()
                                }
                                if (onLine) {
                                    hangUpMic()
                                }
                                if (LiveRoomManager.linkViews.size > 0) {
                                    for (item in LiveRoomManager.linkViews) {
                                        LiveRoomManager.liveViews.remove(item.liveLecturer?.userKey)
                                    }
                                    liveViewCount = (LiveRoomManager.liveViews.size)
                                    LiveRoomManager.linkViews.clear()
                                    refreshLayout()
                                }
                                binding?.liveAndienceView?.onSwitchRole(false,liveInfo?.openInteraction.toBooleanNonNull())
                            }
                        }
                    }
                }
                // Room messages. Types 1520 and 1530 go straight to the tip view. Other types are
                // handled only when their liveConfigId equals this room's liveId.
                770 ->{
                    var msg=event.msg as LiveUserBean?
                    var msgBean=msg?.msgInfoBean
                    LogUtils.logd(logTag+" LiveManage  MSG_LIVE_USER_MSG "+msgBean?.type+" name="+msgBean?.name)
                    val type = msgBean?.type
                    if(type!=1520 && type!=1530 ){
                        if(msgBean?.msgInfoExtraBean?.liveConfigId==this.liveId){
                            when(msgBean?.name){
                                "userStatus"->{
                                    LogUtils.logd(logTag+" LiveManage  MSG_LIVE_USER_MSG COMMAND_LIVE_USER_STATUS "+currentUserId+"=="+msgBean.msgInfoExtraBean?.userKey+" userIsMute="+msgBean.msgInfoExtraBean?.userIsMute)
                                    if(msgBean.msgInfoExtraBean?.userKey==currentUserId){
                                        UpLogHelper.logInfo("禁言通知 userIsMute${msgBean.msgInfoExtraBean?.userIsMute}","200026")
                                        ManageIm.userStatus.type=1
                                        if(msgBean.msgInfoExtraBean?.userIsMute.toBooleanNonNull()){
                                            LiveRoomManager.setMute(true)
                                            ManageIm.userStatus.status=2
                                        }else{
                                            ManageIm.userStatus.status=1
                                            LiveRoomManager.setMute(false)
                                        }
                                        presenter?.checkLiveRoomStatus { }
                                    }
                                }
                                "liveInteraction"->{
                                    LogUtils.logd(logTag+" COMMAND_LIVE_INTERACTION type="+msgBean.msgInfoExtraBean?.type.getEmpty()+" interactionId=${msgBean.toJson()}")
                                    when(msgBean.msgInfoExtraBean?.type.getEmpty()){
                                        "3"->{
                                            presenter.getInteractionList(liveId) { list ->
                                                liveInfo?.liveInteractionBean = list
                                                list?.firstOrNull { item ->
                                                    item.id == msgBean.msgInfoExtraBean?.interactionId
                                                }?.let { item ->
                                                    onInteractionOne(item)
                                                }
                                            }
                                        }
                                        "2","4","5"->{
                                            var item = liveInfo?.liveInteractionBean?.firstOrNull {
                                                it.id==msgBean.msgInfoExtraBean?.interactionId
                                            }
                                            LogUtils.logd(logTag+" COMMAND_LIVE_INTERACTION 中断了你的连线 "+currentUserId+" "+item.toJson()+" ")
                                            // If no cached entry matches, item is null, so
                                            // updateInteractionView(false, null) runs unless
                                            // currentUserId is also null.
                                            if(item?.userKey==currentUserId) {
                                                hangUpMic()
                                            }else {
                                                updateInteractionView(false,item)
                                            }
                                        }
                                    }
                                }
                                "liveBizRecommend"->{
                                    if(!isProfession){
                                        if(msgBean.msgInfoExtraBean?.type=="1"){
                                            refreshGoods(msgBean.msgInfoExtraBean?.recommendId,upPropertyBean)
                                        }else{
                                            binding?.liveWordView?.dismiss(null)
                                        }
                                    }
                                }
                                "liveLottery"->{
                                    UpLogHelper.logError("收到融云下发抽奖事件 lotteryState ${msgBean.msgInfoExtraBean?.lotteryState}",
                                        "200023", msgBean.toJson())
                                    if(!isProfession){
                                        when(msgBean.msgInfoExtraBean?.lotteryState){
                                            "1"->{
                                            }
                                            "2"->{
                                                presenter.getAllLottery(this.liveInfo) {
                                                    showLastLottery()
                                                }
                                            }
                                            "3"->{
                                                LogUtils.logd("$logTag 开奖 IM")
                                                // The remaining time is clamped to zero or more and
                                                // used as the delay for message 203. Under one
                                                // second, message 201 is also cancelled. For
                                                // example, 2500 keeps 201 and posts 203 after 2500
                                                // ms; -300 becomes 0, removes 201 and posts 203 at
                                                // once.
                                                var split = lotteryRemainMillis(liveInfo).toLongOrZero()
                                                split=if(split<=0) 0 else split
                                                if(split.toLongOrZero()<1000){
                                                    binding?.liveAndienceView?.lotteryHandler?.removeMessages(201)
                                                }
                                                binding?.liveAndienceView?.setCount(0)
                                                binding?.liveAndienceView?.lotteryHandler?.removeMessages(203)
                                                binding?.liveAndienceView?.lotteryHandler?.sendEmptyMessageDelayed(203,split)
                                            }
                                            "4"->{
                                                //取消
                                                if(msgBean.msgInfoExtraBean?.lotteryId==liveInfo?.currentLotteryDetail?.id){
                                                    liveInfo?.lotteryList?.remove(liveInfo?.currentLotteryDetail)
                                                    binding?.liveAndienceView?.lotteryHandler?.removeMessages(201)
                                                    binding?.liveAndienceView?.setCount(0)
                                                    binding?.liveAndienceView?.lotteryHandler?.removeMessages(203)
                                                    liveInfo?.currentLotteryDetail=null
                                                }
                                                if(msgBean.msgInfoExtraBean?.lotteryId==liveInfo?.joinLotteryDetail?.id){
                                                    liveInfo?.lotteryList?.remove(liveInfo?.joinLotteryDetail)
                                                    liveInfo?.joinLotteryDetail=null
                                                }
                                                // The web fragment is told about the cancel, and the
                                                // lotteries are then refetched so showLastLottery
                                                // reflects the removal.
                                                binding?.liveAndienceView?.mBottomH5Fragment?.sendH5Event(liveInfo?.liveConfigId,msgBean.msgInfoExtraBean?.lotteryId,null,0L,"live-lottery-cancel")

                                                presenter.getAllLottery(this.liveInfo) {
                                                    showLastLottery()
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        binding?.liveWordView?.addTip(msgBean)
                    }
                }
                // After the ratio and fill text are refreshed, the whole event is passed on to a
                // delayed 409 message.
                801 -> {
                    updateVideoRatio()
                    binding?.liveAndienceView?.setFillOrLineText()
                    scheduleEnterLive(arg)
                }
                // Reloads the interaction list only when the payload is a LiveUserBean.
                804 -> {
                    if (event.msg is LiveUserBean) {
                        loadInteractionList()
                    }
                }
                // Outcome of a role switch. With pendingEnter, reason 0 means joined. Any other
                // reason sets onLine true just before hangUpMic, so that hangUpMic calls
                // interactionOffline and resets the view before clearing the flag. Without
                // pendingEnter, the list is reloaded and the audience role is shown.
                810 ->{
                    val msg=event.msg as LiveUserBean?
                    LogUtils.logd(logTag+" onInteractionOne LiveManage onEnterRoom 我进房间上麦成功 $pendingEnter  ${msg?.reason.toString()}")
                    if (pendingEnter){
                        pendingEnter=false
                        if(msg?.reason==0){
                            var item = liveInfo?.liveInteractionBean?.firstOrNull {
                                it.userKey==currentUserId
                            }
                            updateInteractionView(true,item)
                            LiveRoomManager.onMicConnected()
                            showToast("连线成功")
                            onLine=true
                        }else{
                            onLine=true
                            hangUpMic()
                            showToast("连线失败，请重试")
                            val upBean = UpPropertyBean().apply {
                                livecode = liveInfo?.liveCode
                                liveconfigid = liveId
                            }
                            UpLogHelper.logError("腾讯云角色变化回调错误", "200019", "状态码：${msg?.reason}  ${msg?.netQuality}", upBean)
                        }
                        binding?.liveAndienceView?.onSwitchRole(onLine,liveInfo?.openInteraction.toBooleanNonNull())
                    }else{
                        loadInteractionList()
                        binding?.liveAndienceView?.onSwitchRole(false,liveInfo?.openInteraction.toBooleanNonNull())
                    }
                }
            }
        }
    }

    /**
     * Any queued 409 is removed first, so repeated calls are debounced. Two calls 300 ms apart
     * fire one 409, 1000 ms after the second call.
     */
    private fun scheduleEnterLive(arg: Any?) {
        handler.removeMessages(409)
        val msg = Message()
        msg.what=409
        msg.obj=arg
        handler.sendMessageDelayed(msg,1000)
    }

    /**
     * Marks the entry's status "2" on the shared bean. For the current user it requests a sig
     * once, guarded by pendingEnter, then enters with source 1000. isMic is the negation of
     * interactType passed through toBooleanNonNull. For anyone else, the view is updated only when
     * this viewer holds no sig.
     */
    private fun onInteractionOne(liveInteractionBean: LiveInteractionBean) {
        liveInteractionBean.status="2"

        LogUtils.logd("${logTag} 是否是本人： ${liveInteractionBean.userKey== currentUserId}")
        if (liveInteractionBean.userKey== currentUserId) {
            micPopup?.dismiss()
            if(!pendingEnter){
                pendingEnter=true
                presenter.getTxUserSig(liveId.getEmpty()){bean->
                    LogUtils.logd("${logTag} 是否是本人： ${bean.toJson()}")
                    enterRoomWithSig(bean,1000,!liveInteractionBean.interactType.toBooleanNonNull())
                }
            }
        } else if(LiveRoomManager.sigBean==null){
            updateInteractionView(true,liveInteractionBean)
        }
    }

    /**
     * 申请连麦
     */
    private fun onUserApplyClick(pop:BasePopupWindow,interactType:String = "0") {
        UpLogHelper.logClick("live_room_interaction_apply","直播间_连线_点击申请",upPropertyBean)
        getAudioPermission(this, false, "为确保直播连麦对谈声音顺畅，建议您同意并开启", null, true,
            MicApplyPermissionCallback(interactType, this, pop))
    }

    /**
     * 商品
     */
    private fun refreshGoods(recommendId: String?, upPropertyBean: UpPropertyBean?) {
        var theOne=recommendList?.firstOrNull {
            it.id==recommendId
        }
        if(theOne==null){
            presenter.getAllRecommend(liveId,upPropertyBean){ list ->
                recommendList=list
                theOne=if(recommendId.isNullOrEmpty()){
                    binding?.liveAndienceView?.onGoodListVisiable(list.isNullOrEmpty())
                    recommendList?.firstOrNull {
                        it.realTimeDisplay.toBooleanNonNull()
                    }
                }else{
                    recommendList?.firstOrNull {
                        it.id==recommendId
                    }
                }
                theOne?.apply {
                    if(binding?.liveWordView?.dismiss(id).toBooleanNonNull()){
                        binding?.liveWordView?.onGoodShow(this,this@ULiveActivity){ isOpenPermiss: Boolean, isOpenArouted: Boolean, arouterBean: ARouterBean ->
                            handleArouterResult(isOpenPermiss, isOpenArouted, arouterBean)
                        }
                    }
                }
            }
        }else if(theOne!=null){
            if(binding?.liveWordView?.dismiss(theOne!!.id).toBooleanNonNull()){
                binding?.liveWordView?.onGoodShow(theOne!!,this@ULiveActivity){ isOpenPermiss: Boolean, isOpenArouted: Boolean, arouterBean: ARouterBean ->
                    handleArouterResult(isOpenPermiss, isOpenArouted, arouterBean)
                }
            }
        }
    }

    /**
     * Observers can be notified on any thread, so handling is posted to the UI thread before any
     * view is touched.
     */
    override fun update(o: Observable?, arg: Any?) {
        runOnUiThread {
            handleMessageEvent(o,arg)
        }
    }

    /**
     * Rebuilds the lecturer views from scratch, since liveViews is cleared before addLecturerView.
     * With a sig, every lecturer gets a view. Without one, only the first lecturer gets a view.
     * Names are joined with "、", so lecturers A and B give "讲师：A、B".
     */
    override fun onLiveConfigChanged(liveinfoBean: LiveinfoBean?, isLiveStart: Boolean) {
        super.onLiveConfigChanged(liveinfoBean, isLiveStart)
        if(LiveRoomManager.sigBean!=null){
            liveViewCount = (lecturerList?.size.toIntOrZero())
        }else{
            liveViewCount = (1)
        }
        if(liveViewCount==1){
            binding?.liveAndienceView?.scaleGo()
        }
        var teacherNames=StringBuilder("讲师：")
        LiveRoomManager.liveViews.clear()
        if(LiveRoomManager.sigBean!=null){
            lecturerList?.forEachIndexed { index, bean ->
                if (index == lecturerList?.size.toIntOrZero() - 1) {
                    teacherNames.append(bean.lecturerName)
                } else {
                    teacherNames.append(bean.lecturerName + "、")
                }
                if(bean.userKey==liveinfoBean?.liveLecturer?.userKey && isProfession){
                    bean.preView=true
                }
                bean.isOnline=false
                bean.audioOnly=false
                bean.isSigle=liveViewCount==1
                // Restores the real lecturerType, which the no-sig branch below saved in
                // lecturerTypeCopy before forcing "1".
                if(bean.lecturerTypeCopy.isNullOrEmpty().not()){
                    bean.lecturerType=bean.lecturerTypeCopy
                }
                addLecturerView(bean)
            }
        }else{
            lecturerList?.forEachIndexed { index, bean ->
                if (index == lecturerList?.size.toIntOrZero() - 1) {
                    teacherNames.append(bean.lecturerName)
                } else {
                    teacherNames.append(bean.lecturerName + "、")
                }
            }
            // A viewer without a sig watches only the first lecturer. That lecturer's type is
            // forced to "1", its original is kept in lecturerTypeCopy, and its video view is bound
            // directly.
            if(!lecturerList.isNullOrEmpty()){
                var bean=lecturerList!!.first()
                bean.isSigle=true
                bean.muteVideo=false
                bean.muteAudio=false
                bean.lecturerTypeCopy=bean.lecturerType
                bean.lecturerType="1"
                addLecturerView(bean)
                getLiveViewBean(bean.userKey)?.liveView?.videoView?.apply {
                    LiveRoomManager.bindVideoView(this,true,isLandscape)
                }
            }
        }


        binding?.liveAndienceView?.setTeacherText(teacherNames.toString())
        binding?.liveAndienceView?.onSwitchRole(false,liveinfoBean?.openInteraction.toBooleanNonNull())
        updateViewerCount(liveInfo?.joinTimes.toIntOrZero())
        addLikeCount(0)
        refreshLayout()
        liveinfoBean?.liveSigBean?.apply {
            userId = currentUserId
        }
        // With no lecturers the method stops here. Counts, names and layout are already updated,
        // but status text, ratio and preview are skipped.
        if(lecturerList.isNullOrEmpty()){
            return
        }
        binding?.tvDebug?.apply {
            text = binding?.tvDebug?.text.toString()+"直播间配置:"+liveinfoBean?.showStatus+"  "+liveinfoBean?.streamStatus+"\n"
        }
        binding?.liveAndienceView?.setStateText(liveinfoBean,isLiveStart)
        updateVideoRatio()
        // Status 0 does nothing; 1 and 2 both open the preview.
        when(liveinfoBean?.showStatus){
            0->{
            }
            1->{
                onPreView(liveinfoBean)
            }
            2->{
                onPreView(liveinfoBean)
            }
        }
    }

    /**
     * Applies only to viewers without a sig. The first lecturer's view is marked offline and
     * single, then its remote stream is stopped. A null userKey throws at the !! operator.
     */
    fun exitLiveFromAnchor() {
        if(LiveRoomManager.sigBean==null){
            LiveRoomManager.inRoom = false
            binding?.liveAndienceView?.mPopFill?.dismiss()
            binding?.liveAndienceView?.mPopLine?.dismiss()
            if(lecturerList.isNullOrEmpty().not()){
                var anchorLecturer=lecturerList!!.first()
                with(getLiveViewBean(anchorLecturer.userKey)){
                    this?.liveLecturer?.isOnline=false
                    this?.liveLecturer?.isSigle=true
                    this?.liveView?.refreshInfo(this.liveLecturer)
                }
                LiveRoomManager.stopRemoteView(anchorLecturer.userKey!!)
            }
        }
    }

    /**
     * Attaches this activity to LiveRoomManager and starts the first goods fetch with a null id.
     * The post delays the margin and orientation work until after the container has been laid out.
     */
    override fun initView() {
        super.initView()
        LiveRoomManager.attach(this)
        binding?.liveWordView?.viewVisible()
        refreshGoods(null,upPropertyBean)
        // The join popup opens from this button only while the viewer is joined.
        binding?.llInteraction?.setOnClickListener {
            if (onLine) {
                createMicPopup()?.showAtLocationBg(null, Gravity.BOTTOM)
            }
        }
        binding?.liveContainer?.post {
            getMarginTop()
            if (!DensityUtil.isTabletDevice(this)) {
                changeH(this, isLandscape)
            }
        }
    }

    /**
     * Always returns true, so the system back action never runs here. On a phone in landscape,
     * back returns to portrait. With gifts visible, the web fragment handles back first and the
     * gift view hides only if it declines. Otherwise a confirm dialog leads to onLiveStop.
     */
    override fun onBackIntercept(): Boolean {
        if (isH(this) && DensityUtil.isTabletDevice(this)
                .not()
        ) {
            changeH(this, false)
        } else if(binding?.liveAndienceView?.getMBinding()?.flGift?.isVisiable().toBooleanNonNull()){
            var handledBack= binding?.liveAndienceView?.mBottomH5Fragment?.handleBack().toBooleanNonNull()
            LogUtils.logd("$logTag ${binding?.liveAndienceView?.TAG} onBackIntercept 1  $handledBack")
            if(handledBack.not()){
                hideGiftFragment(false)
            }
        } else {
            LiveDialog(this,isProfession,onLine){
                if(it){
                    onLiveStop()
                }
            }.show()
        }
        return true
    }

    /**
     * When showStatus is 2 and no join is pending, the flags are resynced from the server's entry
     * for the current user. onLine ends false in every branch, and no entry leaves both flags
     * unchanged. Status "2" means the server still lists the user as joined, so it is told to go
     * offline.
     */
    override fun onPreView(liveinfoBean: LiveinfoBean?,isStartLive:Boolean) {
        super.onPreView(liveinfoBean,isStartLive)
        if (liveinfoBean?.showStatus == 2 && !pendingEnter) {
            var item = liveinfoBean.liveInteractionBean?.firstOrNull {
                it.userKey==currentUserId
            }
            if (item != null) {
                when (item.status) {
                    "1" -> {
                        applying = true
                        onLine = false
                    }
                    "2" -> {
                        applying = false
                        onLine = false
                        presenter.interactionOffline(item.liveConfigId) { }
                    }
                    else -> {
                        applying = false
                        onLine = false
                    }
                }
            }
        }
    }

    /**
     * 弹出连麦框
     */
    fun createMicPopup(): BasePopupWindow? {
        if (applying) {
            micPopup = createPop(
                this@ULiveActivity,
                R.layout.dialog_live_mic_wait,
                false
            ) { view, popItem ->
                if (view != null) {
                    val waitBinding = DialogLiveMicWaitBinding.bind(view)
                    waitBinding.linLiveMicWait.cornerColor(Color.WHITE, view.context.dip(10), view.context.dip(10), 0, 0)
                    waitBinding.tvLiveMicCancel.toSolidColor(Color.parseColor("#F1F2F8"), isRound = true)
                    waitBinding.tvLiveMicCancel.setOnClickListener {
                        val loading = showLoadingDialog()
                        loading.show(supportFragmentManager)
                        UpLogHelper.logClick("live_room_interaction_cancel","直播间_连线_取消申请",upPropertyBean)
                        // applying is cleared only in the cancel callback, so the waiting state
                        // stays until the server call returns.
                        presenter.cancelInteractionApply(liveId) {
                            loading.dismiss()
                            applying = false
                            popItem.dismiss()
                        }
                    }
                }
            }
        } else {
            micPopup = createPop(
                this@ULiveActivity,
                R.layout.dialog_live_mic,
                false
            ) { view, popItem ->
                if (view != null) {
                    val micBinding = DialogLiveMicBinding.bind(view)
                    micBinding.tvLiveApplyMic.toSolidColor(Color.WHITE, isRound = true)
                    micBinding.tvLiveApplyVideo.toSolidColor(Color.WHITE, isRound = true)
                    micBinding.tvLiveApplyCancel.toSolidColor(Color.WHITE, isRound = true)
                    // When joined, the mic button becomes hang-up and the video button is hidden.
                    // Otherwise interactType chooses the buttons: a value starting with "0" shows
                    // only the voice button, one starting with "1" shows only the video button,
                    // and null or anything else hides both.
                    if (onLine) {
                        micBinding.tvLiveApplyMic.text = view.getString(R.string.string_live_mic_off)
                        micBinding.tvLiveApplyVideo.viewGone()
                    } else {
                        micBinding.tvLiveApplyMic.text = view.getString(R.string.string_live_mic)
                        if(liveInfo?.interactType?.startsWith("0").toBooleanNonNull()){
                            micBinding.tvLiveApplyMic.viewVisible()
                        }else{
                            micBinding.tvLiveApplyMic.viewGone()
                        }
                        if(liveInfo?.interactType?.startsWith("1").toBooleanNonNull()){
                            micBinding.tvLiveApplyVideo.viewVisible()
                        }else{
                            micBinding.tvLiveApplyVideo.viewGone()
                        }
                        micBinding.tvLiveApplyVideo.setOnClickListener { onUserApplyClick(popItem, "1") }
                    }
                    // onLine is read at click time, not when the popup was built.
                    micBinding.tvLiveApplyMic.setOnClickListener {
                        if (onLine) {
                            UpLogHelper.logClick("live_room_interaction_hangup","直播间_连线_点击挂断",upPropertyBean)
                            //当前上麦，取消连麦
                            hangUpMic()
                            showToast("已挂断")
                        } else {
                            //没有上麦，申请连麦
                            onUserApplyClick(popItem)
                        }
                    }

                    //点击关闭弹出框
                    micBinding.tvLiveApplyCancel.setOnClickListener {
                        popItem.dismiss()
                    }
                }
            }
        }
        return micPopup
    }

    /**
     * When joined, this tells the server to go offline, clears applying and resets the current
     * user's interaction view. In every case it clears both flags, marks the sig as not anchor,
     * and asks LiveRoomManager to switch role.
     */
    fun hangUpMic() {
        //当前在上麦状态，挂断连麦
        if (onLine) {
            var item=liveInfo?.liveInteractionBean?.firstOrNull {
                it.userKey == currentUserId
            }
            presenter.interactionOffline(liveId) { }
            applying = false
            micPopup?.dismiss()
            updateInteractionView(false,item)
        }
        onLine = false
        pendingEnter=false
        LiveRoomManager.sigBean?.apply {
            anchor=false
        }
        LiveRoomManager.switchRole(LiveRoomManager.sigBean)
    }

    /**
     * Fills the sig with user, room, anchor and single-lecturer values; one listed lecturer gives
     * isSigle true. On first entry, sigBean must be stored before onLiveConfigChanged, because
     * that method branches on it to show every lecturer. Later calls only swap the sig and switch
     * role.
     */
    fun enterRoomWithSig(it: LiveSigBean?, source: Int, isMic: Boolean) {
        applying = false
        liveInfo?.liveSigBean = it
        it?.userId = currentUserId
        it?.roomId = liveInfo?.liveCode
        it?.anchor = true
        it?.isSigle = liveInfo?.liveLecturerList?.size.toIntOrZero() == 1
        if (LiveRoomManager.sigBean == null) {
            LiveRoomManager.sigBean = it
            onLiveConfigChanged(liveInfo)
            binding?.liveAndienceView?.onSwitchToRTC()
            binding?.liveAndienceView?.enterRoom(source, isMic)
        } else {
            LiveRoomManager.sigBean = it
            LiveRoomManager.switchRole(LiveRoomManager.sigBean)
        }
    }

    fun handleShare(jsCallShareBean: JsCallParamsBean) {
    }

    /**
     * 粉丝送礼活动
     */
    fun handleGiftJoin(giftParams: JsCallParamsBean) {
        if (giftParams.liveConfigId != liveId) {
            return
        }
        var bean = if (giftParams.lotteryConfigId == liveInfo?.currentLotteryDetail?.id) {
            liveInfo?.currentLotteryDetail
        } else {
            liveInfo?.lotteryList?.firstOrNull {
                it.id == giftParams.lotteryConfigId
            }
        }
        if (bean==null) {
            presenter.getLotteryDetail(giftParams.lotteryConfigId) { detail ->
                bean = detail
                handleJoinLottery(detail)
            }
        } else {
            handleJoinLottery(bean)
        }
    }

    /**
     * Returns false without navigating unless isOpenArouted is true. When navigating, it also
     * quits the IM room. It marks a jump-out only if the user is in the room and isOpenPermiss is
     * false. After navigating it returns isOpenPermiss.
     */
    fun handleArouterResult(isOpenPermiss: Boolean, isOpenArouted: Boolean, arouterBean: ARouterBean): Boolean {
        if(isOpenArouted){
            byARouter(this, arouterBean)
            ManageIm.quitRoom(liveInfo, activity = this)
            if(isOpenPermiss.not() && LiveRoomManager.inRoom){
                LiveRoomManager.setJumpOut(true)
            }
            return isOpenPermiss
        }
        return false
    }

    /**
     * 打开或关闭礼物视图
     */
    fun hideGifView(isOpenOrOff: Boolean,goneOrInvi:Int = 100) {
        binding?.liveAndienceView?.hideGifView(isOpenOrOff,goneOrInvi)
    }

    fun hideGiftFragment(isOpenOrOff:Boolean,goneOrInvi:Int = 0){
        binding?.liveAndienceView?.hideGiftFragment(isOpenOrOff)
    }

    /**
     * num is sent as a decimal string together with the room's liveCode.
     */
    fun sendWatchCount(num: Int) {
        presenter.incrLikeTimes(liveInfo?.liveCode,"$num")
    }

    fun requestLotteryRefresh() {
        presenter.joinLottery(liveInfo)
    }

    fun showLastLottery() {
        binding?.liveAndienceView?.showLastLottery(liveInfo)
        hideGifView(true)
    }

    override fun initData() {
        super.initData()
    }

    /**
     * joinLotteryDetail is stored before dispatching, so a later cancel message can match it by
     * id. joinType "1" requests a lottery refresh; "2" sends the lottery's content; "3" sends an
     * empty string. Any other value does nothing.
     */
    fun handleJoinLottery(lotteryDetail: LotteryDetailBean?) {
        liveInfo?.joinLotteryDetail=lotteryDetail
        when (lotteryDetail?.joinType) {
            "1" -> {
                requestLotteryRefresh()
            }
            "2" -> {
                binding?.liveWordView?.sentJoinContent(this@ULiveActivity, lotteryDetail.sendContent.getEmpty())
            }
            "3" -> {
                binding?.liveWordView?.sentJoinContent(this@ULiveActivity, "")
            }
            "4" -> {
                // The like click is posted 500 ms later rather than run immediately.
                binding?.liveAndienceView?.postDelayed({
                    binding?.liveAndienceView?.clickLike()
                }, 500)
            }
        }
    }

    // 调整主讲师画面比例
    fun updateVideoRatio() {
        val item = liveInfo?.listFill?.firstOrNull {
            it.isSelect
        }
        if (lecturerList.isNullOrEmpty().not()) {
            val lecturer = lecturerList?.first()
            val viewBean = getLiveViewBean(lecturer?.userKey)
            val layoutParams = viewBean?.liveView?.videoView?.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                if (LiveRoomManager.sigBean == null && isProfession.not()) {
                    if (item?.isFill.toBooleanNonNull()) {
                        layoutParams.dimensionRatio = null
                    } else {
                        layoutParams.dimensionRatio = "H,${liveInfo?.width.toIntOrZero()}:${liveInfo?.height.toIntOrZero()}"
                    }
                } else {
                    layoutParams.dimensionRatio = null
                }
                // The params are assigned back so the new ratio takes effect before rendering is
                // refreshed.
                viewBean?.liveView?.videoView?.layoutParams = layoutParams
                LiveRoomManager.refreshRender(liveInfo)
            }
        }
    }

    /**
     * Only viewers without a sig, outside profession mode, restart a remote view. They restart the
     * first entry in liveViews, and only when it has a non-empty key and a video view.
     */
    fun resumeRemoteView() {
        if (LiveRoomManager.sigBean == null && !isProfession) {
            if (LiveRoomManager.liveViews.isNotEmpty()) {
                val bean = LiveRoomManager.liveViews.values.first()
                if (!bean.liveLecturer?.userKey.isNullOrEmpty() && bean.liveView?.videoView != null) {
                    LiveRoomManager.startRemoteView(bean.liveLecturer?.userKey!!, bean.liveView?.videoView!!)
                }
            }
        }
    }

    fun onLotteryWatched(jsCallBean: JsCallParamsBean?) {
        binding?.liveAndienceView?.onLotteryWatched(jsCallBean)
    }

    /**
     * Remote video is restarted on resume only while inside the room.
     */
    override fun onResume() {
        super.onResume()
        if(LiveRoomManager.inRoom){
            resumeRemoteView()
        }
    }

    /**
     * When joined, it shows loading and exits only after the offline call returns. Otherwise it
     * cancels any waiting request without waiting for the reply, then exits.
     */
    override fun onLiveStop() {
        if(onLine){
            onLine=false
            showLoading("")
            presenter.interactionOffline(liveId) { _: Boolean ->
                exitLive()
            }
        }else{
            if(applying){
                applying=false
                presenter.cancelInteractionApply(liveId) { }
            }
            this.exitLive()
        }
    }
}
