package com.brivonia.wzhxl.module_chat.rtc

import com.melrenia.des.base.BasePresenter
import com.melrenia.des.common.arouter.ARouterUtil
import com.melrenia.des.common.model.LiveConfigBean
import com.melrenia.des.common.model.LineFactoryBean
import com.melrenia.des.utils.getEmpty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import mvp.MvpLoadingView

/** The call screen's signalling: its state, net state and controls go to the backend, which tells the peer. */
class PresenterMqtt(view: MvpLoadingView) : BasePresenter<MvpLoadingView>(view) {
    /**
     * Reports a net state (status "3" poor, "4" good again) of userId (isPeer: of the peer) of the
     * given type ("3" the network); onResult gets whether the backend took it.
     */
    fun sendNetState(userId: String, status: String, liveConfig: LiveConfigBean?, remark: String, isPeer: Boolean, type: String,
                     onResult: (Boolean) -> Unit) {
        val params = hashMapOf("roomId" to liveConfig?.roomId.getEmpty(), "userId" to userId, "status" to status, "remark" to remark,
            "isPeer" to isPeer.toString(), "type" to type)
        execute<Any>(callApiService().netState(params), false, false, { onResult(false) }) { onResult(true) }
    }

    /**
     * Reports how the call stands. It is sent whatever becomes of the screen, so that an end
     * reported as the screen closes still arrives.
     */
    fun sendCallState(liveConfig: LiveConfigBean?, orderNo: String?, state: String, status: String = "", reason: String = "",
                      connected: Boolean = false, seconds: Int = 0) {
        val params = hashMapOf("roomId" to liveConfig?.roomId.getEmpty(), "orderNo" to orderNo.getEmpty(), "state" to state,
            "liveType" to "${liveConfig?.liveType ?: 0}", "status" to status, "reason" to reason, "connected" to "$connected",
            "duration" to "$seconds")
        callApiService().callState(params).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    fun sendCommand(liveConfig: LiveConfigBean?, command: String, on: Boolean, onResult: (Boolean) -> Unit) {
        val params = hashMapOf("roomId" to liveConfig?.roomId.getEmpty(), "command" to command, "on" to "$on")
        execute<Any>(callApiService().command(params), false, false, { onResult(false) }) { onResult(true) }
    }

    /** The lines (RTC vendors) the call may go over. */
    fun loadLines(orderNo: String?, onLoaded: (List<LineFactoryBean>) -> Unit) {
        val lines = ARouterUtil.getMqttServiceProvider()?.factoryType(hashMapOf("orderNo" to orderNo.getEmpty())) ?: return
        addDisposable(lines.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoaded(it.data.orEmpty()) }, { view?.showToast("线路加载失败") }))
    }
}
