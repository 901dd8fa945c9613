/*
 * Runs a foreground service that reads the device pressure sensor and converts each reading into a
 * height above the first reading taken after a start. It counts a landing each time that height
 * rises above the flight threshold and later falls below the landing threshold. Start and stop
 * requests arrive as intent actions in onStartCommand. A start resets the state in memory, saves
 * it and registers the sensor listener on the main thread. Each sensor event passes through
 * onSensorChanged into checkFlightPhase, which updates the ongoing notification, sends local
 * broadcasts and saves the flight flag and landing count with saveFlightState from an IO
 * coroutine.
 */
package com.example.light_wings.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.light_wings.MainActivity
import com.example.light_wings.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The service is its own SensorEventListener, so the same instance is passed to registerListener
 * and to both unregisterListener calls.
 */
class PressureSensorService : Service(), SensorEventListener {

    private lateinit var sensorManager: SensorManager
    private var pressureSensor: Sensor? = null
    /**
     * Holds the pressure in hPa of the first reading after a start. It is null before that reading
     * and again after a stop, and isReferencePressureSet is always changed together with it.
     */
    private var referencePressure: Float? = null
    private var isReferencePressureSet = false
    /**
     * This flag is true from the moment the height exceeds 100 m until it drops below 50 m. It is
     * saved, and onCreate restores it from the store unless a start command cancels that load
     * first.
     */
    private var isInFlightMode = false
    /**
     * The count only goes up when a landing is detected in checkFlightPhase. It goes back to 0
     * only on ACTION_START_SERVICE.
     */
    private var landingsCount = 0
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * The job is kept so that onStartCommand can cancel a load that has not yet finished.
     */
    private var initialLoadJob: Job? = null

