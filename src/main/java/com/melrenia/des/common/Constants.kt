package com.melrenia.des.common

import com.melrenia.des.utils.getSpf


object Constants {
    /** The WeChat open platform id this app registers under. */
    const val WECHAT_APP_ID = "wx_wzh_professional"

    /** The kinds of MQTT client the backend tells apart. */
    enum class ClientType(val value: String) { AppLANDROID("1") }

    @JvmField
    val AppLANDROID = ClientType.AppLANDROID

    @JvmStatic
    fun mqttClientType(): String = AppLANDROID.value

    /** The RTC vendor calls are started with: "0" the default, else one of the three below. */
    @JvmStatic
    fun getRtcMode(): String? = getSpf().getString("spf_rtc_mode", "0")

    @JvmStatic
    fun setRtcMode(mode: String) = getSpf().putString("spf_rtc_mode", mode)

    @JvmStatic
    fun getRtcAgora(): String = "1"

    @JvmStatic
    fun getRtcDingTalk(): String = "2"

    @JvmStatic
    fun getRtcTencent(): String = "3"
}
