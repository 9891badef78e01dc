package com.melrenia.des.common.model

import androidx.fragment.app.Fragment
import entity.ChatItem
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.io.Serializable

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

class LiveConfigBean : Serializable {
    var businessType: Int? = null
    var meLanucher: Boolean? = null
    /** 1 a video call, 0 a voice call. */
    var liveType: Int? = null
}

class LiveinfoBean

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
}

/**
 * A chat message: type 101 a message, 800 recalled, 113 and 1130 the support and consultant
 * cards; msgType "1" text, "2" image, "4" voice, "6" video, "7" card, "8" agreement, "10" call
 * record; status "0" sending, "1" sent, "2" failed.
 */
class MsgInfoBean : ChatItem() {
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
