/*
 * Holds a geometry type name and its list of point geometries, mapped by Gson.
 */
package com.example.light_wings.ui.notam

import com.google.gson.annotations.SerializedName

data class NotamGeometry(
    @SerializedName("type") val type: String?,
    @SerializedName("geometries") val geometries: List<PointGeometry>?
)
