package com.example.light_wings.ui.blockzeit

/**
 * What the Blockzeit screen shows. status is the name of a toast string without its "toast_"
 * prefix, such as "data_saved", or a literal message; null shows nothing.
 */
data class BlockzeitUiState(
    val startCounter: String = "",
    val endCounter: String = "",
    val elapsedTime: String = "00:00",
    val startTime: String = "",
    val landingTime: String = "",
    val logDate: String = "",
    val status: String? = null
)
