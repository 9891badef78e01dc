package res

import com.kdegrupo.kcr.baselibs.R

/** The common layer's resource ids, by kind. */
object LayoutRes {
    const val dialog_privacy = R.layout.dialog_privacy
    const val dialog_remote_notify = R.layout.dialog_remote_notify
    const val dialog_rtc = R.layout.dialog_rtc
    const val dialog_time_forbid = R.layout.dialog_time_forbid
}

object ColorRes {
    const val color_main = R.color.color_main
}

object StringRes {
    const val app_name = R.string.app_name
}

/** Window animations, as styles. */
object AnimRes {
    const val scale_in = R.style.scale_in
}
