/*
 * Gson reads notam from the JSON key "notam"; when the key is absent, it stays null.
 */
package com.example.light_wings.ui.notam

import com.google.gson.annotations.SerializedName

data class CoreNotamData(
    @SerializedName("notam") val notam: NotamDetails?
)
