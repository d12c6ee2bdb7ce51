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

/**
 * Lists ten provinces and territories, then replaces each entry with a title showing its station
 * count, fetched from the server.
 */
class AQCANSelectActivity : AppCompatActivity() {
    //create dynamic variable for list of items to show
    private var items = ArrayList<Item>()
    private var adapter: EntryAdapter? = null
    private var chosenIndex = 0
    private var booleanDictionary = java.util.HashMap<String, String>()
    private var requestQueue: RequestQueue? = null
    /**
     * Display title per location abbreviation, in the form "name\t\tmarker\t\tcount text". The
     * click handler reads it back to decide whether a map can open.
     */
    private var fixedTitleDictionary = java.util.HashMap<String, String>()


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select) //sets the view to the state select layout
        // The entries below start as bare abbreviations. Their list position is what gets saved
        // and sent as MAP_INDEX, so their order must match the rebuild in getDataComplex.
        title = "PM2.5 Select a Canadian Province/Territory" //changes the top title
        //populate the arraylist "items" with the placeholder location items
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

        //create addapter for list of states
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
                // apply() updates the in-memory value at once and writes to disk in the
                // background.
                editor.apply()

                //get the name of the chosen item in list
                val justTheState = (items[position] as EntryItem).title.split("\t")[0]

                if (ctx.fixedTitleDictionary.containsKey(justTheState)) {
                    //only open the map if the location has stations
                    if (!ctx.fixedTitleDictionary[justTheState]!!.contains("\t\t" + "\u25e6\ufe0e" + "\t\tNo ")) {
                        val i = Intent(ctx, AQCANMapActivity::class.java)//this is literally new intent. for new activity
                        i.putExtra("MAP_INDEX", chosenIndexForFile)
                        ctx.startActivity(i)
                    }
                } else {
                    // There is no fetched title for this row, either before the first response or
                    // because the row is absent from it, so the map opens without a check.
                    val i = Intent(ctx, AQCANMapActivity::class.java)//this is literally new intent. for new activity
                    i.putExtra("MAP_INDEX", chosenIndexForFile)
                    ctx.startActivity(i)
                }
            }
        getDataComplex()
    }

    fun clickedRefresh(item: MenuItem) {
        getDataComplex()
    }

    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    /**
     * Fetches lines of the form "name_...|keyword|count" and rebuilds every title. A failed
     * request is ignored, so the current titles stay.
     */
    private fun getDataComplex() {
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val url = "https://data.example/pm25-key.txt"

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                //after successful get request, do this
                val split = response.toString().split("\n")
                // Cleared first so that a location missing from this response loses its old title.
                booleanDictionary.clear()
                fixedTitleDictionary.clear()
                for (oj in split) {
                    val splitMore = oj.split("|")
                    // Skips blank lines, such as the one after a trailing newline, and lines with
                    // fewer than three fields.
                    if (splitMore.size >= 3) {
                        // Only the text before the first underscore is used. Full province names
                        // become abbreviations, and other names pass through unchanged.
                        var stateName = splitMore[0].split("_")[0]
                        //USE THS TO CHANGE FROMT HE STATE NAME TO THE STATE ABBREVIATION (CHECK NEXT LINE)
                        stateName = when (stateName) {
                            "Quebec" -> "QC"
                            "Newfoundland and Labrador" -> "NL"
                            "British Columbia" -> "BC"
                            "Saskatchewan" -> "SK"
                            "New Brunswick" -> "NB"
                            "Prince Edward Island" -> "PE"
                            "Manitoba" -> "MB"
                            "Ontario" -> "ON"
                            "Alberta" -> "AB"
                            "Nova Scotia" -> "NS"
                            else -> stateName
                        }
                        val keyword = splitMore[1]
                        val number = splitMore[2]
                        booleanDictionary[stateName] = keyword
                        if (number == "0") {
                            fixedTitleDictionary[stateName] = stateName + "\t\t" + "\u25e6\ufe0e" + "\t\t" + "No stations"
                        } else if(number == "1"){
                            fixedTitleDictionary[stateName] = stateName + "\t\t" + "\u25cf\ufe0e" + "\t\t" + "1 station"
                        } else {
                            // For example, "Ontario_x|k|12" gives "ON\t\t●︎\t\t~12 stations". The
                            // count is compared as text, so "00" also lands here.
                            fixedTitleDictionary[stateName] = stateName + "\t\t" + "\u25cf\ufe0e" + "\t\t" + "~"+ number + " stations"
                        }
                    }


                }
                items.clear()
                // Same order as onCreate. A location absent from the response keeps its bare
                // abbreviation.
                items.add(EntryItem(fixedTitleDictionary["ON"] ?: "ON"))
                items.add(EntryItem(fixedTitleDictionary["QC"] ?: "QC"))
                items.add(EntryItem(fixedTitleDictionary["NS"] ?: "NS"))
                items.add(EntryItem(fixedTitleDictionary["NB"] ?: "NB"))
                items.add(EntryItem(fixedTitleDictionary["MB"] ?: "MB"))
                items.add(EntryItem(fixedTitleDictionary["BC"] ?: "BC"))
                items.add(EntryItem(fixedTitleDictionary["PE"] ?: "PE"))
                items.add(EntryItem(fixedTitleDictionary["SK"] ?: "SK"))
                items.add(EntryItem(fixedTitleDictionary["AB"] ?: "AB"))
                items.add(EntryItem(fixedTitleDictionary["NL"] ?: "NL"))

                // Volley delivers the response on the main thread, so the list and adapter are
                // updated on the UI thread.
                adapter!!.notifyDataSetChanged()


            },
            { })

        queue.add(stringRequest)
    }
}
