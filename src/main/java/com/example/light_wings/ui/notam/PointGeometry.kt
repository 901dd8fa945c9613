/*
 * Gson-mapped point geometry; both the type and the coordinate list may be null.
 */
package com.example.light_wings.ui.notam

import com.google.gson.annotations.SerializedName

data class PointGeometry(
    @SerializedName("type") val type: String?,
    @SerializedName("coordinates") val coordinates: List<Double>?
)
