package com.melrenia.des.utils

import com.melrenia.des.base.BaseResult
import io.reactivex.Observable
import mvp.MvpLoadingView

/** What a presenter does with a failed answer or a failed request. */
object PresenterUtils {
    /** The call off the main thread, with a failure logged before it reaches the subscriber. */
    @JvmStatic
    fun <T> asyncError(o: Observable<T>): Observable<T> =
        o.subscribeOn(io.reactivex.schedulers.Schedulers.io()).doOnError { LogUtils.logd("request failed: ${it.message}") }

    /** A code other than "1": loading ends and, if isToast, the backend's message is shown. */
    @JvmStatic
    fun errorHandle(result: BaseResult<*>, isShowState: Boolean, isOnlyLoading: Boolean, isToast: Boolean, view: MvpLoadingView?) {
        if (result.code == "1") return
        if (isShowState || isOnlyLoading) view?.hideLoading()
        if (isToast && !result.message.isNullOrEmpty()) view?.showToast(result.message!!)
    }

    /** A failed request: loading ends; the caller's errorAction gets nothing it could use. */
    @JvmStatic
    fun onError(e: Throwable, isShowState: Boolean, isOnlyLoading: Boolean, view: MvpLoadingView?, errorAction: ((Nothing) -> Unit)?) {
        LogUtils.loge(e, "request failed")
        if (isShowState || isOnlyLoading) view?.hideLoading()
    }
}
