package com.brivonia.livelibrary.live

import com.brivonia.livelibrary.LiveRoomManager
import com.brivonia.livelibrary.model.LiveUserBean
import com.melrenia.des.common.model.LiveInteractionBean
import com.melrenia.des.utils.toBooleanNonNull
import kotlin.jvm.internal.Ref

internal class RemoteLiveViewUpdater(
    private val activity: LiveActivity,
    private val userSelect: Ref.ObjectRef<LiveInteractionBean?>,
    private val liveUserBean: Ref.ObjectRef<LiveUserBean?>) :
    (List<LiveInteractionBean>?) -> Unit {
    /**
     * 交互列表有变化，需要更新远端视图
     * @param interactionList List<LiveInteractionBean>?
     */
    override fun invoke(interactionList: List<LiveInteractionBean>?) {
        activity.liveInfo?.liveInteractionBean = interactionList
        // Matches on the selected user's id. With no match, userSelect becomes null.
        userSelect.element =
            interactionList?.firstOrNull { it.userKey == liveUserBean.element?.userId }
        // For an available user, the mic is shown as on only when the matched entry has status
        // "2".
        if (liveUserBean.element?.available.toBooleanNonNull()) {
            activity.updateMic(
                userSelect.element?.status == "2",
                userSelect.element
            )
        } else {
            // For an unavailable user, the mic is turned off only when the user has no signature
            // (not on the mic). Otherwise it is left untouched.
            if (LiveRoomManager.sigBean == null) {
                activity.updateMic(false, userSelect.element)
            }
        }
    }
}
