/*
 * A single Retrofit instance, built on first use, that apiService and mqttApiService create their
 * interfaces from. Every request passes through one interceptor that sets the token and channel
 * headers.
 */
package com.melrenia.des.common.http

import com.melrenia.des.common.UserSession
import com.melrenia.des.utils.SystemUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** The backend's client: every call carries the session's token and the app's channel. */
object HttpBase {
    val retrofit: Retrofit by lazy {
        // The token is read for each request, so a token saved after login or refresh takes effect
        // without rebuilding the client; logged out, it is an empty header.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("token", UserSession.getToken())
                .header("channel", getChannel())
                .build())
        }.build()
        // The scalars converter comes first, so String results arrive as the raw body and other
        // types go to Gson.
        Retrofit.Builder()
            .baseUrl(ApiH5.getBaseUrl())
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    @JvmStatic
    fun getChannel(): String = SystemUtil.getChannelName()
}
