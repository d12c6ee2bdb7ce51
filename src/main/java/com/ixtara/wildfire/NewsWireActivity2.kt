/*
 * Shows wildfire news as a full list, a list filtered by the states saved in preferences, a list
 * of state toggles, and a map, with one of these visible at a time. getData downloads a
 * pipe-separated text feed with Volley. Its response callback fills the full list, the state list,
 * the map markers and the table that maps a position to a URL, which marker clicks use. The search
 * box filters only the full list against a snapshot taken after each load, and it keeps titles and
 * their URLs aligned by index. The map arrives later through onMapReady, so marker code first
 * checks that mMap is set.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.Toast
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryAdapterWithToggle
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.EntryItemWithToggle
import com.ixtara.wildfire.list.item.Item
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/**
 * Implements the search listener, the map-ready callback and the info-window adapter itself, so
 * each registration passes this.
 */
class NewsWireActivity2 : AppCompatActivity(), SearchView.OnQueryTextListener, OnMapReadyCallback, GoogleMap.InfoWindowAdapter {

    /**
     * Set only in onMapReady; getData can run before that and guards each use with
     * ::mMap.isInitialized.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var mProgressBar: ProgressBar
    private lateinit var adapter: EntryAdapter
    private lateinit var adapter2: EntryAdapterWithToggle
    private lateinit var adapter3: EntryAdapter
    /**
     * Replaced from the saved mapType preference in onMapReady, where 0, 1 and 2 pick normal,
     * satellite and hybrid and any other value picks terrain.
     */
    var myMapType = 3
    /**
     * Maps a marker position, written as lat,lng with seven decimals, to the story URL that opens
     * when that marker's info window is clicked. Rebuilt on each successful load.
     */
    private var dictionary: MutableMap<String, String> = HashMap()
    /**
     * items and myURLs are parallel: myURLs[i] is the link for row i of items, and both the row
     * click and the search filter rely on this. items3 and myURLs3 form the same pair for the
     * selected-states list.
     */
    private var items: ArrayList<Item> = ArrayList()
    /**
     * Holds the state toggle rows, filled only by clickedToggles; getData clears it but never
     * refills it.
     */
    private var items2: ArrayList<Item> = ArrayList()
    private var items3: ArrayList<Item> = ArrayList()
    /**
     * Copies of items and myURLs taken after each load; onQueryTextChange rebuilds the visible
     * list from them, so a shorter query brings back stories that an earlier query hid.
     */
    private var originalItems: ArrayList<Item> = ArrayList()
    private var originalItems3: ArrayList<Item> = ArrayList()
    private var myURLs: ArrayList<String> = ArrayList()
    private var myURLs3: ArrayList<String> = ArrayList()
    private var originalURLs: ArrayList<String> = ArrayList()
    private var originalURLs3: ArrayList<String> = ArrayList()
    /**
     * Created by the first getData and reused after that; stopped in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * Returning false leaves submit handling to the SearchView; filtering already happens on every
     * text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * The map calls this because getInfoWindow returns null, so the default window frame wraps
     * this content.
     */
    override fun getInfoContents(marker: Marker): View? {
        return prepareInfoView(marker)
    }

    /**
     * Builds a horizontal layout that holds one vertical column, with the marker title above its
     * snippet; getData sets the snippet to the story source.
     */
    private fun prepareInfoView(marker: Marker): View {
        val infoView = LinearLayout(this)
        val infoViewParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        infoView.orientation = LinearLayout.HORIZONTAL
        infoView.layoutParams = infoViewParams
        val infoButtonLayout = LinearLayout(this)
        val infoButtonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        infoButtonLayout.orientation = LinearLayout.VERTICAL
        infoButtonLayout.layoutParams = infoButtonLayoutParams
        val infoTitle = TextView(this)
        infoTitle.text = marker.title
        val infoSnippet = TextView(this)
        infoSnippet.text = marker.snippet
        infoButtonLayout.addView(infoTitle)
        infoButtonLayout.addView(infoSnippet)
        infoView.addView(infoButtonLayout)
        return infoView
    }

    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap

