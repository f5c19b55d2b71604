/*
 * Builds a Retrofit service for the game-data server, with a new OkHttp client on each call.
 */
package com.pribevel.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GameDataClient {
    /**
     * baseUrl must end with '/', e.g. "http://www.gamehost.example/".
     */
    fun create(baseUrl: String): GameDataService {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(TimeoutInterceptor())
            .build()
        // Retrofit's baseUrl throws IllegalArgumentException when the URL's path does not end in
        // "/".
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GameDataService::class.java)
    }
}
