/*
 * Serves H5 pages' live calls for the room screen that LiveRoomManager holds. isLiving is true
 * whenever a screen is held, and a call is carried out only when that screen is a ULiveActivity,
 * by its handler of the same name.
 */
package com.brivonia.livelibrary

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.brivonia.livelibrary.live.ULiveActivity
import com.melrenia.des.base.BaseH5Fragment2
import com.melrenia.des.common.arouter.LiveProvider
import com.melrenia.des.common.model.JsCallBean
import com.melrenia.des.common.model.JsCallParamsBean
import com.melrenia.des.utils.fromJson

/** The live rooms behind the H5 pages: a page's live calls reach the open audience room. */
@Route(path = "/live/liveProvider")
class LiveProviderImpl : LiveProvider {
    override fun init(context: Context?) {}

    override fun isLiving(): Boolean = LiveRoomManager.currentActivity() != null

    override fun handleLiveJsCall(baseH5Fragment2: BaseH5Fragment2<*>, jsCallBaseBean: JsCallBean) {
        val room = LiveRoomManager.currentActivity() as? ULiveActivity ?: return
        // Missing params become an empty JsCallParamsBean, so each handler gets a bean; a method
        // other than the three below is ignored.
        val params = jsCallBaseBean.params?.let { fromJson(it, JsCallParamsBean::class.java) } ?: JsCallParamsBean()
        when (jsCallBaseBean.method) {
            "handleGiftJoin" -> room.handleGiftJoin(params)
            "onLotteryWatched" -> room.onLotteryWatched(params)
            "handleShare" -> room.handleShare(params)
        }
    }
}
