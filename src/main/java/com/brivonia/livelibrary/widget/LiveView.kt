/*
 * Builds a video slot entirely in code: a video surface filling a black constraint layout, a name
 * label at bottom left and a centred state label on top. refreshInfo drives both labels from a
 * lecturer and decides whether the video shows; waterBitmap renders the current name for overlay.
 */
package com.brivonia.livelibrary.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melrenia.des.common.model.LiveLecturerBean
import com.melrenia.des.utils.dip
import com.tencent.rtmp.ui.TXCloudVideoView

/**
 * A video slot of the grid: the lecturer's or guest's video (the lecturer's own preview before the
 * start), their name, and a word while there is no video to show (not in yet, audio only, camera off).
 */
class LiveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    val videoView: TXCloudVideoView? = TXCloudVideoView(context).also { video ->
        video.id = View.generateViewId()
        // Zero width and height with all four edges on the parent stretch the video over the whole
        // slot.
        addView(video, LayoutParams(0, 0).apply {
            topToTop = LayoutParams.PARENT_ID; bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID; endToEnd = LayoutParams.PARENT_ID
        })
    }
    private val tvName = TextView(context).apply { setTextColor(Color.WHITE); textSize = 12f }
    private val tvState = TextView(context).apply { setTextColor(Color.WHITE); textSize = 14f; gravity = Gravity.CENTER }

    init {
        setBackgroundColor(Color.BLACK)
        // Labels are added after the video, which the property initializer already added, so they
        // draw over it.
        addView(tvName, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            bottomToBottom = LayoutParams.PARENT_ID; startToStart = LayoutParams.PARENT_ID
            setMargins(context.dip(8), 0, 0, context.dip(8))
        })
        addView(tvState, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = LayoutParams.PARENT_ID; bottomToBottom = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID; endToEnd = LayoutParams.PARENT_ID
        })
    }

    /** The name as a small image, laid over the video the user publishes. */
    val waterBitmap: Bitmap?
        get() {
            // No name gives no bitmap.
            val text = tvName.text?.toString().orEmpty().ifEmpty { return null }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = context.dip(12).toFloat() }
            // Width is the measured text plus 1 px; height is 1.4 × text size, so 36 px text gives
            // a 50 px tall bitmap.
            val bitmap = Bitmap.createBitmap(paint.measureText(text).toInt() + 1, (paint.textSize * 1.4f).toInt(), Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawText(text, 0f, paint.textSize, paint)
            return bitmap
        }

    fun refreshInfo(lecturer: LiveLecturerBean?) {
        tvName.text = lecturer?.lecturerName
        // Order matters: an offline lecturer without preview shows the not-entered word even if
        // audio-only or camera-off is set.
        val state = when {
            lecturer == null -> ""
            lecturer.isOnline != true && lecturer.preView != true -> "讲师暂未进入"
            lecturer.audioOnly == true -> "纯音频"
            lecturer.muteVideo == true -> "摄像头已关闭"
            else -> ""
        }
        tvState.text = state
        // INVISIBLE keeps the video's place; it shows only for a lecturer with no state word.
        videoView?.visibility = if (lecturer != null && state.isEmpty()) View.VISIBLE else View.INVISIBLE
    }
}
