/*
 * Shows a fixed list of countries for PM10 air-quality selection, labels each one with a station
 * count downloaded as plain text, and opens the PM10 country map for a chosen country. onCreate
 * fills titles with the country names in a fixed order and then starts the first download, and the
 * refresh handler runs the same download again. Each successful response rebuilds two maps keyed
 * by country name, then rebuilds the rows in the same order as titles, so one row position indexes
 * both lists. A click counts only when the country's flag field is "1" and its label is not the
 * zero-station label. It then stores the position in shared preferences and passes it to the map
 * activity.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class AQPM10CountrySelectActivity : AppCompatActivity() {

    var dataChoice = 0
    /**
     * Rows given to the adapter, rebuilt on every successful response. Row i is always the label
     * looked up for titles[i].
     */
    private val items = ArrayList<Item>()
    /**
     * Country names in display order, filled once in onCreate. The click handler turns a row
     * position back into a name through this list, so it must keep the same order as the lookups
     * that build items.
     */
    private val titles = ArrayList<String>()
    /**
     * Maps a country name to the second field of its response line. A click opens the map only
     * when the value is exactly "1".
     */
    private val booleanDictionary = HashMap<String, String>()
    /**
     * Maps a country name to its row label: the name, tabs, a bullet and the station text. The
     * click handler also reads it to spot countries with no stations.
     */
    private val fixedTitleDictionary = HashMap<String, String>()
    private lateinit var adapter: EntryAdapter
    private var chosenIndex = 0
    /**
     * Created on first use by getDataComplex and reused by every later call, including refreshes.
     * Stopped in onDestroy.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }
    /**
     * Returning true makes the inflated menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    /**
     * Menu click handler. The item argument is ignored, and the whole download and list rebuild
     * run again.
     */
    fun clickedRefresh(item: MenuItem){
        getDataComplex()
    }

    /**
     * Queues one GET request for the key text file. The maps, rows, adapter and click listener are
     * replaced only when the response arrives on the main thread. On failure the error listener
     * does nothing, so the list keeps its previous contents, or stays empty if no response has
     * succeeded yet.
     */
    private fun getDataComplex() {
        // One request queue is shared by every call, including each refresh.
        val queue = requestQueue
        val url = "https://airquality.example/pm10-key.txt"

        val stringRequest = StringRequest(url, Response.Listener { response ->
            val rawDataList = response.toString().split(Regex("\n"))
            // Clearing before parsing means a country missing from the new response loses its old
            // flag and label instead of keeping stale values.
            booleanDictionary.clear()
            fixedTitleDictionary.clear()
            // Each line: name_suffix|flag|stationCount
            for (data in rawDataList) {
                val dataList = data.split("|")
                // Lines with fewer than three '|'-separated fields are ignored, and fields after
                // the third are never read.
                if (dataList.size >= 3) {
                    // The key is the text before the first '_', or the whole first field if there
                    // is none. For example, "Chile_a|1|12" gives key "Chile", flag "1" and count
                    // "12". A later line with the same key overwrites the earlier one.
                    val stateTitle = dataList[0].split("_")[0]
                    val flag = dataList[1]
                    val stationsCount = dataList[2]
                    booleanDictionary[stateTitle] = flag
                    // The count is compared as text. "0" gets a hollow bullet and "No stations",
                    // and "1" gets "1 station". Anything else, even a non-number, becomes
                    // "~<count> stations", so "12" yields "Chile", tabs, a bullet, tabs, "~12
                    // stations".
                    if (stationsCount == "0") {
                        fixedTitleDictionary[stateTitle] = stateTitle + "\t\t\u25e6\ufe0e\t\tNo stations"
                    } else if (stationsCount == "1") {
                        fixedTitleDictionary[stateTitle] = stateTitle + "\t\t●\t\t1 station"
                    } else {
                        fixedTitleDictionary[stateTitle] = stateTitle + "\t\t●\ufe0e\t\t~" + stationsCount + " stations"
                    }
                }
            }
            // Rows are rebuilt in exactly the order of titles so that positions match. A country
            // with no line in the response gets a null label passed to EntryItem.
            items.clear()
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
            // A new adapter is built on every response instead of updating the old one, so each
            // refresh swaps the list view's adapter.
            adapter = EntryAdapter(this, items)
            val listView = findViewById<ListView>(R.id.stateSelectListView)
            listView.adapter = adapter
            // The listener is reassigned on every response. It reads the maps at click time, so it
            // sees the latest parsed data.
            listView.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    chosenIndex = position
                    // The name comes from titles, not from the row label, so the lookup works even
                    // when the row's label is null.
                    val countryTitle = titles[position]
                    // Clicks are ignored when the flag is anything other than "1" or the country
                    // was missing from the response.
                    if(booleanDictionary[countryTitle]=="1") {
                        val sharedPref = applicationContext?.getSharedPreferences("MyPreferences", MODE_PRIVATE)
                        with(sharedPref!!.edit()) {
                            // The position is stored as a string under "chosenStateIndex". apply()
                            // writes it asynchronously.
                            putString("chosenStateIndex", position.toString())
                            apply()
                        }
                        // Recovers the country name by cutting the label at its first tab. A null
                        // label becomes "", which is never a key, so it falls to the else branch.
                        var stateFinalName = (items[position] as EntryItem).title.orEmpty().split("\t")[0]
                        if (fixedTitleDictionary.containsKey(stateFinalName)) {
                            // Matches the marker text of the zero-station label built above.
                            // Countries with a count of "0" therefore never open the map, even
                            // when their flag is "1".
                            if (fixedTitleDictionary[stateFinalName]!!.contains("\t\t◦\ufe0e\t\tNo ")) {
                                //Do nothing
                            } else {
                                val countryMapIntent = Intent(this, AQCountryMapPM10Activity::class.java)
                                // MAP_INDEX is the row position as a string, which is the
                                // country's index in the fixed titles order. Reordering titles
                                // changes the value sent for a given country.
                                countryMapIntent.putExtra("MAP_INDEX", position.toString())
                                startActivity(countryMapIntent)
                            }
                        } else {
                            // Reached when the name taken from the label is not a key. It opens
                            // the map the same way as above.
                            val countryMapIntent = Intent(this, AQCountryMapPM10Activity::class.java)
                            countryMapIntent.putExtra("MAP_INDEX", position.toString())
                            startActivity(countryMapIntent)
                        }
                    }
                }
        }, Response.ErrorListener {
            //Do nothing...
        })

        // This only queues the request. The parsing and list setup above run later, inside the
        // response callback.
        queue.add(stringRequest)

    }

    /**
     * Titles are filled before the first download so the click handler can index them by row
     * position.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)
        title = "AQ PM10 Select a Country"
        // Keep this order identical to the fixedTitleDictionary lookups in getDataComplex. The two
        // lists must always be edited together.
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

        // First download. The list stays empty until a response succeeds.
        getDataComplex()
    }

    override fun onDestroy() {
        // Stops the shared queue's dispatchers when the activity goes away. The lazy queue already
        // exists by now because onCreate used it.
        requestQueue.stop()
        super.onDestroy()
    }

}
