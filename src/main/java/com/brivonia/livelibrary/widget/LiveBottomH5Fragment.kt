package com.brivonia.livelibrary.widget

import android.os.Bundle
import com.melrenia.des.base.AgentWebFragment
import com.melrenia.des.common.model.H5ParamBean
import com.melrenia.des.common.web.BaseH5Presenter
import com.melrenia.des.common.web.H5Callback
import com.melrenia.des.utils.toJson

/** The live room's bottom panel (gifts, lotteries, goods): an H5 page whose live calls reach the room through LiveProvider. */
class LiveBottomH5Fragment : AgentWebFragment<BaseH5Presenter<H5Callback>>(), H5Callback {

    override fun createPresenter() = BaseH5Presenter<H5Callback>(this)

    override fun createJsInterface(): Any = BaseJavaScriptinterface()

    /** Back inside the page; false when it has nowhere to go back to. */
    fun handleBack(): Boolean {
        val web = getAgentWeb()?.getWebCreator()?.getWebView() ?: return false
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }

    /** Tells the page of a live event (its live, lottery, data and time). */
    fun sendH5Event(liveConfigId: String?, lotteryId: String?, data: Any?, time: Long, event: String) {
        val json = toJson(mapOf("liveConfigId" to liveConfigId, "lotteryId" to lotteryId, "data" to data, "time" to time, "event" to event))
        activity?.runOnUiThread { getAgentWeb()?.getJsAccessEntrace()?.quickCallJs("liveEvent", json) }
    }

    companion object {
        fun newInstance(url: String) = LiveBottomH5Fragment().apply {
            arguments = Bundle().apply { putSerializable("intent_param", H5ParamBean().also { it.url = url }) }
        }
    }
}
