package com.melrenia.des.common.model

import androidx.fragment.app.Fragment
import entity.ChatItem
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.io.Serializable
import multiitem.ItemEntity

class UserInfoBean : Serializable {
    var userId: String? = null
    var userKey: String? = null
    var token: String? = null
    var mobile: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var openUserId: String? = null
    var role: String? = null
    var auditState: String? = null
    /** "1" when this login created the account. */
    var firstRegister: String? = null
}

class H5ParamBean : Serializable {
    var url: String? = null
    var tabPage: Boolean = false
    var immersive: Int? = null
}

class HomeTabBean {
    var name: String? = null
    var fragment: Fragment? = null
    var resImg: Int? = null
    var id: String? = null
    var color: Int? = null
}

class APPVersionBean {
    var appVersionCode: Int? = null
    var appVersionName: String? = null
    var content: String? = null
    var downloadUrl: String? = null
    var force: Boolean? = null
    var needUpdate: Boolean? = null
    var canUpdate: Boolean = false
    /** The version's name, as the download's label shows it. */
    var version: String? = null
    /** The download: its progress (0 to 100) and, once done, the APK's path. */
    var loadprogress: Int? = null
    var filePath: String? = null
}

/** One of the consultant's messages: status "1" unread, "2" read; routeInfo is what it opens. */
class MsgItemBean : ChatItem() {
    var status: String? = null
    var title: String? = null
    var routeInfo: String? = null
}

/** A call from an H5 page: its params as JSON and the page function that takes the answer. */
class JsCallBean {
    var method: String? = null
    var params: String? = null
    var callback: String? = null
}

/** The answer sent back to an H5 page's call. */
class CallJsBean {
    var success: Boolean = true
    var data: Any? = null
}

class JsCallParamsBean {
    var title: String? = null
    var description: String? = null
    var subDescription: String? = null
    var path: String? = null
    var imgRes: Int? = null
    var thumbImage: String? = null
    var consultantData: String? = null
    var orderNo: String? = null
    var liveFactoryType: String? = null
    var url: String? = null
    /** A live page's call: its live and its lottery. */
    var liveConfigId: String? = null
    var lotteryConfigId: String? = null
}

class BusinessBean {
    var title: String? = null
    var description: String? = null
    var subDescription: String? = null
    var path: String? = null
    var imgRes: Int? = null
    var thumbImage: String? = null
    var consultantData: Any? = null
}

class OrderInfoBean : Serializable {
    var orderNo: String? = null
    var updateOrderNo: String? = null
    var businessType: Int? = null
    /** The client and the consultant of the order; the client's previous order with this consultant. */
    var zxUser: UserInfoBean? = null
    var consultantuser: UserInfoBean? = null
    var remoteLiveNotes: String? = null
    var preOrderNo: String? = null
    /** The last online checks of the peer (Other) and of this app (Own). */
    var onLineStateOther: OnlineStatusBean? = null
    var onLineStateOwn: OnlineStatusBean? = null
}

/**
 * A consult call of an order: the RTC room (roomId) and the user and signature it is entered with,
 * the line (liveFactoryType), the client type of the peer (mqttClientType) and whether the backend
 * records the call itself (isRecord).
 */
class LiveConfigBean : Serializable {
    var businessType: Int? = null
    var meLanucher: Boolean? = null
    /** 1 a video call, 0 a voice call. */
    var liveType: Int? = null
    var roomId: String? = null
    var userId: String? = null
    var userSig: String? = null
    var sdkAppId: Int? = null
    var liveFactoryType: String? = null
    var mqttClientType: String? = null
    var isRecord: Boolean? = null
}

/**
 * A live room's config: its codes (liveCode is its RTC and chat room), lecturers, state (showStatus,
 * streamStatus), counts, interaction and lottery state, and the user's signature, IM token and purchase.
 */
