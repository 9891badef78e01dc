/*
 * Declares the backend's chat endpoints for Retrofit. Each one takes its parameters as a single
 * string map, sent as form fields on POSTs and as query parameters on GETs. Each emits the raw
 * body as a string, which PresenterChat's execute then parses.
 */
package com.brivonia.wzhxl.module_chat.chat

import com.melrenia.des.common.http.HttpBase
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The backend's chat calls beside MqttServiceProvider's. */
interface ChatApiService {
    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/message/forward")
    fun forwardMessages(@FieldMap parammap: HashMap<String, String>): Observable<String>

    /** state "" asks only; "0" or "1" sets it. */
    @GET("wwyy/zixun/mqttIm/workState")
    fun workState(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/contract/create")
    fun createContract(@FieldMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/word/list")
    fun wordList(@QueryMap parammap: HashMap<String, String>): Observable<String>

    @GET("wwyy/zixun/mqttIm/consultant/detail")
    fun consultantDetail(@QueryMap parammap: HashMap<String, String>): Observable<String>
}

/**
 * Asks HttpBase.retrofit for a new proxy on every call, and PresenterChat calls it afresh for each
 * request.
 */
fun chatApiService(): ChatApiService = HttpBase.retrofit.create(ChatApiService::class.java)
