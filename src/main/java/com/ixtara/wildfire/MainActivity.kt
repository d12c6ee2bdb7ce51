/*
 * Builds the home screen: a fixed list of twelve titled rows shown through EntryAdapter. Tapping
 * rows 1 to 11 starts the activity matched to that row, and row 0 does nothing. The options-menu
 * handlers each start one other activity. Each time window focus changes, the place-picker
 * coordinates in the shared "MyPreferences" file are reset to "0.0", so screens that read those
 * keys see that value after this screen takes focus again.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class MainActivity : AppCompatActivity() {

    /**
     * Backs the home ListView and is filled once in onCreate. Its indices are the positions the
     * click listener switches on.
     */
    private val items = ArrayList<Item>()
    enum class Generation {
        _2G, _3G, _4G, _5G
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // This runs both when the window gains focus and when it loses it, so the stored
        // coordinates are overwritten whenever this screen comes to the front or is covered.
        // apply() writes to disk in the background and reports no failure.
        val sharedPref: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("placePickerLatitude", "0.0")
        editor.putString("placePickerLongitude", "0.0")
        editor.apply()

    }

    /**
     * Each menu handler takes the MenuItem only to fit the menu-click signature. The item is never
     * read, and each handler just starts its fixed activity on top of this one.
     */
    fun clickedFAQ(item: MenuItem) {
        val intent = Intent(this, HelpFile::class.java)
        startActivity(intent)
    }

    fun clickedSettings(item: MenuItem) {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    fun clickedTraffic(item: MenuItem) {
        val intent = Intent(this, TrafficToggleActivity::class.java)
        startActivity(intent)
    }


    fun clickedPrivacy(item: MenuItem) {
        val intent = Intent(this, PrivacyPolicy::class.java)
        startActivity(intent)
    }

    fun clickedTOS(item: MenuItem) {
        val intent = Intent(this, TermsEULA::class.java)
        startActivity(intent)
    }

    fun clickedUserReports(item: MenuItem) {
        val intent = Intent(this, UserSubmittedFireMap::class.java)
        startActivity(intent)
    }

    fun clickedEmail(item: MenuItem) {
        val intent = Intent(this, ContactWeb::class.java)
        startActivity(intent)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        super.setTitle("Wildfire Info, Scroll for all choices")


        // Row order matters: each entry's list index is the position the click listener matches,
        // so inserting a row shifts every later destination by one.
        items.add(EntryItem("Disclaimer: This app doesn't represent a government entity"))
        items.add(EntryItem("WFIGS Active Fire Perimeters"))
        items.add(EntryItem("MODIS & VIIRS Thermal Maps"))
        items.add(EntryItem("CAL FIRE Active Fires"))
        items.add(EntryItem("CA Highway Patrol Incidents"))
        items.add(EntryItem("InciWeb Active Fires Map"))
        items.add(EntryItem("InciWeb Incidents Feed"))
        items.add(EntryItem("Situation Reports"))
        items.add(EntryItem("NESDIS GOES 16/17 Satellite Animations"))
        items.add((EntryItem("Wildfire-Related Twitter Map")))
        items.add((EntryItem("Wildfire-Related Twitter Tables")))
        items.add((EntryItem("Contact the Developer Alex Sample")))

        val adapter = EntryAdapter(this, items)
        val listView1 = findViewById<ListView>(R.id.mainListView)
        listView1.adapter = adapter

        // position is the zero-based row index, so a tap on the fourth row gives 3 and opens
        // CALFIREActivity. Any position without a branch, such as the disclaimer at 0, falls to
        // the empty else.
        listView1.setOnItemClickListener { _, _, position, _ ->
            when (position) {

                1 -> {
                    val intent1 = Intent(this@MainActivity, IrwinSingleActivity::class.java)
                    startActivity(intent1)
                }

                2 -> {
                    val intent2 = Intent(this@MainActivity, HotspotPlacesActivity::class.java)
                    startActivity(intent2)
                }

                3 -> {
                    val intent3 = Intent(this@MainActivity, CALFIREActivity::class.java)
                    startActivity(intent3)
                }

                4 -> {
                    val intent4 = Intent(this@MainActivity, CHPActivity::class.java)
                    startActivity(intent4)
                }

                5 -> {
                    val intent5 = Intent(this@MainActivity, InciWebMapActivity::class.java)
                    startActivity(intent5)
                }

                6 -> {
                    val intent6 = Intent(this@MainActivity, RSSActivity::class.java)
                    startActivity(intent6)
                }

                7 -> {
                    val intent7 = Intent(this@MainActivity, FireWeatherTable::class.java)
                    startActivity(intent7)
                }

                8 -> {
                    val intent8 = Intent(this@MainActivity, NESDISActivity::class.java)
                    startActivity(intent8)
                }

                9 -> {
                    val intent9 = Intent(this@MainActivity, TwitterMapActivity::class.java)
                    startActivity(intent9)
                }
                10 -> {
                    val intent10 = Intent(this@MainActivity, StateSelectActivity::class.java)
                    startActivity(intent10)
                }

                11 -> {
                    val intent11 = Intent(this@MainActivity, ContactWeb::class.java)
                    startActivity(intent11)
                }
                else -> {
                }
            }
        }
    }
    /**
     * Returning true tells Android to show the inflated menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }
}
