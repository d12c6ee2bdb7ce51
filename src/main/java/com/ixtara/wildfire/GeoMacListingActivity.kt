/*
 * Downloads a fire perimeter listing, shows one row per fire, and opens GeoMacMapActivity with
 * that fire's perimeter text when a row is tapped. getData attaches the adapter and click listener
 * first. The response then fills three parallel lists: items for display, plus perimeterNames and
 * perimeterData. All three are indexed by the same list position.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class GeoMacListingActivity : AppCompatActivity() {
    private val items = ArrayList<Item>()
    /**
     * Parallel to items: entry n is the name for row n, and perimeterData below holds the matching
     * perimeter text.
     */
    private val perimeterNames = ArrayList<String>()
    private val perimeterData = ArrayList<String>()


    fun clickedInfo(item: MenuItem) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/app-help/wildfire-info.html"))
        startActivity(i)
    }

    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    private fun getData() {
        val activityContext = this
        val MyUrl = "https://data.example/geomacs_fire_perimeters.txt"

        val queue = requestQueue
        val adapter = EntryAdapter(activityContext, items)
        val listView = findViewById<ListView>(R.id.mainListView)
        listView.adapter = adapter
        // The tap position indexes all three lists, which stay aligned because each parsed line
        // adds exactly one entry to each.
        listView.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(activityContext, GeoMacMapActivity::class.java)
            intent.putExtra("GEOMAC_PERIMETER_DATA", perimeterData[position])
            intent.putExtra("GEOMAC_PERIMETER_TITLE", perimeterNames[position])
            startActivity(intent)
        }
        val stringRequest = StringRequest(Request.Method.GET, MyUrl, { response ->
            val MyString = response
            // An empty body leaves the list empty, but the adapter is still notified.
            if (MyString == "") {
                //Nothing right now.
            } else {
                val tempString = MyString.split("\n")
                // The last piece after the final newline is never parsed, so each record is
                // expected to end with a newline.
                for (j in 0 until tempString.size - 1) {
                    // Each line needs the ~~~~~ separator, or innerString[1] throws; field 0 is
                    // the description and field 1 the perimeter.
                    val innerString = tempString[j].split("~~~~~").toTypedArray()
                    val outer = StringBuilder()
                    val inner = StringBuilder()
                    var foundYear = false
                    val words = innerString[0].split(" ")
                    for (word in words) {
                        val itemOne = word.split("-".toRegex()).toTypedArray()
                        // The first word with exactly two hyphens starts the second title line:
                        // "Alpha Fire x-y-z 120 acres" gives outer "Alpha Fire " and inner "x-y-z
                        // 120 acres ".
                        if (itemOne.size == 3) {
                            foundYear = true
                            inner.append("$word ")
                        } else {
                            if (foundYear) {
                                inner.append("$word ")
                            } else {
                                outer.append("$word ")
                            }
                        }
                    }
                    val title = outer.toString() + "\n" + inner.toString()
                    items.add(EntryItem(title))
                    // Drops the first character of the perimeter field before it is stored and
                    // passed to the map.
                    val perimeter = innerString[1].substring(1)
                    innerString[1] = perimeter
                    // The map title is outer alone, trailing space included.
                    perimeterNames.add(outer.toString())
                    perimeterData.add(innerString[1])
                }
            }
            adapter.notifyDataSetChanged()
        }, { error ->
            Toast.makeText(activityContext, "Could not load fire perimeters.", Toast.LENGTH_LONG).show()
        })
        queue.add(stringRequest)
    }


    override fun onDestroy() {
        requestQueue.stop()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geomaclisting)
        super.setTitle("GeoMAC Fire Perimeters, By State")
        getData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.geomaclisting_menu, menu)
        return true
    }
}
