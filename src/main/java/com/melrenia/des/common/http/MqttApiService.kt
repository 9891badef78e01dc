package com.melrenia.des.common.http

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

/** The backend's IM calls, made over HTTP beside the MQTT connection. */
interface MqttApiService {
    // 订单的咨询记录与会话信息
    @GET("wwyy/zixun/mqttIm/practiceRecords")
    fun getPracticeRecords(@QueryMap parammap: MutableMap<String, String>): Observable<String>

    // 断开并拉黑本设备的 MQTT 连接 (退出登录)
    @GET("wwyy/zixun/mqttIm/addToBlacklist")
    fun addToBlacklist(@QueryMap parammap: HashMap<String, String>): Observable<String>
}