        // With no saved value the default 0 gives the normal map type.
        val prefs = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        myMapType = prefs.getInt("mapType", 0)

        when (myMapType) {
            0 -> mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }

        // Markers come only from responses that arrive once mMap is set, so a load that finished
        // before the map was ready leaves the map empty until the next getData.
        mMap.clear()
        // The camera moves apply in order, so the map ends centered on locationInUSA at zoom 4.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(36.7783, -119.4179), 6.0f))
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.setOnInfoWindowClickListener { marker ->

            val lat = marker.position.latitude
            val lng = marker.position.longitude
            // Example: a marker at 34.05, -118.25 produces the key 34.0500000,-118.2500000.
            val latClickString = "%.7f".format(Locale.US, lat)
            val lngClickString = "%.7f".format(Locale.US, lng)
            val coordinatesClickString = "$latClickString,$lngClickString"

            // Markers with exactly this title have no entry to look up and open nothing.
            if (marker.title != "Map Tools for the \u22EE Side Menu") // Don't go to web for metadata - if you used the map tools
            {
                Log.d("CLICKEDCOORD", coordinatesClickString)
                // A position with no entry in dictionary opens nothing.
                val url: String? = dictionary[coordinatesClickString]
                if (url != null) {
                    // Every ~~~ is removed before parsing; the value stored in dictionary is left
                    // unchanged.
                    var nonObfuscatedURL = url.replace("~~~", "")
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(nonObfuscatedURL)))
                }
            }
        }
        mMap.setInfoWindowAdapter(this)

        mMap.setOnCameraMoveListener {

        }

        val locationInUSA = LatLng(37.0902, -95.7129)
        mMap.moveCamera(CameraUpdateFactory.newLatLng(locationInUSA))
        mMap.moveCamera(CameraUpdateFactory.zoomTo(4.0f))
    }

    /**
     * The adapters are bound to the same list objects that getData and onQueryTextChange change in
     * place, so items, items2 and items3 must only be cleared and refilled, never reassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_wire2)

        mProgressBar = findViewById(R.id.ctrlActivityIndicator)

        // The map starts hidden; getMapAsync calls onMapReady later, and clickedMap makes the map
        // visible.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // requireView throws IllegalStateException if the fragment has no view yet.
        mapFragment.requireView().visibility = View.GONE

        title = "Recent Wildfire News"
        val searchView = findViewById<SearchView>(R.id.simpleSearchView)
        searchView.setOnQueryTextListener(this)

        adapter = EntryAdapter(this, items)
        adapter2 = EntryAdapterWithToggle(this, items2)
        adapter3 = EntryAdapter(this, items3)

        val list = findViewById<ListView>(R.id.mainListView)
        val list2 = findViewById<ListView>(R.id.mainListView2)
        val list3 = findViewById<ListView>(R.id.mainListView3)
        list.adapter = adapter
        list2.adapter = adapter2
        list3.adapter = adapter3

        // position indexes myURLs because it is parallel to items, and after a search both hold
        // the same filtered subset. The cleaned URL is written back, so a second click parses the
        // same string.
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val origURL: String = myURLs[position]
            myURLs[position] = origURL.replace("~~~", "")
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(myURLs[position])))
        }

        // Same as the full list, but reading myURLs3, which is parallel to items3.
        list3.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val origURL: String = myURLs3[position]
            myURLs3[position] = origURL.replace("~~~", "")
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(myURLs3[position])))
        }

        val noNewsTextView = findViewById<TextView>(R.id.nonews)
        noNewsTextView.visibility = View.GONE
        // First load; the full list is the view shown at start.
        getData()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers so queued requests are not processed after the activity
        // ends.
        requestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Empties every list and notifies all three adapters so the screen is blank while loading,
     * then sends one GET. Volley delivers both callbacks on the main thread, which lets them
     * update views and adapters directly.
     */
    private fun getData() {
        // The spinner is hidden when the request succeeds or fails.
        mProgressBar.visibility = View.VISIBLE
        myURLs.clear()
        myURLs3.clear()
        items.clear()
        items2.clear()
        items3.clear()
        originalURLs.clear()
        originalItems.clear()
        originalItems3.clear()
        originalURLs3.clear()
        adapter.notifyDataSetChanged()
        adapter2.notifyDataSetChanged()
        adapter3.notifyDataSetChanged()
        val urlToRequest = "https://feed.example/app-wildfire-new.txt"
        // Reuses the stored queue; on the first call it creates the queue and stores it through
        // also.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val stringRequest = StringRequest(Request.Method.GET, urlToRequest,
            { response ->

                if (response != "") {

                    // Cleared again so that when two requests overlap, the later response replaces
                    // the earlier one rather than adding to it.
                    myURLs.clear()
                    myURLs3.clear()
                    items.clear()
                    items3.clear()
                    dictionary.clear()
                    if (::mMap.isInitialized) mMap.clear()

                    val prefs = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                    // Only stories whose state exactly equals a comma-separated entry are matched,
                    // including case and spaces: "Arizona, California" would not match California
                    // because of the leading space.
                    var selectedStates = prefs.getString("stateSelections", "")!!
                    // Selected states text like "Arizona,California" or "" or "Arizona"
                    var stateArray = selectedStates.split(",")

                    // A line must split on | into exactly six fields: 0 an integer, 1 the position
                    // as lat^lng, 2 the state, 3 the source, 4 the URL and 5 the title. Lines with
                    // any other count are skipped, including a blank trailing line or a title that
                    // contains |.
                    val lines = response.split("\n")
                    // Counts stories by the exact position text, so 34.1^-118.2 and 34.10^-118.2
                    // count as different spots even though they are the same point.
                    val storiesAtSpot = HashMap<String, Int>()
                    for (line in lines) {
                        val fields = line.split("|")
                        if (fields.count() == 6) {
                            val mySource = fields[3]
                            val myURL = fields[4]
                            val myTitle = fields[5]
                            val myState = fields[2]
                            val hiddenMetadata = fields[1]
                            // Must parse as an Int; a non-numeric value throws
                            // NumberFormatException inside the callback.
                            val idCheck = fields[0].toInt()
                            // Offset each marker along a spiral by the number of earlier stories at its spot,
                            // so markers at the same spot stay apart and a story alone stays on its spot
                            val spotIndex = storiesAtSpot[hiddenMetadata] ?: 0
                            storiesAtSpot[hiddenMetadata] = spotIndex + 1
                            // For n earlier stories at the spot, the angle is n·π/2 and the radius
                            // n·π/20 degrees. n=1 gives about 0 latitude and +0.15708 longitude;
                            // n=2 gives -0.31416 latitude; n=3 gives -0.47124 longitude; n=4 gives
                            // +0.62832 latitude. Each step turns a quarter and moves further out.
                            val backToDoubleToDeterminePI = spotIndex.toDouble()
                            val latLngRequiredToGetRadians = backToDoubleToDeterminePI * Math.PI
                            val latLngResumingNormalityFromBeingRequired = latLngRequiredToGetRadians / 2.0
                            val latLngResumingNormalityFromBeingRequired_AndMultipliedForCloserSpacing = latLngResumingNormalityFromBeingRequired * 0.1
                            val latWithAlteredOffset = latLngResumingNormalityFromBeingRequired_AndMultipliedForCloserSpacing * cos(latLngResumingNormalityFromBeingRequired)
                            val lngWithAlteredOffset = latLngResumingNormalityFromBeingRequired_AndMultipliedForCloserSpacing * sin(latLngResumingNormalityFromBeingRequired)

                            // A story with no ^ in field 1 gets no marker and no dictionary entry
                            // but still joins the lists. The text before the first ^ is the
                            // latitude and the text after it the longitude, and both must parse as
                            // doubles.
                            if (hiddenMetadata.contains("^")) {
                                val metadataLat = hiddenMetadata.split("^")[0].trim()
                                val metadataLng = hiddenMetadata.split("^")[1].trim()
                                val latDoubleMetaString = metadataLat.toDouble()
                                val lngDoubleMetaString = metadataLng.toDouble()
                                val latClickString = "%.7f".format(Locale.US, latDoubleMetaString)
                                val lngClickString = "%.7f".format(Locale.US, lngDoubleMetaString)
                                // The key must be built exactly as in the info-window click
                                // handler: seven decimals with Locale.US, so the decimal separator
                                // is always a dot. If either format changes, lookups in dictionary
                                // stop matching.
                                // Both parts are re-parsed from the seven-decimal strings, so the
                                // marker position matches the dictionary key once it is formatted
                                // again.
                                val myCoordinates = LatLng(latClickString.toDouble() + latWithAlteredOffset, lngClickString.toDouble() + lngWithAlteredOffset)
                                val latStringAltered = "%.7f".format(Locale.US, latClickString.toDouble() + latWithAlteredOffset)
                                val lngStringAltered = "%.7f".format(Locale.US, lngClickString.toDouble() + lngWithAlteredOffset)
                                val coordinatesAlteredString = "$latStringAltered,$lngStringAltered"
                                // The URL is stored under the offset coordinates, which a click
                                // sends as the marker's own position. If two entries round to the
                                // same coordinates, the later entry's URL wins.
                                dictionary[coordinatesAlteredString] = myURL
                                // The marker goes at the same offset point whose formatted text is
                                // the dictionary key.
                                if (::mMap.isInitialized) mMap.addMarker(MarkerOptions().position(myCoordinates).title(myTitle).snippet(mySource))
                            }

                            // Row text by case: title; title (source); state - title; state -
                            // title (source). Example: state Oregon, source Daily, title Fire
                            // grows gives "Oregon - Fire grows (Daily)".
                            if (myState == "") {
                                if (mySource == "") {
                                    items.add(EntryItem(myTitle))
                                } else {
                                    items.add(EntryItem("$myTitle ($mySource)"))
                                }
                            } else {
                                if (mySource == "") {
                                    items.add(EntryItem("$myState - $myTitle"))
                                    // The story is added once for each matching selection entry,
                                    // so a state listed twice in the preference adds it twice.
                                    for (state in stateArray) {
                                        if (state == myState) {
                                            items3.add(EntryItem("$myState - $myTitle"))
                                            myURLs3.add(myURL)
                                        }
                                    }
                                } else {
                                    items.add(EntryItem("$myState - $myTitle ($mySource)"))
                                    for (state in stateArray) {
                                        if (state == myState) {
                                            items3.add(EntryItem("$myState - $myTitle ($mySource)"))
                                            myURLs3.add(myURL)
                                        }
                                    }
                                }
                            }
                            // Added for every six-field line, with or without a position, which
                            // keeps myURLs aligned with items.
                            myURLs.add(myURL)
                        }
                    }
                }
                // New ArrayList copies, so later filtering of items does not change the snapshot.
                // Any query still in the search box is not reapplied, so the full list shows every
                // story until the text changes.
                originalItems= ArrayList(items)
                originalURLs = ArrayList(myURLs)
                originalItems3= ArrayList(items3)
                originalURLs3 = ArrayList(myURLs3)
                adapter.notifyDataSetChanged()
                adapter3.notifyDataSetChanged()
                mProgressBar.visibility = View.GONE
            },
            {
                // On a network or HTTP error the lists stay as getData cleared them, and a short
                // toast reports the failure.
                mProgressBar.visibility = View.GONE
                Toast.makeText(applicationContext, "Could not load the news.", Toast.LENGTH_SHORT).show()
            })
        queue.add(stringRequest)
    }


    /**
     * Rebuilds items and myURLs from the snapshots, keeping each entry whose lowercased title
     * contains the lowercased query, so the index pairing holds. Example: "FIRE" keeps "Oregon -
     * Brush fire (Daily)". An empty query matches every title and restores the whole list.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        val prevOriginalItems = ArrayList(originalItems)
        val prevOriginalURLs = ArrayList(originalURLs)
        items.clear()
        myURLs.clear()

        for (i in 0 until prevOriginalItems.size) {
            // Every entry in originalItems is an EntryItem built by getData, so the cast holds.
            val title = (prevOriginalItems[i] as EntryItem).title.lowercase(Locale.ROOT)
            // Locale.ROOT keeps matching the same whatever the device language is.
            val text = newText.lowercase(Locale.ROOT)
            if (title.contains(text)) {
                myURLs.add(prevOriginalURLs[i])
                items.add(prevOriginalItems[i])
            }
        }
        adapter.notifyDataSetChanged()

        // Returning false lets the SearchView keep its default behavior after the list is
        // filtered.
        return false
    }

    override fun getInfoWindow(marker: Marker): View? {
        // Returning null keeps the default frame and makes the map call getInfoContents for the
        // content.
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.tableinfomenu, menu)
        // Returning true shows the inflated menu.
        return true
    }

    /**
     * Reloads the feed, which also refreshes the search snapshots and the markers.
     */
    fun clickedRefresh(item: MenuItem) {
        getData()
    }

    fun clickedInfo(item: MenuItem) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/sources.html")))
    }

    fun clickedContact(item: MenuItem) {
    }

    fun clickedFAQ(item: MenuItem) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apps.example/app-help/wildfire-info.html")))
    }

    fun clickedSettings(item: MenuItem) {
        // getData reads the stateSelections preference on every load, while onMapReady reads the
        // map type when the map becomes ready.
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    fun clickedPrivacy(item: MenuItem) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apps.example/privacy-policy/wildfire-info-android.html")))
    }

    fun clickedTOS(item: MenuItem) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apps.example/terms/tos-wildfire-info-android.html")))
    }

    fun clickedUserReports(item: MenuItem) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apps.example/user-reports/wildfire-info.html")))
    }

    fun clickedEmail(item: MenuItem) {
        val intent = Intent(this, ContactWeb::class.java)
        startActivity(intent)
    }

    /**
     * Shows only the map; the lists are hidden, not rebuilt, so the markers come from the last
     * successful load.
     */
    fun clickedMap(view: View) {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map)!!
        mapFragment.requireView().visibility = View.VISIBLE
        val searchView = findViewById<SearchView>(R.id.simpleSearchView)
        searchView.visibility = View.GONE
        val list = findViewById<ListView>(R.id.mainListView)
        list.visibility = View.GONE
        val list2 = findViewById<ListView>(R.id.mainListView2)
        list2.visibility = View.GONE
        val list3 = findViewById<ListView>(R.id.mainListView3)
        list3.visibility = View.GONE
    }

    /**
     * Shows only the full list and the search box, then reloads, so the list holds every story
     * again.
     */
    fun clickedAllFeed(view: View) {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map)!!
        mapFragment.requireView().visibility = View.GONE
        val searchView = findViewById<SearchView>(R.id.simpleSearchView)
        searchView.visibility = View.VISIBLE
        val list = findViewById<ListView>(R.id.mainListView)
        list.visibility = View.VISIBLE
        val list2 = findViewById<ListView>(R.id.mainListView2)
        list2.visibility = View.GONE
        val list3 = findViewById<ListView>(R.id.mainListView3)
        list3.visibility = View.GONE
        getData()
    }

    /**
     * Shows only the selected-states list and reloads, so it matches the current stateSelections
     * preference.
     */
    fun clickedStateFeed(view: View) {

        val prefs = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        prefs.getString("stateSelections", "")

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map)!!
        mapFragment.requireView().visibility = View.GONE
        val searchView = findViewById<SearchView>(R.id.simpleSearchView)
        searchView.visibility = View.GONE
        val list = findViewById<ListView>(R.id.mainListView)
        list.visibility = View.GONE
        val list2 = findViewById<ListView>(R.id.mainListView2)
        list2.visibility = View.GONE
        val list3 = findViewById<ListView>(R.id.mainListView3)
        list3.visibility = View.VISIBLE
        getData()
    }

    /**
     * Shows only the toggle list and refills items2 with 52 fixed rows: the 50 states, then Guam
     * and Puerto Rico. Clearing first keeps repeated clicks from adding the rows twice.
     */
    fun clickedToggles(view: View) {

        val prefs = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        prefs.getString("stateSelections", "")

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map)!!
        mapFragment.requireView().visibility = View.GONE
        val searchView = findViewById<SearchView>(R.id.simpleSearchView)
        searchView.visibility = View.GONE
        val list2 = findViewById<ListView>(R.id.mainListView2)
        list2.visibility = View.VISIBLE
        val list = findViewById<ListView>(R.id.mainListView)
        list.visibility = View.GONE
        val list3 = findViewById<ListView>(R.id.mainListView3)
        list3.visibility = View.GONE

        items2.clear()
        items2.add(EntryItemWithToggle("Alabama"))
        items2.add(EntryItemWithToggle("Alaska"))
        items2.add(EntryItemWithToggle("Arizona"))
        items2.add(EntryItemWithToggle("Arkansas"))
        items2.add(EntryItemWithToggle("California"))
        items2.add(EntryItemWithToggle("Colorado"))
        items2.add(EntryItemWithToggle("Connecticut"))
        items2.add(EntryItemWithToggle("Delaware"))
        items2.add(EntryItemWithToggle("Florida"))
        items2.add(EntryItemWithToggle("Georgia"))
        items2.add(EntryItemWithToggle("Hawaii"))
        items2.add(EntryItemWithToggle("Idaho"))
        items2.add(EntryItemWithToggle("Illinois"))
        items2.add(EntryItemWithToggle("Indiana"))
        items2.add(EntryItemWithToggle("Iowa"))
        items2.add(EntryItemWithToggle("Kansas"))
        items2.add(EntryItemWithToggle("Kentucky"))
        items2.add(EntryItemWithToggle("Louisiana"))
        items2.add(EntryItemWithToggle("Maine"))
        items2.add(EntryItemWithToggle("Maryland"))
        items2.add(EntryItemWithToggle("Massachusetts"))
        items2.add(EntryItemWithToggle("Michigan"))
        items2.add(EntryItemWithToggle("Minnesota"))
        items2.add(EntryItemWithToggle("Mississippi"))
        items2.add(EntryItemWithToggle("Missouri"))
        items2.add(EntryItemWithToggle("Montana"))
        items2.add(EntryItemWithToggle("Nebraska"))
        items2.add(EntryItemWithToggle("Nevada"))
        items2.add(EntryItemWithToggle("New Hampshire"))
        items2.add(EntryItemWithToggle("New Jersey"))
        items2.add(EntryItemWithToggle("New Mexico"))
        items2.add(EntryItemWithToggle("New York"))
        items2.add(EntryItemWithToggle("North Carolina"))
        items2.add(EntryItemWithToggle("North Dakota"))
        items2.add(EntryItemWithToggle("Ohio"))
        items2.add(EntryItemWithToggle("Oklahoma"))
        items2.add(EntryItemWithToggle("Oregon"))
        items2.add(EntryItemWithToggle("Pennsylvania"))
        items2.add(EntryItemWithToggle("Rhode Island"))
        items2.add(EntryItemWithToggle("South Carolina"))
        items2.add(EntryItemWithToggle("South Dakota"))
        items2.add(EntryItemWithToggle("Tennessee"))
        items2.add(EntryItemWithToggle("Texas"))
        items2.add(EntryItemWithToggle("Utah"))
        items2.add(EntryItemWithToggle("Vermont"))
        items2.add(EntryItemWithToggle("Virginia"))
        items2.add(EntryItemWithToggle("Washington"))
        items2.add(EntryItemWithToggle("West Virginia"))
        items2.add(EntryItemWithToggle("Wisconsin"))
        items2.add(EntryItemWithToggle("Wyoming"))
        items2.add(EntryItemWithToggle("Guam"))
        items2.add(EntryItemWithToggle("Puerto Rico"))

        // Only adapter2 needs the notice, because only items2 changed here.
        adapter2.notifyDataSetChanged()
    }

}
