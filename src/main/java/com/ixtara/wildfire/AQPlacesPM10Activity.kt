/*
 * Presents four region choices for PM10 air-quality data in a list and, when one is tapped, opens
 * the selection screen for that region type. Each launched screen gets the tapped position as a
 * String extra named MAP_INDEX. The clicked* methods take a MenuItem and launch other screens.
 * clickedInfo opens a web page through ACTION_VIEW, and clickedEmail builds a feedback email and
 * hands it to a chooser.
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

class AQPlacesPM10Activity : AppCompatActivity() {

    private val items = ArrayList<Item>()

    fun clickedInfo(item: MenuItem) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://wildfire-app.example/app-help/wildfire-info.html")
            )
        )
    }

    fun clickedFAQ(item: MenuItem) {
        startActivity(Intent(this, HelpFile::class.java))
    }

    fun clickedPrivacy(item: MenuItem) {
        startActivity(Intent(this, HelpFile::class.java))
    }


    fun clickedUserReports(item: MenuItem) {
        startActivity(Intent(this, HelpFile::class.java))
    }

    fun clickedEmail(item: MenuItem) {
        // ACTION_SEND with the message/rfc822 type narrows the chooser to apps that accept
        // mail-style messages; the extras prefill the recipient, the subject and a body header.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@wildfire-app.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report a Bug / Feedback")
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "App: Wildfire Info, Android\n\nVersion: 3.0\n\n\nPlease write below:\n\n\n"
        )
        // createChooser shows a picker every time instead of using a default app; if no installed
        // app can take the intent, ActivityNotFoundException is caught and a toast gives the
        // feedback address instead.
        try {
            startActivity(Intent.createChooser(emailIntent, "Report a Bug / Feedback to Alex Morgan"))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                this,
                "Please email feedback@wildfire-app.example",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotspotplaces)
        this.title = "AQ PM10 Choose a Region"
        // The order of these four adds is what the click handler switches on: row 0 is states, 1
        // Canada, 2 Australia, 3 countries. Reordering them means changing the when branches to
        // match.
        items.add(EntryItem("by USA State"))
        items.add(EntryItem("by Canadian Province/Territory"))
        items.add(EntryItem("by Australian Territory"))
        items.add(EntryItem("by Country"))
        val adapter = EntryAdapter(this, items)
        val list = findViewById<View>(R.id.mainListView) as ListView
        list.adapter = adapter
        val activity = this
        // Positions outside 0..3 match no branch and do nothing, but with four rows that cannot
        // happen.
        list.setOnItemClickListener { parent, view, position, id ->
            when (position) {
                0 -> {
                    val intent = Intent(activity, AQStateSelectPM10Activity::class.java)
                    // MAP_INDEX carries the position as a String, so tapping "by Country" sends
                    // "3" to the country screen.
                    intent.putExtra("MAP_INDEX", position.toString())
                    activity.startActivity(intent)
                }
                1 -> {
                    val intent = Intent(activity, AQCANPM10SelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    activity.startActivity(intent)
                }
                2 -> {
                    val intent = Intent(activity, AQAUSPM10SelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    activity.startActivity(intent)
                }
                3 -> {
                    val intent = Intent(activity, AQPM10CountrySelectActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    activity.startActivity(intent)
                }
            }
        }

    }

}
