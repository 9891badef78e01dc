package com.melrenia.des.webview

import android.net.Uri
import com.melrenia.des.activity.BaseApplication
import java.io.File

/** Copies what a content or file Uri holds into a file. */
object FileCopier {
    fun copy(uri: Uri, file: File) {
        BaseApplication.context().contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
    }
}
