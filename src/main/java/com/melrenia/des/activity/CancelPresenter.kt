package com.melrenia.des.activity

import com.melrenia.des.base.BasePresenter
import com.melrenia.des.common.http.apiService
import com.melrenia.des.utils.getEmpty
import java.util.HashMap

class CancelPresenter(mView: CancelView) : BasePresenter<CancelView>(mView) {

    fun close(code: String?, onResult: (result: String?) -> Unit) {
        val params = HashMap<String, String>()
        // A null code sends no "code" key at all.
        code?.let {
            params["code"] = it
        }
        // A failure shows its message and hands it to onResult, which gets null only on success.
        apiService().closeUserAccount(params).execute({ result ->
            view?.showMessage(getEmpty(result.message))
            onResult(getEmpty(result.message))
        }) {
            onResult(null)
        }
    }

    fun sendLoginCode(onResult: (result: String?) -> Unit) {
        // Callers must treat null as success: onResult gets null when the code is sent, and the
        // error message otherwise.
        apiService().sendLoginCode(HashMap()).execute({ result ->
            val message = if (result.message.isNullOrEmpty()) {
                "发送验证码失败，请重试"
            } else {
                getEmpty(result.message)
            }
            onResult(message)
            view?.showMessage(message)
        }) {
            view?.showMessage("验证码发送成功")
            onResult(null)
        }
    }
}
