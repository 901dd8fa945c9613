package com.example.light_wings.data.repository

import com.example.light_wings.ui.notam.NotamResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The NOTAM web API. Its base address is the system property notam.api.url, by default the FAA
 * NOTAM API.
 */
class NotamRepository {

    private val api: NotamApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("notam.api.url", DEFAULT_BASE_URL))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(NotamApiService::class.java)

    suspend fun getNotamsForIcao(icao: String): Response<NotamResponse> = api.getNotamsByIcao(icao)

    suspend fun getNotamsForRadius(lat: Double, lon: Double, dist: Int): Response<NotamResponse> =
        api.getNotamsByRadius(lat, lon, dist)

    companion object {
        const val DEFAULT_BASE_URL = "https://external-api.faa.gov/notamapi/v1/"
    }
}
