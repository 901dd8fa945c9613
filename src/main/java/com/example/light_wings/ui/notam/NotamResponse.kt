/*
 * Holds one page of NOTAM results with paging counts; Gson maps each field by its SerializedName
 * key.
 */
package com.example.light_wings.ui.notam

import com.google.gson.annotations.SerializedName

data class NotamResponse(
    @SerializedName("pageSize") val pageSize: Int?,
    @SerializedName("pageNum") val pageNum: Int?,
    @SerializedName("totalCount") val totalCount: Int?,
    @SerializedName("totalPages") val totalPages: Int?,
    @SerializedName("items") val items: List<NotamItem>?
)
