/*
 * Lists seven Australian territories and opens the hotspot map for the tapped one, passing its
 * list position as a string extra. At first the list shows bare abbreviations. getDataComplex then
 * downloads a pipe-separated key file with Volley, rebuilds each title with a VIIRS hotspot count
 * and refreshes the adapter. The click listener checks fixedTitleDictionary, filled by that
 * response, to keep territories reporting no hotspots from opening a map. The request queue is
 * created on first use, reused on refresh and stopped in onDestroy.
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
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class HotspotAUSSelectActivity : AppCompatActivity() {

    private var items = ArrayList<Item>()
    private lateinit var adapter: EntryAdapter

    private var booleanDictionary = HashMap<String, String>()
    /**
     * Maps a territory abbreviation to its display title with hotspot count; it stays empty until
     * the first response arrives.
     */
    private var fixedTitleDictionary = HashMap<String, String>()

    private var chosenIndex: Int = 0

    /**
     * Created by the first getDataComplex call and reused after that; onDestroy stops it and sets
     * it back to null.
     */
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_state_select)
        title = "Select an Australian Territory"
        items.add(EntryItem("NSW"))
        items.add(EntryItem("QLD"))
        items.add(EntryItem("SA"))
        items.add(EntryItem("TAS"))
        items.add(EntryItem("VIC"))
        items.add(EntryItem("WA"))
        items.add(EntryItem("NT"))

        adapter = EntryAdapter(this, items);

        val stateSelectListView: ListView = findViewById(R.id.stateSelectListView)
        stateSelectListView.setAdapter(adapter)
        stateSelectListView.setOnItemClickListener { parent, view, position, id ->
            chosenIndex = position

            // The tapped position is also saved as a string under chosenStateIndex in the private
            // MyPreferences file.
            val sharedPref = applicationContext?.getSharedPreferences(
                "MyPreferences",
                Context.MODE_PRIVATE
            )
            val editor = sharedPref!!.edit()
            editor.putString("chosenStateIndex", chosenIndex.toString())
            editor.apply()


            var fixedTitleItem: String

            // orEmpty turns a null title, from a territory missing in the response, into an empty
            // string before splitting.
            fixedTitleItem = (items[position] as EntryItem).title.orEmpty()
            // Splitting on tab keeps only the abbreviation, e.g. "QLD" followed by tabs and the
            // count gives "QLD", which is the dictionary key.
            fixedTitleItem = fixedTitleItem.split("\t").toTypedArray()[0]

            // Before any response has arrived, or for a territory with no full row, the else
            // branch opens the map without checking.
            if (fixedTitleDictionary.containsKey(fixedTitleItem)) {
                // Territories without hotspots have no map to open
                if (!fixedTitleDictionary[fixedTitleItem]!!.contains("\t\t\u25e6\ufe0e\t\tNo ")) {
                    val intent = Intent(this, BBAUSMapsActivity::class.java)
                    // MAP_INDEX runs from 0 for NSW to 6 for NT, in the same order as items.
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)

                }
            }else{
                val intent = Intent(this, BBAUSMapsActivity::class.java)
                intent.putExtra("MAP_INDEX", position.toString())
                startActivity(intent)
            }
        }

        getDataComplex()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    fun clickedRefresh(item: MenuItem) {
        getDataComplex()
    }

    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    private fun getDataComplex() {
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }

        val VIIRSRequest = StringRequest(
            Request.Method.GET, "https://viirs-data.example/viirs-key.txt",
            { r ->
                val lines = r.split("\n").toTypedArray()

                // Cleared before parsing, so a refresh drops territories that are missing from the
                // new response.
                booleanDictionary.clear()
                fixedTitleDictionary.clear()

                for (i in lines.indices) {

                    // The text of the first field before any underscore names the territory, the
                    // second field is the enabled flag and the third is the hotspot count.
                    val thisRow = lines[i].split("|").toTypedArray()

                    var stateTitle: String? = null
                    // An unmatched name becomes its own key unchanged; e.g. a blank trailing line
                    // gives an empty key but has one field, so it is skipped below.
                    when (thisRow[0].split("_").toTypedArray()[0]) {
                        "Victoria" -> stateTitle = "VIC"
                        "New South Wales" -> stateTitle = "NSW"
                        "Queensland" -> stateTitle = "QLD"
                        "Western Australia" -> stateTitle = "WA"
                        "South Australia" -> stateTitle = "SA"
                        "Northern Territory" -> stateTitle = "NT"
                        "Australian Capital Territory" -> stateTitle = "ACT"
                        "Tasmania" -> stateTitle = "TAS"
                        "Jervis Bay Territory" -> stateTitle = "JBT"
                        else -> {
                            // Unknown
                            stateTitle = thisRow[0].split("_").toTypedArray()[0]
                        }
                    }

                    if (thisRow.size >= 3) {

                        val enabled = thisRow[1]
                        val stateVIIRSCountString = thisRow[2]

                        booleanDictionary[stateTitle!!] = enabled

                        // Title with the VIIRS hotspot count
                        if (stateVIIRSCountString == "0") {
                            // The click listener looks for this "No" title; a count of "1" reads
                            // in the singular, and any other text, e.g. "15", becomes "~15 VIIRS
                            // hotspots".
                            fixedTitleDictionary[stateTitle] = stateTitle + "\t\t\u25e6\ufe0e\t\tNo VIIRS hotspots"
                        } else if (stateVIIRSCountString == "1") {
                            fixedTitleDictionary[stateTitle] = stateTitle + "\t\t\u25cf\ufe0e\t\t1 VIIRS hotspot"
                        } else {
                            fixedTitleDictionary[stateTitle] = stateTitle + "\t\t\u25cf\ufe0e\t\t~" + stateVIIRSCountString + " VIIRS hotspots"
                        }


                    }

                }


                // Rebuilt in the fixed order that onCreate and MAP_INDEX use; a territory without
                // a row gets a null title, and ACT and JBT are never listed.
                items.clear()

                items.add(EntryItem(fixedTitleDictionary["NSW"]))
                items.add(EntryItem(fixedTitleDictionary["QLD"]))
                items.add(EntryItem(fixedTitleDictionary["SA"]))
                items.add(EntryItem(fixedTitleDictionary["TAS"]))
                items.add(EntryItem(fixedTitleDictionary["VIC"]))
                items.add(EntryItem(fixedTitleDictionary["WA"]))
                items.add(EntryItem(fixedTitleDictionary["NT"]))

                // Tells the adapter its data changed, so the ListView redraws with the new titles.
                adapter.notifyDataSetChanged()
            }, {

            })
        queue.add(VIIRSRequest)

    }
}
