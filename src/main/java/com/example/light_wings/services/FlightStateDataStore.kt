package com.example.light_wings.services

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Flight mode and landing count of PressureSensorService. There is one store per process, whether
 * it is reached through the property or the function.
 */
val Context.flightStateDataStore: DataStore<Preferences> by preferencesDataStore(name = "flight_state")

// The property's getter already has this name on the JVM.
@JvmName("flightStateDataStoreOf")
fun getFlightStateDataStore(context: Context): DataStore<Preferences> = context.flightStateDataStore
