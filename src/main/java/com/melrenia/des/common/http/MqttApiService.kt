/*
 * Retrofit turns these declarations into calls, each returning an RxJava Observable that sends its
 * HTTP request when subscribed. A GET puts the caller's map into the query string, and a POST
 * sends it as form fields. Most calls return the response body as a plain String for the caller to
 * parse. Three calls instead have the converter parse the body into BaseResult of a model. The
 * calls do not depend on each other, and the caller supplies every parameter each one needs.
 */
package com.melrenia.des.common.http

import com.melrenia.des.base.BaseResult
import com.melrenia.des.common.model.LineFactoryBean
import com.melrenia.des.common.model.MsgInfoBean
import com.melrenia.des.common.model.OnlineStatusBean
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The backend's IM calls, made over HTTP beside the MQTT connection. */
interface MqttApiService {
    // 订单的咨询记录与会话信息
    @GET("wwyy/zixun/mqttIm/practiceRecords")
    fun getPracticeRecords(@QueryMap parammap: MutableMap<String, String>): Observable<String>

    /**
     * Unlike getPracticeRecords, which accepts any MutableMap, the remaining calls take a HashMap,
     * and Retrofit encodes each entry as one query parameter.
     */
    @GET("wwyy/zixun/mqttIm/contact/list")
    fun queryImContactList(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/user/info")
    fun queryImUserInfo(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/group/list")
    fun queryImGroupList(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/server/info")
    fun queryMqttServerInfo(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/config")
    fun queryMqttConfig(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/session/list")
    fun queryImSessionList(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/session/info")
    fun queryImSessionInfo(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/message/read")
    fun markImMessagesRead(@FieldMap parammap: HashMap<String, String>): Observable<String>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/session/create")
    fun createImSession(@FieldMap parammap: HashMap<String, String>): Observable<String>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/session/close")
    fun closeImSession(@FieldMap parammap: HashMap<String, String>): Observable<String>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/session/update")
    fun updateImSession(@FieldMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/message/offline")
    fun queryImOfflineMessages(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/notice/list")
    fun queryImNoticeList(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/user/update")
    fun updateImUserInfo(@FieldMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/group/info")
    fun queryImGroupInfo(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/group/members")
    fun queryImGroupMembers(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/message/send")
    fun sendImMessage(@FieldMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/message/list")
    fun queryImMessageList(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/message/history")
    fun queryImHistoryMessages(@QueryMap parammap: HashMap<String, String>): Observable<String>

    /**
     * This is one of the three typed calls, parsed into BaseResult<OnlineStatusBean>, the same
     * type OrderInfoBean keeps for its last online checks.
     */
    @GET("wwyy/zixun/mqttIm/client/onlineStatus")
    fun queryClientOnlineStatus(@QueryMap parammap: HashMap<String, String>): Observable<BaseResult<OnlineStatusBean>>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/client/type")
    fun reportMqttClientType(@FieldMap parammap: HashMap<String, String>): Observable<String>

    /**
     * This call is parsed into a list of LineFactoryBean, the RTC lines a call can be started on.
     */
    @GET("wwyy/zixun/mqttIm/factoryType")
    fun factoryType(@QueryMap parammap: HashMap<String, String>): Observable<BaseResult<List<LineFactoryBean>>>

    // 订单的通话配置：RTC 房间、签名与线路
    @GET("wwyy/zixun/mqttIm/liveConfig")
    fun getLiveConfig(@QueryMap parammap: HashMap<String, String>): Observable<String>

    /**
     * This call is parsed into a list of MsgInfoBean, so the greetings arrive already shaped as
     * chat messages.
     */
    @GET("wwyy/zixun/mqttIm/greetings")
    fun initPreImGreetings(@QueryMap parammap: HashMap<String, String>): Observable<BaseResult<List<MsgInfoBean>>>

    // 断开并拉黑本设备的 MQTT 连接 (退出登录)
    @GET("wwyy/zixun/mqttIm/addToBlacklist")
    fun addToBlacklist(@QueryMap parammap: HashMap<String, String>): Observable<String>
}
