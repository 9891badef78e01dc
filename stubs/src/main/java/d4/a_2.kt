// Stand-in for Notify's default config (io.karn:notify, not served here; reached as d4.a_2): header and channels, handing on to Android's NotificationManager.
package d4

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings

class a_2 {
    companion object c {
        /** Set by the app's Application in onCreate; channels are created only once it is set. */
        @JvmStatic
        var context: Context? = null

        private val config = b_2()

        /** Applies [block] to the default config, then creates (or updates) each alert's channel. */
        fun a(block: b_2.() -> Unit) {
            config.block()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context?.getSystemService(NotificationManager::class.java) ?: return
            config.alerts.values.forEach { manager.createNotificationChannel(it.channel()) }
        }
    }
}

/** The default config: header and alerts by channel key. */
class b_2 internal constructor() {
    val header = c_2()
    internal val alerts = LinkedHashMap<String, d_2>()

    fun e(block: c_2.() -> Unit) = header.block()

    fun a(key: String, block: d_2.() -> Unit) = alerts.getOrPut(key) { d_2(key) }.block()
}

/** Notification header: g = color, h = header text, i = small icon. */
class c_2 internal constructor() {
    var color = 0
        private set
    var headerText = ""
        private set
    var icon = 0
        private set

    fun g(color: Int) {
        this.color = color
    }

    fun h(headerText: String) {
        this.headerText = headerText
    }

    fun i(icon: Int) {
        this.icon = icon
    }
}

/** A channel's settings: k description, l importance, m name, n light color, o lock-screen visibility, p sound, q vibration. */
class d_2 internal constructor(private val channelKey: String) {
    private var description: String? = null
    private var importance = 1
    private var name = channelKey
    private var lightColor = 0
    private var lockScreenVisibility = Notification.VISIBILITY_PRIVATE
    private var sound: Uri? = Settings.System.DEFAULT_NOTIFICATION_URI
    private var vibrationPattern = emptyList<Long>()

    fun k(channelDescription: String) {
        description = channelDescription
    }

    /** Notify's codes: 2 high, 1 default, 0 low, -1 min, -2 none. */
    fun l(channelImportance: Int) {
        importance = channelImportance
    }

    fun m(channelName: String) {
        name = channelName
    }

    /** 0 means no lights. */
    fun n(lightColor: Int) {
        this.lightColor = lightColor
    }

    fun o(lockScreenVisibility: Int) {
        this.lockScreenVisibility = lockScreenVisibility
    }

    /** null means silent. */
    fun p(sound: Uri?) {
        this.sound = sound
    }

    fun q(vibrationPattern: List<Long>) {
        this.vibrationPattern = vibrationPattern
    }

    internal fun channel(): NotificationChannel {
        val androidImportance = when (importance) {
            2 -> NotificationManager.IMPORTANCE_HIGH
            0 -> NotificationManager.IMPORTANCE_LOW
            -1 -> NotificationManager.IMPORTANCE_MIN
            -2 -> NotificationManager.IMPORTANCE_NONE
            else -> NotificationManager.IMPORTANCE_DEFAULT
        }
        return NotificationChannel(channelKey, name, androidImportance).also {
            it.description = description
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
