/*
 * Wraps a NOTAM's core data object, which may be null.
 */
package com.example.light_wings.ui.notam

data class NotamProperties(
    val coreNOTAMData: CoreNotamData?
)
