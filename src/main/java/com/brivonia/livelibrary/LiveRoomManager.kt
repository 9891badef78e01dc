package com.brivonia.livelibrary

import android.app.Activity
import android.graphics.Bitmap
import com.brivonia.livelibrary.im.ManageIm
import com.brivonia.livelibrary.model.LiveUserBean
import com.brivonia.livelibrary.model.LiveViewBean
import com.melrenia.des.common.UserSession
import com.melrenia.des.common.model.LiveSigBean
import com.melrenia.des.common.model.LiveinfoBean
import com.melrenia.des.utils.MessageEvent
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import java.lang.ref.WeakReference
import java.util.Observable

/**
 * The live room's RTC side over TRTC: enters the live's room (its liveCode) as audience, or with a
 * signature (sigBean) that lets the user go on the mic or, for the lecturer, host the live as its
 * anchor, plays the lecturers' and guests' video in their views and publishes the user's own. What
 * happens reaches the room's observers as MessageEvents: 730 video and 760 audio available, 740 a
 * user left (reason 0, else dropped), 790 the room stopped, 800 entered with a signature and 801 to
 * watch (time above 0, else the error), 805 a user entered, 810 the role switched (reason 0 =
 * done), 820 a video shows, 860 an error (reason), 870 a user's network quality (netQuality; no
 * userId for the local one); the IM side
 * (ManageIm) posts 770 and 840 to 850 here too.
 */
object LiveRoomManager : Observable() {
    var inRoom = false
    /** The signature the user entered with; null while only watching. */
    var sigBean: LiveSigBean? = null
    /** The video slots by the user they show. */
    val liveViews = LinkedHashMap<String, LiveViewBean>()
    /** The guests' slots, in the order they came on the mic. */
    val linkViews = ArrayList<LiveViewBean>()
    private var activity: WeakReference<Activity>? = null
    private var trtc: TRTCCloud? = null
    private var liveInfo: LiveinfoBean? = null
    private var playing = false
    private var jumpOut = false
    private var muted = false
    /** The lecturer ended the broadcast (stopRecord): the room's exit is reported as its end. */
    private var ended = false

    private val listener = object : TRTCCloudListener() {
        override fun onEnterRoom(result: Long) {
            if (result <= 0) playing = false
            post(MessageEvent(if (sigBean == null) 801 else 800, LiveUserBean().apply { time = result }))
        }

        override fun onExitRoom(reason: Int) {
            playing = false
            post(MessageEvent(790, LiveUserBean().apply { this.reason = if (ended) 2 else reason }))
        }

        override fun onSwitchRole(errCode: Int, errMsg: String?) =
            post(MessageEvent(810, LiveUserBean().apply { reason = errCode; netQuality = errMsg }))

        override fun onRemoteUserEnterRoom(userId: String?) = post(MessageEvent(805, user(userId, true)))

        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) = post(MessageEvent(740, user(userId, false).apply { this.reason = reason }))

        override fun onUserVideoAvailable(userId: String?, available: Boolean) = post(MessageEvent(730, user(userId, available)))

        override fun onUserAudioAvailable(userId: String?, available: Boolean) = post(MessageEvent(760, user(userId, available)))

