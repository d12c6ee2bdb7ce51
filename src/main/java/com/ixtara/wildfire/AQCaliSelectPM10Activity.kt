/*
 * Shows a fixed list of California counties for PM10 readings and opens a map activity for the
 * county the user taps. On creation the list is filled with plain county names, then a text file
 * is fetched with Volley, and each successful response rebuilds every row, in the same order, with
 * a title that carries a station marker and count. The click handler reads the title back, splits
 * off the county name, and looks it up in the fetched titles to decide whether to open the map.
 * The refresh menu action runs the fetch again on the shared queue, and onDestroy stops that
 * queue.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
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

class AQCaliSelectPM10Activity : AppCompatActivity() {

    /**
     * Maps each county name to the second field of its response row; it is cleared and refilled on
     * every successful response.
     */
    private var booleanDictionary = HashMap<String, String>()
    /**
     * Maps a county name to its display title; the click handler reads it to block counties whose
     * title says they have no stations.
     */
    private var fixedTitleDictionary = HashMap<String, String>()

    /**
     * Holds the position of the last clicked row.
     */
    private var chosenIndex : Int = 0
    private var adapter: EntryAdapter? = null
    /**
     * The same list object is handed to the adapter in onCreate, so the fetch changes it in place
     * and then notifies the adapter instead of creating a new one.
     */
    private var items: ArrayList<Item> = ArrayList()
    private var requestQueue: RequestQueue? = null

    /**
     * Volley delivers the listener on the main thread, so the list and dictionaries are changed
     * there. The error listener is empty: a failed fetch leaves the current rows and dictionaries
     * exactly as they were.
     */
    private fun getDataComplex() {

        // One request queue is created on the first fetch and reused by refreshes.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val url = "https://aq-data.example/pm10-key.txt"
        // Reassigned inside the listener, which keeps a reference to it.
        var t = ""

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(Request.Method.GET, url,
            Response.Listener { response ->

                t = response.toString()

                // A trailing newline gives an empty last piece, which the size check below skips.
                val tL = t.split("\n")

                var row: List<String>

                booleanDictionary.clear()
                fixedTitleDictionary.clear()

                for (thingy in tL) {
                    // The pipe is escaped because the string is used as a regular expression,
                    // where a bare pipe means alternation.
                    row = thingy.split("\\|".toRegex())
                    // Each row needs a name, a flag and a station count
                    if(row.size < 3) continue
                    // The name is the text before the first underscore, with "USA" removed; for a
                    // row such as "KernUSA_x|1|5" it becomes "Kern", which must match a key used
                    // when the rows are rebuilt below.
                    var state = row[0].split("_")[0]
                    state = state.replace("USA", "")
                    // Rows that share a county name overwrite earlier ones, so the last row wins
                    // in both dictionaries.
                    booleanDictionary[state] = row[1]   // set as enabled state

                    // A count of "0" gets the hollow marker and "No stations", the text the click
                    // handler looks for to block navigation. "1" gets the singular form, and any
                    // other count is shown with a "~" prefix, so "5" becomes "Kern\t\t●︎\t\t~5
                    // stations".
                    if(row[2] == "0") fixedTitleDictionary[state] = "$state\t\t◦︎\t\tNo stations"
                    else if(row[2] == "1") fixedTitleDictionary[state] = "$state\t\t●︎\t\t1 station"
                    else{
                        fixedTitleDictionary[state] = (state + "\t\t" + "●︎\t\t~" + row[2] + " stations")
                    }
                }

                // Counties missing from the response keep their plain name as the title.
                for (old in items) {
                    // The county name is everything before the first tab, which works for plain
                    // names and for titles with a marker alike; getOrPut leaves a title that was
                    // just fetched untouched.
                    val name = (old as EntryItem).title.split("\t")[0]
                    fixedTitleDictionary.getOrPut(name) { name }
                }

                // Cleared only after the old titles have been read above, because that loop needs
                // them.
                items.clear()

                // Rows are rebuilt in the same fixed order as in onCreate, because a click's
                // position is saved as chosenStateIndex and sent as MAP_INDEX. Reordering or
                // adding a county here alone would send the wrong index. A county missing from the
                // response gets its plain name as the title here.
                items.add(EntryItem(fixedTitleDictionary["Alameda"]))
                items.add(EntryItem(fixedTitleDictionary["Alpine"]))
                items.add(EntryItem(fixedTitleDictionary["Amador"]))
                items.add(EntryItem(fixedTitleDictionary["Butte"]))
                items.add(EntryItem(fixedTitleDictionary["Calaveras"]))
                items.add(EntryItem(fixedTitleDictionary["Colusa"]))
                items.add(EntryItem(fixedTitleDictionary["Contra Costa"]))
                items.add(EntryItem(fixedTitleDictionary["Del Norte"]))
                items.add(EntryItem(fixedTitleDictionary["El Dorado"]))
                items.add(EntryItem(fixedTitleDictionary["Fresno"]))
                items.add(EntryItem(fixedTitleDictionary["Glenn"]))
                items.add(EntryItem(fixedTitleDictionary["Humboldt"]))
                items.add(EntryItem(fixedTitleDictionary["Imperial"]))
                items.add(EntryItem(fixedTitleDictionary["Inyo"]))
                items.add(EntryItem(fixedTitleDictionary["Kern"]))
                items.add(EntryItem(fixedTitleDictionary["Kings"]))
                items.add(EntryItem(fixedTitleDictionary["Lake"]))
                items.add(EntryItem(fixedTitleDictionary["Lassen"]))
                items.add(EntryItem(fixedTitleDictionary["Los Angeles"]))
                items.add(EntryItem(fixedTitleDictionary["Madera"]))
                items.add(EntryItem(fixedTitleDictionary["Marin"]))
                items.add(EntryItem(fixedTitleDictionary["Mariposa"]))
                items.add(EntryItem(fixedTitleDictionary["Mendocino"]))
                items.add(EntryItem(fixedTitleDictionary["Merced"]))
                items.add(EntryItem(fixedTitleDictionary["Modoc"]))
                items.add(EntryItem(fixedTitleDictionary["Mono"]))
                items.add(EntryItem(fixedTitleDictionary["Monterey"]))
                items.add(EntryItem(fixedTitleDictionary["Napa"]))
                items.add(EntryItem(fixedTitleDictionary["Nevada"]))
                items.add(EntryItem(fixedTitleDictionary["Orange"]))
                items.add(EntryItem(fixedTitleDictionary["Placer"]))
                items.add(EntryItem(fixedTitleDictionary["Plumas"]))
                items.add(EntryItem(fixedTitleDictionary["Riverside"]))
                items.add(EntryItem(fixedTitleDictionary["Sacramento"]))
                items.add(EntryItem(fixedTitleDictionary["San Benito"]))
                items.add(EntryItem(fixedTitleDictionary["San Bernardino"]))
                items.add(EntryItem(fixedTitleDictionary["San Diego"]))
                items.add(EntryItem(fixedTitleDictionary["San Francisco"]))
                items.add(EntryItem(fixedTitleDictionary["San Joaquin"]))
                items.add(EntryItem(fixedTitleDictionary["San Luis Obispo"]))
                items.add(EntryItem(fixedTitleDictionary["San Mateo"]))
                items.add(EntryItem(fixedTitleDictionary["Santa Barbara"]))
                items.add(EntryItem(fixedTitleDictionary["Santa Clara"]))
                items.add(EntryItem(fixedTitleDictionary["Santa Cruz"]))
                items.add(EntryItem(fixedTitleDictionary["Shasta"]))
                items.add(EntryItem(fixedTitleDictionary["Sierra"]))
                items.add(EntryItem(fixedTitleDictionary["Siskiyou"]))
                items.add(EntryItem(fixedTitleDictionary["Solano"]))
                items.add(EntryItem(fixedTitleDictionary["Sonoma"]))
                items.add(EntryItem(fixedTitleDictionary["Stanislaus"]))
                items.add(EntryItem(fixedTitleDictionary["Sutter"]))
                items.add(EntryItem(fixedTitleDictionary["Tehama"]))
                items.add(EntryItem(fixedTitleDictionary["Trinity"]))
                items.add(EntryItem(fixedTitleDictionary["Tulare"]))
                items.add(EntryItem(fixedTitleDictionary["Tuolumne"]))
                items.add(EntryItem(fixedTitleDictionary["Ventura"]))
                items.add(EntryItem(fixedTitleDictionary["Yolo"]))
                items.add(EntryItem(fixedTitleDictionary["Yuba"]))

                // The adapter is set in onCreate before the first fetch is queued, so it is
                // present by the time any response arrives.
                adapter!!.notifyDataSetChanged()
            },
            Response.ErrorListener {  })

        // Add the request to the RequestQueue.
        queue.add(stringRequest)

    }

    /**
     * The order matters: items, adapter and click listener are set up before the fetch is queued,
     * because the response callback dereferences the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)

        // Set up action bar
        title = "PM10 Select a California County"

        // Create items
        items.add(EntryItem("Alameda"))
        items.add(EntryItem("Alpine"))
        items.add(EntryItem("Amador"))
        items.add(EntryItem("Butte"))
        items.add(EntryItem("Calaveras"))
        items.add(EntryItem("Colusa"))
        items.add(EntryItem("Contra Costa"))
        items.add(EntryItem("Del Norte"))
        items.add(EntryItem("El Dorado"))
        items.add(EntryItem("Fresno"))
        items.add(EntryItem("Glenn"))
        items.add(EntryItem("Humboldt"))
        items.add(EntryItem("Imperial"))
        items.add(EntryItem("Inyo"))
        items.add(EntryItem("Kern"))
        items.add(EntryItem("Kings"))
        items.add(EntryItem("Lake"))
        items.add(EntryItem("Lassen"))
        items.add(EntryItem("Los Angeles"))
        items.add(EntryItem("Madera"))
        items.add(EntryItem("Marin"))
        items.add(EntryItem("Mariposa"))
        items.add(EntryItem("Mendocino"))
        items.add(EntryItem("Merced"))
        items.add(EntryItem("Modoc"))
        items.add(EntryItem("Mono"))
        items.add(EntryItem("Monterey"))
        items.add(EntryItem("Napa"))
        items.add(EntryItem("Nevada"))
        items.add(EntryItem("Orange"))
        items.add(EntryItem("Placer"))
        items.add(EntryItem("Plumas"))
        items.add(EntryItem("Riverside"))
        items.add(EntryItem("Sacramento"))
        items.add(EntryItem("San Benito"))
        items.add(EntryItem("San Bernardino"))
        items.add(EntryItem("San Diego"))
        items.add(EntryItem("San Francisco"))
        items.add(EntryItem("San Joaquin"))
        items.add(EntryItem("San Luis Obispo"))
        items.add(EntryItem("San Mateo"))
        items.add(EntryItem("Santa Barbara"))
        items.add(EntryItem("Santa Clara"))
        items.add(EntryItem("Santa Cruz"))
        items.add(EntryItem("Shasta"))
        items.add(EntryItem("Sierra"))
        items.add(EntryItem("Siskiyou"))
        items.add(EntryItem("Solano"))
        items.add(EntryItem("Sonoma"))
        items.add(EntryItem("Stanislaus"))
        items.add(EntryItem("Sutter"))
        items.add(EntryItem("Tehama"))
        items.add(EntryItem("Trinity"))
        items.add(EntryItem("Tulare"))
        items.add(EntryItem("Tuolumne"))
        items.add(EntryItem("Ventura"))
        items.add(EntryItem("Yolo"))
        items.add(EntryItem("Yuba"))

        // Create the list adapter to connect data array to the view
        adapter = EntryAdapter(this, items)

        // Attach the adapter to the list view
        val stateListView = findViewById<View>(R.id.stateSelectListView) as ListView
        stateListView.adapter = adapter

        // Before any response has arrived the title dictionary is empty, so every tap opens the
        // map; afterwards, taps on "No stations" counties do nothing.
        stateListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            // selected item

            // Save last selected item
            chosenIndex = position
            // The position is stored as a string under "chosenStateIndex"; apply writes it in the
            // background without waiting.
            val preferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
            val editor = preferences.edit()

            editor.putString("chosenStateIndex", position.toString())
            editor.apply() // Commit

            // Take them to map!

            val item = items[position] as EntryItem
            val myTitle = item.title
            // The row's title before the first tab is the county name, the same key the fetch
            // stored in the title dictionary.
            val titleSplit = myTitle.split("\t")[0]

            if(fixedTitleDictionary.containsKey(titleSplit)){
                // Matches the exact separator, hollow marker and "No " sequence built for a zero
                // count; a plain-name fallback title does not contain it, so that county still
                // opens the map.
                if(!fixedTitleDictionary[titleSplit]!!.contains("\t\t◦︎\t\tNo ")){
                    val intent = Intent(this, AQCaliMapsPM10Activity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
            } else {
                // A county with no entry in the title dictionary opens the map without a check;
                // this is the case for every row until a response has been handled.
                val intent = Intent(this, AQCaliMapsPM10Activity::class.java)
                intent.putExtra("MAP_INDEX", position.toString())
                startActivity(intent)
            }

        }

        getDataComplex() // Get updates
    }

    /**
     * Stopping the queue halts its dispatchers so no further queued requests are processed;
     * clearing the field means a new queue would be created if a fetch ran again.
     */
    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        // Returning true shows the inflated menu.
        return true
    }

    /**
     * Runs the same fetch, which rebuilds every title in place; if it fails, the rows keep their
     * current titles.
     */
    fun clickedRefresh(item: MenuItem) {
        getDataComplex()
    }
}
