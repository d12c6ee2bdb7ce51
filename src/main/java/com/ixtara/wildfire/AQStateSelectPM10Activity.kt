/*
 * Shows a tappable list of U.S. states and territories for PM10 air quality and sends a tap to a
 * map screen. onCreate fills items with bare two-letter codes and attaches an EntryAdapter, then
 * calls getDataComplex. That call downloads a pipe-separated key file, rebuilds booleanDictionary
 * and fixedTitleDictionary, and replaces each row with a title that carries a station count. The
 * click handler uses fixedTitleDictionary to ignore states marked as having no stations, saves the
 * tapped position to shared preferences, and opens either the California selector or the general
 * map, passing the position as MAP_INDEX. Both builders add rows in the same order, so a position
 * names the same state before and after a refresh.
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
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class AQStateSelectPM10Activity : AppCompatActivity() {
    /**
     * Last tapped row position, also written to shared preferences as chosenStateIndex.
     */
    private var chosenIndex: Int = 0
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter notified, so
     * the adapter must keep this same list instance.
     */
    private val items = ArrayList<Item>()
    /**
     * Maps each state key to the raw flag field of its record, rebuilt on every download.
     */
    private val booleanDictionary = HashMap<String, String>()
    /**
     * Maps each state key to its display title; the click handler looks up keys here to block
     * states whose title says No stations.
     */
    private val fixedTitleDictionary = HashMap<String, String>()
    private lateinit var adapter: EntryAdapter
    /**
     * Created on first use; onCreate always reaches getDataComplex, so the queue exists before
     * onDestroy stops it.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onDestroy() {
        // Stops the queue's dispatchers so queued requests are not processed after the screen is
        // gone.
        requestQueue.stop()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    /**
     * Downloads the key file and rebuilds the row titles; adapter must already be set because the
     * response calls notifyDataSetChanged.
     */
    private fun getDataComplex() {
        val MyUrl = "https://data.example/pm10-key.txt"
        val queue = requestQueue
        // Volley delivers this callback on the main thread, where the ListView also reads items.
        val stringRequest = StringRequest(Request.Method.GET, MyUrl, { response ->
            val MyString = response
            val tempString = MyString.split("\n")
            // Both maps are cleared first so a refresh drops states that are absent from the new
            // file.
            booleanDictionary.clear()
            fixedTitleDictionary.clear()
            for (j in tempString.indices) {
                // The pipe is escaped because a bare | means alternation in a regex, e.g.
                // "CA_x|true|12" gives ["CA_x", "true", "12"].
                val innerString = tempString[j].split("\\|".toRegex())
                // a record needs all three fields: name, flag and station count
                if (innerString.size >= 3) {
                    //0 is the metro_area_name 1 is the true/false record, 2 is the quantity of stations
                    val metroAreaName = innerString[0].split("_")[0].replace("USA", "")
                    val hasData = innerString[1]
                    val quantityOfStations = innerString[2]
                    booleanDictionary[metroAreaName] = hasData
                    //fixedTitle is for the Items objects at the beginning of the app
                    if (quantityOfStations == "0") {
                        // This exact tab-and-marker text is what the click handler searches for to
                        // block taps.
                        fixedTitleDictionary[metroAreaName] = metroAreaName + "\t\t\u25e6\ufe0e\t\tNo stations"
                    } else if (quantityOfStations == "1") {
                        fixedTitleDictionary[metroAreaName] = metroAreaName + "\t\t\u25cf\t\t1 station"
                    } else {
                        fixedTitleDictionary[metroAreaName] = metroAreaName + "\t\t\u25cf\ufe0e\t\t~" + quantityOfStations + " stations"
                    }
                }
            }
            // Rows are rebuilt in the same order as onCreate, so list positions, MAP_INDEX values
            // and the California check at position 4 keep naming the same state; a key missing
            // from the file yields a row with a null title.
            items.clear()
            items.add(EntryItem(fixedTitleDictionary["AL"]))
            items.add(EntryItem(fixedTitleDictionary["AK"]))
            items.add(EntryItem(fixedTitleDictionary["AR"]))
            items.add(EntryItem(fixedTitleDictionary["AZ"]))
            items.add(EntryItem(fixedTitleDictionary["CA"]))
            items.add(EntryItem(fixedTitleDictionary["CO"]))
            items.add(EntryItem(fixedTitleDictionary["CT"]))
            items.add(EntryItem(fixedTitleDictionary["DE"]))
            items.add(EntryItem(fixedTitleDictionary["FL"]))
            items.add(EntryItem(fixedTitleDictionary["GA"]))
            items.add(EntryItem(fixedTitleDictionary["HI"]))
            items.add(EntryItem(fixedTitleDictionary["ID"]))
            items.add(EntryItem(fixedTitleDictionary["IL"]))
            items.add(EntryItem(fixedTitleDictionary["IN"]))
            items.add(EntryItem(fixedTitleDictionary["IA"]))
            items.add(EntryItem(fixedTitleDictionary["KS"]))
            items.add(EntryItem(fixedTitleDictionary["KY"]))
            items.add(EntryItem(fixedTitleDictionary["LA"]))
            items.add(EntryItem(fixedTitleDictionary["ME"]))
            items.add(EntryItem(fixedTitleDictionary["MN"]))
            items.add(EntryItem(fixedTitleDictionary["MD"]))
            items.add(EntryItem(fixedTitleDictionary["MI"]))
            items.add(EntryItem(fixedTitleDictionary["MN"]))
            items.add(EntryItem(fixedTitleDictionary["MS"]))
            items.add(EntryItem(fixedTitleDictionary["MO"]))
            items.add(EntryItem(fixedTitleDictionary["MT"]))
            items.add(EntryItem(fixedTitleDictionary["NE"]))
            items.add(EntryItem(fixedTitleDictionary["NV"]))
            items.add(EntryItem(fixedTitleDictionary["NJ"]))
            items.add(EntryItem(fixedTitleDictionary["NM"]))
            items.add(EntryItem(fixedTitleDictionary["NY"]))
            items.add(EntryItem(fixedTitleDictionary["NC"]))
            items.add(EntryItem(fixedTitleDictionary["ND"]))
            items.add(EntryItem(fixedTitleDictionary["NH"]))
            items.add(EntryItem(fixedTitleDictionary["OK"]))
            items.add(EntryItem(fixedTitleDictionary["OH"]))
            items.add(EntryItem(fixedTitleDictionary["OR"]))
            items.add(EntryItem(fixedTitleDictionary["PA"]))
            items.add(EntryItem(fixedTitleDictionary["RI"]))
            items.add(EntryItem(fixedTitleDictionary["SC"]))
            items.add(EntryItem(fixedTitleDictionary["SD"]))
            items.add(EntryItem(fixedTitleDictionary["TN"]))
            items.add(EntryItem(fixedTitleDictionary["TX"]))
            items.add(EntryItem(fixedTitleDictionary["UT"]))
            items.add(EntryItem(fixedTitleDictionary["VT"]))
            items.add(EntryItem(fixedTitleDictionary["VA"]))
            items.add(EntryItem(fixedTitleDictionary["WA"]))
            items.add(EntryItem(fixedTitleDictionary["WV"]))
            items.add(EntryItem(fixedTitleDictionary["WI"]))
            items.add(EntryItem(fixedTitleDictionary["WY"]))
            items.add(EntryItem(fixedTitleDictionary["DC"]))
            items.add(EntryItem(fixedTitleDictionary["PR"]))
            items.add(EntryItem(fixedTitleDictionary["VI"]))

            //notify the listview adapter
            adapter.notifyDataSetChanged()
        }, { error -> })
        queue.add(stringRequest)
    }

    /**
     * Menu handler that reloads the file and retitles the rows without touching the stored choice.
     */
    fun clickedRefresh(item: MenuItem) {
        getDataComplex()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)
        title = "AQ PM10 Select a U.S. State/Territory"

        //Start declaring states
        items.add(EntryItem("AL"))
        items.add(EntryItem("AK"))
        items.add(EntryItem("AR"))
        items.add(EntryItem("AZ"))
        items.add(EntryItem("CA"))
        items.add(EntryItem("CO"))
        items.add(EntryItem("CT"))
        items.add(EntryItem("DE"))
        items.add(EntryItem("FL"))
        items.add(EntryItem("GA"))
        items.add(EntryItem("HI"))
        items.add(EntryItem("ID"))
        items.add(EntryItem("IL"))
        items.add(EntryItem("IN"))
        items.add(EntryItem("IA"))
        items.add(EntryItem("KS"))
        items.add(EntryItem("KY"))
        items.add(EntryItem("LA"))
        items.add(EntryItem("ME"))
        items.add(EntryItem("MN"))
        items.add(EntryItem("MD"))
        items.add(EntryItem("MI"))
        items.add(EntryItem("MN"))
        items.add(EntryItem("MS"))
        items.add(EntryItem("MO"))
        items.add(EntryItem("MT"))
        items.add(EntryItem("NE"))
        items.add(EntryItem("NV"))
        items.add(EntryItem("NJ"))
        items.add(EntryItem("NM"))
        items.add(EntryItem("NY"))
        items.add(EntryItem("NC"))
        items.add(EntryItem("ND"))
        items.add(EntryItem("NH"))
        items.add(EntryItem("OK"))
        items.add(EntryItem("OH"))
        items.add(EntryItem("OR"))
        items.add(EntryItem("PA"))
        items.add(EntryItem("RI"))
        items.add(EntryItem("SC"))
        items.add(EntryItem("SD"))
        items.add(EntryItem("TN"))
        items.add(EntryItem("TX"))
        items.add(EntryItem("UT"))
        items.add(EntryItem("VT"))
        items.add(EntryItem("VA"))
        items.add(EntryItem("WA"))
        items.add(EntryItem("WV"))
        items.add(EntryItem("WI"))
        items.add(EntryItem("WY"))
        items.add(EntryItem("DC"))
        items.add(EntryItem("PR"))
        items.add(EntryItem("VI"))
        // The adapter wraps items before any download, so the list shows bare codes until the
        // response replaces them.
        adapter = EntryAdapter(this, items)

        // get the ListView and attach the adapter
        val listView = findViewById<ListView>(R.id.stateSelectListView)
        listView.adapter = adapter
        val activityContext = this
        // The position is saved on every tap, even when no screen opens.
        listView.setOnItemClickListener { parent, view, position, id ->
            chosenIndex = position
            // apply writes to disk in the background, but the new value is readable in memory at
            // once, before the next screen starts.
            val editor = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
            editor.putString("chosenStateIndex", chosenIndex.toString())
            editor.apply()
            // Position 4 is CA in both row orders.
            if (chosenIndex == 4) { //California
                val intent = Intent(activityContext, AQCaliSelectPM10Activity::class.java)
                intent.putExtra("MAP_INDEX", position.toString())
                startActivity(intent)
            } else {
                val entryItem = items[position] as EntryItem
                // Text before the first tab is the state key: "CA\t\t..." gives "CA", a bare
                // initial row gives its whole code, and a null title becomes empty text.
                val fixedTitleDictionaryTemp = entryItem.title.orEmpty().split("\t".toRegex()).toTypedArray()[0]
                // Once data is loaded, states whose title holds the No stations marker are
                // ignored; a row whose key is not in the map, for example before the download
                // finishes, still opens the map.
                if (fixedTitleDictionary.containsKey(fixedTitleDictionaryTemp)) {
                    val testTitleDictionaryTemp = fixedTitleDictionary.getValue(fixedTitleDictionaryTemp)
                    if (!testTitleDictionaryTemp.contains("\t\t\u25e6\ufe0e\t\tNo ")) {
                        val intent = Intent(activityContext, AQMapsPM10Activity::class.java)
                        intent.putExtra("MAP_INDEX", position.toString())
                        startActivity(intent)
                    }
                } else {
                    val intent = Intent(activityContext, AQMapsPM10Activity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    startActivity(intent)
                }
            }
        }
        // Called last so adapter is assigned before the response can arrive.
        getDataComplex()
    }
}
