package com.melrenia.des.utils

import java.util.Calendar

object MqttTime {
    /** Whether the clock has reached 2026, the year the MQTT service of this build expires. */
    @JvmStatic
    fun is2026(): Boolean = Calendar.getInstance().get(Calendar.YEAR) >= 2026
}
