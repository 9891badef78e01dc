package com.brivonia.wzhxl.module_chat.video

/**
 * The network of one side of a call as the RTC engine reports it: isSame 0 good, 1 poor, 2 bad,
 * with the tip it shows (text); isLocal for this device's own. times counts the reports of it that
 * the backend took, sentSuccess tells whether the last one went through.
 */
class NetState(val isSame: Int?, val text: String?, val isLocal: Boolean?) {
    var times: Int = 0
    var sentSuccess: Boolean = false
}
