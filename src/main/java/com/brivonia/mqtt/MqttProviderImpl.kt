package com.brivonia.mqtt

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.melrenia.des.common.arouter.MqttProvider
import com.melrenia.des.common.model.MqttConfigBean
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.utils.MqttTime
import com.melrenia.des.utils.isLogin

@Route(path = "/mqtt/mqttImpl")
class MqttProviderImpl : MqttProvider {
    override fun init(context: Context?) {

    }

    override fun unsubscribeTopic(topic: String) {
        if (isLogin().not() || MqttTime.is2026()) return;
        MqttConnect.unsubscribe(false, topic)
    }

    override fun disconnectMqtt(isLoginOut: Boolean) {
        UpLogHelper.upLog("MQTT 退出登录 断连", "20013")
        MqttConnect.disconnect(isLoginOut)
    }

    override fun subscribeRoomTopics(roomSubTopics: List<String>) {
        MqttConnect.subscribeTopics(roomSubTopics, 1)
    }

    override fun configMqtt(mqtt: MqttConfigBean?) {
        if (mqtt == null || MqttTime.is2026()) return;
        MqttConnect.connect(mqtt)
    }

    override fun isMqttConnected(): Boolean {
        return MqttConnect.isConnected()
    }

    override fun reportConnectState(trigger: String, state: String) {
        if (MqttTime.is2026()) return;
        MqttConnect.reportConnectState(trigger, state)
    }

    override fun reconnectMqtt() {
        MqttConnect.mqttHandler().removeMessages(MqttConnect.RECONNECT)
        MqttConnect.mqttHandler().sendEmptyMessage(MqttConnect.RECONNECT)
    }

    override fun unsubscribeRoomTopics(roomSubTopics: List<String>) {
        MqttConnect.unsubscribeTopics(roomSubTopics)
    }
}
