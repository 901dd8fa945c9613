/*
 * Drives PressureSensorService under Robolectric with a shadow barometer. Tests start the service
 * as the system would or through the toggle button, and feed pressure readings to its listener.
 * They check the foreground notification text, the screen labels and the landing count in the
 * flight-state DataStore. Notification checks follow read directly, while screen and store results
 * are polled with idleUntil. The cases cover the 100 m and 50 m thresholds, stopping, destroying,
 * an in-flight flag left from an earlier run, and denied permissions.
 */
package com.example.light_wings.services

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import com.example.light_wings.MainActivity
import com.example.light_wings.R
import com.example.light_wings.idleUntil
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PressureSensorServiceTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The toggle must request exactly these two permissions, in this order, as the permission test
     * checks.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
    private val sensorManager get() = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    private lateinit var sensor: Sensor

    @Before
    fun addBarometer() {
        // Robolectric's sensor manager starts with no sensors, so a pressure sensor is added
        // before each test.
        sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE)
        sensorManager.addSensor(sensor)
    }

    private fun startIntent() = Intent(app, PressureSensorService::class.java).setAction(PressureSensorService.ACTION_START_SERVICE)

    /** Starts the service with intent as the system would, and waits until it listens to the barometer. */
    private fun runService(intent: Intent): PressureSensorService {
        // Flags 0 and start ID 1 match a first start; idleUntil then covers a listener that is
        // registered after onStartCommand returns.
        val service = Robolectric.buildService(PressureSensorService::class.java, intent).create().startCommand(0, 1).get()
        idleUntil { sensorManager.hasListener(service) }
        return service
    }

    private fun read(vararg hectopascals: Float) {
        for (pressure in hectopascals) {
            // Each value becomes one event, delivered in order to every registered listener.
            sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(pressure)).build())
        }
    }

    private fun PressureSensorService.notificationText() =
        shadowOf(this).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * Reads one snapshot of the store; the result is null while no landing count has ever been
     * written.
     */
    private fun storedLandings() = runBlocking { app.flightStateDataStore.data.first()[PressureSensorService.LANDINGS_COUNT_KEY] }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Starts measuring from the toggle with all permissions granted, and returns the service. */
    private fun startFromToggle(activity: MainActivity): PressureSensorService {
        shadowOf(app).grantPermissions(*permissions)
        activity.findViewById<Button>(R.id.togglePressureButton).performClick()
        // The click only queues a start request, so the test takes that intent and runs the
        // service from it.
        val started = shadowOf(app).nextStartedService
        assertEquals(PressureSensorService.ACTION_START_SERVICE, started.action)
        return runService(started)
    }

    @Test
    fun toggleStartsMeasuringAndTheScreenShowsAltitudeAndLandings() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val service = startFromToggle(activity)
        assertEquals(123, shadowOf(service).lastForegroundNotificationId)

        // With 1013.25 hPa first, 1000 hPa is about 111 m, above the 100 m flight threshold. Then
        // 1010 hPa is 27 m, below 50 m, so exactly one landing counts.
        read(1013.25f, 1000f, 1010f)
        idleUntil { activity.text(R.id.landingsCountTextView) == "Landungen: 1" }

        assertEquals("Höhe: 27.0 m", activity.text(R.id.pressureTextView))
        assertEquals("Höhenmessung stoppen", activity.text(R.id.togglePressureButton))
        assertEquals("Gelandet. Landungen: 1. Höhe: 27m", service.notificationText())
        // The DataStore write may finish after the screen updates, so the stored count is polled.
        idleUntil { storedLandings() == 1 }
    }

    @Test
    fun flightNeedsMoreThan100mAndLandingLessThan50m() {
        val service = runService(startIntent())
        // 1010 hPa is 27 m, under the flight threshold, so only the reference is reported.
        read(1013.25f, 1010f)
        assertEquals("Referenzhöhe gesetzt. Landungen: 0", service.notificationText())
        read(1001.3f) // 99.2 m: not yet flying
        assertEquals("Referenzhöhe gesetzt. Landungen: 0", service.notificationText())
        read(1001f) // 101.7 m
        assertEquals("Im Flug. Höhe: 102m. Landungen: 0", service.notificationText())
        read(1006f) // 60.2 m: still flying
        assertEquals("Im Flug. Höhe: 60m. Landungen: 0", service.notificationText())
        read(1008f) // 43.6 m
        assertEquals("Gelandet. Landungen: 1. Höhe: 44m", service.notificationText())
        read(1012f) // below 50 m again without a flight: no second landing
        assertEquals("Gelandet. Landungen: 1. Höhe: 44m", service.notificationText())
        idleUntil { storedLandings() == 1 }
    }

    @Test
    fun stopEndsTheServiceAndClearsTheAltitude() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val service = startFromToggle(activity)
        // 1012 hPa, 1.25 hPa under the first reading, gives 10.4 m.
        read(1013.25f, 1012f)
        idleUntil { activity.text(R.id.pressureTextView) == "Höhe: 10.4 m" }

        activity.findViewById<Button>(R.id.togglePressureButton).performClick()
        val stop = shadowOf(app).nextStartedService
        assertEquals(PressureSensorService.ACTION_STOP_SERVICE, stop.action)
        // The stop intent is delivered by hand, as a second start with ID 2.
        service.onStartCommand(stop, 0, 2)
        idleUntil { activity.text(R.id.pressureTextView) == "Höhe: -- m" }

        assertEquals("Höhenmessung starten", activity.text(R.id.togglePressureButton))
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertFalse(sensorManager.hasListener(service))
    }

    @Test
    fun aFlightSavedByAnEarlierSessionCountsNoLandingAfterANewStart() {
        // Writes an in-flight flag, as a session that ended in the air would leave it.
        runBlocking { app.flightStateDataStore.edit { it[PressureSensorService.IS_IN_FLIGHT_MODE_KEY] = true } }
        // Every IO thread waits, so the saved state can only be loaded after the start command.
        val ioBusy = CountDownLatch(1)
        // 64 is the default IO parallelism limit unless the machine has more cores, so the
        // service's IO work queues behind these jobs until countDown.
        repeat(64) { CoroutineScope(Dispatchers.IO).launch { ioBusy.await() } }
        val controller = Robolectric.buildService(PressureSensorService::class.java, startIntent()).create().startCommand(0, 1)
        ioBusy.countDown()
        idleUntil { sensorManager.hasListener(controller.get()) }
        read(1013.25f, 1012f)
        // The stale flag must not turn this 10.4 m reading into a landing, so the count stays 0.
        assertEquals("Referenzhöhe gesetzt. Landungen: 0", controller.get().notificationText())
    }

    @Test
    fun destroyWithoutStopReleasesTheBarometer() {
        val service = runService(startIntent())
        // onDestroy runs without a stop intent first.
        service.onDestroy()
        assertFalse(sensorManager.hasListener(service))
    }

    /**
     * Searches depth-first for a TextView whose text equals text exactly; buttons match too,
     * because they extend TextView.
     */
    private fun findText(root: View, text: String): Boolean = when (root) {
        is TextView -> root.text.toString() == text
        is ViewGroup -> (0 until root.childCount).any { findText(root.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun deniedPermissionsShowTheRationaleOrTheSettingsDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val denied = IntArray(permissions.size) { PackageManager.PERMISSION_DENIED }
        val packageManager = shadowOf(app.packageManager)

        // Denied once: the system would still explain, so the snackbar offers to ask again.
        permissions.forEach { packageManager.setShouldShowRequestPermissionRationale(it, true) }
        activity.findViewById<Button>(R.id.togglePressureButton).performClick()
        var request = shadowOf(activity).lastRequestedPermission
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        // Robolectric only records the request, so the test answers it with the same code and
        // permissions, all denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        idleUntil { findText(activity.window.decorView, "Die Höhenmessung braucht Standort- und Benachrichtigungsberechtigungen.") }
        assertEquals("Benachrichtigungsberechtigung verweigert.", ShadowToast.getTextOfLatestToast())
        // Two toasts in all so far, the latest about the notification permission.
        assertEquals(2, ShadowToast.shownToastCount())

        // Denied for good: only the app's settings can grant them.
        permissions.forEach { packageManager.setShouldShowRequestPermissionRationale(it, false) }
        activity.findViewById<Button>(R.id.togglePressureButton).performClick()
        request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(findText(dialog.window!!.decorView, "Bitte erteile die Berechtigungen in den App-Einstellungen."))
        // Draining the queue makes the next started activity the one that the dialog's button
        // opens.
        while (shadowOf(activity).nextStartedActivity != null) Unit // the permission requests
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        var settings: Intent? = null
        // also keeps the intent, because each nextStartedActivity call removes the one it returns.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { settings = it } != null }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings!!.action)
        assertEquals("package:com.example.light_wings", settings!!.data.toString())
        // peek does not remove anything; null means neither denial queued a service start.
        assertEquals(null, shadowOf(app).peekNextStartedService())
    }
}
