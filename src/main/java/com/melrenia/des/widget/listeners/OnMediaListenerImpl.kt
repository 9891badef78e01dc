package com.melrenia.des.widget.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

/** Hears a wired headset being plugged in or out, once registered for AudioManager.ACTION_HEADSET_PLUG. */
open class OnMediaListenerImpl : BroadcastReceiver() {
    open fun onHeadSetConnect(isConnect: Boolean) {}

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == AudioManager.ACTION_HEADSET_PLUG) onHeadSetConnect(intent.getIntExtra("state", 0) == 1)
    }
}
