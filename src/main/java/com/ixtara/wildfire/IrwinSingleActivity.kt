/*
 * Downloads a pipe-delimited wildfire perimeter feed and shows each row either as a marker on a
 * Google map or as an entry in a searchable list, and opens IrwinPerimeterActivity with the row's
 * fields when an info window or list entry is tapped. Control runs from onCreate through
 * getMapAsync to onMapReady, which configures the map and its listeners and then calls getData.
 * getData clears all state, shows the map or the list depending on the mode flags, and issues the
 * request. The response handler fills the coordinate-keyed dictionaries, the list items and the
 * markers. Mode buttons rerun onMapReady, acreage buttons rerun getData, and the visible map
 * region is saved to SharedPreferences and restored by setCamera after layout.
 */
package com.ixtara.wildfire

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.Toast
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Serves as its own map-ready callback, info-window adapter and search listener, so the map, the
 * marker pop-ups and the list filter all share the fields below.
 */
class IrwinSingleActivity : AppCompatActivity(), OnMapReadyCallback,
    GoogleMap.InfoWindowAdapter, SearchView.OnQueryTextListener {

    private lateinit var mMap: GoogleMap
    /**
     * Read from preferences in onCreate (default 0), which replaces this initial value; 0 normal,
     * 1 satellite, 2 hybrid, and any other value gives terrain.
     */
    var myMapType = 3
    /**
     * Traffic is switched on only when this equals 1; any other value leaves the map's traffic
     * setting untouched.
     */
    var trafficEnabled = 1
    /**
     * The first camera-move callback of the activity's life is not saved, so the stored region is
     * not overwritten before the user moves the map; the flag is never set back to true.
     */
    private var firstMove = true
    /**
     * Marker whose title starts with "Map Tools for"; it follows the camera target, and the
     * side-menu actions use that same target.
     */
    var blueMarker: Marker? = null
    /**
     * Backing list of the adapter; searching rewrites it in place from originalItems, so the
     * adapter keeps the same list object.
     */
    private var items = ArrayList<Item>()
    /**
     * Snapshot of items after each load, used as the unfiltered source for every search so that
     * deleting characters brings entries back.
     */
    private var originalItems = ArrayList<Item>()
    private lateinit var adapter: EntryAdapter
    /**
     * Exactly one of these four mode flags is true after each mode button; the table flags choose
     * the list view, and the two 3-day flags apply the age cut-off.
     */
    private var irwin3DaySelected = true
    private var irwinAllSelected = false
    private var irwinAllTableSelected = false
    private var irwin3DayTableSelected = false
    /**
     * Exactly one of these seven acreage flags is true after each acreage button; they filter rows
     * only while a table mode is on.
     */
    private var clickedAll = true
    private var clickedQuarter = false
    private var clicked10 = false
    private var clicked100 = false
    private var clicked1000 = false
    private var clicked5000 = false
    private var clickedBig = false

    /**
     * All of these dictionaries are keyed by the raw "lat,lon" text of feed column 9; each is
     * filled for every parsed row, including rows later filtered out, so a marker or list tap can
     * resolve any loaded row.
     */
    private val dictionary: HashMap<String, String> = HashMap()
    private val titleDictionary: HashMap<String, String> = HashMap()
    private val createdDictionary: HashMap<String, String> = HashMap()
    private val updatedDictionary: HashMap<String, String> = HashMap()
    private val acresDictionary: HashMap<String, String> = HashMap()
    private val methodDictionary: HashMap<String, String> = HashMap()
    /**
     * Holds both "lat,lon" → fire id and list display text → "lat,lon" entries in the same map.
     */
    private val idDictionary: HashMap<String, String> = HashMap()
    private val centerCoordDictionary: HashMap<String, String> = HashMap()
    /**
     * Created lazily on the first getData and reused afterwards so that cancelAll can reach
     * earlier requests; stopped in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * Draws a vector drawable at its intrinsic size onto an ARGB_8888 bitmap so that it can be
     * used as a marker icon; a resource id that yields no drawable throws on the !! below.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Builds the screen: the search view, the saved map settings, the async map request, a layout
     * listener for camera placement, and the list adapter with its tap handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_irwin_single)
        val irwinSV = findViewById<SearchView>(R.id.irwinSearchView)
        irwinSV.setOnQueryTextListener(this)
        val settings = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        // The map type and traffic setting are read once here; later runs of onMapReady reuse
        // these fields and do not reread the preferences.
        myMapType = settings.getInt("mapType", 0)
        trafficEnabled = settings.getInt("trafficOn", 1)
        title = "WFIGS Perimeters"
        // getMapAsync calls onMapReady later on the main thread, and that call triggers the first
        // data load.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        val thisActivity = this

        // called when activity is loaded
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            if (calledOnMapReady) {
                setCamera()
            }
        }

        // The adapter wraps the items list object itself, so adding to or clearing items followed
        // by notifyDataSetChanged updates the list.
        adapter = EntryAdapter(thisActivity, items)
        val listView = findViewById<ListView>(R.id.irwinListView)
        listView.adapter = adapter
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val o = items[position] as EntryItem
                // idDictionary holds two kinds of key: "lat,lon" to fire id, and list display text
                // to its "lat,lon". This lookup uses the second kind, and a display text with no
                // entry throws on !!. The dictionaries are keyed by the raw feed text of column 9,
                // so that key is used as is.
                val pair = idDictionary[o.title]!!
                Log.d("coord", pair)
                val i = Intent(thisActivity, IrwinPerimeterActivity::class.java)
                val title = titleDictionary[pair]
                val created = createdDictionary[pair]
                val updated = updatedDictionary[pair]
                val acres = acresDictionary[pair]
                val method = methodDictionary[pair]
                val id = idDictionary[pair]
                val center = centerCoordDictionary[pair]
                i.putExtra("irwinTitle", title)
                i.putExtra("irwinCreated", created)
                i.putExtra("irwinUpdated", updated)
                i.putExtra("irwinAcres", acres)
                i.putExtra("irwinMethod", method)
                i.putExtra("irwinID", id)
                i.putExtra("irwinCenterCoord", center)
                thisActivity.startActivity(i)
            }
    }

    /**
     * Turns a string of epoch milliseconds into "MM-dd-yy HH:mm" in the default locale and time
     * zone; for example "0" gives the epoch start in local time.
     */
    private fun getDateTime(s: String): String {
        return try {
            val sdf = SimpleDateFormat("MM-dd-yy HH:mm")
            val netDate = Date(s.toLong())
            sdf.format(netDate)
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Has the public (MenuItem) signature that a menu item's onClick attribute requires; it
     * reapplies the map type and listeners and reloads the data.
     */
    fun clickedRefresh(item: MenuItem) {
        // onMapReady ends in getData, so a refresh sends one request.
        onMapReady(mMap)
    }

    //On Map Ready
    private var calledOnMapReady = false
    private var calledGlobalLayoutListener = false

    /**
     * Runs on every getMapAsync call, that is at start-up, on each mode switch and on refresh, so
     * every listener here is set again each time and replaces the previous one.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap
        calledOnMapReady = true

        // For example myMapType 2 gives hybrid, while 3 or -1 fall to terrain.
        when (myMapType) {
            0 -> mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }

        // Removes every marker, including blueMarker; getData clears the map again and then
        // re-creates that marker.
        mMap.clear()

        if (trafficEnabled == 1) {
            mMap.isTrafficEnabled = true
        }

        mMap.uiSettings.isMapToolbarEnabled = false

        val thisActivity = this

        // Fires continuously while the camera moves; each call saves the visible region's
        // near-left and far-right corners, which setCamera later uses as the south-west and
        // north-east bounds.
        mMap.setOnCameraMoveListener {
            if (!firstMove) {
                val settings = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
                val editor = settings.edit()
                editor.putFloat("irwinlatFR", mMap.projection.visibleRegion.farRight.latitude.toFloat())
                editor.putFloat("irwinlonFR", mMap.projection.visibleRegion.farRight.longitude.toFloat())
                editor.putFloat("irwinlatNL", mMap.projection.visibleRegion.nearLeft.latitude.toFloat())
                editor.putFloat("irwinlonNL", mMap.projection.visibleRegion.nearLeft.longitude.toFloat())
                editor.apply()
            }
            firstMove = false
            // Keeps the tools marker at the camera target so the side-menu actions, which read the
            // camera target, match where that marker sits.
            if (blueMarker != null) {
                blueMarker!!.position = mMap.cameraPosition.target
            }
        }

        // The tools marker's info window does nothing when tapped; any other marker opens the
        // perimeter screen with the dictionary fields for its coordinates.
        mMap.setOnInfoWindowClickListener { marker: Marker ->
            if (marker.title!!.contains("Map Tools for")) {
                //do nothing
            } else {
                // If no dictionary key parses to exactly this position, the six-decimal fallback
                // below is used, and any key missing from a dictionary puts a null extra into the
                // Intent.
                val markerCoordinates = LatLng(marker.position.latitude, marker.position.longitude)
                val lat = markerCoordinates.latitude.toString()
                val lng = markerCoordinates.longitude.toString()

                // The marker position comes from the parsed coordinate, so it is matched against
                // the parsed dictionary keys to find the raw feed key.
                val lat2 = String.format("%.6f", lat.toDouble())
                val lon2 = String.format("%.6f", lng.toDouble())
                // Scans every key on each tap, so the time grows with the number of loaded rows.
                val pair = titleDictionary.keys.firstOrNull { key ->
                    val parts = key.split(",")
                    LatLng(parts[0].toDouble(), parts[1].toDouble()) == markerCoordinates
                } ?: "$lat2,$lon2"
                val i = Intent(thisActivity, IrwinPerimeterActivity::class.java)
                val title = titleDictionary[pair]
                val created = createdDictionary[pair]
                val updated = updatedDictionary[pair]
                val acres = acresDictionary[pair]
                val method = methodDictionary[pair]
                val id = idDictionary[pair]
                val center = centerCoordDictionary[pair]
                i.putExtra("irwinTitle", title)
                i.putExtra("irwinCreated", created)
                i.putExtra("irwinUpdated", updated)
                i.putExtra("irwinAcres", acres)
                i.putExtra("irwinMethod", method)
                i.putExtra("irwinID", id)
                i.putExtra("irwinCenterCoord", center)
                thisActivity.startActivity(i)
            }
        }
        // Only getInfoContents is used to fill the pop-up, because getInfoWindow returns null.
        mMap.setInfoWindowAdapter(this)

        // Runs last so the map type, clearing and listeners are in place before markers are added.
        getData()
    }


    /**
     * Restores the last saved visible region if one exists, otherwise moves to a fixed default
     * point at zoom 3.
     */
    fun setCamera() {
        val settings = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        if (settings.contains("irwinlatFR")) {
            val tempLatFR = settings.getFloat("irwinlatFR", 0.toFloat())
            val tempLonFR = settings.getFloat("irwinlonFR", 0.toFloat())
            val tempLatNL = settings.getFloat("irwinlatNL", 0.toFloat())
            val tempLonNL = settings.getFloat("irwinlonNL", 0.toFloat())
            // newLatLngBounds with padding 0 requires the map view to have been laid out, which is
            // why this is called from global-layout listeners rather than straight from
            // onMapReady.
            mMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    com.google.android.gms.maps.model.LatLngBounds(
                        LatLng(
                            tempLatNL.toDouble(),
                            tempLonNL.toDouble()
                        ), LatLng(tempLatFR.toDouble(), tempLonFR.toDouble())
                    ), 0
                )
            )
        } else {
            val zoom = LatLng(39.8283, -98.5795)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(zoom))
            mMap.moveCamera(CameraUpdateFactory.zoomTo(3.toFloat()))
        }
    }

    /**
     * Opens a web map view at the camera target (the tools marker's position) at zoom 16.
     */
    fun clickedDirections(item: MenuItem) {
        val lat = mMap.cameraPosition.target.latitude
        val lng = mMap.cameraPosition.target.longitude
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/@$lat,$lng,16z")))
    }

    /**
     * Sends the camera target as Double.toString text in the forecast page's lat and lon query
     * parameters.
     */
    fun clickedWeather(item: MenuItem) {
        val lat = mMap.cameraPosition.target.latitude.toString()
        val lng = mMap.cameraPosition.target.longitude.toString()
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://forecast.weather.gov/MapClick.php?lat=$lat&lon=$lng&unit=0&lg=english&FcstType=text&TextType=2")
            )
        )
    }

    /**
     * Resets every collection, re-creates the tools marker, switches between the map and list
     * layouts, and sends a new feed request; the markers and list are rebuilt only when the
     * response arrives.
     */
    private fun getData() {
        mMap.clear()
        items.clear()
        dictionary.clear()
        titleDictionary.clear()
        createdDictionary.clear()
        updatedDictionary.clear()
        acresDictionary.clear()
        methodDictionary.clear()
        centerCoordDictionary.clear()
        idDictionary.clear()
        idDictionary.clear()
        // blueMarker is re-added at the current camera target so it survives the clear above,
        // using the vector icon converted by bitmapDescriptorFromVector.
        blueMarker?.remove()
        blueMarker = mMap.addMarker(
            MarkerOptions()
                .position(mMap.cameraPosition.target)
                .title("Map Tools for the ⋮ Side Menu")
                .snippet("The ⋮ Side Menu options are centered here.")
                .icon(bitmapDescriptorFromVector(this, R.drawable.ic_baseline_add_24)).draggable(false)
        )
        // In the table modes the map view is hidden and the list, search box, acreage radio group
        // and spacer are shown; map markers are still added but stay out of view.
        if (irwin3DayTableSelected || irwinAllTableSelected) {
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            mapFragment.requireView().visibility = View.GONE
            val listView = findViewById<ListView>(R.id.irwinListView)
            listView.visibility = View.VISIBLE
            listView.adapter = adapter
            val irwinSV = findViewById<SearchView>(R.id.irwinSearchView)
            irwinSV.visibility = View.VISIBLE
            val irwinRG = findViewById<RadioGroup>(R.id.groupRadioIRWINAcres)
            irwinRG.visibility = View.VISIBLE
            val spacer = findViewById<View>(R.id.search_spacer)
            spacer.visibility = View.VISIBLE
        } else {
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            mapFragment.requireView().visibility = View.VISIBLE

            // called when activity is loaded
            mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    mapFragment.requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                    calledGlobalLayoutListener = true
                    if (calledOnMapReady) {
                        setCamera()
                    }
                }
            })
            val listView = findViewById<ListView>(R.id.irwinListView)
            listView.visibility = View.GONE
            // The adapter is detached while the list is hidden and attached again when a table
            // mode reloads.
            listView.adapter = null
            val irwinSV = findViewById<SearchView>(R.id.irwinSearchView)
            irwinSV.visibility = View.GONE
            val irwinRG = findViewById<RadioGroup>(R.id.groupRadioIRWINAcres)
            irwinRG.visibility = View.GONE
            val spacer = findViewById<View>(R.id.search_spacer)
            spacer.visibility = View.GONE
        }
        // One request queue is kept for the activity, and a request still in flight is cancelled.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // Every request is tagged with this activity, so a response from an older request cannot
        // add rows after the clear above.
        queue.cancelAll(this)
        val url = "https://data.example/irwincurrent.txt"
        // Taken once before the request, so the age test compares every row against the time the
        // request was sent.
        val now = System.currentTimeMillis()

        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                if (response != "") {
                    Log.d("response is", response)
                    // Each line is one record and fields are separated by "|"; an empty response
                    // skips parsing but still snapshots and refreshes the now-empty list.
                    val rows = response.split("\n").toTypedArray()
                    for (i in rows.indices) {
                        val columns = rows[i].split("|").toTypedArray()
                        Log.d("should", columns.size.toString())
                        // Column 9 is read, so a row needs at least ten fields; the empty line
                        // after a trailing newline splits into one field and is skipped here.
                        if (columns.size <= 9) {
                            //skip
                        } else {
                            // Column 9 must hold "lat,lon" with two numeric parts; anything else
                            // throws inside the response handler.
                            val coord = columns[9].split(",").toTypedArray()
                            val markerCoordinates = LatLng(coord[0].toDouble(), coord[1].toDouble())
                            // The key for every dictionary is the coordinate text exactly as the
                            // feed wrote it, not a reformatted number. The click handlers look
                            // it up rather than rebuild it.
                            val pair = "${coord[0]},${coord[1]}"
                            // Title fields, for example columns 0, 7 and 8 of "Oak", "12" and "X",
                            // give "Oak 𝄪 12 ac 𝄪 X".
                            val markerTitle = columns[0] + " 𝄪 " + columns[7] + " ac 𝄪 " + columns[8]
                            // The snippet shows the updated time first (column 4), then the
                            // created time (column 3).
                            val markerSnippet = "U " + getDateTime(columns[4]) + " 𝄪 " + "C " + getDateTime(columns[3])
                            val listDisplayData = columns[0] + "\n" + getDateTime(columns[4]) + "\n" + columns[7] + " ac"
                            // Two rows with the same coordinate text share one key, so the later
                            // row overwrites the earlier one in every dictionary.
                            dictionary[pair] = columns[4] //gets update timestamp
                            titleDictionary[pair] = columns[0] //gets title
                            createdDictionary[pair] = getDateTime(columns[3]) //gets created date
                            updatedDictionary[pair] = getDateTime(columns[4]) //gets updated date
                            acresDictionary[pair] = columns[7] //gets acres
                            methodDictionary[pair] = columns[8] //gets method
                            val centerCoord =
                                coord[0] + "," + coord[1]
                            centerCoordDictionary[pair] = centerCoord //gets center coord
                            idDictionary[pair] = columns[1] //gets id number
                            // 259200000 ms is 3 × 24 × 3600 × 1000, so in either 3-day mode a row
                            // updated four days earlier (345600000 ms ago) is skipped; column 4
                            // must parse as a Long here.
                            if (((irwin3DaySelected || irwin3DayTableSelected) && now - columns[4].toLong() > 259200000)) {//3 days in milis
                                //skip because too old
                            } else if ((irwinAllTableSelected || irwin3DayTableSelected) && clickedAll) {
                                // Table mode with the All acreage filter shows every row that
                                // passed the age test; in the map modes no table branch matches,
                                // so the final else below shows every row whatever the acreage
                                // flags say.
                                items.add(EntryItem(listDisplayData))
                                mMap.addMarker(
                                    MarkerOptions()
                                        .position(markerCoordinates)
                                        .title(markerTitle)
                                        .snippet(markerSnippet)
                                )
                                // Only rows that are shown get a display-text key, so the list tap
                                // handler can resolve exactly the visible entries; rows with
                                // identical display text share one key and the later row wins.
                                idDictionary[listDisplayData] = pair
                            } else if ((irwinAllTableSelected || irwin3DayTableSelected) && clickedQuarter) {
                                //get correct items
                                if ((columns[7].toDouble() < 0) || (columns[7].toDouble() >= 0.25)) {
                                    //skip because out of range
                                } else {
                                    // Quarter band is 0 ≤ acres < 0.25: 0.1 passes, while 0.25 or
                                    // any negative value is skipped; column 7 must parse as a
                                    // Double in every band.
                                    items.add(EntryItem(listDisplayData))
                                    mMap.addMarker(
                                        MarkerOptions()
                                            .position(markerCoordinates)
                                            .title(markerTitle)
                                            .snippet(markerSnippet)
                                    )
                                    idDictionary[listDisplayData] = pair
                                }
                            } else if ((irwinAllTableSelected || irwin3DayTableSelected) && clicked10) {
                                //get correct items
                                if ((columns[7].toDouble() < 0.25) || (columns[7].toDouble() >= 10)) {
                                    //skip because out of range
                                } else {
                                    // Band 0.25 ≤ acres < 10, so 7.5 acres passes here and 10 goes
                                    // to the next band.
                                    items.add(EntryItem(listDisplayData))
                                    mMap.addMarker(
                                        MarkerOptions()
                                            .position(markerCoordinates)
                                            .title(markerTitle)
                                            .snippet(markerSnippet)
                                    )
                                    idDictionary[listDisplayData] = pair
                                }
                            } else if ((irwinAllTableSelected || irwin3DayTableSelected) && clicked100) {
                                //get correct items
                                if ((columns[7].toDouble() < 10) || (columns[7].toDouble() >= 100)) {
                                    //skip because out of range
                                } else {
                                    // Band 10 ≤ acres < 100.
                                    items.add(EntryItem(listDisplayData))
                                    mMap.addMarker(
                                        MarkerOptions()
                                            .position(markerCoordinates)
                                            .title(markerTitle)
                                            .snippet(markerSnippet)
                                    )
                                    idDictionary[listDisplayData] = pair
                                }
                            } else if ((irwinAllTableSelected || irwin3DayTableSelected) && clicked1000) {
                                //get correct items
                                if ((columns[7].toDouble() < 100) || (columns[7].toDouble() >= 1000)) {
                                    //skip because out of range
                                } else {
                                    // Band 100 ≤ acres < 1000.
                                    items.add(EntryItem(listDisplayData))
                                    mMap.addMarker(
                                        MarkerOptions()
                                            .position(markerCoordinates)
                                            .title(markerTitle)
                                            .snippet(markerSnippet)
                                    )
                                    idDictionary[listDisplayData] = pair
                                }
                            } else if ((irwinAllTableSelected || irwin3DayTableSelected) && clicked5000) {
                                //get correct items
                                if ((columns[7].toDouble() < 1000) || (columns[7].toDouble() >= 5000)) {
                                    //skip because out of range
                                } else {
                                    // Band 1000 ≤ acres < 5000.
                                    items.add(EntryItem(listDisplayData))
                                    mMap.addMarker(
                                        MarkerOptions()
                                            .position(markerCoordinates)
                                            .title(markerTitle)
                                            .snippet(markerSnippet)
                                    )
                                    idDictionary[listDisplayData] = pair
                                }
                            } else if ((irwinAllTableSelected || irwin3DayTableSelected) && clickedBig) {
                                //get correct items
                                if (columns[7].toDouble() < 5000) {
                                    //skip because too small
                                } else {
                                    // Open-ended band of 5000 acres and above, so 5000 exactly
                                    // lands here rather than in the 1000–5000 band.
                                    items.add(EntryItem(listDisplayData))
                                    mMap.addMarker(
                                        MarkerOptions()
                                            .position(markerCoordinates)
                                            .title(markerTitle)
                                            .snippet(markerSnippet)
                                    )
                                    idDictionary[listDisplayData] = pair
                                }
                            } else { //show all
                                // Reached in the map modes whatever the acreage flags are, so the
                                // map shows every row that passed the age test.
                                items.add(EntryItem(listDisplayData))
                                mMap.addMarker(
                                    MarkerOptions()
                                        .position(markerCoordinates)
                                        .title(markerTitle)
                                        .snippet(markerSnippet)
                                )
                                idDictionary[listDisplayData] = pair
                            }
                        }
                    }
                }
                // Taken after all rows are added so that the search filters against the full
                // loaded set; a text already in the search box is not reapplied to the new list.
                originalItems = ArrayList(items)
                // Volley delivers the response on the main thread, so items and the adapter are
                // changed here without extra synchronisation.
                adapter.notifyDataSetChanged()
            },
            { Toast.makeText(applicationContext, "Unable to load fire data.", Toast.LENGTH_SHORT).show() })
        // This tag is what the cancelAll(this) call in the next getData matches.
        stringRequest.tag = this
        queue.add(stringRequest)
    }

    /**
     * Returning null keeps the default info-window frame and lets getInfoContents supply its
     * contents.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    override fun getInfoContents(marker: Marker): View {
        return prepareInfoView(marker)
    }

    /**
     * Builds a new view on each call: a horizontal row holding a vertical column with the marker's
     * title over its snippet.
     */
    private fun prepareInfoView(marker: Marker): View {
        //prepare InfoView programmatically
        val infoView = LinearLayout(this)
        val infoViewParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        infoView.orientation = LinearLayout.HORIZONTAL
        infoView.layoutParams = infoViewParams
        val infoTextDetails = LinearLayout(this)
        val infoDetailsParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        infoTextDetails.orientation = LinearLayout.VERTICAL
        infoTextDetails.layoutParams = infoDetailsParams
        val markerTitledetails = TextView(this)
        markerTitledetails.text = marker.title
        val markerDetails = TextView(this)
        markerDetails.text = marker.snippet
        infoTextDetails.addView(markerTitledetails)
        infoTextDetails.addView(markerDetails)
        infoView.addView(infoTextDetails)
        return infoView
    }

    /**
     * Stopping the shared queue halts its dispatch threads when the activity is destroyed.
     */
    override fun onDestroy() {
        requestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Refills items with the snapshot entries whose text contains the query, ignoring case; an
     * empty query matches every entry and restores the full list.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        // The copy is taken first because items is cleared before the loop and originalItems may
        // be the source being filtered.
        val tempList = ArrayList(originalItems)
        items.clear()
        for (i in tempList.indices) {
            // Lowercasing with Locale.ROOT keeps case folding the same in every device language.
            if (((tempList[i] as EntryItem).title).lowercase(Locale.ROOT).contains(newText.lowercase(Locale.ROOT))) {
                items.add(tempList[i])
            }
        }
        adapter.notifyDataSetChanged()
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.modisviirsmenu, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    /**
     * Opens the app's help page in a browser.
     */
    fun clickedInfo(item: MenuItem) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/app-help/wildfire-info.html")))
    }

    /**
     * Shows the camera target rounded to six decimals, for example 39.82831234 becomes
     * "39.828312"; lon holds the latitude and lon2 the longitude.
     */
    fun clickedLocationDetails(item: MenuItem) {
        val lat = mMap.cameraPosition.target.latitude.toString()
        val lon = String.format("%.6f", lat.toDouble())
        val lng = mMap.cameraPosition.target.longitude.toString()
        val lon2 = String.format("%.6f", lng.toDouble())
        // setCancelable(false) means the dialog closes only through its two buttons.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Latitude/Longitude:\n$lon, $lon2")
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { _, _ ->
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard text is "lat, lon" exactly as shown in the dialog, with an empty
                // label.
                val clip = ClipData.newPlainText("", "$lon, $lon2")
                clipboard.setPrimaryClip(clip)
            }
            .setNegativeButton(
                "Done"
            ) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }


    fun clickedLocationNews(item: MenuItem) {

    }

    /**
     * Stores the camera target as strings before starting WeatherActivity; apply updates the
     * in-memory preferences at once, so the values are already present when the next activity
     * reads them.
     */
    fun clickedWeather2(item: MenuItem) {
        val settings = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString("mapLatitude", mMap.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap.cameraPosition.target.longitude.toString())
        editor.apply()
        val intent = Intent(this, WeatherActivity::class.java)
        startActivity(intent)
    }

    /**
     * getMapAsync reruns onMapReady, which ends in getData, so each mode switch loads the data
     * once.
     */
    fun clickedAll(view: View) {
        // The mode is set before getMapAsync so that the onMapReady and getData it triggers see
        // the new mode.
        irwinAllSelected = true
        irwin3DaySelected = false
        irwinAllTableSelected = false
        irwin3DayTableSelected = false
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // This listener is added on each press and is not removed, so camera placement runs on
        // later layout passes too.
        mapFragment.requireView().visibility = View.VISIBLE

        // called when activity is loaded
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            if (calledOnMapReady) {
                setCamera()
            }
        }
    }

    /**
     * Same as clickedAll but enables the 3-day age cut-off on the map.
     */
    fun clicked3Day(view: View) {
        irwinAllSelected = false
        irwin3DaySelected = true
        irwinAllTableSelected = false
        irwin3DayTableSelected = false
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        mapFragment.requireView().visibility = View.VISIBLE

        // called when activity is loaded
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            if (calledOnMapReady) {
                setCamera()
            }
        }
    }

    /**
     * Hides the map at once; the getData that follows from getMapAsync shows the list, search box
     * and acreage buttons and fills them with every row.
     */
    fun clickedAllTable(view: View) {
        irwinAllSelected = false
        irwin3DaySelected = false
        irwinAllTableSelected = true
        irwin3DayTableSelected = false
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        mapFragment.requireView().visibility = View.GONE
    }

    /**
     * Like clickedAllTable, but getData applies the 3-day age cut-off to the list.
     */
    fun clicked3DayTable(view: View) {
        irwinAllSelected = false
        irwin3DaySelected = false
        irwinAllTableSelected = false
        irwin3DayTableSelected = true
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        mapFragment.requireView().visibility = View.GONE
    }

    /**
     * Each acreage button sets only its own flag and reloads through getData without rerunning
     * onMapReady; in the map modes the reload shows every row, because the flags only filter in
     * table mode.
     */
    fun clickedAllAcres(view: View) {
        clickedAll = true
        clickedQuarter = false
        clicked10 = false
        clicked100 = false
        clicked1000 = false
        clicked5000 = false
        clickedBig = false
        getData()
    }

    /**
     * Selects the 0 ≤ acres < 0.25 band.
     */
    fun clickedQuarterAcres(view: View) {
        clickedQuarter = true
        clickedAll = false
        clicked10 = false
        clicked100 = false
        clicked1000 = false
        clicked5000 = false
        clickedBig = false
        getData()
    }

    /**
     * Selects the 0.25 ≤ acres < 10 band.
     */
    fun clicked10Acres(view: View) {
        clicked10 = true
        clickedQuarter = false
        clickedAll = false
        clicked100 = false
        clicked1000 = false
        clicked5000 = false
        clickedBig = false
        getData()
    }

    /**
     * Selects the 10 ≤ acres < 100 band.
     */
    fun clicked100Acres(view: View) {
        clickedQuarter = false
        clickedAll = false
        clicked10 = false
        clicked100 = true
        clicked1000 = false
        clicked5000 = false
        clickedBig = false
        getData()
    }

    /**
     * Selects the 100 ≤ acres < 1000 band.
     */
    fun clicked1000Acres(view: View) {
        clickedQuarter = false
        clickedAll = false
        clicked10 = false
        clicked100 = false
        clicked1000 = true
        clicked5000 = false
        clickedBig = false
        getData()
    }

    /**
     * Selects every row with 5000 acres or more.
     */
    fun clickedBigAcres(view: View) {
        clickedQuarter = false
        clickedAll = false
        clicked10 = false
        clicked100 = false
        clicked1000 = false
        clicked5000 = false
        clickedBig = true
        getData()
    }

    /**
     * Selects the 1000 ≤ acres < 5000 band.
     */
    fun clicked5000Acres(view: View) {
        clickedQuarter = false
        clickedAll = false
        clicked10 = false
        clicked100 = false
        clicked1000 = false
        clicked5000 = true
        clickedBig = false
        getData()
    }
}
