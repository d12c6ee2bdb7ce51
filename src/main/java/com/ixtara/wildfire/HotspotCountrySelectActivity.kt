/*
 * Shows a fixed, alphabetical list of countries and opens a map screen for the chosen one,
 * labelling each row with a hotspot count fetched over HTTP. onCreate fills titles and items with
 * the same names in the same order, binds items to the list through EntryAdapter, and then calls
 * getDataComplex; the refresh menu action calls it again. Each response rebuilds
 * fixedTitleDictionary and refills items with labelled titles, using the plain name from titles at
 * the same index where a country has no entry. A row tap saves the position to shared preferences
 * and starts BBCountryMapsActivity with that position, unless the loaded data reports zero
 * hotspots for that country. Row position is the only link between the lists, the saved preference
 * and the map screen, so the order of names must stay identical in every list.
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

/**
 * Holds its list state in fields so the click listener and the network response handler, which run
 * later on the main thread, read and change the same list the adapter shows.
 */
class HotspotCountrySelectActivity : AppCompatActivity() {

    /**
     * Created once in onCreate over items. The response handler needs it to be non-null when it
     * calls notifyDataSetChanged, and it is, because the first request is queued only after it is
     * assigned.
     */
    private var adapter: EntryAdapter? = null
    /**
     * Backing list of the adapter. It is cleared and refilled in place rather than replaced, so
     * the adapter keeps showing the same list object. Every element is an EntryItem, which the
     * click listener and the fallback loop both cast to.
     */
    private var items = ArrayList<Item>()
    /**
     * Maps the country key from the first field of each response line to the second field; it is
     * cleared and rebuilt on every response.
     */
    private val booleanDictionary: HashMap<String, String> = HashMap()
    /**
     * Maps each country key to its display title: the key, two tabs, a marker, two tabs and a
     * hotspot phrase. It is empty until the first response arrives, which is why every row opens a
     * map before then.
     */
    private val fixedTitleDictionary: HashMap<String, String> = HashMap()

    /**
     * Plain country names, index-aligned with items. They are used as the title for any country
     * that the latest response gave no entry.
     */
    private var titles = ArrayList<String>()
    /**
     * Last tapped row position, which is also written to shared preferences as a string.
     */
    private var chosenIndex = 0
    /**
     * Created lazily by getDataComplex and reused by later refreshes. onDestroy stops it and drops
     * the reference.
     */
    private var requestQueue: RequestQueue? = null