    /**
     * With a SupervisorJob, a failing save does not cancel the other coroutines in serviceScope.
     * Cancelling this job in onDestroy ends every coroutine launched here.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    companion object {
        const val ACTION_ALTITUDE_UPDATE = "com.example.light_wings.ACTION_ALTITUDE_UPDATE"
        const val ACTION_LANDING_COUNT_UPDATE = "com.example.light_wings.ACTION_LANDING_COUNT_UPDATE"
        const val EXTRA_ALTITUDE_VALUE = "extra_altitude_value"
        const val EXTRA_CURRENT_PRESSURE_VALUE = "extra_current_pressure_value"
        const val EXTRA_LANDINGS_COUNT = "extra_landings_count"

        const val ACTION_START_SERVICE = "com.example.light_wings.ACTION_START_SERVICE"
        const val ACTION_STOP_SERVICE = "com.example.light_wings.ACTION_STOP_SERVICE"

        private const val NOTIFICATION_CHANNEL_ID = "PressureSensorChannel"
        private const val NOTIFICATION_ID = 123

        // The gap between 100 m and 50 m means that a height between the two values neither starts
        // nor ends a flight. This keeps small swings around one threshold from toggling the flag.
        private const val FLIGHT_MODE_ALTITUDE_THRESHOLD_METERS = 100.0f
        private const val LANDING_ALTITUDE_THRESHOLD_METERS = 50.0f
        // A pressure drop in hPa is multiplied by this factor to get the height in meters that is
        // compared with the thresholds. For example, going from 1000.0 to 987.0 hPa gives 13 × 8.3
        // = 107.9 m.
        private const val BAROMETRIC_FACTOR = 8.3f
        private const val TAG = "PressureSensorService"

        internal val IS_IN_FLIGHT_MODE_KEY = booleanPreferencesKey("is_in_flight_mode")
        internal val LANDINGS_COUNT_KEY = intPreferencesKey("landings_count")
    }

    override fun onCreate() {
        super.onCreate()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)

        // When the device has no pressure sensor, wakeLock stays null. The later check
        // `wakeLock?.isHeld == false` is then false, so the lock is never acquired.
        if (pressureSensor == null) {
            Log.e(TAG, "Drucksensor nicht auf diesem Gerät verfügbar.")
            stopSelf()
            return
        }
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // WakeLock wird in onStartCommand geholt und hier nur initialisiert
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LightWings::PressureWakeLock")

        // The loaded state is applied on the main thread, where a start command can cancel it.
        initialLoadJob = serviceScope.launch(Dispatchers.Main) { loadInitialFlightState() }
        Log.d(TAG, "Service onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand received action: ${intent?.action}")
        // Any other action does nothing except return START_STICKY. This includes a null intent,
        // which Android delivers when it restarts a sticky service.
        when (intent?.action) {
            ACTION_START_SERVICE -> {
                Log.d(TAG, "Starte Drucksensor-Service und setze Landungen zurück...")
                // The text can show 0 landings before the reset below runs, because a start always
                // sets the count to zero.
                startForegroundServiceWithNotification("Erfasse Höhendaten... Landungen: 0")

                // Setze Zustandsvariablen zurück und registriere Listener
                initialLoadJob?.cancel() // the saved state must not overwrite the reset
                isReferencePressureSet = false
                referencePressure = null
                isInFlightMode = false
                landingsCount = 0 // Zentrale Stelle, um Landungen bei Start zurückzusetzen

                // The save and the broadcast run one after the other on IO, so the store holds the
                // reset state before the listener can deliver the first reading.
                serviceScope.launch {
                    saveFlightState() // Speichere den zurückgesetzten Zustand
                    sendLandingCountUpdate() // Informiere UI über 0 Landungen
                    // Registered on the main thread, so onDestroy either unregisters it or cancels this first.
                    withContext(Dispatchers.Main) { pressureSensor?.let {
                        val success = sensorManager.registerListener(this@PressureSensorService, it, SensorManager.SENSOR_DELAY_NORMAL)
                        Log.d(TAG, "Sensor Listener registriert: $success")
                    } }
                }
                // The check prevents a repeated start from acquiring the lock again. The lock is held
                // for the whole measurement and released on stop or in onDestroy.
                if (wakeLock?.isHeld == false) {
                    wakeLock?.acquire()
                    Log.d(TAG, "WakeLock erworben.")
                }
            }
            ACTION_STOP_SERVICE -> {
                Log.d(TAG, "Stoppe Drucksensor-Service...")
                stopServiceInternal()
            }
        }
        return START_STICKY
    }

    private fun stopServiceInternal() {
        Log.d(TAG, "stopServiceInternal aufgerufen")
        stopForeground(STOP_FOREGROUND_REMOVE)
        sensorManager.unregisterListener(this)
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
            Log.d(TAG, "WakeLock freigegeben.")
        }
        isReferencePressureSet = false
        referencePressure = null
        // Only the flight flag and the count are saved. The reference pressure is not stored, so
        // the next start always takes a new reference.
        serviceScope.launch { saveFlightState() } // Speichere letzten Zustand
        // The stop action is also broadcast locally, so receivers inside the app learn that
        // measurement has ended.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ACTION_STOP_SERVICE))
        // Landungsanzahl nicht hier zurücksetzen, da sie für die nächste Session bei Start neu initialisiert wird.
        Log.d(TAG, "Service wird gestoppt (stopSelf).")
        stopSelf()
    }

    private fun startForegroundServiceWithNotification(contentText: String) {
        createNotificationChannel()
        val notificationIntent = Intent(this, MainActivity::class.java)
        // Using request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
        // rebuild. FLAG_IMMUTABLE is required from Android 12 onward.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("Höhenmessung aktiv")
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .build()
        try {
            // Calling startForeground again with the same NOTIFICATION_ID replaces the visible
            // notification. updateNotificationText changes the text this way.
            startForeground(NOTIFICATION_ID, notification)
            Log.d(TAG, "Vordergrunddienst gestartet/aktualisiert mit Benachrichtigung: $contentText")
        } catch (e: Exception) {
            Log.e(TAG, "Fehler beim Starten des Vordergrunddienstes: ${e.message}", e)
            stopServiceInternal() // Sauberes Beenden, wenn Foreground nicht gestartet werden kann
        }
    }
    /**
     * Every text update rebuilds the channel, the PendingIntent and the notification.
     */
    private fun updateNotificationText(newText: String) { startForegroundServiceWithNotification(newText) }

    private fun createNotificationChannel() {
        // Creating a channel whose ID already exists does not create a second one, so calling this
        // on every update is harmless. IMPORTANCE_LOW keeps the updates silent.
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Höhenmessung Service Kanal", NotificationManager.IMPORTANCE_LOW).apply { description = "Kanal für den Höhenmessungs-Service" }
        val notificationManager: NotificationManager? = getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
        Log.d(TAG, "Benachrichtigungskanal erstellt/aktualisiert.")
    }

