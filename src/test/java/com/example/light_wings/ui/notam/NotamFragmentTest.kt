/*
 * Robolectric tests of the NOTAM screen against a local MockWebServer. The server's address goes
 * into the notam.api.url system property, so a NotamRepository created afterwards sends its
 * requests there. Each test opens the screen from the drawer, enqueues canned JSON pages, and
 * types an ICAO code or presses the radius button. It then checks the request path, the rows
 * shown, the status line and the click log.
 */
package com.example.light_wings.ui.notam

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.light_wings.MainActivity
import com.example.light_wings.R
import com.example.light_wings.idleUntil
import com.google.android.material.navigation.NavigationView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NotamFragmentTest {

    private val server = MockWebServer()

    @Before
    fun startServer() {
        server.start()
        // Set before the activity starts, because NotamRepository reads the property only when it
        // is created.
        System.setProperty("notam.api.url", server.url("/").toString())
    }

    @After
    fun stopServer() {
        server.shutdown()
        // Cleared so later tests get the default base URL again.
        System.clearProperty("notam.api.url")
    }

    private fun openNotamScreen(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_notam, 0)
        // The fragment's views appear only after navigation runs, so the test waits for the fetch
        // button.
        idleUntil { activity.findViewById<View>(R.id.fetchNotamButton) != null }
        return activity
    }

    private fun notam(id: String, number: String, start: String, text: String, location: String) =
        """{"id":"$id","properties":{"coreNOTAMData":{"notam":{"number":"$number","effectiveStart":"$start","text":"$text","icaoLocation":"$location"}}}}"""

    private fun page(vararg items: String) = MockResponse().setHeader("Content-Type", "application/json")
        .setBody("""{"pageSize":50,"pageNum":1,"totalCount":${items.size},"totalPages":1,"items":[${items.joinToString(",")}]}""")

    private fun MainActivity.fetch(icao: String) {
        findViewById<EditText>(R.id.icaoEditText).setText(icao)
        findViewById<Button>(R.id.fetchNotamButton).performClick()
    }

    /** Number, effective start, text and location of each NOTAM row on screen. */
    private fun MainActivity.shownNotams(): List<List<String>> {
        val list = findViewById<RecyclerView>(R.id.notamRecyclerView)
        // A hidden list counts as no rows.
        if (list.visibility != View.VISIBLE) return emptyList()
        return (0 until list.childCount).map { i ->
            listOf(R.id.notamNumberTextView, R.id.notamEffectiveDateTextView, R.id.notamTextTextView, R.id.icaoLocationTextView)
                .map { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
        }
    }

    private fun MainActivity.status(): String? =
        findViewById<TextView>(R.id.statusTextView).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun fetchByIcaoListsTheNotams() {
        server.enqueue(page(
            notam("EDVK_1", "A0412/26", "2026-12-14T06:00:00.000Z", "RWY 04/22 CLSD", "EDVK"),
            notam("EDVK_2", "B1187/26", "2026-12-10T00:00:00.000Z", "ILS RWY 04 U/S", "EDVK")
        ))
        val activity = openNotamScreen()
        // The request path below shows the input trimmed and upper-cased: " edvk " becomes EDVK.
        activity.fetch(" edvk ")
        idleUntil { activity.shownNotams().size == 2 }

        assertEquals("/notams?icaoLocation=EDVK", server.takeRequest().path)
        assertEquals(listOf(
            listOf("A0412/26", "2026-12-14T06:00:00.000Z", "RWY 04/22 CLSD", "EDVK"),
            listOf("B1187/26", "2026-12-10T00:00:00.000Z", "ILS RWY 04 U/S", "EDVK")
        ), activity.shownNotams())
        assertEquals(null, activity.status())

        activity.findViewById<RecyclerView>(R.id.notamRecyclerView).getChildAt(1).performClick()
        // The tap reaches the fragment's callback, which logs the item's ID and a preview that
        // starts with its text.
        assertTrue(ShadowLog.getLogsForTag("NotamFragment").any { it.msg.startsWith("NOTAM geklickt: ID = EDVK_2, Vorschau = 'ILS RWY 04 U/S") })
    }

    @Test
    fun radiusButtonFetchesNotamsWithin30NmOfEdvk() {
        server.enqueue(page(notam("ETHF_1", "A0733/26", "2026-12-01T00:00:00.000Z", "AD CLSD FOR CIVIL TFC", "ETHF")))
        val activity = openNotamScreen()
        activity.findViewById<EditText>(R.id.icaoEditText).setText("EDDF")
        activity.findViewById<Button>(R.id.fetchEdvkRadiusButton).performClick()
        idleUntil { activity.shownNotams().size == 1 }

        // Latitude, longitude and radius 30 go out as query parameters in the order the API method
        // declares them.
        assertEquals("/notams?locationLatitude=51.4066&locationLongitude=9.37722&locationRadius=30", server.takeRequest().path)
        assertEquals(listOf(listOf("A0733/26", "2026-12-01T00:00:00.000Z", "AD CLSD FOR CIVIL TFC", "ETHF")), activity.shownNotams())
        // The radius fetch cleared the ICAO code typed before it.
        assertEquals("", activity.findViewById<EditText>(R.id.icaoEditText).text.toString())
    }

    @Test
    fun invalidInputNoNotamsAndFailuresAreShown() {
        val activity = openNotamScreen()

        // Five characters fail the 3–4 character check, so no request is sent.
        activity.fetch("EDVKX")
        idleUntil { activity.status() != null }
        assertEquals("Bitte gib einen gültigen ICAO-Code ein (3-4 Zeichen).", activity.status())

        activity.fetch("   ")
        // A blank code marks the field itself, and neither bad input reached the server.
        assertEquals("ICAO-Code erforderlich", activity.findViewById<EditText>(R.id.icaoEditText).error.toString())
        assertEquals(0, server.requestCount)

        server.enqueue(page())
        activity.fetch("EDVK")
        idleUntil { activity.status()?.startsWith("Keine") == true }
        // An empty page gives this status, which names the query as 'ICAO: EDVK'.
        assertEquals("Keine NOTAMs für 'ICAO: EDVK' gefunden.", activity.status())
        assertEquals(emptyList<List<String>>(), activity.shownNotams())

        server.enqueue(MockResponse().setResponseCode(500).setBody("Interner Fehler"))
        activity.fetch("EDVK")
        idleUntil { activity.status()?.startsWith("Fehler") == true }
        // The status carries the HTTP code, a reason in parentheses and, after Details, the error
        // body.
        assertTrue(activity.status()!!, activity.status()!!.matches(Regex("Fehler bei Abfrage für 'ICAO: EDVK': 500 \\(.*\\)\\. Details: Interner Fehler")))

        server.shutdown()
        // With the server shut down the connection fails, so the screen shows the network-problem
        // status and no rows.
        activity.fetch("EDVK")
        idleUntil { activity.status()?.startsWith("Netzwerkproblem") == true }
        assertTrue(activity.status()!!.startsWith("Netzwerkproblem für 'ICAO: EDVK'. Bitte Internetverbindung prüfen."))
        assertEquals(emptyList<List<String>>(), activity.shownNotams())
    }
}
