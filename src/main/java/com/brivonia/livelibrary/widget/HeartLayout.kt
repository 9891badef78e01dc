/*
 * Floats hearts up from this frame's bottom centre, fading each out and removing it once its
 * animation ends.
 */
package com.brivonia.livelibrary.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** Hearts that float up from the like button and go. */
class HeartLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun startAnimator() = startAnimator(1)

    /** n hearts (at most ten at once). */
    fun startAnimator(n: Int) {
        // At most ten per call; n of zero or less adds none, and each heart starts 120 ms after
        // the previous one.
        repeat(minOf(n, 10)) { i ->
            val heart = TextView(context).apply { text = "♥"; setTextColor(Color.parseColor(COLORS[i % COLORS.size])); textSize = 20f }
            addView(heart, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
            // i % 3 - 1 gives -1, 0, 1, drifting hearts 30 px left, straight or right.
            heart.animate().translationY(-height.toFloat().coerceAtLeast(200f)).translationX((i % 3 - 1) * 30f).alpha(0f)
                .setStartDelay(i * 120L).setDuration(1500).withEndAction { removeView(heart) }.start()
        }
    }

    private companion object {
        val COLORS = listOf("#FFFF5A5F", "#FFFFB300", "#FF4FC3F7", "#FF81C784")
    }
}