    override fun onDestroy() {
        // Stopping the queue halts its dispatch threads for this finishing activity. Nulling the
        // field means any later getDataComplex call would build a fresh queue instead of reusing a
        // stopped one.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain stateSelectListView, which is looked up below.
        setContentView(R.layout.activity_state_select)
        setTitle("Select a Country")


        // Alphabetical country names. This order must match the items list built below and the
        // list rebuilt in getDataComplex, because positions are shared by index. For example, Chad
        // is at index 7 in all three, and each list holds 100 names.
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



        // Initial rows show plain names, so until the first response a tap splits a name with no
        // tab and gets the whole name back.
        items.add(EntryItem("Afghanistan"))
        items.add(EntryItem("Algeria"))
        items.add(EntryItem("Angola"))
        items.add(EntryItem("Bolivia"))
        items.add(EntryItem("Brazil"))
        items.add(EntryItem("Cameroon"))
        items.add(EntryItem("Central African Republic"))
        items.add(EntryItem("Chad"))
        items.add(EntryItem("Chile"))
        items.add(EntryItem("China"))
        items.add(EntryItem("Colombia"))
        items.add(EntryItem("Congo"))
        items.add(EntryItem("Costa Rica"))
        items.add(EntryItem("Cuba"))
        items.add(EntryItem("Denmark"))
        items.add(EntryItem("Dominican Republic"))
        items.add(EntryItem("Ecuador"))
        items.add(EntryItem("Egypt"))
        items.add(EntryItem("El Salvador"))
        items.add(EntryItem("Ethiopia"))
        items.add(EntryItem("Finland"))
        items.add(EntryItem("France"))
        items.add(EntryItem("Germany"))
        items.add(EntryItem("Ghana"))
        items.add(EntryItem("Greece"))
        items.add(EntryItem("Greenland"))
        items.add(EntryItem("Guatemala"))
        items.add(EntryItem("Haiti"))
        items.add(EntryItem("Honduras"))
        items.add(EntryItem("Hungary"))
        items.add(EntryItem("Iceland"))
        items.add(EntryItem("India"))
        items.add(EntryItem("Indonesia"))
        items.add(EntryItem("Iran"))
        items.add(EntryItem("Iraq"))
        items.add(EntryItem("Italy"))
        items.add(EntryItem("Ivory Coast"))
        items.add(EntryItem("Japan"))
        items.add(EntryItem("Kenya"))
        items.add(EntryItem("Kuwait"))
        items.add(EntryItem("Laos"))
        items.add(EntryItem("Lebanon"))
        items.add(EntryItem("Libya"))
        items.add(EntryItem("Madagascar"))
        items.add(EntryItem("Malaysia"))
        items.add(EntryItem("Mali"))
        items.add(EntryItem("Mauritania"))
        items.add(EntryItem("Mexico"))
        items.add(EntryItem("Mongolia"))
        items.add(EntryItem("Morocco"))
        items.add(EntryItem("Mozambique"))
        items.add(EntryItem("Myanmar"))
        items.add(EntryItem("Nepal"))
        items.add(EntryItem("Netherlands"))
        items.add(EntryItem("Nicaragua"))
        items.add(EntryItem("Niger"))
        items.add(EntryItem("Nigeria"))
        items.add(EntryItem("North Korea"))
        items.add(EntryItem("Norway"))
        items.add(EntryItem("Oman"))
        items.add(EntryItem("Pakistan"))
        items.add(EntryItem("Panama"))
        items.add(EntryItem("Papua New Guinea"))
        items.add(EntryItem("Paraguay"))
        items.add(EntryItem("Peru"))
        items.add(EntryItem("Philippines"))
        items.add(EntryItem("Poland"))
        items.add(EntryItem("Portugal"))
        items.add(EntryItem("Qatar"))
        items.add(EntryItem("Romania"))
        items.add(EntryItem("Russia"))
        items.add(EntryItem("Rwanda"))
        items.add(EntryItem("Saudi Arabia"))
        items.add(EntryItem("Senegal"))
        items.add(EntryItem("Sierra Leone"))
        items.add(EntryItem("Singapore"))
        items.add(EntryItem("Somalia"))
        items.add(EntryItem("South Africa"))
        items.add(EntryItem("South Korea"))
        items.add(EntryItem("South Sudan"))
        items.add(EntryItem("Spain"))
        items.add(EntryItem("Sudan"))
        items.add(EntryItem("Sweden"))
        items.add(EntryItem("Switzerland"))
        items.add(EntryItem("Syria"))
        items.add(EntryItem("Tajikistan"))
        items.add(EntryItem("Tanzania"))
        items.add(EntryItem("Thailand"))
        items.add(EntryItem("Turkey"))
        items.add(EntryItem("Turkmenistan"))
        items.add(EntryItem("Uganda"))
        items.add(EntryItem("Ukraine"))
        items.add(EntryItem("United Kingdom"))
        items.add(EntryItem("Uruguay"))
        items.add(EntryItem("Uzbekistan"))
        items.add(EntryItem("Venezuela"))
        items.add(EntryItem("Vietnam"))
        items.add(EntryItem("Yemen"))
        items.add(EntryItem("Zambia"))
        items.add(EntryItem("Zimbabwe"))





        // EntryAdapter is given this items list. Later changes to items show up only after
        // notifyDataSetChanged is called.
        this.adapter = EntryAdapter(this, items)

        val listView = findViewById<ListView>(R.id.stateSelectListView)
        // Binding the adapter here, before any fetch, lets the list show plain names at once, even
        // if the network never answers.
        listView.adapter = adapter

        // Runs on each row tap. The position indexes items and titles, and it is the value passed
        // on to the map screen.
        listView.setOnItemClickListener { parent, view, position, id ->
            chosenIndex = position

            // Saves the position under chosenStateIndex in the MyPreferences file. apply updates
            // the in-memory value at once and writes to disk in the background.
            val settings: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putString("chosenStateIndex", position.toString())
            editor.apply()

            // Recovers the country key from the row text. A labelled title such as Chad, two tabs,
            // marker, two tabs, 1 VIIRS hotspot splits at the first tab to Chad. A plain name has
            // no tab and comes back unchanged.
            val title = (items[position] as EntryItem).title.split("\t")[0]
            // Countries known to have no hotspots don't open a map
            if(fixedTitleDictionary.containsKey(title))
            {
                // The !! holds because containsKey was just checked, and the response handler
                // never stores a null value.
                val fixedTitle = fixedTitleDictionary[title]!!
                // Only the zero-count title contains this text, since the one and many branches
                // use a filled marker and no No prefix. So a country reported with 0 hotspots
                // opens nothing, while 1 or more opens the map.
                if(!fixedTitle.contains("\t\t◦︎\t\tNo "))
                {
                    val intent = Intent(this, BBCountryMapsActivity::class.java)
                    // The position travels as a String extra rather than an Int, so the receiving
                    // screen has to read it as a string.
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
            }
            else {
                // Any country with no dictionary entry opens the map. This includes every row
                // tapped before the first response has arrived.
                val intent = Intent(this, BBCountryMapsActivity::class.java)
                intent.putExtra("MAP_INDEX", position.toString())
                startActivity(intent)
            }
        }

        // The first fetch starts only after the adapter and listener are set, so its response can
        // refresh the adapter straight away.
        getDataComplex()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        // Returning true makes the inflated menu visible.
        return true
    }


    /**
     * Takes a MenuItem so it can serve as a menu click handler. The item itself is not read; each
     * call starts a new fetch that replaces the current labels.
     */
    fun clickedRefresh(item: MenuItem) {
        getDataComplex()
    }

    /**
     * This fetches the pipe-separated hotspot file, rebuilds both dictionaries and replaces every
     * row title with its labelled form. All calls share one request queue.
     */
    private fun getDataComplex() {
        // Reuses the stored queue, or creates one and stores it through also. Repeated refreshes
        // therefore share a single queue until onDestroy.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // The body is read as plain text, one record per line.
        val url = "https://hotspots.example/viirs-key.txt"

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(
                Request.Method.GET, url,
                Response.Listener<String> { response ->
                    val lines = response.split("\n")
                    // Both maps are cleared first, so a country dropped from a newer response
                    // loses its label and shows its plain name again.
                    booleanDictionary.clear()
                    fixedTitleDictionary.clear()

                    // Each line holds "country_suffix|value|hotspot count"
                    for (line in lines) {
                        // Lines with fewer than three pipe-separated fields are skipped, such as
                        // the empty piece after a final newline. Fields past the third are
                        // ignored.
                        val parts = line.split("|")
                        if (parts.size >= 3) {
                            // The key is the text before the first underscore, so Chad_x gives
                            // Chad; a first field with no underscore is used whole. A key only
                            // reaches the screen if it equals a name in the rebuild list below.
                            val stateCode = parts[0].split("_")[0]
                            val stateName = parts[1]
                            // The count stays as text and is compared as a string, so only exactly
                            // 0 or 1 take the first two branches. For example, 00, or a value
                            // ending in a carriage return, falls to the last branch.
                            val numFlares = parts[2]
                            // If two lines share a key, the later line wins in both maps.
                            booleanDictionary[stateCode] = stateName
                            if(numFlares == "0")
                            {
                                // The click listener tests for this exact wording to decide that
                                // no map should open.
                                fixedTitleDictionary[stateCode] = stateCode + "\t\t◦︎\t\tNo VIIRS hotspots"
                            }
                            else if(numFlares == "1")
                            {
                                // A count of exactly 1 gets a filled marker and the singular
                                // phrase.
                                fixedTitleDictionary[stateCode] = stateCode + "\t\t●︎\t\t1 VIIRS hotspot"
                            }
                            else
                            {
                                // Any other count, such as 42, becomes Chad, two tabs, a filled
                                // marker, two tabs, then ~42 VIIRS hotspots.
                                fixedTitleDictionary[stateCode] = stateCode + "\t\t●︎\t\t~" + numFlares + " VIIRS hotspots"
                            }
                        }
                    }

                    // Rebuilding starts from an empty list, so after the adds below it holds
                    // exactly the 100 rows in the fixed order.
                    items.clear()
                    // This list is rebuilt in the same order as the one built in onCreate, because
                    // the clicked row position is what gets saved and sent as MAP_INDEX. A country
                    // missing from the response gets a null lookup here, replaced below by its
                    // plain name.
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
                    // Fills the gaps. A null title at index i takes titles[i], which works only
                    // because both lists have the same order and length.
                    for (i in items.indices) {
                        if ((items[i] as EntryItem).title == null) items[i] = EntryItem(titles[i])
                    }


                    // Volley delivers the response on the main thread, so the adapter can be told
                    // to redraw here. The error listener below does nothing, so a failed fetch
                    // leaves the current rows as they are.
                    adapter!!.notifyDataSetChanged()
                },
                Response.ErrorListener {
                })
        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }
}
