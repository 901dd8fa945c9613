/*
 * Retrofit calls to the notams endpoint, filtered either by ICAO location or by latitude,
 * longitude and radius. Each call returns the raw Response, so the HTTP status and the error body
 * stay available.
 */
package com.example.light_wings.data.repository

import com.example.light_wings.ui.notam.NotamResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface NotamApiService {

    @GET("notams")
    suspend fun getNotamsByIcao(@Query("icaoLocation") icaoLocation: String): Response<NotamResponse>

    /**
     * radius is in nautical miles.
     */
    @GET("notams")
    suspend fun getNotamsByRadius(
        @Query("locationLatitude") latitude: Double,
        @Query("locationLongitude") longitude: Double,
        @Query("locationRadius") radius: Int
    ): Response<NotamResponse>
}
