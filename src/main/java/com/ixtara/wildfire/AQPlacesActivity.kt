/*
 * Presents a four-row list of regions and starts a separate selection activity for the tapped row,
 * plus menu handlers for info, help pages and feedback email. Row positions map directly to target
 * activities, and each launch passes the position as a string in MAP_INDEX.
 */
package com.ixtara.wildfire

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class AQPlacesActivity: AppCompatActivity() {

    private val items = ArrayList<Item>()
    /**
     * Opens the info page in whichever app handles ACTION_VIEW for the parsed URL.
     */
    fun clickedInfo(item: MenuItem) {
        val url = "https://help.example/app-help/wildfire-info.html"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * The FAQ, privacy and user-report handlers all start the same HelpFile with no extras.
     */
    fun clickedFAQ(item: MenuItem) {

        val intent = Intent(this, HelpFile::class.java)

        startActivity(intent)
    }

    fun clickedPrivacy(item: MenuItem) {
        val intent = Intent(this, HelpFile::class.java)

        startActivity(intent)
    }

    fun clickedUserReports(item: MenuItem) {
        val intent = Intent(this, HelpFile::class.java)

        startActivity(intent)
    }

    /**
     * Builds a send intent with recipient, subject and a body template that includes a version
     * line. The rfc822 type steers the chooser toward email apps.
     */
    fun clickedEmail(item: MenuItem) {
        //email
        val i = Intent(Intent.ACTION_SEND)
        i.type = "message/rfc822"
        i.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@apps.example"))
        i.putExtra(Intent.EXTRA_SUBJECT, "Report a Bug / Feedback")
        i.putExtra(Intent.EXTRA_TEXT,   "App: Wildfire Info, Android" + "\n\nVersion: 3.0\n\n\nPlease write below:\n\n\n")

        // The chooser lets the user pick an app each time. If no activity can take the intent, the
        // toast shows the address instead.
        try {
            startActivity(Intent.createChooser(i, "Report a Bug / Feedback to Alex Sample"))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "Please email support@apps.example", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotspotplaces)
        setTitle("AQ PM2.5 Choose a Region")

        // Row order is fixed: the when block below relies on positions 0 to 3 meaning these four
        // entries in this order.
        items.add(EntryItem("by USA State"))
        items.add(EntryItem("by Canadian Province/Territory"))
        items.add(EntryItem("by Australian Territory"))
        items.add(EntryItem("by Country"))

        val adapter = EntryAdapter( this, items )
        val listView = findViewById<View>(R.id.mainListView) as ListView
        listView.adapter = adapter

        // Each branch starts a different selection activity, and MAP_INDEX carries the position,
        // e.g. "3" for the country list. With four rows no other position occurs, and any other
        // value would fall through without starting anything.
        listView.setOnItemClickListener { parent, view, position, id ->
            when (position) {
                0 -> {
                    val intent =  Intent(this, AQStateSelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
                1 -> {
                    val intent =  Intent(this, AQCANSelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
                2 -> {
                    val intent =  Intent(this, AQAUSSelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
                3 -> {
                    val intent =  Intent(this, AQPM25CountrySelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
            }

        }

    }

}
