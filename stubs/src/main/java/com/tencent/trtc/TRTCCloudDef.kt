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
