package com.melrenia.des.base

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.melrenia.des.utils.gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mvp.MvpLoadingView

/**
 * Runs the backend's calls off the main thread and hands their parsed answers back on it.
 */
open class BasePresenter<V>(view: V) {
    var view: V? = view
    private val disposables = CompositeDisposable()

    /** The view, as a view that shows loading and messages. */
    val mvpView: MvpLoadingView?
        get() = view as? MvpLoadingView

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    @JvmName("addToDisposables")
    fun Disposable.addDisposable() = addDisposable(this)

    fun detachView() {
        disposables.clear()
        view = null
    }

    /**
     * Parses the answer's data as T; success (code "1") goes to onSuccess, any other code or a
     * failed request to errorAction, or else to the view as a message.
     */
    inline fun <reified T> execute(
        o: Observable<String>,
        isShowState: Boolean,
        isOnlyLoading: Boolean,
        noinline errorAction: ((BaseResult<*>) -> Unit)? = null,
        noinline onSuccess: (T?) -> Unit,
    ): Disposable = executeAs(T::class.java, o, isShowState || isOnlyLoading, errorAction, onSuccess)

    fun <T> executeAs(
        type: Class<T>,
        o: Observable<String>,
        showLoading: Boolean,
        errorAction: ((BaseResult<*>) -> Unit)?,
        onSuccess: (T?) -> Unit,
    ): Disposable {
        val loading = view as? MvpLoadingView
        if (showLoading) loading?.showLoading()
        val disposable = o.map { parseResult(it, type) }
            .onErrorReturn { BaseResult<T>().apply { code = "-1"; message = it.message } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                if (showLoading) loading?.hideLoading()
                if (result.code == "1") onSuccess(result.data)
                else if (errorAction != null) errorAction(result)
                else loading?.showMessage(result.message.orEmpty())
            }
        addDisposable(disposable)
        return disposable
    }

    /** The raw answer of a call, for callers that read it themselves. */
    fun Observable<String>.execute(onError: (BaseResult<*>) -> Unit, onSuccess: (String?) -> Unit): Disposable =
        executeAs(String::class.java, this, false, onError, onSuccess)

    companion object {
        @JvmStatic
        fun <T> parseResult(json: String, type: Class<T>): BaseResult<T> {
            val obj = JsonParser.parseString(json).asJsonObject
            val result = BaseResult<T>()
            result.code = obj.get("code")?.takeUnless { it.isJsonNull }?.asString
            result.message = obj.get("message")?.takeUnless { it.isJsonNull }?.asString
            val data: JsonElement? = obj.get("data")?.takeUnless { it.isJsonNull }
            @Suppress("UNCHECKED_CAST")
            result.data = when {
                data == null -> null
                type == String::class.java -> (if (data.isJsonPrimitive) data.asString else data.toString()) as T
                else -> gson.fromJson(data, type)
            }
            return result
        }
    }
}
