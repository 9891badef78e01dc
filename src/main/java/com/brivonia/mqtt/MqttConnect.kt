package com.brivonia.mqtt

import android.os.Handler
import android.os.Looper
import com.melrenia.des.common.model.MqttConfigBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.uplog.UpLogHelper
import com.melrenia.des.utils.eventPost
import com.melrenia.des.utils.fromJson
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * The app's one MQTT connection (Paho): made from the MqttConfigBean it was last given, it
 * subscribes its topics on each connect and posts each message as event 4 (a MsgInfoBean). A lost
 * or failed connection is tried again through mqttHandler() (message 668) until disconnect().
 */
object MqttConnect {
    const val RECONNECT = 668
    private const val RETRY_MS = 3000L
    private var client: MqttAsyncClient? = null
    private var config: MqttConfigBean? = null
    /** topic -> qos: subscribed again on every connect */
    private val topics = LinkedHashMap<String, Int>()
    private val handler by lazy {
        Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == RECONNECT) config?.let { connect(it) }
            true
        }
    }

    fun mqttHandler(): Handler = handler

    @Synchronized
    fun connect(bean: MqttConfigBean) {
        config = bean
        bean.topics?.forEach { topics.putIfAbsent(it, 1) }
        if (isConnected()) return subscribe(bean.topics.orEmpty())
        close()
        val c = MqttAsyncClient("tcp://${bean.host}:${bean.port}", bean.clientId ?: MqttAsyncClient.generateClientId(), MemoryPersistence())
        client = c
        c.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) = if (client === c) reportConnectState("connectionLost", "close_by_${cause?.message}") else Unit
            override fun messageArrived(topic: String, message: MqttMessage) = eventPost(4, fromJson(String(message.payload), MsgInfoBean::class.java))
            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        val options = MqttConnectOptions().apply {
            isCleanSession = true
            userName = bean.userName
            bean.password?.let { password = it.toCharArray() }
        }
        c.connect(options, null, object : IMqttActionListener {
            override fun onSuccess(token: IMqttToken?) = synchronized(this@MqttConnect) { subscribe(topics.keys.toList()) }
            override fun onFailure(token: IMqttToken?, e: Throwable?) = if (client === c) reportConnectState("connectFailed", "close_by_${e?.message}") else Unit
        })
    }

    private fun subscribe(list: List<String>) {
        if (isConnected() && list.isNotEmpty()) client?.subscribe(list.toTypedArray(), list.map { topics[it] ?: 1 }.toIntArray())
    }

    @Synchronized
    fun subscribeTopics(list: List<String>?, qos: Int) {
        list?.forEach { topics[it] = qos }
        subscribe(list.orEmpty())
    }

    /** Drops the topic now; resubscribe keeps it for the next connect. */
    @Synchronized
    fun unsubscribe(resubscribe: Boolean, topic: String) {
        if (!resubscribe) topics.remove(topic)
        if (isConnected()) client?.unsubscribe(topic)
    }

    fun unsubscribeTopics(list: List<String>?) = list?.forEach { unsubscribe(false, it) }

    /** Ends the connection and its retries; a logout also forgets the config and the topics. */
    @Synchronized
    fun disconnect(isLoginOut: Boolean) {
        handler.removeMessages(RECONNECT)
        if (isLoginOut) {
            config = null
            topics.clear()
        }
        close()
    }

    private fun close() {
        val c = client ?: return
        client = null
        runCatching { c.disconnectForcibly(0, 1000) }
        runCatching { c.close(true) }
    }

    fun isConnected(): Boolean = client?.isConnected == true

    /** Logs the state with what found it; a lost connection is tried again shortly. */
    fun reportConnectState(trigger: String, state: String) {
        val connected = isConnected()
        UpLogHelper.upLog("MQTT $trigger $state connected=$connected", "20012")
        if (!connected && config != null && !handler.hasMessages(RECONNECT)) handler.sendEmptyMessageDelayed(RECONNECT, RETRY_MS)
    }
}
