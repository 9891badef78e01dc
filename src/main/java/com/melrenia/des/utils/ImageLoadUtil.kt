/*
 * Formats a byte count for display and empties the app's cache directory.
 */
package com.melrenia.des.utils

import android.content.Context
import java.util.Locale

/** The app's cache of loaded images and pages. */
object ImageLoadUtil {
    @JvmStatic
    fun getFormatSize(size: Long): String = when {
        // With 1536, this is skipped and the next line prints 1.50KB; Locale.US keeps the decimal
        // separator a dot.
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024.0)
        else -> String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024.0)
    }

    @JvmStatic
    fun clean(context: Context) {
        // The cache directory itself stays, and a null listing does nothing.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
