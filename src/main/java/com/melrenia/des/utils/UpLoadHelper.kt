package com.melrenia.des.utils

import com.melrenia.des.activity.BaseApplication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/** Sends one of the app's files to the backend. */
object UpLoadHelper {
    /**
     * Posts the file at path (in the app's files folder) and answers on the main thread:
     * (-2, -2) no such file, (-1, 4) sent, (-1, -1) the request failed, (-100, code) the backend's
     * code when it refused.
     */
    @JvmStatic
    fun postFile(path: String, callback: (Int, Int) -> Unit) {
        val file = File(BaseApplication.context().filesDir, path)
        if (!file.isFile) return callback(-2, -2)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("text/plain"), file)).build()
        getUpLoadService().uploadFilePart("wwyy/fun/uploadLog", body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.code == "1") callback(-1, 4) else callback(-100, it.code?.toIntOrNull() ?: 0) }, { callback(-1, -1) })
    }
}