        override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) = post(MessageEvent(820, user(userId, true)))

        /** Each user's network quality (the local one with no userId), as 870s. */
        override fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) =
            (listOfNotNull(localQuality) + remoteQuality.orEmpty()).forEach { post(MessageEvent(870, user(it.userId, true).apply { netQuality = "${it.quality}" })) }

        override fun onError(errCode: Int, errMsg: String?, extraInfo: android.os.Bundle?) {
            playing = false
            post(MessageEvent(860, LiveUserBean().apply { reason = errCode; netQuality = errMsg }))
        }
    }

    private fun user(id: String?, available: Boolean) = LiveUserBean().apply { userId = id; this.available = available }

    fun getObservable(): LiveRoomManager = this

    /** Tells every observer of the room. */
    fun post(event: MessageEvent) {
        setChanged()
        notifyObservers(event)
    }

    /** The room's screen; the engine reports to this manager while it is open. */
    fun attach(activity: Activity) {
        this.activity = WeakReference(activity)
        trtc = TRTCCloud.sharedInstance(activity.applicationContext).also { it.setListener(listener) }
    }

    fun currentActivity(): Activity? = activity?.get()

    /** The screen closes: the room is left without a word back and everything is forgotten. */
    fun release(activity: Activity) {
        if (currentActivity() !== activity) return
        trtc?.setListener(null)
        trtc?.exitRoom()
        trtc = null
        this.activity = null
        liveViews.clear()
        linkViews.clear()
        sigBean = null
        liveInfo = null
        inRoom = false
        playing = false
        jumpOut = false
        muted = false
        ended = false
    }

    /** Back in front after a jump out of the room (a good's page): the chat room is joined again. */
    fun setPaused(paused: Boolean) {
        if (!paused && jumpOut) {
            jumpOut = false
            ManageIm.joinRoom(liveInfo)
        }
    }

    fun setJumpOut(jumpOut: Boolean) {
        this.jumpOut = jumpOut
    }

    /** Enters the live's room: to watch, or with the signature when there is one. */
    fun startPlay(info: LiveinfoBean?) = enter(info, TRTCCloudDef.TRTCRoleAudience)

    /** The lecturer enters the live's room as its anchor, with the live's signature; the camera and microphone wait for the start. */
    fun enterRoom(info: LiveinfoBean?) {
        sigBean = info?.liveSigBean ?: return
        enter(info, TRTCCloudDef.TRTCRoleAnchor)
    }

    private fun enter(info: LiveinfoBean?, role: Int) {
        info ?: return
        liveInfo = info
        val sig = sigBean ?: info.liveSigBean
        playing = true
        ended = false
        trtc?.enterRoom(TRTCCloudDef.TRTCParams().apply {
            sdkAppId = sig?.sdkAppId ?: 0
            userId = sig?.userId ?: UserSession.getUserInfo()?.userKey
            userSig = sig?.userSig
            strRoomId = info.liveCode
            this.role = role
        }, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
    }

    /** Whether the room is being entered or has been. */
    fun isPlaying(): Boolean = playing

    fun exitRoom(activity: Activity? = null) {
        trtc?.exitRoom()
    }

    /** Onto the mic (anchor) or off it, as the signature says; off it, the camera and microphone stop. */
    fun switchRole(sig: LiveSigBean?) {
        val anchor = sig?.anchor == true
        if (!anchor) {
            trtc?.stopLocalPreview()
            trtc?.stopLocalAudio()
        }
        trtc?.switchRole(if (anchor) TRTCCloudDef.TRTCRoleAnchor else TRTCCloudDef.TRTCRoleAudience)
    }

    /** The lecturer goes live: the microphone goes on beside the camera's preview. */
    fun startPublish() {
        trtc?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
    }

    /** The lecturer ends the broadcast: camera and microphone stop and the room is left, which the observers hear as its end (790, reason 2). */
    fun stopRecord() {
        ended = true
        trtc?.stopLocalPreview()
        trtc?.stopLocalAudio()
        trtc?.exitRoom()
    }

    /** On the mic: the microphone goes on (unless the user is muted). */
    fun onMicConnected() {
        trtc?.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT)
        trtc?.muteLocalAudio(muted)
    }

    /** The host mutes the user, or lets them speak again. */
    fun setMute(mute: Boolean) {
        muted = mute
        trtc?.muteLocalAudio(mute)
    }

    fun isMuted(): Boolean = muted

    fun startLocalPreview(view: TXCloudVideoView, single: Boolean, landscape: Boolean) {
        setSingleLayout(single, landscape)
        trtc?.startLocalPreview(true, view)
    }

    /** The view the main lecturer is watched in, in the grid's layout. */
    fun bindVideoView(view: TXCloudVideoView, single: Boolean, landscape: Boolean) {
        setSingleLayout(single, landscape)
        liveViews.values.firstOrNull { it.liveView?.videoView === view }?.liveLecturer?.userKey?.let { updateRemoteView(it, view, single) }
    }

    fun updateLocalView(view: TXCloudVideoView) {
        trtc?.updateLocalView(view)
    }

    fun startRemoteView(userId: String?, view: TXCloudVideoView?, single: Boolean = false) {
        view?.let { fill(it, single) }
        trtc?.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view)
    }

    fun updateRemoteView(userId: String, view: TXCloudVideoView?, single: Boolean) {
        view?.let { fill(it, single) }
        trtc?.updateRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view)
    }

    fun stopRemoteView(userId: String) {
        trtc?.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG)
    }

    /** The live's fill choice applies to the videos shown. */
    fun refreshRender(info: LiveinfoBean?) {
        liveInfo = info ?: liveInfo
        liveViews.values.forEach { bean -> bean.liveView?.videoView?.let { fill(it, bean.liveLecturer?.isSigle == true) } }
    }

    /** A single video fills its view when the live's selected fill says so; the grid's always fit. */
    private fun fill(view: TXCloudVideoView, single: Boolean) {
        val filled = single && liveInfo?.listFill?.firstOrNull { it.isSelect }?.isFill == true
        view.fillMode = if (filled) TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL else TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT
    }

    /** One video or a grid, and the screen's orientation, for what the user publishes. */
    fun setSingleLayout(single: Boolean, landscape: Boolean) {
        trtc?.setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam().apply {
            videoResolutionMode = if (landscape) TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE else TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        })
    }

    fun setWatermark(bitmap: Bitmap?) {
        trtc?.setWatermark(bitmap, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, 0.05f, 0.05f, 0.2f)
    }

    fun muteLocalVideo(mute: Boolean) {
        trtc?.muteLocalVideo(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mute)
    }

    fun muteLocalAudio(mute: Boolean) {
        trtc?.muteLocalAudio(mute)
    }

    /** The local video from the other camera. */
    fun switchCamera() {
        trtc?.switchCamera()
    }

    fun muteAllRemoteAudio(mute: Boolean) {
        trtc?.muteAllRemoteAudio(mute)
    }
}
