/*
 * Backs a block-time screen: it turns two counter readings measured in hours into a flight
 * duration, start and landing clock times and a log date, stores them in a preferences DataStore,
 * and mirrors the stored values into a LiveData UI state. At construction it starts collecting the
 * stored block-time data, reads the landing count once from the flight-state DataStore and
 * registers a local broadcast receiver. The receiver updates the altitude, raw pressure,
 * service-activity and landing-count LiveData from broadcasts that use PressureSensorService's
 * action constants. This class also starts and stops that service through intents, and it
 * unregisters the receiver in onCleared.
 */
package com.example.light_wings.ui.blockzeit

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.light_wings.services.PressureSensorService
import com.example.light_wings.services.getFlightStateDataStore
import java.io.IOException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Locale
import kotlin.math.round
import kotlin.math.truncate
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The ViewModel is tied to the Application rather than to an Activity, so getApplication()
 * provides the context for the DataStores, the service intents and LocalBroadcastManager.
 */
class BlockzeitViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the stored block-time entries named in PreferencesKeys; the landing count is read from
     * a separate flight-state DataStore.
     */
    private val dataStore: DataStore<Preferences> = application.getDataStore()
    /**
     * The only writable source of the screen state; every status message, both error codes and
     * free text, goes into its status field.
     */
    private val _uiState = MutableLiveData(BlockzeitUiState())
    val uiState: LiveData<BlockzeitUiState> = _uiState

    // BroadcastReceiver um Daten vom Service zu empfangen
    private var sensorDataReceiver: BroadcastReceiver? = null

    // LiveData für UI-Updates, die von den Broadcasts kommen
    private val _currentAltitude = MutableLiveData<Float?>()
    /**
     * Null means no reading is shown, which is what the stop broadcast posts.
     */
    val currentAltitude: LiveData<Float?> = _currentAltitude


    private val _rawPressure = MutableLiveData<Float?>()
    /**
     * Same pattern as currentAltitude, carrying the pressure value from the update broadcast.
     */
    val rawPressure: LiveData<Float?> = _rawPressure

    // LiveData für den Aktivitätsstatus des Sensor-Services
    private val _isPressureServiceActive = MutableLiveData<Boolean>(false) // Standardmäßig nicht aktiv
    /**
     * Set at once by startAltitudeSensing and stopAltitudeSensing, and corrected by broadcasts, so
     * it follows the latest signal from either source.
     */
    val isPressureServiceActive: LiveData<Boolean> = _isPressureServiceActive

    // Landezahl, wird über Broadcasts vom Service aktualisiert
    private val _landingsCount = MutableLiveData<Int>(0) // Starten mit 0
    /**
     * Starts at 0, replaced by the stored value once it has loaded, and after that by update
     * broadcasts.
     */
    val landingsCount: LiveData<Int> = _landingsCount


    /**
     * The two loads launch coroutines and return at once; the receiver is registered
     * synchronously, so broadcasts can arrive before the stored values have loaded.
     */
    init {
        loadInitialBlockzeitData()
        loadInitialLandingsCount()
        registerSensorDataReceiver()
    }

    /**
     * Keeps collecting for the lifetime of viewModelScope, so every later DataStore edit reaches
     * _uiState through this path as well.
     */
    private fun loadInitialBlockzeitData() {
        viewModelScope.launch {
            // An IOException is turned into a status text; because catch emits nothing, collection
            // then ends and later edits are no longer mirrored; other exceptions are rethrown.
            dataStore.data
                .catch { exception ->
                    if (exception is IOException) {
                        _uiState.value = _uiState.value?.copy(status = "Fehler beim Laden der Blockzeitdaten: ${exception.localizedMessage}")
                    } else throw exception
                }
                .map { prefs ->
                    val startCounter = prefs[PreferencesKeys.START_COUNTER] ?: ""
                    // Missing counters become empty strings, so the input fields show blank
                    // instead of null.
                    val endCounter = prefs[PreferencesKeys.END_COUNTER] ?: ""
                    val elapsedSeconds = prefs[PreferencesKeys.ELAPSED_TIME_SECONDS]
                    val startTimestampUtc = prefs[PreferencesKeys.START_TIMESTAMP_UTC]
                    val landingTimestampUtc = prefs[PreferencesKeys.LANDING_TIMESTAMP_UTC]
                    // Whole hours and minutes are taken by integer division and leftover seconds
                    // are dropped, e.g. 5430 s gives 1 hour and 1 minute, "01:30"; no stored value
                    // shows "00:00".
                    val elapsedTimeFormatted = elapsedSeconds?.let {
                        val hours = it / 3600
                        val minutes = (it % 3600) / 60
                        String.format("%02d:%02d", hours, minutes)
                    } ?: "00:00"
                    val startTimeDisplay: String
                    val logDateDisplay: String
                    // Start time and log date are built only together, from the same timestamp;
                    // without a timestamp both stay empty.
                    if (startTimestampUtc != null) {
                        val startInstant = Instant.ofEpochMilli(startTimestampUtc)
                        val startOffsetDateTimeUtc = startInstant.atOffset(ZoneOffset.UTC)
                        startTimeDisplay = formatOffsetDateTime(startOffsetDateTimeUtc)
                        // Unlike the clock times, which are shown in UTC, the date is formatted
                        // with SimpleDateFormat in the device's default time zone.
                        logDateDisplay = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(startTimestampUtc)
                    } else {
                        startTimeDisplay = ""
                        logDateDisplay = ""
                    }
                    // Landing time is formatted in UTC on its own, so it can be present even when
                    // no start timestamp is stored.
                    val landingTimeDisplay: String = if (landingTimestampUtc != null) {
                        val landingInstant = Instant.ofEpochMilli(landingTimestampUtc)
                        val landingOffsetDateTimeUtc = landingInstant.atOffset(ZoneOffset.UTC)
                        formatOffsetDateTime(landingOffsetDateTimeUtc)
                    } else {
                        ""
                    }
                    // Built without a status argument, so each emission replaces the whole state,
                    // including any status set earlier.
                    BlockzeitUiState(
                        startCounter = startCounter,
                        endCounter = endCounter,
                        elapsedTime = elapsedTimeFormatted,
                        startTime = startTimeDisplay,
                        landingTime = landingTimeDisplay,
                        logDate = logDateDisplay
                    )
                }
                .collect { uiState ->
                    _uiState.value = uiState
                }
        }
    }

    /**
     * Reads a single snapshot; later changes come only through ACTION_LANDING_COUNT_UPDATE
     * broadcasts.
     */
    private fun loadInitialLandingsCount() {
        viewModelScope.launch {
            try {
                // Greifen Sie auf den DataStore zu, in dem der PressureSensorService seine Zählerdaten speichert.
                val initialCountFlow = getFlightStateDataStore(getApplication()).data
                    .map { prefs ->
                        prefs[PressureSensorService.LANDINGS_COUNT_KEY] ?: 0
                    }

                // firstOrNull returns null only if the flow ends without a value, because a
                // missing key has already been mapped to 0.
                val initialCount = initialCountFlow.firstOrNull()
                if (initialCount != null) {
                    _landingsCount.postValue(initialCount)
                    Log.d("ViewModel", "Initiale Landezahl geladen: $initialCount")
                }
            } catch (e: Exception) {
                Log.e("ViewModel", "Fehler beim Laden der initialen Landezahl: ${e.localizedMessage}", e)
            }
        }
    }

    /**
     * Checks the inputs, derives every display value from the counter difference and the current
     * time, then saves asynchronously; on a validation failure nothing is written.
     */
    fun calculateAndSaveBlockzeit(startCounterStr: String, endCounterStr: String) {
        // Clears any old status first, so each returning branch leaves only its own code.
        _uiState.value = _uiState.value?.copy(status = null)
        val start = startCounterStr.toDoubleOrNull()
        val end = endCounterStr.toDoubleOrNull()
        // The empty check runs before the numeric check, so a blank field reports
        // error_empty_inputs rather than error_invalid_numeric.
        if (startCounterStr.isEmpty() || endCounterStr.isEmpty()) {
            _uiState.value = _uiState.value?.copy(status = "error_empty_inputs")
            return
        }
        if (start == null || end == null) {
            _uiState.value = _uiState.value?.copy(status = "error_invalid_numeric")
            return
        }
        if (start < 0 || end < 0) {
            _uiState.value = _uiState.value?.copy(status = "error_negative_values")
            return
        }
        // A zero difference counts as an error too, so a stored duration is always positive.
        if (end <= start) {
            _uiState.value = _uiState.value?.copy(status = "error_end_before_start")
            return
        }
        // Differenz der Zählerstände in Stunden
        val durationHours = end - start
        // Example: start 1234.5 and end 1236.25 give 1.75 h and 6300 s.
        val durationSeconds = 3600 * durationHours
        val totalSeconds = round(durationSeconds).toLong()
        val hours = truncate(durationHours).toLong()
        // The fractional hour is rounded to whole minutes, e.g. 0.75 h gives 45, so 1.75 h is
        // shown as "01:45".
        val minutes = round((durationHours - hours) * 60).toInt()
        // Rounding can give 60 minutes; 0.999 h gives hours 0 and minutes 60, which the carry
        // turns into "01:00".
        val elapsedTimeStr = String.format("%02d:%02d", hours + minutes / 60, minutes % 60)
        // The landing is taken to be the moment of the calculation, not a value entered by the
        // user.
        val endInstant = Instant.now()
        val endOffsetDateTimeUtc = endInstant.atOffset(ZoneOffset.UTC)
        val landingTimeStr = formatOffsetDateTime(endOffsetDateTimeUtc)
        // The start is worked back from now using the unrounded duration, e.g. 6300 s puts it
        // 6,300,000 ms before the landing instant.
        val startTimestampUtc = endInstant.toEpochMilli() - (durationSeconds * 1000).toLong()
        val startInstant = Instant.ofEpochMilli(startTimestampUtc)
        val startOffsetDateTimeUtc = startInstant.atOffset(ZoneOffset.UTC)
        val startTimeStr = formatOffsetDateTime(startOffsetDateTimeUtc)
        // As in loading, the log date uses the default time zone while the times are in UTC.
        val localDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(startTimestampUtc)

        // Every value is computed before launch, so the coroutine writes only the snapshot taken
        // at call time.
        viewModelScope.launch {
            try {
                dataStore.edit { prefs ->
                    prefs[PreferencesKeys.START_COUNTER] = startCounterStr
                    prefs[PreferencesKeys.END_COUNTER] = endCounterStr
                    prefs[PreferencesKeys.ELAPSED_TIME_SECONDS] = totalSeconds
                    prefs[PreferencesKeys.START_TIMESTAMP_UTC] = startTimestampUtc
                    prefs[PreferencesKeys.LANDING_TIMESTAMP_UTC] = endInstant.toEpochMilli()
                }
                // Set only after the edit succeeds, so "data_saved" is never shown for a failed
                // write.
                _uiState.value = BlockzeitUiState(
                    startCounter = startCounterStr,
                    endCounter = endCounterStr,
                    elapsedTime = elapsedTimeStr,
                    startTime = startTimeStr,
                    landingTime = landingTimeStr,
                    logDate = localDate,
                    status = "data_saved"
                )
            } catch (e: IOException) {
                _uiState.value = _uiState.value?.copy(status = "Fehler beim Speichern der Blockzeit: ${e.localizedMessage}")
            }
        }
    }

    /**
     * Sets up the next leg: the old end counter becomes the new start, and the new end is one hour
     * later; the currentStartCounter argument is not read.
     */
    fun swapAndSaveValues(currentStartCounter: String, currentEndCounter: String) {
        val newStartCounter = currentEndCounter
        // Example: "1236.25" gives "1237.25"; a non-numeric end gives "1.0", while newStartCounter
        // keeps the raw text.
        val newEndCounter = ((currentEndCounter.toDoubleOrNull() ?: 0.0) + 1.0).toString()

        viewModelScope.launch {
            try {
                dataStore.edit { prefs ->
                    prefs[PreferencesKeys.START_COUNTER] = newStartCounter
                    prefs[PreferencesKeys.END_COUNTER] = newEndCounter
                }
                _uiState.value = _uiState.value?.copy(
                    startCounter = newStartCounter,
                    endCounter = newEndCounter,
                    status = "data_saved"
                )
            } catch (e: IOException) {
                _uiState.value = _uiState.value?.copy(status = "Fehler beim Speichern der Swap-Werte.")
            }
        }
    }

    /**
     * Keeps only the hour and minute of the given offset, e.g. 14:07:59Z gives "14:07"; seconds
     * are dropped, not rounded.
     */
    private fun formatOffsetDateTime(offsetDateTime: OffsetDateTime): String {
        val hour = offsetDateTime.hour
        val minute = offsetDateTime.minute
        return String.format("%02d:%02d", hour, minute)
    }


    /**
     * Only updates the in-memory state; nothing is written until calculateAndSaveBlockzeit or
     * swapAndSaveValues runs.
     */
    fun onStartCounterChanged(text: String) {
        _uiState.value = _uiState.value?.copy(startCounter = text, status = null)
    }

    fun onEndCounterChanged(text: String) {
        _uiState.value = _uiState.value?.copy(endCounter = text, status = null)
    }


    // DataStore Keys für Ihre Blockzeit-Daten
    object PreferencesKeys {
        /**
         * The counters are stored as the text the user entered, not as parsed numbers.
         */
        val START_COUNTER = stringPreferencesKey("start_counter")
        val END_COUNTER = stringPreferencesKey("end_counter")
        /**
         * Whole seconds, already rounded, from which loading derives the HH:MM text.
         */
        val ELAPSED_TIME_SECONDS = longPreferencesKey("elapsed_time_seconds")
        /**
         * Both timestamps are epoch milliseconds, so loading can rebuild the UTC clock times and
         * the log date.
         */
        val START_TIMESTAMP_UTC = longPreferencesKey("start_timestamp_utc")
        val LANDING_TIMESTAMP_UTC = longPreferencesKey("landing_timestamp_utc")
    }

