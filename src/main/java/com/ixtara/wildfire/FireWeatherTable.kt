/*
 * Lists two situation-report links and opens the tapped one in an external viewer through
 * ACTION_VIEW intents; a menu handler opens a help page the same way.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class FireWeatherTable : AppCompatActivity() {
    private val items = ArrayList<Item>()
    /**
     * Menu handler; startActivity throws ActivityNotFoundException if no installed app can view
     * the URL.
     */
    fun clickedInfo(item: MenuItem) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/app-help/wildfire-info.html"))
        startActivity(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fire_weather_table)
        items.add(EntryItem("Incident Management Situation Report"))
        items.add(EntryItem("NIFC National Fire News"))
        this.title = "Situation Reports"
        val adapter = EntryAdapter(this, items)

        // get the ListView and attach the adapter
        val listView = findViewById<ListView>(R.id.mainListView)
        listView.adapter = adapter
        val activityContext = this
        // Positions follow the order rows were added to items, so 0 is the situation report PDF
        // and 1 the news page; any other position does nothing.
        listView.setOnItemClickListener { parent, view, position, id ->
            when (position) {
                0 -> {
                    activityContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://reports.example/sitreprt.pdf")))
                }
                1 -> {
                    activityContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.nifc.gov/fireInfo/nfn.htm")))
                }
                else -> {
                }
            }
        }
    }
}
