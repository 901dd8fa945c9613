/*
 * Robolectric check of the start screen and drawer navigation. It launches MainActivity and lets
 * queued main-thread work run. It then checks that Blockzeit is the current destination, with its
 * title, drawer icon and OK button. Finally it picks the NOTAM drawer item and checks that the
 * destination, the title and the shown fetch button change.
 */
package com.example.light_wings

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnBlockzeitAndOpensNotamFromTheDrawer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() returns with posted work still queued on the paused main looper; idling runs
        // that work so the fragment's views exist.
        shadowOf(Looper.getMainLooper()).idle()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertNotNull(toolbar.navigationIcon) // the drawer icon of a top-level screen
        assertNotNull(activity.supportActionBar)
        assertEquals("Blockzeit", toolbar.title.toString())
        assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawer_layout))
        val navController = activity.findNavController(R.id.nav_host_fragment_content_main)
        assertEquals(R.id.nav_blockzeit, navController.currentDestination?.id)
        assertNotNull(activity.findViewById<View>(R.id.okayButton))

        // performIdentifierAction fires the item as a tap would, through the listener that
        // setupWithNavController installed.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_notam, 0)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.id.nav_notam, navController.currentDestination?.id)
        assertEquals("NOTAM", toolbar.title.toString())
        assertNotNull(activity.findViewById<View>(R.id.fetchNotamButton))
    }
}