// --- LOGIK FÜR DIE HÖHENMESSUNG ---

    /**
     * Startet den PressureSensorService, um Höhenmessungen durchzuführen.
     * Diese Funktion sollte von Ihrer UI aufgerufen werden, wenn Sie die Messung starten möchten.
     */
    fun startAltitudeSensing() {
        Log.d("ViewModel", "startAltitudeSensing() aufgerufen.")
        // The guard relies on this flag alone, which broadcasts can change as well as the start
        // and stop calls.
        if (_isPressureServiceActive.value != true) { // Nur starten, wenn nicht bereits aktiv
            val intent = Intent(getApplication(), PressureSensorService::class.java).apply {
                action = PressureSensorService.ACTION_START_SERVICE
            }
            getApplication<Application>().startService(intent)
            // Set optimistically before the service sends anything; the first altitude update
            // broadcast confirms it.
            _isPressureServiceActive.value = true // Status auf true setzen
        } else {
            Log.d("ViewModel", "PressureSensorService ist bereits aktiv.")
        }
    }

    /**
     * Stoppt den PressureSensorService, um Höhenmessungen zu beenden.
     * Diese Funktion sollte von Ihrer UI aufgerufen werden, wenn Sie die Messung stoppen möchten.
     */
    fun stopAltitudeSensing() {
        Log.d("ViewModel", "stopAltitudeSensing() aufgerufen.")
        // The stop is delivered as an action through startService, so the service handles it like
        // any other command.
        val intent = Intent(getApplication(), PressureSensorService::class.java).apply {
            action = PressureSensorService.ACTION_STOP_SERVICE
        }
        getApplication<Application>().startService(intent) // startService() genügt, um einen onStartCommand im laufenden Service zu triggern
        // Cleared at once, without waiting for the stop broadcast that also clears the readings.
        _isPressureServiceActive.value = false // Status auf false setzen
    }

    /**
     * Registriert den BroadcastReceiver, um Daten vom PressureSensorService zu empfangen.
     */
    private fun registerSensorDataReceiver() {
        // The null check keeps a second call from registering a duplicate receiver.
        if (sensorDataReceiver == null) {
            sensorDataReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    intent?.let {
                        when (it.action) {
                            PressureSensorService.ACTION_ALTITUDE_UPDATE -> {
                                // -1f is the default used when an extra is missing, and a value
                                // equal to it is not posted.
                                val altitude = it.getFloatExtra(PressureSensorService.EXTRA_ALTITUDE_VALUE, -1f)
                                val pressure = it.getFloatExtra(PressureSensorService.EXTRA_CURRENT_PRESSURE_VALUE, -1f)
                                if (altitude != -1f) {
                                    _currentAltitude.postValue(altitude)
                                }
                                if (pressure != -1f) {
                                    _rawPressure.postValue(pressure)
                                }
                                // Any altitude broadcast marks the service as active, even if it
                                // was started from somewhere other than startAltitudeSensing.
                                _isPressureServiceActive.postValue(true) // Stellt sicher, dass der UI-Status immer aktuell ist
                            }
                            // Resets all three sensor values together, so the UI shows no stale
                            // reading after a stop.
                            PressureSensorService.ACTION_STOP_SERVICE -> {
                                _isPressureServiceActive.postValue(false)
                                _currentAltitude.postValue(null)
                                _rawPressure.postValue(null)
                            }
                            PressureSensorService.ACTION_LANDING_COUNT_UPDATE -> {
                                // A missing extra is read as 0 and posted like any other count.
                                val newLandingsCount = it.getIntExtra(PressureSensorService.EXTRA_LANDINGS_COUNT, 0)
                                _landingsCount.postValue(newLandingsCount)
                                Log.d("ViewModelReceiver", "Landezahl Update empfangen: $newLandingsCount")
                            }
                        }
                    }
                }
            }
            // Only these three actions reach onReceive, matching the branches of the when.
            val intentFilter = IntentFilter().apply {
                addAction(PressureSensorService.ACTION_ALTITUDE_UPDATE)
                addAction(PressureSensorService.ACTION_LANDING_COUNT_UPDATE)
                addAction(PressureSensorService.ACTION_STOP_SERVICE)
            }
            // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
            // inside this app are received.
            LocalBroadcastManager.getInstance(getApplication()).registerReceiver(sensorDataReceiver!!, intentFilter)
            Log.d("ViewModel", "SensorDataReceiver registriert.")
        }
    }

    /**
     * Deregistriert den BroadcastReceiver, um Speicherlecks zu vermeiden.
     */
    private fun unregisterSensorDataReceiver() {
        // Setting the field back to null lets registerSensorDataReceiver register a new receiver
        // again later.
        sensorDataReceiver?.let {
            LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(it)
            sensorDataReceiver = null
            Log.d("ViewModel", "SensorDataReceiver deregistriert.")
        }
    }

    // Diese Methode wird aufgerufen, wenn das ViewModel zerstört wird
    override fun onCleared() {
        // Unregistering here ends broadcast updates once the ViewModel is discarded; the DataStore
        // collection ends with viewModelScope.
        super.onCleared()
        unregisterSensorDataReceiver() // Receiver deregistrieren, um Speicherlecks zu verhindern
        Log.d("ViewModel", "onCleared aufgerufen, Receiver deregistriert.")
    }



}