    /**
     * Binding returns null. The app talks to the service through start intents and local
     * broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null || event.sensor?.type != Sensor.TYPE_PRESSURE) return
        // For TYPE_PRESSURE, values[0] is the air pressure in hPa.
        val currentPressure = event.values[0]

        // The first event after a start becomes the zero point. It is reported as 0 m and is not
        // checked against the thresholds.
        if (!isReferencePressureSet) {
            referencePressure = currentPressure
            isReferencePressureSet = true
            Log.i(TAG, "Referenzdruck gesetzt: $referencePressure hPa. Landungen: $landingsCount, Im Flug: $isInFlightMode")
            sendAltitudeUpdate(0.0f, currentPressure)
            updateNotificationText("Referenzhöhe gesetzt. Landungen: $landingsCount") // Initiale Notification
        } else {
            referencePressure?.let { reference ->
                val altitudeAboveReference = (reference - currentPressure) * BAROMETRIC_FACTOR
                sendAltitudeUpdate(altitudeAboveReference, currentPressure)
                checkFlightPhase(altitudeAboveReference)
            }
            // Keine automatische Referenzpunkt-Aktualisierung nach Landung in diesem Modell
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun checkFlightPhase(currentAltitudeAboveRef: Float) {
        val altitudeStr = "%.0f".format(currentAltitudeAboveRef)
        // Example trace: 107.9 m starts a flight. A later 49.8 m is below 50, so the flight ends
        // and landingsCount goes from 0 to 1.
        if (!isInFlightMode && currentAltitudeAboveRef > FLIGHT_MODE_ALTITUDE_THRESHOLD_METERS) {
            isInFlightMode = true
            Log.i(TAG, "FLUGMODUS GESTARTET. Höhe: $altitudeStr m. Landungen: $landingsCount")
            updateNotificationText("Im Flug. Höhe: ${altitudeStr}m. Landungen: $landingsCount")
        } else if (isInFlightMode && currentAltitudeAboveRef < LANDING_ALTITUDE_THRESHOLD_METERS) {
            isInFlightMode = false
            landingsCount++ // Landungen hier nur erhöhen
            Log.i(TAG, "FLUGZEUG GELANDET. Höhe: $altitudeStr m. Landungen: $landingsCount")
            sendLandingCountUpdate() // UI über neue Landezahl informieren
            updateNotificationText("Gelandet. Landungen: $landingsCount. Höhe: ${altitudeStr}m")
            // Referenzdruck wird NICHT automatisch neu gesetzt
        } else {
            // This branch covers staying on the ground or flying between the thresholds. It
            // returns before the save, so only changes of state are persisted.
            if (isInFlightMode) { // Weiterhin im Flug
                updateNotificationText("Im Flug. Höhe: ${altitudeStr}m. Landungen: $landingsCount")
            }
            return
        }

        serviceScope.launch { saveFlightState() } // Speichere Zustand nach jeder relevanten Änderung
    }


    override fun onDestroy() {
        super.onDestroy()
        serviceJob.cancel()
        // Unregistering here covers the case where the service is destroyed without receiving a
        // stop command.
        sensorManager.unregisterListener(this)
        if (wakeLock?.isHeld == true) {
            wakeLock?.release()
            Log.w(TAG, "WakeLock in onDestroy freigegeben - sollte idealerweise vorher passieren.")
        }
        Log.d(TAG, "PressureSensorService zerstört.")
    }

    private suspend fun saveFlightState() {
        // edit writes both keys in a single transaction. The fields are read when the coroutine
        // runs, so the saved values can be newer than they were at launch.
        applicationContext.flightStateDataStore.edit { preferences ->
            preferences[IS_IN_FLIGHT_MODE_KEY] = isInFlightMode
            preferences[LANDINGS_COUNT_KEY] = landingsCount
            Log.d(TAG, "Flugzustand gespeichert: Im Flug = $isInFlightMode, Landungen = $landingsCount")
        }
    }

    private suspend fun loadInitialFlightState() {
        // first() takes the current snapshot of the store. A missing key leaves the flag false.
        val prefs: Preferences = applicationContext.flightStateDataStore.data.first()
        isInFlightMode = prefs[IS_IN_FLIGHT_MODE_KEY] ?: false
        // Landungen werden beim ACTION_START_SERVICE auf 0 gesetzt.
        // Der gespeicherte Wert wird nicht in landingsCount geladen;
        // der geladene Zustand dient nur dem isInFlightMode Status.
        Log.i(TAG, "Initialen Flugzustand geladen: Im Flug = $isInFlightMode. Landezahl wird bei Start zurückgesetzt.")
    }


    /**
     * Both extras are Floats, so receivers must read them with getFloatExtra.
     */
    private fun sendAltitudeUpdate(altitude: Float, currentPressure: Float) {
        val intent = Intent(ACTION_ALTITUDE_UPDATE)
        intent.putExtra(EXTRA_ALTITUDE_VALUE, altitude)
        intent.putExtra(EXTRA_CURRENT_PRESSURE_VALUE, currentPressure)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * This is sent from an IO coroutine after a start and from the sensor callback after a
     * landing, each time with the current count.
     */
    private fun sendLandingCountUpdate() {
        val intent = Intent(ACTION_LANDING_COUNT_UPDATE)
        intent.putExtra(EXTRA_LANDINGS_COUNT, landingsCount)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        Log.d(TAG, "Landezahl-Update gesendet: $landingsCount")
    }
}
