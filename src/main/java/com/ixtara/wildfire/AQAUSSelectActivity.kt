/*
 * Shows a list of Australian states and territories titled for PM2.5, fetches a key file of
 * per-region station counts, and updates each row's label with the count. onCreate seeds the rows
 * with bare codes, connects the adapter and tap handler, and then starts the fetch, whose listener
 * rebuilds the lookup maps and rows and refreshes the adapter. Tapping a row stores its position
 * in shared preferences and launches AQAUSMapActivity with it, but only when the fetched title
 * does not mark the region as having no stations. The refresh handler repeats the fetch.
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
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class AQAUSSelectActivity : AppCompatActivity() {
    /**
     * Last tapped position, written by the tap handler before items is indexed with it.
     */
    private var chosenIndex = 0
    private lateinit var adapter: EntryAdapter
    /**
     * Rows for the list in a fixed order, NSW, QLD, SA, TAS, VIC, WA, NT, used both at startup and
     * after each response.
     */
    private val items = ArrayList<Item>()

    /**
     * Code to the line's second field, replaced on every response; this class never reads it.
     */
    private var booleanDictionary = HashMap<String, String>()
    /**
     * Code to the built row title; the tap handler uses it to skip regions with no stations.
     */
    private var fixedTitleDictionary = HashMap<String, String>()

    /**
     * Lazily created from the application context and stopped in onDestroy.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(applicationContext) }

    /**
     * Repeats the fetch; the response overwrites the rows.
     */
    fun clickedRefresh(item: MenuItem){
        getDataComplex()
    }
    
    private fun getDataComplex()
    {
        // One request queue is shared by every call, including each refresh.
        val queue = requestQueue
        val stringRequest = StringRequest(Request.Method.GET, "https://airquality.example/pm25-key.txt",
            Response.Listener<String> { response ->
                val arr = response.split("\n".toRegex()).toTypedArray()
                // Emptied per response so regions left out of the new file lose their old titles.
                booleanDictionary.clear()
                fixedTitleDictionary.clear()
                // Each line: "<region>_...|<entry>|<station count>"
                for (str in arr)
                {
                    var stateTuple = ""
                    // Split on a literal pipe; a line with fewer than three fields, e.g. a blank
                    // trailing line, is ignored.
                    val arr2 = str.split("\\|".toRegex()).toTypedArray()
                    if (arr2.size >= 3)
                    {
                        // The region is the text before the first underscore; unmatched names are
                        // used as keys unchanged.
                        val arr3 = arr2[0].split("_".toRegex()).toTypedArray()
                        var stateName = arr3[0]
                        when (stateName)
                        {
                            "New South Wales" -> {
                                stateName = "NSW"
                            }
                            "Tasmania" -> {
                                stateName = "TAS"
                            }
                            "Queensland" -> {
                                stateName = "QLD"
                            }
                            "Victoria"-> {
                                stateName = "VIC"
                            }
                            "Western Australia" -> {
                                stateName = "WA"
                            }
                            "South Australia" -> {
                                stateName = "SA"
                            }
                            "Northern Territory"-> {
                                stateName = "NT"
                            }
                            "Australian Capital Territory" -> {
                                stateName = "ACT"
                            }
                            "Jervis Bay Territory" -> {
                                stateName = "JBT"
                            }
                        }

                        val newEntry = arr2[1]

                        val stationCount = arr2[2]


                        // A later line for the same region replaces the earlier values.
                        booleanDictionary[stateName] = newEntry

                        if(stationCount == "0"){
                            stateTuple = stateName + "\t\t" + "\u25E6\uFE0E" + "\t\t" + "No stations"
                            fixedTitleDictionary[stateName] = stateTuple
                        }
                        else if (stationCount == "1") {
                            stateTuple = stateName + "\t\t" + "\u25CF\uFE0E" + "\t\t" + "1 station"
                            fixedTitleDictionary[stateName] = stateTuple
                        }
                        else
                        {
                            stateTuple = stateName + "\t\t" + "\u25CF\uFE0E" + "\t\t" + "~" + stationCount + " stations"
                            fixedTitleDictionary[stateName] = stateTuple
                        }
                    }
                }
                    // Rows are rebuilt in the same order as in onCreate; a region missing from the
                    // response gets an EntryItem made from null.
                    items.clear()
                    items.add(EntryItem(fixedTitleDictionary["NSW"]))
                    items.add(EntryItem(fixedTitleDictionary["QLD"]))
                    items.add(EntryItem(fixedTitleDictionary["SA"]))
                    items.add(EntryItem(fixedTitleDictionary["TAS"]))
                    items.add(EntryItem(fixedTitleDictionary["VIC"]))
                    items.add(EntryItem(fixedTitleDictionary["WA"]))
                    items.add(EntryItem(fixedTitleDictionary["NT"]))


                // adapter is set in onCreate before getDataComplex first runs, so the lateinit is
                // ready here.
                adapter.notifyDataSetChanged()
            },
            Response.ErrorListener {

            })
        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    override fun onDestroy() {
        // Accessing the lazy property creates the queue if none existed, then stops it.
        requestQueue.stop()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)

        title = "AQ PM2.5 Select an Australian Territory"




        // Bare codes keep the list usable until the first response arrives.
        items.add(EntryItem("NSW"))
        items.add(EntryItem("QLD"))
        items.add(EntryItem("SA"))
        items.add(EntryItem("TAS"))
        items.add(EntryItem("VIC"))
        items.add(EntryItem("WA"))
        items.add(EntryItem("NT"))

        // Has to precede getDataComplex, because the response listener touches adapter.
        adapter = EntryAdapter(this, items)

        findViewById<ListView>(R.id.stateSelectListView).adapter = adapter

        findViewById<ListView>(R.id.stateSelectListView).setOnItemClickListener { parent, view, position, id ->
            chosenIndex = position

            // Saves the position as a string under chosenStateIndex; apply does not wait for the
            // write.
            val sharedPref: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

            val editor: SharedPreferences.Editor = sharedPref!!.edit()
            editor.putString("chosenStateIndex", position.toString())
            editor.apply()

            val stateItem = items[chosenIndex] as EntryItem
            var stateItemString = stateItem.title
            // Taking the text before the first tab recovers the code, e.g. SA from a fetched
            // title; a null title turns into an empty string that matches no key.
            var values = stateItemString.orEmpty().split("\t")
            var actualName = values[0]

            // A code with no fetched title, such as before any response, opens the map unchecked.
            if(fixedTitleDictionary.containsKey(actualName))
            {
                val stateString = fixedTitleDictionary[actualName]

                if(!stateString!!.contains("\t\t" + "\u25E6\uFE0E" + "\t\t" + "No "))
                {
                    val intent = Intent(this, AQAUSMapActivity::class.java)
                    // The map screen is given the list position as a string, not the code.
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
            }
            else
            {
                val intent = Intent(this, AQAUSMapActivity::class.java)
                intent.putExtra("MAP_INDEX", position.toString())
                startActivity(intent)
            }
        }
        
        // Runs after the adapter and tap handler are in place.
        getDataComplex()
    }
}
