package com.brivonia.wzhxl.module_chat.chat

import com.brivonia.wzhxl.module_chat.chat.model.MatisseResultBean
import com.melrenia.des.utils.LogUtils
import com.melrenia.des.utils.toJson
import com.melrenia.des.webview.FileCopier
import github.leavesczy.matisse.MediaResource
import java.io.File

/**
 * Copies a picked media item into filesDir/copy and returns its local path.
 */
internal class MediaResourceMapper(private val activity: BaseChatActivity) :
    (MediaResource) -> MatisseResultBean {
    override fun invoke(mediaResource: MediaResource): MatisseResultBean {

        val uri = mediaResource.uri
        val displayName = mediaResource.name

        LogUtils.logd("registerForActivityResult mediaResource=${toJson(mediaResource)}")

        // 1. 指定输出目录和文件名（直接存在应用私有目录下）
        val outputDirPath = activity.filesDir.absolutePath + File.separator + "copy"
        val outputDir = File(outputDirPath)
        if (!outputDir.exists()) {
            outputDir.mkdirs() // 自动创建目录（包括上级目录）
        }

        // Keeps only the last path part of displayName, e.g. "a/b.jpg" becomes "b.jpg", after a
        // prefix of its own, so items with the same name get files of their own.
        val outputFile = File.createTempFile("pick", "_" + File(displayName).name, outputDir)
        // Throws IllegalArgumentException unless the file sits directly in copy.
        require(outputFile.canonicalFile.parentFile == outputDir.canonicalFile) {
            "Invalid file name: $displayName"
        }

        // 2. 直接复制到目标目录（文件直接存到 copy 文件夹下，无子目录）
        FileCopier.copy(uri, outputFile)

        // path points to the private copy, not to the picked uri.
        return MatisseResultBean().apply {
            video = mediaResource.isVideo
            path = outputFile.absolutePath
        }
    }
}
