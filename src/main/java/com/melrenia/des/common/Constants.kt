package com.melrenia.des.common


object Constants {
    /** The WeChat open platform id this app registers under. */
    const val WECHAT_APP_ID = "wx_wzh_professional"

    /** The kinds of MQTT client the backend tells apart. */
    enum class ClientType(val value: String) { AppLANDROID("1") }

    @JvmField
    val AppLANDROID = ClientType.AppLANDROID

    @JvmStatic
    fun mqttClientType(): String = AppLANDROID.value
}
