/*
 * Shows a fixed alphabetical list of countries with their PM2.5 station counts, and opens a
 * country map when the user taps a country whose update flag is "1". onCreate fills titles, binds
 * an EntryAdapter to the shared items list, wires the click handler and then calls getDataComplex,
 * which fetches a pipe-delimited text file with Volley. The response callback rebuilds
 * booleanDictionary, fixedTitleDictionary and items, then notifies the adapter. The click handler
 * reads those same maps, so rows exist and taps act only after a response has arrived. titles and
 * items must keep the same country order, because one list position indexes both.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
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

class AQPM25CountrySelectActivity: AppCompatActivity() {

    var dataChoice = 0
    private var chosenIndex: Int = 0
    /**
     * Rows shown by the list. The adapter holds this same instance, so it is cleared and refilled
     * in place and never replaced.
     */
    private val items = ArrayList<Item>()
    /**
     * Country keys in display order, filled once in onCreate. titles[position] names the tapped
     * row.
     */
    private val titles = ArrayList<String>()
    private var adapter: EntryAdapter? = null
    /**
     * Created on the first fetch and reused by refreshes. onDestroy stops it and sets it back to
     * null.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * Maps a country key to the update flag from the second field of each response line. Only the
     * value "1" makes that country's row tappable.
     */
    private val booleanDictionary = HashMap<String, String>()
    /**
     * Maps a country key to the row text shown in the list: the key, a tab-padded marker and a
     * station-count phrase.
     */
    private val fixedTitleDictionary = HashMap<String, String>()
    /**
     * Issues a GET for the key file. On success it rebuilds both dictionaries and the visible rows
     * in the response listener, which Volley runs on the main thread. An error response leaves the
     * maps and rows as they were.
     */
    private fun getDataComplex() {
        // Instantiate the RequestQueue.
        val queue = requestQueue ?: Volley.newRequestQueue(applicationContext).also { requestQueue = it }
        val url = "https://pm25.example/pm25-key.txt"

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(Request.Method.GET, url,
            Response.Listener<String> { response ->

                val mainParts = response.split("\n")

                // Cleared before parsing so that a refresh drops countries missing from the newer
                // file. Within one response, a repeated country keeps the values from its last
                // line.
                booleanDictionary.clear()
                fixedTitleDictionary.clear()
                // Lines with fewer than three pipe fields are skipped, such as the empty piece
                // after a trailing newline.
                for (mini in mainParts){

                    val miniparts = mini.split("|")
                    // Each line is "location_suffix|updateFlag|stationCount"
                    if (miniparts.count() >= 3){
                        // Only the text before the first underscore becomes the key, so "Costa
                        // Rica_x|1|3" yields "Costa Rica". A field with no underscore is used
                        // whole, and it must match a titles entry exactly to be found later.
                        val locParts = miniparts[0].split("_")
                        val actualLocation = locParts[0]
                        val updateString = miniparts[1]
                        // Kept as text: it is compared as a string below and pasted into the title
                        // unchanged.
                        val countOfCities = miniparts[2]
                        booleanDictionary.put(actualLocation, updateString)
                        // Worked example: "Peru_a|1|12" stores flag "1" and the title "Peru", two
                        // tabs, a filled dot, two tabs and "~12 stations". A count of "0" gives
                        // the hollow marker and "No stations", which the click handler checks to
                        // block opening the map.
                        if (countOfCities == "0"){
                            fixedTitleDictionary.put(actualLocation, actualLocation + "\t\t◦︎\t\t" + "No stations")
                        } else if (countOfCities == "1"){
                            // Singular wording applies only to the exact text "1". Any other text,
                            // "01" included, falls to the approximate branch.
                            fixedTitleDictionary.put(actualLocation, actualLocation + "\t\t●︎\t\t" + "1 station")
                        } else {
                            fixedTitleDictionary.put(actualLocation, actualLocation + "\t\t●\t\t" + "~" + countOfCities + " stations")
                        }
                    }
                }
                // Rebuilt in the same order as titles in onCreate. Adding, removing or reordering
                // a country here without the same change there makes taps read the wrong country
                // from titles, or index past its end.
                items.clear()

                // Each row is looked up by a fixed name. A name absent from the response still
                // gets a row, whose title is null, rather than being skipped.
                items.add(EntryItem(fixedTitleDictionary["Afghanistan"]))
                items.add(EntryItem(fixedTitleDictionary["Algeria"]))
                items.add(EntryItem(fixedTitleDictionary["Angola"]))
                items.add(EntryItem(fixedTitleDictionary["Bolivia"]))
                items.add(EntryItem(fixedTitleDictionary["Brazil"]))
                items.add(EntryItem(fixedTitleDictionary["Cameroon"]))
                items.add(EntryItem(fixedTitleDictionary["Central African Republic"]))
                items.add(EntryItem(fixedTitleDictionary["Chad"]))
                items.add(EntryItem(fixedTitleDictionary["Chile"]))
                items.add(EntryItem(fixedTitleDictionary["China"]))
                items.add(EntryItem(fixedTitleDictionary["Colombia"]))
                items.add(EntryItem(fixedTitleDictionary["Congo"]))
                items.add(EntryItem(fixedTitleDictionary["Costa Rica"]))
                items.add(EntryItem(fixedTitleDictionary["Cuba"]))
                items.add(EntryItem(fixedTitleDictionary["Denmark"]))
                items.add(EntryItem(fixedTitleDictionary["Dominican Republic"]))
                items.add(EntryItem(fixedTitleDictionary["Ecuador"]))
                items.add(EntryItem(fixedTitleDictionary["Egypt"]))
                items.add(EntryItem(fixedTitleDictionary["El Salvador"]))
                items.add(EntryItem(fixedTitleDictionary["Ethiopia"]))
                items.add(EntryItem(fixedTitleDictionary["Finland"]))
                items.add(EntryItem(fixedTitleDictionary["France"]))
                items.add(EntryItem(fixedTitleDictionary["Germany"]))
                items.add(EntryItem(fixedTitleDictionary["Ghana"]))
                items.add(EntryItem(fixedTitleDictionary["Greece"]))
                items.add(EntryItem(fixedTitleDictionary["Greenland"]))
                items.add(EntryItem(fixedTitleDictionary["Guatemala"]))
                items.add(EntryItem(fixedTitleDictionary["Haiti"]))
                items.add(EntryItem(fixedTitleDictionary["Honduras"]))
                items.add(EntryItem(fixedTitleDictionary["Hungary"]))
                items.add(EntryItem(fixedTitleDictionary["Iceland"]))
                items.add(EntryItem(fixedTitleDictionary["India"]))
                items.add(EntryItem(fixedTitleDictionary["Indonesia"]))
                items.add(EntryItem(fixedTitleDictionary["Iran"]))
                items.add(EntryItem(fixedTitleDictionary["Iraq"]))
                items.add(EntryItem(fixedTitleDictionary["Italy"]))
                items.add(EntryItem(fixedTitleDictionary["Ivory Coast"]))
                items.add(EntryItem(fixedTitleDictionary["Japan"]))
                items.add(EntryItem(fixedTitleDictionary["Kenya"]))
                items.add(EntryItem(fixedTitleDictionary["Kuwait"]))
                items.add(EntryItem(fixedTitleDictionary["Laos"]))
                items.add(EntryItem(fixedTitleDictionary["Lebanon"]))
                items.add(EntryItem(fixedTitleDictionary["Libya"]))
                items.add(EntryItem(fixedTitleDictionary["Madagascar"]))
                items.add(EntryItem(fixedTitleDictionary["Malaysia"]))
                items.add(EntryItem(fixedTitleDictionary["Mali"]))
                items.add(EntryItem(fixedTitleDictionary["Mauritania"]))
                items.add(EntryItem(fixedTitleDictionary["Mexico"]))
                items.add(EntryItem(fixedTitleDictionary["Mongolia"]))
                items.add(EntryItem(fixedTitleDictionary["Morocco"]))
                items.add(EntryItem(fixedTitleDictionary["Mozambique"]))
                items.add(EntryItem(fixedTitleDictionary["Myanmar"]))
                items.add(EntryItem(fixedTitleDictionary["Nepal"]))
                items.add(EntryItem(fixedTitleDictionary["Netherlands"]))
                items.add(EntryItem(fixedTitleDictionary["Nicaragua"]))
                items.add(EntryItem(fixedTitleDictionary["Niger"]))
                items.add(EntryItem(fixedTitleDictionary["Nigeria"]))
                items.add(EntryItem(fixedTitleDictionary["North Korea"]))
                items.add(EntryItem(fixedTitleDictionary["Norway"]))
                items.add(EntryItem(fixedTitleDictionary["Oman"]))
                items.add(EntryItem(fixedTitleDictionary["Pakistan"]))
                items.add(EntryItem(fixedTitleDictionary["Panama"]))
                items.add(EntryItem(fixedTitleDictionary["Papua New Guinea"]))
                items.add(EntryItem(fixedTitleDictionary["Paraguay"]))
                items.add(EntryItem(fixedTitleDictionary["Peru"]))
                items.add(EntryItem(fixedTitleDictionary["Philippines"]))
                items.add(EntryItem(fixedTitleDictionary["Poland"]))
                items.add(EntryItem(fixedTitleDictionary["Portugal"]))
                items.add(EntryItem(fixedTitleDictionary["Qatar"]))
                items.add(EntryItem(fixedTitleDictionary["Romania"]))
                items.add(EntryItem(fixedTitleDictionary["Russia"]))
                items.add(EntryItem(fixedTitleDictionary["Rwanda"]))
                items.add(EntryItem(fixedTitleDictionary["Saudi Arabia"]))
                items.add(EntryItem(fixedTitleDictionary["Senegal"]))
                items.add(EntryItem(fixedTitleDictionary["Sierra Leone"]))
                items.add(EntryItem(fixedTitleDictionary["Singapore"]))
                items.add(EntryItem(fixedTitleDictionary["Somalia"]))
                items.add(EntryItem(fixedTitleDictionary["South Africa"]))
                items.add(EntryItem(fixedTitleDictionary["South Korea"]))
                items.add(EntryItem(fixedTitleDictionary["South Sudan"]))
                items.add(EntryItem(fixedTitleDictionary["Spain"]))
                items.add(EntryItem(fixedTitleDictionary["Sudan"]))
                items.add(EntryItem(fixedTitleDictionary["Sweden"]))
                items.add(EntryItem(fixedTitleDictionary["Switzerland"]))
                items.add(EntryItem(fixedTitleDictionary["Syria"]))
                items.add(EntryItem(fixedTitleDictionary["Tajikistan"]))
                items.add(EntryItem(fixedTitleDictionary["Tanzania"]))
                items.add(EntryItem(fixedTitleDictionary["Thailand"]))
                items.add(EntryItem(fixedTitleDictionary["Turkey"]))
                items.add(EntryItem(fixedTitleDictionary["Turkmenistan"]))
                items.add(EntryItem(fixedTitleDictionary["Uganda"]))
                items.add(EntryItem(fixedTitleDictionary["Ukraine"]))
                items.add(EntryItem(fixedTitleDictionary["United Kingdom"]))
                items.add(EntryItem(fixedTitleDictionary["Uruguay"]))
                items.add(EntryItem(fixedTitleDictionary["Uzbekistan"]))
                items.add(EntryItem(fixedTitleDictionary["Venezuela"]))
                items.add(EntryItem(fixedTitleDictionary["Vietnam"]))
                items.add(EntryItem(fixedTitleDictionary["Yemen"]))
                items.add(EntryItem(fixedTitleDictionary["Zambia"]))
                items.add(EntryItem(fixedTitleDictionary["Zimbabwe"]))

                // The adapter wraps this same items list, so notifying it is enough to redraw.
                // adapter is non-null here because onCreate assigns it before the first fetch.
                adapter!!.notifyDataSetChanged() // Use notifyDataSetChanged() to update the listView UI elements
            },
            Response.ErrorListener {

            })

        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }


     /**
      * Inflates the shared menu resource. Returning true lets the menu be shown.
      */
     override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    /**
     * Stops the queue's dispatcher threads and drops the reference, so a later getDataComplex
     * builds a fresh queue instead of reusing a stopped one.
     */
    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    /**
     * Reruns the whole fetch. The rows are replaced in place when the response arrives, and taps
     * made in the meantime use the previous maps.
     */
    fun clickedRefresh(item: MenuItem) {
        // Refresh this page
        getDataComplex()

    }

    /**
     * Order matters: titles and the adapter are set up before getDataComplex runs, since the
     * response callback uses adapter and the click handler indexes titles.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)
        setTitle("AQ PM2.5 Select a Country")

        // These strings are both the display order and the lookup keys for booleanDictionary, and
        // they must match the sequence of rows built in getDataComplex.
        titles.add("Afghanistan")
        titles.add("Algeria")
        titles.add("Angola")
        titles.add("Bolivia")
        titles.add("Brazil")
        titles.add("Cameroon")
        titles.add("Central African Republic")
        titles.add("Chad")
        titles.add("Chile")
        titles.add("China")
        titles.add("Colombia")
        titles.add("Congo")
        titles.add("Costa Rica")
        titles.add("Cuba")
        titles.add("Denmark")
        titles.add("Dominican Republic")
        titles.add("Ecuador")
        titles.add("Egypt")
        titles.add("El Salvador")
        titles.add("Ethiopia")
        titles.add("Finland")
        titles.add("France")
        titles.add("Germany")
        titles.add("Ghana")
        titles.add("Greece")
        titles.add("Greenland")
        titles.add("Guatemala")
        titles.add("Haiti")
        titles.add("Honduras")
        titles.add("Hungary")
        titles.add("Iceland")
        titles.add("India")
        titles.add("Indonesia")
        titles.add("Iran")
        titles.add("Iraq")
        titles.add("Italy")
        titles.add("Ivory Coast")
        titles.add("Japan")
        titles.add("Kenya")
        titles.add("Kuwait")
        titles.add("Laos")
        titles.add("Lebanon")
        titles.add("Libya")
        titles.add("Madagascar")
        titles.add("Malaysia")
        titles.add("Mali")
        titles.add("Mauritania")
        titles.add("Mexico")
        titles.add("Mongolia")
        titles.add("Morocco")
        titles.add("Mozambique")
        titles.add("Myanmar")
        titles.add("Nepal")
        titles.add("Netherlands")
        titles.add("Nicaragua")
        titles.add("Niger")
        titles.add("Nigeria")
        titles.add("North Korea")
        titles.add("Norway")
        titles.add("Oman")
        titles.add("Pakistan")
        titles.add("Panama")
        titles.add("Papua New Guinea")
        titles.add("Paraguay")
        titles.add("Peru")
        titles.add("Philippines")
        titles.add("Poland")
        titles.add("Portugal")
        titles.add("Qatar")
        titles.add("Romania")
        titles.add("Russia")
        titles.add("Rwanda")
        titles.add("Saudi Arabia")
        titles.add("Senegal")
        titles.add("Sierra Leone")
        titles.add("Singapore")
        titles.add("Somalia")
        titles.add("South Africa")
        titles.add("South Korea")
        titles.add("South Sudan")
        titles.add("Spain")
        titles.add("Sudan")
        titles.add("Sweden")
        titles.add("Switzerland")
        titles.add("Syria")
        titles.add("Tajikistan")
        titles.add("Tanzania")
        titles.add("Thailand")
        titles.add("Turkey")
        titles.add("Turkmenistan")
        titles.add("Uganda")
        titles.add("Ukraine")
        titles.add("United Kingdom")
        titles.add("Uruguay")
        titles.add("Uzbekistan")
        titles.add("Venezuela")
        titles.add("Vietnam")
        titles.add("Yemen")
        titles.add("Zambia")
        titles.add("Zimbabwe")

        adapter = EntryAdapter( this, items )
        val listView = findViewById<View>(R.id.stateSelectListView) as ListView
        listView.adapter = adapter

        // A tap acts only when the country's flag is "1". It then saves the position under
        // "chosenStateIndex" in MyPreferences and, unless the row shows no stations, opens
        // AQCountryMapActivity with the position as a string in MAP_INDEX.
        listView.setOnItemClickListener { parent, view, position, id ->
            chosenIndex = position

            val tentativeStateSelected = titles[position]
            // A missing key reads as null, so a country absent from the response, or one with any
            // flag other than "1", does nothing.
            if (booleanDictionary[tentativeStateSelected] == "1") {
                val prefs = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putString("chosenStateIndex", position.toString())
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. The position is saved even when the no-stations check below then
                // skips opening the map.
                editor.apply()

                // Takes the text before the first tab, which for a built title is the country key,
                // e.g. "Peru". A null title becomes an empty string here.
                val headerOfItem = (items[position] as EntryItem).title.orEmpty().split("\t")[0]

                // The header is a key whenever the title came from fixedTitleDictionary. The else
                // branch opens the map without the station check.
                if (fixedTitleDictionary.containsKey(headerOfItem)) {
                    // Countries without stations are not opened
                    if (!fixedTitleDictionary[headerOfItem]!!.contains("\t\t◦︎\t\tNo ")) {
                        val intent = Intent(this, AQCountryMapActivity::class.java)
                        intent.putExtra("MAP_INDEX", position.toString())
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(this, AQCountryMapActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
            }
        }
        // Runs last, so the adapter and click handler exist before the response can arrive.
        getDataComplex()

    }
}
