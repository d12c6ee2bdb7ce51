/*
 * Shows a list of ten Canadian province/territory codes, then fetches a pipe-delimited text file
 * and relabels each row with its VIIRS hotspot count. Tapping a row saves its position in shared
 * preferences and opens BBCANMapsActivity with that position as MAP_INDEX, unless the fetched data
 * reports no hotspots for that code. getDataComplex creates the request queue on first use, the
 * refresh menu handler reuses it, and onDestroy stops it. Row order in onCreate and in the
 * post-fetch rebuild must match, because the tapped position is passed on as an index.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class HotspotCANSelectActivity : AppCompatActivity() {

    private val items = ArrayList<Item>()
    private var adapter: EntryAdapter? = null
    /**
     * Position of the most recently tapped row; it indexes items to read that row's title.
     */
    private var chosenIndex = 0
    private var requestQueue: RequestQueue? = null
    /**
     * Maps each province code to the second pipe field of its line in the response.
     */
    private val booleanDictionary = HashMap<String, String>()
    /**
     * Maps each province code to its display title; every title starts with the code followed by a
     * tab, so the click handler can split the code back out.
     */
    private val fixedTitleDictionary = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)
        title = "Select a Canadian Province/Territory"

        // Until the fetch completes, each row's title is just the bare code. This order fixes
        // which position, and so which MAP_INDEX, each province gets.
        items.add(EntryItem("ON"))
        items.add(EntryItem("QC"))
        items.add(EntryItem("NS"))
        items.add(EntryItem("NB"))
        items.add(EntryItem("MB"))
        items.add(EntryItem("BC"))
        items.add(EntryItem("PE"))
        items.add(EntryItem("SK"))
        items.add(EntryItem("AB"))
        items.add(EntryItem("NL"))

        adapter = EntryAdapter(this, items)

        val stateSelectListView = findViewById<ListView>(R.id.stateSelectListView)
        stateSelectListView.adapter = adapter
        stateSelectListView.setOnItemClickListener { _, _, position, _ ->
            chosenIndex = position
            val sharedPreferences = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("chosenStateIndex", position.toString())
            editor.apply() // Unlike commit(), which writes the changes to disk immediately, apply() commits your preferences changes to memory immediately and starts an asynchronous commit to disk
            val myTitle: String = (items[chosenIndex] as EntryItem).title ?: ""
            // For example, "ON\t\t◦︎\t\tNo VIIRS hotspots" splits to "ON"; a bare "ON" title
            // before the fetch also yields "ON".
            val state = myTitle.split("\t")[0]
            // With no entry for the code (before the fetch, or for a null title that becomes ""),
            // the map opens anyway; with an entry, a "No" title makes the tap do nothing.
            if(fixedTitleDictionary.containsKey(state)) {
                val value = fixedTitleDictionary[state]!!
                if (!value.contains("\t\t◦︎\t\tNo ")) {
                    val i = Intent(this@HotspotCANSelectActivity, BBCANMapsActivity::class.java)
                    i.putExtra("MAP_INDEX",position.toString())
                    startActivity(i)
                }
            } else {
                val i = Intent(this@HotspotCANSelectActivity, BBCANMapsActivity::class.java)
                i.putExtra("MAP_INDEX",position.toString())
                startActivity(i)
            }
        }

        getDataComplex()
    }

    private fun getDataComplex() {
        // The queue is built once and cached, so repeated refreshes share it.
        val queue = requestQueue ?: Volley.newRequestQueue(applicationContext).also { requestQueue = it }
        val url = "https://data.example/viirs-key.txt"

        // Failures go to the empty error listener, so the rows keep their current titles.
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                val lines = response.split("\n".toRegex()).toTypedArray()
                // Both maps are cleared before parsing so a refresh drops entries from the
                // previous response.
                booleanDictionary.clear()
                fixedTitleDictionary.clear()
                for(i in lines) {
                    val subst = i.split("\\|".toRegex()).toTypedArray()
                    // Each line is expected as name_suffix|status|count; lines with fewer than
                    // three pipe fields are skipped.
                    if(subst.size >= 3) {
                        // The text before the first underscore is the name, for example "British
                        // Columbia_x" gives "British Columbia", then "BC". Unmapped names are
                        // stored under their own text but never shown.
                        val subst2 = subst[0].split("_").toTypedArray()
                        var country = subst2.get(0).toString()
                        country = when (country) {
                            "Ontario" -> "ON"
                            "Quebec" -> "QC"
                            "Nova Scotia" -> "NS"
                            "New Brunswick" -> "NB"
                            "Manitoba" -> "MB"
                            "British Columbia" -> "BC"
                            "Prince Edward Island" -> "PE"
                            "Saskatchewan" -> "SK"
                            "Alberta" -> "AB"
                            "Newfoundland and Labrador" -> "NL"
                            else -> country // Keep the original value for unmapped cases
                        }

                        val mapStatus = subst[1]
                        val detectionStatus = subst[2]
                        booleanDictionary[country] = mapStatus
                        // Example: "Alberta|1|12" gives "AB\t\t●︎\t\t~12 VIIRS hotspots"; a count
                        // of "0" produces the "No" title that blocks the tap.
                        if(detectionStatus == "0"){
                            fixedTitleDictionary[country] = country + "\t\t◦︎\t\tNo VIIRS hotspots"
                        } else if(detectionStatus == "1"){
                            fixedTitleDictionary[country] = country + "\t\t●︎\t\t1 VIIRS hotspot"
                        } else {
                            fixedTitleDictionary[country] = country + "\t\t●︎\t\t~" + detectionStatus + " VIIRS hotspots"
                        }
                    }
                }

                //now update the title values in the items array to match the hotspot status of each province/territory
                items.clear()
                // A code missing from the response gives a null lookup here, so that row gets a
                // null title.
                items.add(EntryItem(fixedTitleDictionary["ON"]))
                items.add(EntryItem(fixedTitleDictionary["QC"]))
                items.add(EntryItem(fixedTitleDictionary["NS"]))
                items.add(EntryItem(fixedTitleDictionary["NB"]))
                items.add(EntryItem(fixedTitleDictionary["MB"]))
                items.add(EntryItem(fixedTitleDictionary["BC"]))
                items.add(EntryItem(fixedTitleDictionary["PE"]))
                items.add(EntryItem(fixedTitleDictionary["SK"]))
                items.add(EntryItem(fixedTitleDictionary["AB"]))
                items.add(EntryItem(fixedTitleDictionary["NL"]))
                // adapter is assigned in onCreate before the request is queued, so it is set when
                // this callback runs.
                adapter!!.notifyDataSetChanged()
            },
            { })

        queue.add(stringRequest)


    }

    override fun onDestroy() {
        // Stopping the queue keeps pending responses from being delivered after the activity is
        // gone; nulling it makes any later call create a new queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    /**
     * Re-runs the fetch on the cached queue; rows are rebuilt only when the response arrives.
     */
    fun clickedRefresh(item: MenuItem) {
        getDataComplex()
    }
}
