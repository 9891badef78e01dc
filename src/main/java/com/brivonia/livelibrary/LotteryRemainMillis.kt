package com.brivonia.livelibrary

import com.melrenia.des.common.model.LiveinfoBean

/** Milliseconds until the current lottery is drawn (negative once past); null without one. */
fun lotteryRemainMillis(liveInfo: LiveinfoBean?): Long? =
    liveInfo?.currentLotteryDetail?.drawTime?.let { it - System.currentTimeMillis() }
