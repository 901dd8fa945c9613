/*
 * Robolectric tests of the Blockzeit screen. Each test types counter readings and presses OK or
 * swap-and-add. It then checks the toast, the shown block time, clock times and date, and the keys
 * in the blockzeit DataStore. One test relaunches the activity to see the saved values return.
 * Results of a click arrive later, so they are awaited with idleUntil.
 */
package com.example.light_wings.ui.blockzeit

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.example.light_wings.MainActivity
import com.example.light_wings.R
import com.example.light_wings.idleUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BlockzeitFragmentTest {

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.enterCounters(start: String, end: String) {
        findViewById<EditText>(R.id.startCounterEditText).setText(start)
        findViewById<EditText>(R.id.endCounterEditText).setText(end)
    }

    /**
     * Blocks the test thread until it gets one snapshot of the store.
     */
    private fun storedPreferences() = runBlocking {
        RuntimeEnvironment.getApplication().getDataStore().data.first()
    }

    /**
     * Converts HH:MM to minutes since midnight, e.g. 01:45 gives 105.
     */
    private fun minutesOfDay(time: String) = time.substring(0, 2).toInt() * 60 + time.substring(3).toInt()

    @Test
    fun okCalculatesShowsAndSavesTheBlockTime() {
        val activity = launch()
        // 1236.25 − 1234.5 = 1.75 counter hours, i.e. 105 minutes, shown as 01:45 and stored as
        // 6300 seconds.
        activity.enterCounters("1234.5", "1236.25")
        // Clears earlier toasts so the wait below ends on this click's toast.
        ShadowToast.reset()
        activity.findViewById<Button>(R.id.okayButton).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("Daten gespeichert", ShadowToast.getTextOfLatestToast())
        assertEquals("01:45", activity.text(R.id.elapsedTimeTextView))
        val start = activity.text(R.id.startTimeTextView)
        val landing = activity.text(R.id.landingTimeTextView)
        assertTrue(landing.matches(Regex("\\d\\d:\\d\\d")))
        // Start lies 105 minutes before landing. Adding 1440 keeps a start before midnight
        // positive, e.g. landing 00:30 gives (30 − 105 + 1440) % 1440 = 1365, i.e. 22:45.
        assertEquals((minutesOfDay(landing) - 105 + 1440) % 1440, minutesOfDay(start))
        // The expected date is the date 105 minutes before now, so a block time across midnight
        // shows the earlier day.
        assertEquals(SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() - 6_300_000)), activity.text(R.id.dateTextView))

        val prefs = storedPreferences()
        assertEquals("1234.5", prefs[BlockzeitViewModel.PreferencesKeys.START_COUNTER])
        assertEquals("1236.25", prefs[BlockzeitViewModel.PreferencesKeys.END_COUNTER])
        assertEquals(6300L, prefs[BlockzeitViewModel.PreferencesKeys.ELAPSED_TIME_SECONDS])
        // Only the difference is fixed by the input: 105 min × 60,000 ms = 6,300,000.
        assertEquals(6_300_000L, prefs[BlockzeitViewModel.PreferencesKeys.LANDING_TIMESTAMP_UTC]!! - prefs[BlockzeitViewModel.PreferencesKeys.START_TIMESTAMP_UTC]!!)
    }

    @Test
    fun invalidCountersShowTheirErrorAndSaveNothing() {
        val activity = launch()
        val cases = listOf(
            Triple("", "1236.25", "Bitte Start- und Endzählerstand eingeben."),
            Triple("12a", "1236.25", "Bitte gültige Zahlen eingeben."),
            Triple("-1", "1236.25", "Zählerstände dürfen nicht negativ sein."),
            Triple("1236.25", "1236.25", "Der Endzählerstand muss größer als der Startzählerstand sein."),
            Triple("1236.25", "1234.5", "Der Endzählerstand muss größer als der Startzählerstand sein.")
        )
        // Comparing whole snapshots before and after shows that no case wrote any key.
        val before = storedPreferences()
        for ((start, end, message) in cases) {
            activity.enterCounters(start, end)
            ShadowToast.reset()
            activity.findViewById<Button>(R.id.okayButton).performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() != null }
            // When a case fails, the label names its inputs, e.g. "12a → 1236.25".
            assertEquals("$start → $end", message, ShadowToast.getTextOfLatestToast())
        }
        assertEquals(before, storedPreferences())
    }

    @Test
    fun savedBlockTimeComesBackOnANewScreen() {
        val first = launch()
        // 0.3 counter hours is 18 minutes, hence 00:18.
        first.enterCounters("1234.5", "1234.8")
        first.findViewById<Button>(R.id.okayButton).performClick()
        // Waits for the save so that the relaunched screen below has the values to load.
        idleUntil { storedPreferences()[BlockzeitViewModel.PreferencesKeys.END_COUNTER] == "1234.8" }
        idleUntil { first.text(R.id.elapsedTimeTextView) == "00:18" }
        val saved = listOf(R.id.startTimeTextView, R.id.landingTimeTextView, R.id.dateTextView).map { first.text(it) }
        first.finish()

        val second = launch()
        // The counters appear only once the stored values are loaded, so the test waits for them.
        idleUntil { second.text(R.id.endCounterEditText) == "1234.8" }
        assertEquals("1234.5", second.text(R.id.startCounterEditText))
        assertEquals("00:18", second.text(R.id.elapsedTimeTextView))
        assertEquals(saved, listOf(R.id.startTimeTextView, R.id.landingTimeTextView, R.id.dateTextView).map { second.text(it) })
    }

    @Test
    fun swapAndAddMovesTheEndCounterToStartAndAddsAnHour() {
        val activity = launch()
        activity.enterCounters("1234.5", "1236.25")
        // 1236.25 moves to start, end becomes 1236.25 + 1 = 1237.25, and both are saved.
        activity.findViewById<Button>(R.id.swapaddButton).performClick()
        idleUntil { activity.text(R.id.endCounterEditText) == "1237.25" }

        assertEquals("1236.25", activity.text(R.id.startCounterEditText))
        val prefs = storedPreferences()
        assertEquals("1236.25", prefs[BlockzeitViewModel.PreferencesKeys.START_COUNTER])
        assertEquals("1237.25", prefs[BlockzeitViewModel.PreferencesKeys.END_COUNTER])
    }
}
