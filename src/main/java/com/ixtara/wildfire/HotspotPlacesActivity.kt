/*
 * Shows a fixed list of sixteen region names and, when a row is tapped, opens the screen for that
 * region, putting the row's position in the intent as a string extra named MAP_INDEX. Most rows
 * open MapsActivity directly. Rows 2, 4, 6 and 7 instead open a selection screen
 * (HotspotStateSelectActivity, HotspotCANSelectActivity, HotspotAUSSelectActivity or
 * HotspotCountrySelectActivity). Each of those receives the same MAP_INDEX extra. The public
 * clicked* methods take a MenuItem and open a web page, the HelpFile screen or an email composer;
 * none of them reads its argument.
 */
package com.ixtara.wildfire

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import java.util.ArrayList

class HotspotPlacesActivity : AppCompatActivity() {
    /**
     * Row models for the list, filled once in onCreate; a row's index in this list is the position
     * that the click handler switches on.
     */
    private val items = ArrayList<Item>()

        /**
         * Hands the info page link to the system with ACTION_VIEW, so whichever app handles web
         * links opens it.
         */
        fun clickedInfo(item: MenuItem)
        {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app-help.example/wildfire-info.html")))
        }

        /**
         * This method, clickedPrivacy and clickedUserReports all build the same explicit intent
         * for HelpFile with no extras, so the started screen gets identical input from each of
         * them.
         */
        fun clickedFAQ(item: MenuItem)
        {
            startActivity(Intent(this, HelpFile::class.java))
        }

        fun clickedPrivacy(item: MenuItem)
        {
            startActivity(Intent(this, HelpFile::class.java))
        }

        fun clickedUserReports(item: MenuItem)
        {
            startActivity(Intent(this, HelpFile::class.java))
        }

        /**
         * Builds a pre-filled feedback email and offers it through a chooser instead of opening
         * one mail app directly.
         */
        fun clickedEmail(item: MenuItem)
        {
            val intent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type narrows the targets to apps that accept email messages.
            intent.type = "message/rfc822"
            // EXTRA_EMAIL expects an array of recipient addresses, not a single string, hence the
            // one-element array.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Report a Bug / Feedback")
            intent.putExtra(Intent.EXTRA_TEXT, "App: Wildfire Info, Android\n\nVersion: 3.0\n\n\nPlease write below:\n\n\n")
            // If starting the chooser throws ActivityNotFoundException, the catch shows a short
            // toast with the address so the user can write the mail by hand.
            try {
                startActivity(Intent.createChooser(intent, "Report a Bug / Feedback to Sam Carter"))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this, "Please email feedback@app.example", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before findViewById at the list lookup, or that lookup finds no
        // view.
        setContentView(R.layout.activity_hotspotplaces)
        title = "Choose a MODIS/VIIRS Region"

        // The order of these additions fixes each row's position, and the when block below maps
        // positions to screens. Inserting or moving a row means updating both, or taps will open
        // the wrong region.
        items.add(EntryItem("USA Conterminous & Hawaii"))
        items.add(EntryItem("Alaska"))
        items.add(EntryItem("by USA State"))
        items.add(EntryItem("Canada"))
        items.add(EntryItem("by Canadian Province/Territory"))
        items.add(EntryItem("Australia & New Zealand"))
        items.add(EntryItem("by Australian Territory"))
        items.add(EntryItem("by Country"))
        items.add(EntryItem("Central America"))
        items.add(EntryItem("South America"))
        items.add(EntryItem("Europe"))
        items.add(EntryItem("Northern & Central Africa"))
        items.add(EntryItem("Southern Africa"))
        items.add(EntryItem("Russia & Asia"))
        items.add(EntryItem("South Asia"))
        items.add(EntryItem("South East Asia"))

        val adapter = EntryAdapter(this, items)


        val listView = findViewById<ListView>(R.id.mainListView)
        listView.adapter = adapter
        // The lambda runs on every tap and gets the tapped row's index as position, counted from
        // zero in the order the rows were added.
        listView.setOnItemClickListener { parent, view, position, id ->
            when (position) {
                // For example, tapping "USA Conterminous & Hawaii" gives position 0, so
                // MapsActivity starts with MAP_INDEX set to "0".
                0 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                1 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                // Row 2, "by USA State", goes to the state picker rather than a map; the picker
                // receives MAP_INDEX "2".
                2 -> {
                    val intent = Intent(this, HotspotStateSelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                3 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                4 -> {
                    val intent = Intent(this, HotspotCANSelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                5 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                6 -> {
                    val intent = Intent(this, HotspotAUSSelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                7 -> {
                    val intent = Intent(this, HotspotCountrySelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                8 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                9 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                10 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                11 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                12 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                13 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                14 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                15 -> {
                    val intent = Intent(this, MapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
                else -> {
                }
            }
        }
    }



}
