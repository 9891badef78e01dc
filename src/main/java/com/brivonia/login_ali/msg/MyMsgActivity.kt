package com.brivonia.login_ali.msg

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.melrenia.des.utils.eventPost

/** The message centre: one FragmentMsg of the type ("msg") and business ("msg_business") given. */
class MyMsgActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "消息中心"
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        if (savedInstanceState == null) {
            val fragment = FragmentMsg().apply { arguments = intent.extras ?: Bundle() }
            supportFragmentManager.beginTransaction().add(container.id, fragment).commit()
        }
    }

    /** A message of this type was read: the unread badges count again. */
    fun updateUnread(msgType: Int) = eventPost(940, msgType)
}
