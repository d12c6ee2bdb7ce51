/*
 * Lists 53 U.S. state and territory codes, then loads a pipe-separated text feed and rewrites each
 * row's title to show that code's hotspot count. Tapping a row saves its position to shared
 * preferences and opens BBMapsActivity with the position as MAP_INDEX. That map is skipped when
 * the row's feed entry reports a count of zero. The fetch runs once from onCreate and again on
 * each clickedRefresh. It reuses one request queue, which onDestroy stops. The response listener
 * writes items and fixedTitleDictionary, and the click listener reads them, so what a tap does
 * depends on whether a response has arrived yet.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import java.util.ArrayList
import java.util.HashMap

class HotspotStateSelectActivity : AppCompatActivity() {
    private val items = ArrayList<Item>()
    /**
     * Kept as a field so the response listener can call notifyDataSetChanged after it rebuilds
     * items.
     */
    private var adapter: EntryAdapter? = null
    /**
     * Position of the last tapped row, overwritten on every tap.
     */
    private var chosenIndex = 0
    /**
     * Stays null until the first getDataComplex call creates it; later calls reuse the same queue.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * Maps a code to the second feed field of its line; it is cleared and refilled on every
     * successful response.
     */
    private var booleanDictionary = HashMap<String, String>()
    /**
     * Maps a code to the display title built from its feed count; a code missing from this map has
     * had no feed line in the latest response.
     */
    private var fixedTitleDictionary = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)
        title = "Select a U.S. State/Territory"

        // Before any response arrives, each row's title is just its code. The click listener
        // depends on this order, since the position it receives indexes into this list.
        items.add(EntryItem("AL"))
        items.add(EntryItem("AK"))
        items.add(EntryItem("AR"))
        items.add(EntryItem("AZ"))
        items.add(EntryItem("CA"))
        items.add(EntryItem("CO"))
        items.add(EntryItem("CT"))
        items.add(EntryItem("DE"))
        items.add(EntryItem("FL"))
        items.add(EntryItem("GA"))
        items.add(EntryItem("HI"))
        items.add(EntryItem("ID"))
        items.add(EntryItem("IL"))
        items.add(EntryItem("IN"))
        items.add(EntryItem("IA"))
        items.add(EntryItem("KS"))
        items.add(EntryItem("KY"))
        items.add(EntryItem("LA"))
        items.add(EntryItem("ME"))
        items.add(EntryItem("MN"))
        items.add(EntryItem("MD"))
        items.add(EntryItem("MI"))
        items.add(EntryItem("MN"))
        items.add(EntryItem("MS"))
        items.add(EntryItem("MO"))
        items.add(EntryItem("MT"))
        items.add(EntryItem("NE"))
        items.add(EntryItem("NV"))
        items.add(EntryItem("NJ"))
        items.add(EntryItem("NM"))
        items.add(EntryItem("NY"))
        items.add(EntryItem("NC"))
        items.add(EntryItem("ND"))
        items.add(EntryItem("NH"))
        items.add(EntryItem("OK"))
        items.add(EntryItem("OH"))
        items.add(EntryItem("OR"))
        items.add(EntryItem("PA"))
        items.add(EntryItem("RI"))
        items.add(EntryItem("SC"))
        items.add(EntryItem("SD"))
        items.add(EntryItem("TN"))
        items.add(EntryItem("TX"))
        items.add(EntryItem("UT"))
        items.add(EntryItem("VT"))
        items.add(EntryItem("VA"))
        items.add(EntryItem("WA"))
        items.add(EntryItem("WV"))
        items.add(EntryItem("WI"))
        items.add(EntryItem("WY"))
        items.add(EntryItem("DC"))
        items.add(EntryItem("PR"))
        items.add(EntryItem("VI"))

        adapter = EntryAdapter(this, items)
        val listView = findViewById<ListView>(R.id.stateSelectListView)
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->

            chosenIndex = position

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the tap does not wait on storage.
            val sharedPref =
                applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString("chosenStateIndex", position.toString())
            editor.apply()

            // Splitting on a tab gives the code as the first part whether the title is bare ("CA")
            // or rebuilt ("CA\t\t●︎\t\t~12 VIIRS hotspots").
            var rowTitle = (items.get(position) as EntryItem).title
            val titleParts = rowTitle.split("\t")
            val stateCode = titleParts[0]

            // States reported with no hotspots do not open a map
            if (fixedTitleDictionary.containsKey(stateCode)) {
                val fixedTitle = fixedTitleDictionary[stateCode]
                // Only zero-count titles contain the "◦︎ No" marker, so a state whose feed count
                // was "0" opens nothing when tapped.
                if (!fixedTitle!!.contains(("\t\t◦︎\t\tNo "))) {
                    val intent = Intent(this, BBMapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    this.startActivity(intent)
                }
            } else {
                // With no feed data for this code, for example before the first response, the map
                // opens without a check.
                val intent = Intent(this, BBMapsActivity::class.java)
                intent.putExtra("MAP_INDEX", position.toString())
                this.startActivity(intent)
            }
        }
        getDataComplex()
    }

    /**
     * Returning true makes the inflated menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    /**
     * Runs another full fetch; on success the rows are rebuilt from the new response.
     */
    fun clickedRefresh(item: MenuItem) {
        getDataComplex()
    }

    override fun onDestroy() {
        // Stops the queue before the activity is torn down so it takes no further requests; the
        // safe call covers a queue that was never created.
        requestQueue?.stop()
        super.onDestroy()
    }


    private fun getDataComplex() {
        // The request queue is created on first use and reused by every later refresh.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val url = "https://hotspots.example/viirs-key.txt"
        // The feed is fetched as one string; the listener below does all parsing on the response.
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            Response.Listener<String> { response ->

                val lines = response.toString().split("\n".toRegex()).toTypedArray()
                // Both maps are cleared before parsing, so a refresh drops codes that the new
                // response no longer contains.
                booleanDictionary.clear()
                fixedTitleDictionary.clear()
                for (n in lines.indices) {
                    val components = lines[n].split("\\|".toRegex()).toTypedArray()
                    // Lines with fewer than three pipe-separated fields are skipped, including the
                    // empty string that a trailing newline produces.
                    if (components.size >= 3) {
                        var stateCode = components[0]
                        // The code is the part before the first underscore with every "USA"
                        // removed. For example, the line "USACA_x|1|12" gives the code "CA",
                        // enabled "1" and count "12".
                        val nameParts = stateCode.split("_").toTypedArray()
                        stateCode = nameParts[0]
                        stateCode = stateCode.replace("USA", "")
                        val enabled = components[1]
                        val count = components[2]
                        booleanDictionary[stateCode] = enabled
                        // The count is compared as text, so only exactly "0" and "1" get the
                        // special wording. Any other value, such as "12", becomes "CA\t\t●︎\t\t~12
                        // VIIRS hotspots".
                        if (count == "0") {
                            fixedTitleDictionary[stateCode] = stateCode + "\t\t◦︎\t\tNo VIIRS hotspots"
                        } else if (count == "1") {
                            fixedTitleDictionary[stateCode] = stateCode + "\t\t●︎\t\t1 VIIRS hotspot"
                        } else {
                            fixedTitleDictionary[stateCode] =
                                stateCode + "\t\t●︎\t\t~" + count + " VIIRS hotspots"
                        }

                    }
                }

                // Volley delivers the response on the main thread, so the list behind the adapter
                // can be replaced here. Rows missing from the feed keep their bare code.
                val codes = items.map { (it as EntryItem).title.split("\t")[0] }
                // The list is cleared and refilled rather than edited, so every row is rebuilt in
                // the same order as in onCreate and positions keep naming the same codes.
                items.clear()

                // A code with no entry in fixedTitleDictionary passes null here; the loop after
                // the rebuild replaces those rows.
                items.add(EntryItem(fixedTitleDictionary["AL"]))
                items.add(EntryItem(fixedTitleDictionary["AK"]))
                items.add(EntryItem(fixedTitleDictionary["AR"]))
                items.add(EntryItem(fixedTitleDictionary["AZ"]))
                items.add(EntryItem(fixedTitleDictionary["CA"]))
                items.add(EntryItem(fixedTitleDictionary["CO"]))
                items.add(EntryItem(fixedTitleDictionary["CT"]))
                items.add(EntryItem(fixedTitleDictionary["DE"]))
                items.add(EntryItem(fixedTitleDictionary["FL"]))
                items.add(EntryItem(fixedTitleDictionary["GA"]))
                items.add(EntryItem(fixedTitleDictionary["HI"]))
                items.add(EntryItem(fixedTitleDictionary["ID"]))
                items.add(EntryItem(fixedTitleDictionary["IL"]))
                items.add(EntryItem(fixedTitleDictionary["IN"]))
                items.add(EntryItem(fixedTitleDictionary["IA"]))
                items.add(EntryItem(fixedTitleDictionary["KS"]))
                items.add(EntryItem(fixedTitleDictionary["KY"]))
                items.add(EntryItem(fixedTitleDictionary["LA"]))
                items.add(EntryItem(fixedTitleDictionary["ME"]))
                items.add(EntryItem(fixedTitleDictionary["MN"]))
                items.add(EntryItem(fixedTitleDictionary["MD"]))
                items.add(EntryItem(fixedTitleDictionary["MI"]))
                items.add(EntryItem(fixedTitleDictionary["MN"]))
                items.add(EntryItem(fixedTitleDictionary["MS"]))
                items.add(EntryItem(fixedTitleDictionary["MO"]))
                items.add(EntryItem(fixedTitleDictionary["MT"]))
                items.add(EntryItem(fixedTitleDictionary["NE"]))
                items.add(EntryItem(fixedTitleDictionary["NV"]))
                items.add(EntryItem(fixedTitleDictionary["NJ"]))
                items.add(EntryItem(fixedTitleDictionary["NM"]))
                items.add(EntryItem(fixedTitleDictionary["NY"]))
                items.add(EntryItem(fixedTitleDictionary["NC"]))
                items.add(EntryItem(fixedTitleDictionary["ND"]))
                items.add(EntryItem(fixedTitleDictionary["NH"]))
                items.add(EntryItem(fixedTitleDictionary["OK"]))
                items.add(EntryItem(fixedTitleDictionary["OH"]))
                items.add(EntryItem(fixedTitleDictionary["OR"]))
                items.add(EntryItem(fixedTitleDictionary["PA"]))
                items.add(EntryItem(fixedTitleDictionary["RI"]))
                items.add(EntryItem(fixedTitleDictionary["SC"]))
                items.add(EntryItem(fixedTitleDictionary["SD"]))
                items.add(EntryItem(fixedTitleDictionary["TN"]))
                items.add(EntryItem(fixedTitleDictionary["TX"]))
                items.add(EntryItem(fixedTitleDictionary["UT"]))
                items.add(EntryItem(fixedTitleDictionary["VT"]))
                items.add(EntryItem(fixedTitleDictionary["VA"]))
                items.add(EntryItem(fixedTitleDictionary["WA"]))
                items.add(EntryItem(fixedTitleDictionary["WV"]))
                items.add(EntryItem(fixedTitleDictionary["WI"]))
                items.add(EntryItem(fixedTitleDictionary["WY"]))
                items.add(EntryItem(fixedTitleDictionary["DC"]))
                items.add(EntryItem(fixedTitleDictionary["PR"]))
                items.add(EntryItem(fixedTitleDictionary["VI"]))

                // Puts back the saved first field for any row that got a null title. For example,
                // if the feed has no line for PR, row 51 shows "PR" again instead of a blank
                // title.
                for (i in items.indices) {
                    if ((items[i] as EntryItem).title == null) items[i] = EntryItem(codes[i])
                }
                // Tells the adapter that its rows changed so the ListView redraws them with the
                // new titles.
                adapter!!.notifyDataSetChanged()


            },
            Response.ErrorListener { error ->
            })
        // If the request fails, the error listener does nothing, so the rows and both maps keep
        // whatever the previous successful response left.
        queue.add(stringRequest)
    }

}
