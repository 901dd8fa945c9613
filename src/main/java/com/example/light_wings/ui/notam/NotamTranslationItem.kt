/*
 * Pairs a translation type with formatted text; either may be null.
 */
package com.example.light_wings.ui.notam

import com.google.gson.annotations.SerializedName

data class NotamTranslationItem(
    @SerializedName("type") val type: String?,
    @SerializedName("formattedText") val formattedText: String?
)
