/*
 * Shows a list of California counties for PM2.5 and opens AQCaliMapsActivity with the index of the
 * tapped row. onCreate fills the list with bare county names, wires the click listener and starts
 * the first fetch. getDataComplex downloads a text file, builds a display title for each county in
 * fixedTitleDictionary, and rebuilds items in the same fixed order before notifying the adapter.
 * The click handler reads fixedTitleDictionary to decide whether a county has stations. It also
 * stores the row position in shared preferences before starting the map.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class AQCaliSelectActivity : AppCompatActivity() {
    //create dynamic variable for list of items to show
    private var items = ArrayList<Item>()
    /**
     * Set in onCreate before the first getDataComplex call, which is why the response handler can
     * use adapter!! without a null check.
     */
    private var adapter: EntryAdapter? = null
    /**
     * Row position of the last click. The same number is also saved under "chosenStateIndex" and
     * sent as MAP_INDEX.
     */
    private var chosenIndex = 0
    /**
     * Second field of each response line, keyed by county name. It is cleared and refilled on
     * every successful response.
     */
    private var booleanDictionary = java.util.HashMap<String, String>()
    /**
     * Display title per county name, rebuilt on every successful response. The click handler
     * checks it for the no-stations marker before opening the map.
     */
    private var fixedTitleDictionary = java.util.HashMap<String, String>()
    /**
     * Created on the first fetch and reused by later refreshes. onDestroy stops it and sets it
     * back to null.
     */
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select) //sets the view to the state select layout
        title = "PM2.5 Select a California County" //changes the top title
        //populate the arraylist "items" with the placeholder location items
        items .add(EntryItem("Alameda"))
        // Rows are in alphabetical order, and the response handler rebuilds them in exactly this
        // order. A row's position is what gets stored and passed as MAP_INDEX, so both lists must
        // change together.
        items .add(EntryItem("Alpine"))
        items .add(EntryItem("Amador"))
        items .add(EntryItem("Butte"))
        items .add(EntryItem("Calaveras"))
        items .add(EntryItem("Colusa"))
        items .add(EntryItem("Contra Costa"))
        items .add(EntryItem("Del Norte"))
        items .add(EntryItem("El Dorado"))
        items .add(EntryItem("Fresno"))
        items .add(EntryItem("Glenn"))
        items .add(EntryItem("Humboldt"))
        items .add(EntryItem("Imperial"))
        items .add(EntryItem("Inyo"))
        items .add(EntryItem("Kern"))
        items .add(EntryItem("Kings"))
        items .add(EntryItem("Lake"))
        items .add(EntryItem("Lassen"))
        items .add(EntryItem("Los Angeles"))
        items .add(EntryItem("Madera"))
        items .add(EntryItem("Marin"))
        items .add(EntryItem("Mariposa"))
        items .add(EntryItem("Mendocino"))
        items .add(EntryItem("Merced"))
        items .add(EntryItem("Modoc"))
        items .add(EntryItem("Mono"))
        items .add(EntryItem("Monterey"))
        items .add(EntryItem("Napa"))
        items .add(EntryItem("Nevada"))
        items .add(EntryItem("Orange"))
        items .add(EntryItem("Placer"))
        items .add(EntryItem("Plumas"))
        items .add(EntryItem("Riverside"))
        items .add(EntryItem("Sacramento"))
        items .add(EntryItem("San Benito"))
        items .add(EntryItem("San Bernardino"))
        items .add(EntryItem("San Diego"))
        items .add(EntryItem("San Francisco"))
        items .add(EntryItem("San Joaquin"))
        items .add(EntryItem("San Luis Obispo"))
        items .add(EntryItem("San Mateo"))
        items .add(EntryItem("Santa Barbara"))
        items .add(EntryItem("Santa Clara"))
        items .add(EntryItem("Santa Cruz"))
        items .add(EntryItem("Shasta"))
        items .add(EntryItem("Sierra"))
        items .add(EntryItem("Siskiyou"))
        items .add(EntryItem("Solano"))
        items .add(EntryItem("Sonoma"))
        items .add(EntryItem("Stanislaus"))
        items .add(EntryItem("Sutter"))
        items .add(EntryItem("Tehama"))
        items .add(EntryItem("Trinity"))
        items .add(EntryItem("Tulare"))
        items .add(EntryItem("Tuolumne"))
        items .add(EntryItem("Ventura"))
        items .add(EntryItem("Yolo"))
        items .add(EntryItem("Yuba"))


        //create addapter for list of counties
        adapter = EntryAdapter(this, items)
        val listView = findViewById<ListView>(R.id.stateSelectListView) //the list view containing the list of locations
        listView.adapter = adapter //sets the "adapter"object to be the view for the "listView" variable

        val ctx = this
        //set an onItemClickListener for the items in the list
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val chosenIndexForFile = position.toString()
                ctx.chosenIndex = position

                //remember the chosen index in shared preferences
                val sharedPref = ctx.applicationContext.getSharedPreferences(
                    "MyPreferences",
                    Context.MODE_PRIVATE
                )
                val editor = sharedPref.edit()
                editor.putString("chosenStateIndex", chosenIndexForFile)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background. The new index is therefore in place before startActivity runs below.
                editor.apply()

                //get the name of the chosen item in list
                val justTheState = ((items[position] as EntryItem).title ?: "").split("\t")[0]

                if (ctx.fixedTitleDictionary.containsKey(justTheState)) {
                    //only open the map if the location has stations
                    if (!ctx.fixedTitleDictionary[justTheState]!!.contains("\t\t" + "\u25e6\ufe0e" + "\t\tNo ")) {
                        val i = Intent(ctx, AQCaliMapsActivity::class.java)//this is literally new intent. for new activity
                        i.putExtra("MAP_INDEX", chosenIndexForFile)
                        ctx.startActivity(i)
                    }
                } else {
                    // Reached when the county has no entry yet, such as before the first response
                    // arrives or when the title is null and the name is "". The map then opens
                    // without any station check.
                    val i = Intent(ctx, AQCaliMapsActivity::class.java)//this is literally new intent. for new activity
                    i.putExtra("MAP_INDEX", chosenIndexForFile)
                    ctx.startActivity(i)
                }
            }
        // Runs after the listener is set. Until the response arrives, rows show plain names and
        // any tap opens the map through the else branch.
        getDataComplex()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers. Clearing the field means a later fetch would
        // build a new queue rather than reuse the stopped one.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    fun clickedRefresh(item: MenuItem) {
        // Reruns the same fetch. On success, every title is rebuilt from the new response; on
        // failure, the current list stays as it is.
        getDataComplex()
    }

    /**
     * Expects lines of the form "name_...|keyword|count". All calls share one request queue.
     * The error handler is empty, so on failure the current titles stay.
     */
    private fun getDataComplex() {
        // Built from applicationContext, so the queue holds no reference to this activity.
        val queue = requestQueue ?: Volley.newRequestQueue(applicationContext).also { requestQueue = it }
        val url = "https://data.example/pm25-key.txt"

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                //after successful get request, do this
                val split = response.toString().split("\n")
                booleanDictionary.clear()
                // Both maps are emptied first, so a county missing from this response loses its
                // old title. Its row is then rebuilt with a null title.
                fixedTitleDictionary.clear()
                for (oj in split) {
                    val splitMore = oj.split("|")
                    // Lines with fewer than three fields are skipped, including a blank last line
                    // after a trailing newline. Any fields after the third are ignored.
                    if (splitMore.size >= 3) {
                        // The name is the first field up to the first underscore, with every "USA"
                        // removed. For example, "Fresno_County|k|12" gives "Fresno".
                        val stateName = splitMore[0].split("_")[0].replace("USA", "")
                        val keyword = splitMore[1]
                        val number = splitMore[2]
                        // If a county appears on several lines, the last line wins in both maps.
                        booleanDictionary[stateName] = keyword
                        // The count is compared as exact text, so only "0" and "1" get special
                        // wording. "00", "0 " or a count ending in "\r" fall to the last branch;
                        // "12" becomes "~12 stations".
                        if (number == "0") {
                            fixedTitleDictionary[stateName] = stateName + "\t\t" + "\u25e6\ufe0e" + "\t\t" + "No stations"
                        } else if(number == "1"){
                            fixedTitleDictionary[stateName] = stateName + "\t\t" + "\u25cf\ufe0e" + "\t\t" + "1 station"
                        } else {
                            fixedTitleDictionary[stateName] = stateName + "\t\t" + "\u25cf\ufe0e" + "\t\t" + "~"+ number + " stations"
                        }
                    }


                }
                // Each row is looked up by its exact county name, so a name spelled differently in
                // the response leaves that row's title null.
                items.clear()
                items .add(EntryItem(fixedTitleDictionary["Alameda"]))
                items .add(EntryItem(fixedTitleDictionary["Alpine"]))
                items .add(EntryItem(fixedTitleDictionary["Amador"]))
                items .add(EntryItem(fixedTitleDictionary["Butte"]))
                items .add(EntryItem(fixedTitleDictionary["Calaveras"]))
                items .add(EntryItem(fixedTitleDictionary["Colusa"]))
                items .add(EntryItem(fixedTitleDictionary["Contra Costa"]))
                items .add(EntryItem(fixedTitleDictionary["Del Norte"]))
                items .add(EntryItem(fixedTitleDictionary["El Dorado"]))
                items .add(EntryItem(fixedTitleDictionary["Fresno"]))
                items .add(EntryItem(fixedTitleDictionary["Glenn"]))
                items .add(EntryItem(fixedTitleDictionary["Humboldt"]))
                items .add(EntryItem(fixedTitleDictionary["Imperial"]))
                items .add(EntryItem(fixedTitleDictionary["Inyo"]))
                items .add(EntryItem(fixedTitleDictionary["Kern"]))
                items .add(EntryItem(fixedTitleDictionary["Kings"]))
                items .add(EntryItem(fixedTitleDictionary["Lake"]))
                items .add(EntryItem(fixedTitleDictionary["Lassen"]))
                items .add(EntryItem(fixedTitleDictionary["Los Angeles"]))
                items .add(EntryItem(fixedTitleDictionary["Madera"]))
                items .add(EntryItem(fixedTitleDictionary["Marin"]))
                items .add(EntryItem(fixedTitleDictionary["Mariposa"]))
                items .add(EntryItem(fixedTitleDictionary["Mendocino"]))
                items .add(EntryItem(fixedTitleDictionary["Merced"]))
                items .add(EntryItem(fixedTitleDictionary["Modoc"]))
                items .add(EntryItem(fixedTitleDictionary["Mono"]))
                items .add(EntryItem(fixedTitleDictionary["Monterey"]))
                items .add(EntryItem(fixedTitleDictionary["Napa"]))
                items .add(EntryItem(fixedTitleDictionary["Nevada"]))
                items .add(EntryItem(fixedTitleDictionary["Orange"]))
                items .add(EntryItem(fixedTitleDictionary["Placer"]))
                items .add(EntryItem(fixedTitleDictionary["Plumas"]))
                items .add(EntryItem(fixedTitleDictionary["Riverside"]))
                items .add(EntryItem(fixedTitleDictionary["Sacramento"]))
                items .add(EntryItem(fixedTitleDictionary["San Benito"]))
                items .add(EntryItem(fixedTitleDictionary["San Bernardino"]))
                items .add(EntryItem(fixedTitleDictionary["San Diego"]))
                items .add(EntryItem(fixedTitleDictionary["San Francisco"]))
                items .add(EntryItem(fixedTitleDictionary["San Joaquin"]))
                items .add(EntryItem(fixedTitleDictionary["San Luis Obispo"]))
                items .add(EntryItem(fixedTitleDictionary["San Mateo"]))
                items .add(EntryItem(fixedTitleDictionary["Santa Barbara"]))
                items .add(EntryItem(fixedTitleDictionary["Santa Clara"]))
                items .add(EntryItem(fixedTitleDictionary["Santa Cruz"]))
                items .add(EntryItem(fixedTitleDictionary["Shasta"]))
                items .add(EntryItem(fixedTitleDictionary["Sierra"]))
                items .add(EntryItem(fixedTitleDictionary["Siskiyou"]))
                items .add(EntryItem(fixedTitleDictionary["Solano"]))
                items .add(EntryItem(fixedTitleDictionary["Sonoma"]))
                items .add(EntryItem(fixedTitleDictionary["Stanislaus"]))
                items .add(EntryItem(fixedTitleDictionary["Sutter"]))
                items .add(EntryItem(fixedTitleDictionary["Tehama"]))
                items .add(EntryItem(fixedTitleDictionary["Trinity"]))
                items .add(EntryItem(fixedTitleDictionary["Tulare"]))
                items .add(EntryItem(fixedTitleDictionary["Tuolumne"]))
                items .add(EntryItem(fixedTitleDictionary["Ventura"]))
                items .add(EntryItem(fixedTitleDictionary["Yolo"]))
                items .add(EntryItem(fixedTitleDictionary["Yuba"]))

                // Volley calls this listener on the main thread, so the list and adapter are
                // changed on the UI thread.
                adapter!!.notifyDataSetChanged()


            },
            { })

        // add() only queues the request and returns at once. The listener above runs later, once
        // the response arrives.
        queue.add(stringRequest)
    }


}
