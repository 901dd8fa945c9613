/*
 * Holds one notice record as Gson reads it from JSON, binding each JSON key named in
 * @SerializedName to a nullable String property.
 */
package com.example.light_wings.ui.notam

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable Strings, so a key that is absent from the JSON leaves its property
 * null and callers must check for null. Flight levels, radius and dates stay as raw text until a
 * caller parses them. The JSON key notam_year is read into year.
 */
data class NotamDetails(
    @SerializedName("id") val id: String?,
    @SerializedName("series") val series: String?,
    @SerializedName("number") val number: String?,
    @SerializedName("notam_year") val year: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("issued") val issued: String?,
    @SerializedName("affectedFIR") val affectedFIR: String?,
    @SerializedName("selectionCode") val selectionCode: String?,
    @SerializedName("traffic") val traffic: String?,
    @SerializedName("purpose") val purpose: String?,
    @SerializedName("scope") val scope: String?,
    @SerializedName("minimumFL") val minimumFL: String?,
    @SerializedName("maximumFL") val maximumFL: String?,
    @SerializedName("location") val location: String?,
    @SerializedName("effectiveStart") val effectiveStart: String?,
    @SerializedName("effectiveEnd") val effectiveEnd: String?,
    @SerializedName("text") val text: String?,
    @SerializedName("classification") val classification: String?,
    @SerializedName("accountId") val accountId: String?,
    @SerializedName("lastUpdated") val lastUpdated: String?,
    @SerializedName("icaoLocation") val icaoLocation: String?,
    @SerializedName("coordinates") val coordinates: String?,
    @SerializedName("radius") val radius: String?
)
