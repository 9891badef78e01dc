package com.melrenia.des.down

import android.os.Handler
import android.os.Looper
import com.melrenia.des.activity.BaseApplication
import com.melrenia.des.common.model.APPVersionBean
import com.melrenia.des.utils.LogUtils
import install.ApkInstaller
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Downloads a version's APK into the app's files ("apk/"). */
object DownHelper {
    /** The addresses being downloaded: one download of a version at a time. */
    private val running = HashSet<String>()

    /**
     * Fetches v.downloadUrl off the main thread, unless it is being fetched already. On the main
     * thread it keeps v.loadprogress (0 to 100) and, once done, v.filePath, calls back (progress,
     * bytes, total, path) after each step, and installs the file if autoInstall. Called on the
     * main thread.
     */
    @JvmStatic
    fun downloadApk(v: APPVersionBean?, autoInstall: Boolean = true, callback: ((Int, Long, Long, String?) -> Unit)? = null) {
        val url = v?.downloadUrl ?: return
        if (!running.add(url)) return
        val context = BaseApplication.context()
        val main = Handler(Looper.getMainLooper())
        Thread {
            val result = runCatching {
                val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "apk").apply { mkdirs() }
                val part = File.createTempFile("wzh", ".part", dir)
                val conn = URL(url).openConnection() as HttpURLConnection
                val total = conn.contentLengthLong
                var done = 0L
                var shown = -1
                conn.inputStream.use { input ->
                    part.outputStream().use { out ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            done += n
                            val progress = if (total > 0) (done * 99 / total).toInt() else 0
                            if (progress != shown) {
                                shown = progress
                                val bytes = done
                                main.post { v.loadprogress = progress; callback?.invoke(progress, bytes, total, null) }
                            }
                        }
                    }
                }
                File(dir, "wzh-${v.appVersionName}.apk").also { part.renameTo(it) }
            }
            main.post {
                running.remove(url)
                result.onSuccess { file ->
                    v.loadprogress = 100
                    v.filePath = file.path
                    callback?.invoke(100, file.length(), file.length(), file.path)
                    if (autoInstall) ApkInstaller.install(context, file, ApkInstaller.getAuthority(context))
                }.onFailure { LogUtils.loge(it, "download failed: $url") }
            }
        }.start()
    }
}
