package com.melrenia.des.common.model

/** A lecturer of a live and the state of their video slot; userKey is their RTC user. Type "1" main, "20" a guest on the mic. */
class LiveLecturerBean {
    var lecturerId: String? = null
    var lecturerName: String? = null
    var lecturerAvatar: String? = null
    var lecturerType: String? = null
    var lecturerTypeCopy: String? = null
    var userKey: String? = null
    var muteVideo: Boolean? = null
    var muteAudio: Boolean? = null
    var preView: Boolean? = null
    var audioOnly: Boolean? = null
    var isOnline: Boolean? = null
    var isSigle: Boolean? = null
}

/** The RTC signature a user enters a live's room with, and whether as an anchor (on the mic). */
class LiveSigBean {
    var userId: String? = null
    var roomId: String? = null
    var userSig: String? = null
    var sdkAppId: Int? = null
    var anchor: Boolean = false
    var isSigle: Boolean? = null
}

/**
 * A user's mic request: status "1" applying, "2" connected, "3" ended; interactType "0" audio, "1" video;
 * isMarked: a user the live named for the mic; applyOrder: connected before; createTime as Gson writes a date.
 */
class LiveInteractionBean {
    var id: String? = null
    var status: String? = null
    var userKey: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var interactType: String? = null
    var liveConfigId: String? = null
    var isMarked: Boolean? = null
    var applyOrder: String? = null
    var createTime: String? = null
}

/** A lottery: how one joins (joinType "1" directly, "2" sending its text, "3" any text, "4" a like) and when it is drawn. */
class LotteryDetailBean {
    var id: String? = null
    var joinType: String? = null
    var sendContent: String? = null
    var drawTime: Long? = null
}

/** A line (stream quality) of a live; "纯音频" plays audio only. */
class LiveLineBean {
    var isSelect: Boolean = false
    var name: String? = null
}

/** A way to fit the lecturer's video: filled or in its own ratio. */
class LiveFillBean {
    var isSelect: Boolean = false
    var isFill: Boolean? = null
}

/** Where a tap leads: a route ("/group/path") or a web page. */
class ARouterBean(var routeInfo: String? = null)
