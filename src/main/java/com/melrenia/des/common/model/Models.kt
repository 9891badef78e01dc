package com.melrenia.des.common.model

import androidx.fragment.app.Fragment
import entity.ChatItem
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.io.Serializable

class UserInfoBean {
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
    var imgRes: String? = null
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
    var imgRes: String? = null
    var thumbImage: String? = null
    var consultantData: Any? = null
}

class OrderInfoBean {
    var orderNo: String? = null
    var updateOrderNo: String? = null
    var businessType: Int? = null
}

class LiveConfigBean : Serializable {
    var businessType: Int? = null
    var meLanucher: Boolean? = null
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
class OnlineStatusBean {
    var onlineStatus: Boolean? = null
    var mqttClientType: String? = null
}

class MsgInfoExtraBean {
    var orderNo: String? = null
}

class MsgInfoBean {
    var msgInfoExtraBean: MsgInfoExtraBean? = null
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
