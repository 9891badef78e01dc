package com.brivonia.wzhxl.module_chat.rtc

import com.melrenia.des.common.http.HttpBase
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend's calls of the call screen, by the call's RTC room. */
interface CallApiService {
    /** state "1" calling, "2" talking, "3" ended (with its status, reason and length). */
    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/call/state")
    fun callState(@FieldMap parammap: HashMap<String, String>): Observable<String>

    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/call/netState")
    fun netState(@FieldMap parammap: HashMap<String, String>): Observable<String>

    /** A control of the peer's professional device (record, charging, light) turned on or off. */
    @FormUrlEncoded
    @POST("wwyy/zixun/mqttIm/call/command")
    fun command(@FieldMap parammap: HashMap<String, String>): Observable<String>
}

fun callApiService(): CallApiService = HttpBase.retrofit.create(CallApiService::class.java)
