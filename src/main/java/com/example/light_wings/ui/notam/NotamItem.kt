/*
 * Holds one NOTAM record; every field except id may be null.
 */
package com.example.light_wings.ui.notam

data class NotamItem(
    val id: String,
    val notamNumber: String?,
    val text: String?,
    val effectiveStartDate: String?,
    val effectiveEndDate: String?,
    val properties: NotamProperties?
)
