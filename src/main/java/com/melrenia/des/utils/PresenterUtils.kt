package com.melrenia.des.utils

import io.reactivex.Observable

object PresenterUtils {
    /** The call off the main thread, with a failure logged before it reaches the subscriber. */
    @JvmStatic
    fun <T> asyncError(o: Observable<T>): Observable<T> =
        o.subscribeOn(io.reactivex.schedulers.Schedulers.io()).doOnError { LogUtils.logd("request failed: ${it.message}") }
}
