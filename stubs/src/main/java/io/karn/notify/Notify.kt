// Stand-in for Notify's default config (io.karn:notify, not served here): header and channels, handing on to Android's NotificationManager.
package io.karn.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings

class Notify {
    companion object {
        /** Set by the app's Application in onCreate; channels are created only once it is set. */
        @JvmStatic
        var context: Context? = null

        private val config = NotifyConfig()

        /** Applies [block] to the default config, then creates (or updates) each alert's channel. */
        fun defaultConfig(block: NotifyConfig.() -> Unit) {
            config.block()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context?.getSystemService(NotificationManager::class.java) ?: return
            config.alerts.values.forEach { manager.createNotificationChannel(it.channel()) }
        }
    }
}

/** The default config: header and alerts by channel key. */
class NotifyConfig internal constructor() {
    val header = Header()
    internal val alerts = LinkedHashMap<String, Alerts>()

    fun header(block: Header.() -> Unit) = header.block()

    fun alerting(key: String, block: Alerts.() -> Unit) = alerts.getOrPut(key) { Alerts(key) }.block()
}

/** Notification header. */
class Header internal constructor() {
    var color = 0
    var headerText = ""
    var icon = 0
}

/** A channel's settings. */
class Alerts internal constructor(private val channelKey: String) {
    var channelDescription: String? = null
    /** Notify's codes: 2 high, 1 default, 0 low, -1 min, -2 none. */
    var channelImportance = 1
    var channelName = channelKey
    /** 0 means no lights. */
    var lightColor = 0
    var lockScreenVisibility = Notification.VISIBILITY_PRIVATE
    /** null means silent. */
    var sound: Uri? = Settings.System.DEFAULT_NOTIFICATION_URI
    var vibrationPattern = emptyList<Long>()

    internal fun channel(): NotificationChannel {
        val androidImportance = when (channelImportance) {
            2 -> NotificationManager.IMPORTANCE_HIGH
            0 -> NotificationManager.IMPORTANCE_LOW
            -1 -> NotificationManager.IMPORTANCE_MIN
            -2 -> NotificationManager.IMPORTANCE_NONE
            else -> NotificationManager.IMPORTANCE_DEFAULT
        }
        return NotificationChannel(channelKey, channelName, androidImportance).also {
            it.description = channelDescription
            it.lockscreenVisibility = lockScreenVisibility
            it.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT)
            if (lightColor != 0) {
                it.enableLights(true)
                it.lightColor = lightColor
            }
            if (vibrationPattern.isNotEmpty()) {
                it.enableVibration(true)
                it.vibrationPattern = vibrationPattern.toLongArray()
            }
        }
    }
}
