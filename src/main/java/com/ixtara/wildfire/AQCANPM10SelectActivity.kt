/*
 * Lists ten Canadian provinces for PM10, downloads a key file of per-region station counts with
 * Volley, and relabels each row with its count. onCreate seeds the rows with province codes,
 * attaches the adapter and tap handler, then makes the first request; the response listener
 * rebuilds both maps and the rows and notifies the adapter. The queue is created by the first
 * fetch and discarded in onDestroy. A tap records the position in shared preferences and opens
 * AQCANMapPM10Activity with it, skipping provinces whose fetched title reports no stations.
 * clickedRefresh issues the same request again.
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
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class AQCANPM10SelectActivity : AppCompatActivity() {

    /**
     * Position of the most recent tap, used right away to fetch its row.
     */
    private var chosenIndex = 0
    private lateinit var adapter: EntryAdapter
    /**
     * Rows in the fixed order ON, QC, NS, NB, MB, BC, PE, SK, AB, NL, used at startup and after
     * every response, so a position always names the same province.
     */
    private val items = ArrayList<Item>()
    /**
     * Province code to the second field of its line; rebuilt per response and not read in this
     * class.
     */
    private var booleanDictionary = HashMap<String, String>()
    /**
     * Province code to the full row title, which the tap handler checks for the no-stations
     * marker.
     */
    private var fixedTitleDictionary = HashMap<String, String>()
    /**
     * Null until the first fetch, and set back to null in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    private fun getDataComplex()
    {
        // One request queue is created on the first call and reused for each refresh.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // Listener and request are created per call; only the queue is reused.
        val stringRequest = StringRequest(
            Request.Method.GET, "https://airquality.example/pm10-key.txt",
            Response.Listener<String> { response ->
                val arr = response.split("\n".toRegex()).toTypedArray()
                // Both maps are reset per response so provinces dropped from the file keep no old
                // titles.
                booleanDictionary.clear()
                fixedTitleDictionary.clear()
                // Each line: "<region>_...|<entry>|<station count>"
                for (str in arr)
                {
                    var stateTuple = ""
                    // Split on a literal pipe; lines with fewer than three fields, e.g. a blank
                    // final line, are skipped.
                    val arr2 = str.split("\\|".toRegex()).toTypedArray()
                    if (arr2.size >= 3)
                    {
                        // Only the text before the first underscore is matched; a name outside the
                        // table, e.g. Yukon, stays as its full text and is never among the shown
                        // rows.
                        val arr3 = arr2[0].split("_".toRegex()).toTypedArray()
                        var stateName = arr3[0]
                        when (stateName)
                        {
                            "Quebec" -> {
                                stateName = "QC"
                            }
                            "British Columbia" -> {
                                stateName = "BC"
                            }
                            "Saskatchewan" -> {
                                stateName = "SK"
                            }
                            "Newfoundland and Labrador"-> {
                                stateName = "NL"
                            }
                            "New Brunswick" -> {
                                stateName = "NB"
                            }
                            "Prince Edward Island" -> {
                                stateName = "PE"
                            }
                            "Manitoba" -> {
                                stateName = "MB"
                            }
                            "Ontario" -> {
                                stateName = "ON"
                            }
                            "Alberta" -> {
                                stateName = "AB"
                            }
                            "Nova Scotia" -> {
                                stateName = "NS"
                            }
                        }

                        val newEntry = arr2[1]

                        val stationCount = arr2[2]


                        // A province appearing twice keeps the values from its last line.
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

                // Rebuilt in the onCreate order; a province missing from the response produces an
                // EntryItem from null.
                items.clear()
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


                // adapter is assigned in onCreate before the first request is queued.
                adapter.notifyDataSetChanged()
            },
            Response.ErrorListener {

            })
        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }

    /**
     * Adds a new request to the existing queue; its response replaces the rows.
     */
    fun clickedRefresh(item: MenuItem){
        getDataComplex()
    }

    override fun onDestroy() {
        // The queue is stopped and cleared, so a later getDataComplex would build a new one
        // instead of using a stopped one.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)

        title = "PM10 Select a Canadian Province/Territory"

        // Bare codes make rows tappable before data arrives.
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

        // Must come before getDataComplex, as the response listener calls adapter.
        adapter = EntryAdapter(this, items)

        findViewById<ListView>(R.id.stateSelectListView).adapter = adapter

        findViewById<ListView>(R.id.stateSelectListView).setOnItemClickListener { parent, view, position, id ->
            chosenIndex = position

            // Persists the position as a string under chosenStateIndex; apply is asynchronous.
            val sharedPref: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

            val editor: SharedPreferences.Editor = sharedPref!!.edit()
            editor.putString("chosenStateIndex", position.toString())
            editor.apply()

            val stateItem = items[chosenIndex] as EntryItem
            var stateItemString = stateItem.title
            // The province code is the text before the first tab, e.g. BC; a null title becomes
            // empty and matches no key.
            var values = stateItemString.orEmpty().split("\t")
            var actualName = values[0]

            // A code with no fetched title, as before the first response, opens the map without
            // checking.
            if(fixedTitleDictionary.containsKey(actualName))
            {
                val stateString = fixedTitleDictionary[actualName]

                if(!stateString!!.contains("\t\t" + "\u25E6\uFE0E" + "\t\t" + "No "))
                {
                    val intent = Intent(this, AQCANMapPM10Activity::class.java)
                    // The map screen gets the list position as a string rather than the code.
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
            }
            else
            {
                val intent = Intent(this, AQCANMapPM10Activity::class.java)
                intent.putExtra("MAP_INDEX", position.toString())
                startActivity(intent)
            }
        }

        // Requested last, once the adapter and tap handler are ready.
        getDataComplex()
    }
}
