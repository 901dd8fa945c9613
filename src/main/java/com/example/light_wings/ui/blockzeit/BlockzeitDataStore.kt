package com.example.light_wings.ui.blockzeit

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.blockzeitDataStore: DataStore<Preferences> by preferencesDataStore(name = "blockzeit")

/**
 * The store of the last saved block time, under BlockzeitViewModel.PreferencesKeys.
 */
fun Application.getDataStore(): DataStore<Preferences> = blockzeitDataStore
