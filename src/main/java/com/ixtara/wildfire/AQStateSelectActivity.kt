/*
 * Lists U.S. states and territories, then decorates each row with a station count fetched from a
 * remote key file. onCreate fills the list with bare codes, wires the click handler and starts the
 * first fetch through getDataComplex. The response handler parses each line into
 * fixedTitleDictionary, rebuilds items in the same order and refreshes the adapter. Row positions
 * are the contract: the click handler stores the position in shared preferences and passes it as
 * MAP_INDEX. Position 4 goes to a separate California screen, and rows whose title says there are
 * no stations do not open.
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

class AQStateSelectActivity : AppCompatActivity() {

    /**
     * Backs the ListView. A row's index is the position the click handler stores and forwards, so
     * onCreate and the response handler must add codes in the same order.
     */
    private val items = ArrayList<Item>()
    private var adapter: EntryAdapter? = null
    /**
     * Holds the most recently tapped row position.
     */
    private var chosenIndex: Int = 0
    /**
     * Created lazily on the first fetch and reused by refreshes. onDestroy stops it and sets it
     * back to null.
     */
    private var requestQueue: RequestQueue? = null

    private val booleanDictionary = HashMap<String,String>()
    /**
     * Maps each state code to its decorated row title. The click handler also reads it to tell
     * whether a state has no stations.
     */
    private val fixedTitleDictionary = HashMap<String,String>()

    /**
     * Fetches the key file with a GET, parses each line into the dictionaries, then replaces every
     * row and notifies the adapter. Parsing and list updates run in the Volley response callback.
     */
    private fun getDataComplex() {
        val url = "https://aq-data.example/pm25-key.txt"
        // Reuses the existing queue so repeated refreshes don't each create a new one.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val stringRequest = StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                val rawData = response.toString()
                val rawPieces = rawData.split("\n")
                // Clearing first makes a refresh replace earlier entries rather than merge with
                // them.
                booleanDictionary.clear()
                fixedTitleDictionary.clear()
                // Each line: "<name>_...|<flag>|<station count>"
                for (piece in rawPieces) {
                    val megaPieces = piece.split("|")
                    // Lines with fewer than three fields, such as a trailing empty line after the
                    // last newline, are skipped.
                    if (megaPieces.size >= 3) {
                        // Keeps the text before the first underscore and deletes every "USA". For
                        // example, "USAAK_x|1|3" gives the key "AK".
                        val thisName = megaPieces[0].split("_")[0].replace("USA","")
                        val firstBool = megaPieces[1]
                        val secondNumber = megaPieces[2]
                        booleanDictionary[thisName] = firstBool
                        // The count is compared as text. "0" gives the No stations title and "1"
                        // gives the singular form. Any other value, numeric or not, is shown as
                        // given, so "12" becomes "AK ... ~12 stations".
                        if (secondNumber == "0") {
                            fixedTitleDictionary[thisName] = "$thisName\t\t\u25e6\ufe0e\t\tNo stations"
                        } else if (secondNumber == "1") {
                            fixedTitleDictionary[thisName] = "$thisName\t\t\u25cf\ufe0e\t\t1 station"
                        } else {
                            fixedTitleDictionary[thisName] = "$thisName\t\t\u25cf\ufe0e\t\t~$secondNumber stations"
                        }
                    }
                }
                // Rebuilt in exactly the onCreate order, because positions map to indices. A code
                // missing from the response gets a null title here.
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
                // adapter is assigned in onCreate before the first getDataComplex call, and Volley
                // delivers responses on the main thread, so it is set when this runs.
                adapter!!.notifyDataSetChanged()
            },
            Response.ErrorListener { error ->
            }
        )
        queue.add(stringRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)
        this.title = "AQ PM2.5 Select a U.S. State/Territory"
        // Bare codes are shown until the first response replaces them with decorated titles.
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
        adapter = EntryAdapter(this, items)
        val list = findViewById<View>(R.id.stateSelectListView) as ListView
        list.adapter = adapter
        val activity = this
        list.setOnItemClickListener { parent, view, position, id ->
            activity.chosenIndex = position
            // The position is saved as a String under chosenStateIndex with apply(), which writes
            // asynchronously, before any screen is started.
            val sharedPref = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString("chosenStateIndex", position.toString())
            editor.apply()
            // Index 4 is CA in the list order. It always opens the California screen, whatever its
            // station count.
            if (position == 4) {
                val intent = Intent(activity, AQCaliSelectActivity::class.java)
                intent.putExtra("MAP_INDEX", position.toString())
                activity.startActivity(intent)
            } else {
                val thisTitle = (activity.items[position] as EntryItem).title
                // Cutting the title at the first tab recovers the code: "AK\t\t...\t\t1 station"
                // gives "AK", and a bare "AK" stays "AK". A null title becomes "" instead of
                // throwing.
                val trimmed = (thisTitle ?: "").split("\t")[0]
                // A code that is not yet in the dictionary goes to the else branch. This happens
                // before the first response arrives, or when the file lacked that code, and the
                // map opens anyway.
                if (fixedTitleDictionary.containsKey(trimmed)) {
                    val fixedFixedTitle = fixedTitleDictionary[trimmed]
                    // States without stations are not opened
                    if (!fixedFixedTitle!!.contains("\t\t\u25e6\ufe0e\t\tNo ")) {
                        val intent = Intent(activity, AQMapsActivity::class.java)
                        intent.putExtra("MAP_INDEX", position.toString())
                        activity.startActivity(intent)
                    }
                } else {
                    val intent = Intent(activity, AQMapsActivity::class.java)
                    intent.putExtra("MAP_INDEX", position.toString())
                    activity.startActivity(intent)
                }
            }
        }
        // The first fetch starts only after the adapter and listener are in place.
        getDataComplex()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    /**
     * Reruns the full fetch. Each response rebuilds the dictionaries and all rows from scratch.
     */
    fun clickedRefresh(item: MenuItem) {
        getDataComplex()
    }

    override fun onDestroy() {
        // Stopping and clearing the queue means that a later getDataComplex call on this instance
        // would build a fresh queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }
}
