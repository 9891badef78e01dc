// Stand-in for Tencent TRTC's video view (LiteAVSDK_TRTC is not served here): a plain
// FrameLayout that records whose video it shows; no media is drawn.
package com.tencent.rtmp.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TXCloudVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** The user whose stream this view renders (the local user for a preview), or null. */
    var userId: String? = null
        internal set
    /** How the video would fit the view (TRTCCloudDef's render modes). */
    var fillMode = 0
}
