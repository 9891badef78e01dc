package com.brivonia.livelibrary

import com.melrenia.des.common.model.LiveinfoBean

/** The live rooms' resource ids, by kind. */
object LiveColorRes {
    const val transparent = R.color.transparent
    const val alpha_30_black = R.color.alpha_30_black
    const val alpha_40_black = R.color.alpha_40_black
    const val color_ff825d = R.color.color_ff825d
}

object LiveDrawableRes {
    const val ic_live_camera_close = R.drawable.ic_live_camera_close
    const val ic_live_camera_open = R.drawable.ic_live_camera_open
    const val ic_live_mic_close = R.drawable.ic_live_mic_close
    const val ic_live_mic_open = R.drawable.ic_live_mic_open
    const val ic_live_mic_contact = R.drawable.ic_live_mic_contact
    const val ic_live_mic_contact_p = R.drawable.ic_live_mic_contact_p
    const val ic_live_msg_close = R.drawable.ic_live_msg_close
    const val ic_live_msg_open = R.drawable.ic_live_msg_open
    const val ic_live_msg_top = R.drawable.ic_live_msg_top
    const val ic_live_teacher_tag = R.drawable.ic_live_teacher_tag
    const val ic_live_teacher_tag_2 = R.drawable.ic_live_teacher_tag_2
}

object LiveLayoutRes {
    const val activity_live = R.layout.activity_live
    const val dialog_live_line = R.layout.dialog_live_line
    const val item_live_line = R.layout.item_live_line
    const val item_live_msg = R.layout.item_live_msg
}

object LiveStringRes {
    const val text_common_hint = R.string.text_common_hint
    const val toast_close_camera = R.string.toast_close_camera
    const val toast_close_mic = R.string.toast_close_mic
    const val toast_exit_live_by_im = R.string.toast_exit_live_by_im
    const val toast_open_camera = R.string.toast_open_camera
    const val toast_open_mic = R.string.toast_open_mic
}

/** Milliseconds until the current lottery is drawn (negative once past); null without one. */
fun lotteryRemainMillis(liveInfo: LiveinfoBean?): Long? =
    liveInfo?.currentLotteryDetail?.drawTime?.let { it - System.currentTimeMillis() }
