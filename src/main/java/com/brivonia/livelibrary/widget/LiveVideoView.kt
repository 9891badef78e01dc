package com.brivonia.livelibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brivonia.livelibrary.LiveRoomManager

/** The grid of video slots: one slot fills it, more share it side by side. */
class LiveVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** A slot that no lecturer or guest holds (a new one when all are held). */
    val nextVideoView: LiveView?
        get() {
            val held = LiveRoomManager.liveViews.values.mapNotNull { it.liveView }
            (0 until childCount).map { getChildAt(it) as LiveView }.firstOrNull { it !in held }?.let { return it }
            return LiveView(context).also { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
        }

    /** Shows the first count slots; in landscape or for the host (isProfession) they stay in one row either way. */
    fun groupChange(land: Boolean, count: Int, landscapeLive: Boolean, isProfession: Boolean) {
        orientation = if (land || landscapeLive || isProfession || count <= 2) HORIZONTAL else VERTICAL
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if (i < maxOf(count, 1)) View.VISIBLE else View.GONE
            child.layoutParams = if (orientation == HORIZONTAL) LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        }
    }
}
