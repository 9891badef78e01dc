package com.brivonia.livelibrary.live

import android.view.Gravity
import com.melrenia.des.widget.dialog.BaseDialog
import com.melrenia.des.widget.dialog.BasePopupWindow
import kotlin.jvm.internal.Ref

internal class UserApplyResultCallback(
    private val activity: LiveActivity,
    private val popLoadDialog: Ref.ObjectRef<BaseDialog>,
    private val pop: BasePopupWindow) :
    (String?) -> Unit {

    /**
     * 申请结果回调
     * @param userId String?
     */
    override fun invoke(userId: String?) {
        // Refreshes the interaction list, which ApplyInteractionListCallback then stores on
        // liveInfo.
        activity.presenter.getInteractionList(activity.liveConfigId, ApplyInteractionListCallback(activity))
        // A non-null userId marks the mic as waiting, and null clears it.
        activity.micWaiting = userId != null
        popLoadDialog.element.dismiss()
        pop.dismiss()
        // Reopens the mic popup at the bottom 200 ms later. Nothing is posted if binding or
        // liveWordView is null.
        activity.binding?.liveWordView?.postDelayed(
            {
                showPopAtBottom(activity)
            },
            200
        )
    }

    private fun showPopAtBottom(activity: LiveActivity) {
        // No popup is shown when micPop returns null.
        activity.micPop()?.showAtLocationBg(
            null, Gravity.BOTTOM
        )
    }
}
