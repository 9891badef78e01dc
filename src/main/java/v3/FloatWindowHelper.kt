package v3

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

/** The ongoing call as a small window over other apps; a tap on it brings the call screen back. */
object FloatWindowHelper {
    private var window: View? = null

    fun isShowing(): Boolean = window != null

    /** Shows the window (the app's overlay permission granted) and sends the call screen to the back. */
    fun show(activity: Activity) {
        hide()
        val context = activity.applicationContext
        val screen = activity.javaClass
        val view = TextView(context).apply {
            text = "通话中"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#FF408BFB"))
            setPadding(32, 24, 32, 24)
            setOnClickListener {
                hide()
                context.startActivity(Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
        }
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.TOP or Gravity.END
        context.getSystemService(WindowManager::class.java).addView(view, params)
        window = view
        activity.moveTaskToBack(true)
    }

    fun hide() {
        val view = window ?: return
        window = null
        view.context.getSystemService(WindowManager::class.java).removeView(view)
    }
}
