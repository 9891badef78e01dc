/*
 * One instance runs at most one countdown, and cancel disposes it so neither callback fires
 * afterwards.
 */
package com.melrenia.des.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/** A countdown in seconds on the main thread: each second onExecute(seconds gone), then onFinished. */
class RxCountDownUtils {
    interface RxCountdownFinishedListener {
        fun onExecute(l: Long)
        fun onFinished()
    }

    private var disposable: Disposable? = null

    fun countdown(seconds: Long, listener: RxCountdownFinishedListener) {
        // Stops any countdown still running, so two never tick into the same listener.
        cancel()
        // concatMap waits out each timer before the next, so seconds = 3 gives onExecute 1, 2, 3 a
        // second apart, and seconds = 0 calls onFinished at once.
        disposable = Observable.rangeLong(1, seconds)
            .concatMap { l -> Observable.timer(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).map { l } }
            .subscribe({ listener.onExecute(it) }, {}, { listener.onFinished() })
    }

    fun cancel() {
        disposable?.dispose()
    }
}
