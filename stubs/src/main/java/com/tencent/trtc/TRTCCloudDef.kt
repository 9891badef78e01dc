// Stand-in for Tencent TRTC's constants and parameters (see TRTCCloud.kt).
package com.tencent.trtc

object TRTCCloudDef {
    const val TRTC_APP_SCENE_LIVE = 1
    const val TRTCRoleAnchor = 20
    const val TRTCRoleAudience = 21
    const val TRTC_VIDEO_STREAM_TYPE_BIG = 0
    const val TRTC_AUDIO_QUALITY_DEFAULT = 2
    const val TRTC_VIDEO_RENDER_MODE_FILL = 0
    const val TRTC_VIDEO_RENDER_MODE_FIT = 1
    const val TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0
    const val TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1

    /** A user's network quality: 0 unknown, 1 excellent, 2 good, 3 poor, 4 bad, 5 very bad, 6 down. */
    class TRTCQuality(var userId: String? = null, var quality: Int = 0)

    class TRTCVideoEncParam {
        var videoResolutionMode = TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE
    }

    class TRTCParams {
        var sdkAppId = 0
        var userId: String? = null
        var userSig: String? = null
        var strRoomId: String? = null
        var role = TRTCRoleAudience
    }
}
