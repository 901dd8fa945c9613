/*
 * Names four NOTAM request states, with ordinals in the order LOADING, DONE, ERROR, EMPTY.
 */
package com.example.light_wings.ui.notam

enum class NotamApiStatus { LOADING, DONE, ERROR, EMPTY }