class LiveinfoBean {
    var name: String? = null
    var liveCode: String? = null
    var masterLiveCode: String? = null
    var liveConfigId: String? = null
    var liveLecturer: LiveLecturerBean? = null
    var liveLecturerList: MutableList<LiveLecturerBean>? = null
    var liveInteractionBean: List<LiveInteractionBean>? = null
    var listLine: List<LiveLineBean>? = null
    var listFill: List<LiveFillBean>? = null
    var likeTimes: String? = null
    var joinTimes: String? = null
    /** "1" while the audience may apply for the mic; interactType "0…" offers audio, "1…" video. */
    var openInteraction: String? = null
    var interactType: String? = null
    /** showStatus 0 not started (it starts at startTime, in ms), 1 live (streamStatus 1 while the lecturer streams), 2 ended. */
    var showStatus: Int? = null
    var streamStatus: Int? = null
    var startTime: Long? = null
    var pullCount: Int? = null
    var hasEnterLive: Boolean? = null
    var lotteryList: MutableList<LotteryDetailBean>? = null
    var currentLotteryDetail: LotteryDetailBean? = null
    var joinLotteryDetail: LotteryDetailBean? = null
    var liveSigBean: LiveSigBean? = null
    var width: Int? = null
    var height: Int? = null
    var imToken: String? = null
    var isUserBuy: Boolean? = null
    var sellType: Boolean? = null
    /** "1": the chat goes through the IM chat room. */
    var chatRoomServiceType: String? = null
}

class WechatResp {
    var templateId: String? = null
    var openId: String? = null
    var scene: String? = null
}

/** Where and as whom the MQTT client connects, and the topics it subscribes once connected. */
class MqttConfigBean {
    var host: String? = null
    var port: Int? = null
    var clientId: String? = null
    var userName: String? = null
    var password: String? = null
    var topics: List<String>? = null
}

/** An RTC line (vendor) calls can be started on. */
class LineFactoryBean {
    var factoryType: String? = null
    var name: String? = null
    /** The line the call is on. */
    var isSelect: Boolean = false
}

/** Whether the backend sees this client online over MQTT, and as which client type. */
class OnlineStatusBean : Serializable {
    var onlineStatus: Boolean? = null
    var mqttClientType: String? = null
}

class MsgInfoExtraBean {
    var orderNo: String? = null
    /** The message a recall notice recalls; the kind of a call record ("video" or "voice"). */
    var msgUid: String? = null
    var mediaType: String? = null
    /** A live room's notice: its live and what it tells. */
    var liveConfigId: String? = null
    var joinTimes: String? = null
    var likeTimes: String? = null
    var top: Boolean? = null
    var imMessageId: String? = null
    var type: String? = null
    var showStatus: Int? = null
    var streamStatus: Int? = null
    var userKey: String? = null
    var userIsMute: Boolean? = null
    var interactionId: String? = null
    var recommendId: String? = null
    var lotteryState: String? = null
    var lotteryId: String? = null
}

/**
 * A message. In the chat: type 101 a message, 800 recalled, 113 and 1130 the support and consultant
 * cards; msgType "1" text, "2" image, "4" voice, "6" video, "7" card, "8" agreement, "10" call
 * record; status "0" sending, "1" sent, "2" failed. In a live room: a chat row (type 15; lecturer 1
 * or 2 tags a lecturer), a tip or a notice (name).
 */
class MsgInfoBean : ChatItem(), ItemEntity {
    var msgInfoExtraBean: MsgInfoExtraBean? = null
    var msgUid: String? = null
    var status: String? = null
    var type: Int = 101
    var msgType: String? = null
    var msgClassify: String? = null
    var content: String? = null
    var fromUserId: String? = null
    var sendTime: Long = 0
    /** What the message carries as JSON: its card, its agreement, or a voice's length in seconds. */
    var extra: String? = null
    var referMsgUid: String? = null
    var recallStatus: String? = null
    @Transient var reCallString: CharSequence? = null
    var targetReadStatus: Int = 0
    @Transient var isChoose: Boolean = false
    var name: String? = null
    var targetId: String? = null
    var userKey: String? = null
    var nickName: String? = null
    var lecturer: Int? = null

    override val itemType: Int
        get() = type
}

/** Unread messages of one order, kept in ObjectBox. */
@Entity
class MsgSaveNumBean {
    @Id
    var id: Long = 0
    var orderNo: String? = null
    var message: Int? = null
}

/** A click or registration posted as a JSON body. */
class PostClickBean {
    var mobile: String? = null
}
