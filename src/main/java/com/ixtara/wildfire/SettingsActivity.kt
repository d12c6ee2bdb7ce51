/*
 * Lets the user pick the map type used across the app, stored as an int under "mapType" in the
 * shared "MyPreferences" file. Each radio handler writes one fixed value from 0 to 3, and onCreate
 * reads the stored value back to check the matching button.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {

    var myMapType = 3

    fun clickedInfo(item: MenuItem) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://example-apps.example/app-help/wildfire-info.html")))
    }

    /**
     * Normal, Satellite, Hybrid and Terrain write 0, 1, 2 and 3. apply() saves in the background
     * and reports no failure.
     */
    fun clickedNormal(view: View) {
        val sharedPref: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putInt("mapType", 0)
        editor.apply()
    }

    fun clickedSatellite(view: View) {
        val sharedPref: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putInt("mapType", 1)
        editor.apply()
    }

    fun clickedHybrid(view: View) {
        val sharedPref: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putInt("mapType", 2)
        editor.apply()
    }

    fun clickedTerrain(view: View) {
        val sharedPref: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putInt("mapType", 3)
        editor.apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)


        val sharedPref: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // An unset key reads as 0, so a first visit checks the first button. The initial 3 in
        // myMapType is always replaced here.
        myMapType = sharedPref.getInt("mapType", 0)

        title = "Map Type Throughout App"
        val radioGroup = findViewById<View>(R.id.groupRadio) as RadioGroup
        // A stored 3, and any other value not listed, falls to the else branch and checks the
        // fourth button.
        when (myMapType) {
            0 -> radioGroup.check(R.id.radio_id1)
            1 -> radioGroup.check(R.id.radio_id2)
            2 -> radioGroup.check(R.id.radio_id3)

            else -> radioGroup.check(R.id.radio_id4)
        }

    }
}
