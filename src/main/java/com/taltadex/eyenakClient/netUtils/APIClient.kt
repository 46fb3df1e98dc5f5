/*
 * Builds one Retrofit API for the whole app on the first getClient call. It uses a Gson converter,
 * a coroutine call adapter and an interceptor that adds a JSON Accept header and the bearer token.
 * Constants.BASE_URL is read only at that moment, so a later change to the server setting never
 * reaches the built client.
 */
package com.taltadex.eyenakClient.netUtils

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.taltadex.eyenakClient.utils.AppPreferences
import com.taltadex.eyenakClient.utils.Constants
import com.taltadex.eyenakClient.utils.MyApplication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIClient {
    /**
     * Each request carries the stored token, so a token saved before a restart, or by a refresh,
     * is the one sent.
     */
    private val apiInterface: APIInterface by lazy {
        val httpClient = OkHttpClient.Builder().addInterceptor { chain ->
            val token = AppPreferences.getInstance(MyApplication.getAppContext()).getFromPreference(Constants.KEY_TOKEN)
            val request = chain.request().newBuilder().header("Accept", "application/json")
            // A missing or empty token sends no Authorization header at all, rather than a bare
            // "Bearer ".
            if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }.build()
        Retrofit.Builder()
            .baseUrl(Constants.BASE_URL)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(APIInterface::class.java)
    }

    fun getClient(): APIInterface = apiInterface
}
