package com.brivonia.livelibrary.model

import com.brivonia.livelibrary.widget.LiveView
import com.melrenia.des.common.model.LiveLecturerBean
import com.melrenia.des.common.model.MsgInfoBean

/**
 * What the room's RTC and IM sides report: a user (available: their video or audio is on), a
 * result (reason, netQuality), the time it took to enter (above 0 entered), or a message.
 */
class LiveUserBean {
    var userId: String? = null
    var available: Boolean? = null
    var reason: Int? = null
    var netQuality: String? = null
    var time: Long? = null
    var msgInfoBean: MsgInfoBean? = null
}

/** A video slot of the grid and the lecturer or guest shown in it. */
class LiveViewBean {
    var liveView: LiveView? = null
    var liveLecturer: LiveLecturerBean? = null
}

/** A good recommended in a live; realTimeDisplay shows it at once; routeInfo is what it opens. */
class LiveRecommendBean {
    var id: String? = null
    var name: String? = null
    var realTimeDisplay: Boolean? = null
    var routeInfo: String? = null
}
