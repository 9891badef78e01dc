// Stand-in for Tencent TRTC's listener (see TRTCCloud.kt): the callbacks the app takes.
package com.tencent.trtc

/**
 * Only ten callbacks here, unlike TRTC's listener, which also has onWarning and onStatistics.
 */
abstract class TRTCCloudListener {
    open fun onEnterRoom(result: Long) {}
    open fun onExitRoom(reason: Int) {}
    open fun onSwitchRole(errCode: Int, errMsg: String?) {}
    open fun onRemoteUserEnterRoom(userId: String?) {}
    open fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {}
    open fun onUserVideoAvailable(userId: String?, available: Boolean) {}
    open fun onUserAudioAvailable(userId: String?, available: Boolean) {}
    open fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {}
    open fun onNetworkQuality(localQuality: TRTCCloudDef.TRTCQuality?, remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?) {}
    open fun onError(errCode: Int, errMsg: String?, extraInfo: android.os.Bundle?) {}
}
