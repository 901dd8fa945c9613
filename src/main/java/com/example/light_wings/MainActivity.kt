/*
 * Hosts the app's navigation. onCreate inflates the layout, makes the toolbar the action bar, and
 * ties the controller of the nav host fragment to both the toolbar and the drawer's navigation
 * view. onSupportNavigateUp then routes Up through the same controller and the configuration that
 * onCreate set.
 */
package com.example.light_wings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.example.light_wings.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBarMain.toolbar)

        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // Both screens are top-level destinations, so the toolbar shows the drawer icon on each.
        appBarConfiguration = AppBarConfiguration(setOf(R.id.nav_blockzeit, R.id.nav_notam), binding.drawerLayout)
        setupActionBarWithNavController(navController, appBarConfiguration)
        // Picking a drawer item navigates to the destination with the item's ID.
        binding.navView.setupWithNavController(navController)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // On a top-level screen this opens the drawer; the default handling runs only when the
        // controller cannot handle Up.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }
}
