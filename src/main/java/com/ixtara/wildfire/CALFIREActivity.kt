/*
 * Shows current CAL FIRE incidents from a pipe-delimited text feed, either as markers on a Google
 * map or as a searchable list, depending on which of four mode flags the view buttons last set.
 * getData rebuilds everything: it toggles map versus list visibility, cancels any pending request
 * and parses the response into parallel lists (items and myURLs) and a coordinate-to-URL map. The
 * map is only usable after onMapReady; until then responses are ignored, so getData is called
 * again there. The camera's visible bounds are saved to shared preferences on movement and
 * restored by setCamera once both layout and map are ready. A draggable-looking but fixed blue
 * marker tracks the camera centre, and the menu actions (directions, weather, location details)
 * all act on that centre.
 */
package com.ixtara.wildfire

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.volley.Request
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
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.util.Locale

class CALFIREActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap.InfoWindowAdapter, SearchView.OnQueryTextListener {

    /**
     * Opens the help page in whatever app handles ACTION_VIEW for an https URL, normally a
     * browser.
     */
    fun clickedInfo(item: MenuItem) {
            val myurl = "https://wildfire-help.example/app-help/wildfire-info.html"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(myurl)
            startActivity(i)
    }

    /**
     * Filters by case-insensitive substring on each entry's title, using Locale.ROOT so results
     * don't depend on the device language. items and myURLs are rebuilt together from the
     * snapshots so that list position i still maps to the right URL in the item click handler. An
     * empty query matches every entry because contains("") is true. Returning false lets
     * SearchView keep its default handling.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        // Works on copies of the snapshots so the loop reads stable data while items and myURLs
        // are being cleared and refilled.
        var originalItemsCopy = originalItems.clone() as ArrayList<Item>
        var originalURLsCopy = originalURLs.clone() as ArrayList<String>

        items.clear()
        myURLs.clear()
        for (i in originalItemsCopy.indices) {
            if ((originalItemsCopy[i] as EntryItem).title.lowercase(Locale.ROOT).contains(newText.lowercase(
                    Locale.ROOT
                ))) {
                myURLs.add(originalURLsCopy[i])
                items.add(originalItemsCopy[i])
            }
        }
        adapter!!.notifyDataSetChanged()
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    /**
     * Created in onCreate over items; getData and the search filter mutate items and then notify
     * it, so the adapter must exist before either runs.
     */
    private var adapter: EntryAdapter? = null
    
    /**
     * Both flags must be true before setCamera runs: bounds-based camera moves need the map view
     * laid out, and mMap is only set in onMapReady.
     */
    private var calledGlobalLayoutListener = false
    private var calledOnMapReady = false
    /**
     * Suppresses saving the visible region on the first camera move after the map is ready.
     */
    private var firstMove = true 

    /**
     * Display mode flags, set in groups by the clicked* handlers. limitSelected or limitTable
     * applies the 3-day age filter in getData; allTable or limitTable shows the list instead of
     * the map.
     */
    private var limitSelected = true
    private var allSelected = false
    private var limitTable = false
    private var allTable = false

    private var mMap: GoogleMap? = null
    /**
     * Maps "lat,lon" strings, built from Double.toString of the parsed coordinates, to the
     * incident URL used when a marker's info window is tapped.
     */
    private val dictionary: MutableMap<String, String> = HashMap()
    /**
     * Created on first use; tagged requests from this activity are cancelled through it in getData
     * and onDestroy.
     */
    private val queue by lazy { Volley.newRequestQueue(this) }
    var blueMarker: Marker? = null

    /**
     * Overwritten from preferences in onMapReady: 0 normal, 1 satellite, 2 hybrid, anything else
     * terrain.
     */
    var myMapType = 3
    var trafficEnabled = 1

    /**
     * items and myURLs are parallel lists, index for index; originalItems and originalURLs hold
     * the unfiltered copies used by the search filter.
     */
    private val items = ArrayList<Item>()
    private var originalItems = ArrayList<Item>()
    private val myURLs = ArrayList<String>()
    private var originalURLs = ArrayList<String>()
    
    /**
     * Map view with every incident, regardless of age.
     */
    fun clickedAll(view: View) {
        limitSelected = false
        allSelected = true
        limitTable = false
        allTable = false
        getData()
    }
    /**
     * Map view with only incidents updated within the last 3 days; this matches the initial flag
     * values.
     */
    fun clicked3Day(view: View) {
        limitSelected = true
        allSelected = false
        limitTable = false
        allTable = false
        getData()
    }
    /**
     * List view with every incident, searchable.
     */
    fun clickedAllTable(view: View) {
        limitSelected = false
        allSelected = false
        limitTable = false
        allTable = true
        getData()
    } 
    /**
     * List view with only incidents updated within the last 3 days.
     */
    fun clicked3DayTable(view: View) {
        limitSelected = false
        allSelected = false
        limitTable = true
        allTable = false
        getData()
    }
    fun clickedRefresh(item: MenuItem) {
        getData()
    }
    /**
     * Opens Google Maps at zoom 16 on the current camera centre, where the blue marker sits.
     */
    fun clickedDirections(item: MenuItem) {
        val lat = mMap!!.cameraPosition.target.latitude
        val lon = mMap!!.cameraPosition.target.longitude
        val myurl = "https://www.google.com/maps/@$lat,$lon,16z"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(myurl)
        startActivity(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calfire)
        var v = findViewById<SearchView>(R.id.calfireSearchView)
        v.setOnQueryTextListener(this)
        title = "CAL FIRE Active Fires"
        // getMapAsync delivers the map later through onMapReady; nothing here may touch mMap.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?

        mapFragment!!.getMapAsync(this)

        val vto = mapFragment.requireView().viewTreeObserver
        // Fires on every global layout pass, so once the map is ready each later layout also calls
        // setCamera and reapplies the saved bounds.
        vto.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            if (calledOnMapReady) {
                setCamera()
            }
        }

        adapter = EntryAdapter(this, items)
        val lv = findViewById<ListView>(R.id.calfireListView)
        lv.adapter = adapter

        // position indexes myURLs directly, which holds only because items and myURLs are always
        // filled and filtered together.
        lv.onItemClickListener = OnItemClickListener{ parent, //AdapterView
                                                              view, //clicked view
                                                              position, //position
                                                              id -> //row id

            this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(myURLs[position])))
        }

        // Sets the view visibility immediately; the response is dropped if the map is not ready
        // yet, and onMapReady fetches again.
        getData()
    }
    
    

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        
        calledOnMapReady = true

        val preferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            Context.MODE_PRIVATE
        )
        // Defaults to 0 (normal map) when no preference exists, replacing the field's initial 3.
        myMapType = preferences.getInt("mapType", 0)
        trafficEnabled = preferences.getInt("trafficOn", 1)

        when (myMapType) {
            0 -> mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        // Removes any markers before the fresh load that getData at the end of this method
        // triggers.
        mMap!!.clear()
        if (trafficEnabled == 1) {
            mMap!!.isTrafficEnabled = true
        }

        // Same coordinates as centerCalifornia in setCamera, at zoom 6; setCamera may later
        // replace this view with the saved bounds.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(36.77830, -119.41790), 6F))
        mMap!!.uiSettings.isMapToolbarEnabled = false
        mMap!!.setOnInfoWindowClickListener { arg0 ->
            val lat = arg0.position.latitude.toString()
            val lon = arg0.position.longitude.toString()
            // The lookup only finds a URL when this string equals the key that getData stored from
            // the feed's parsed latitude and longitude.
            val key = "$lat,$lon"
            // Skips the blue marker, whose title is the same string set in getData; every other
            // marker opens the URL stored for its coordinates.
            if (arg0.title != "Map Tools for the ⋮ Side Menu") {
                val myURL = dictionary[key]
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(myURL)
                startActivity(i)
            }
        }
        mMap!!.setInfoWindowAdapter(this)
        // Each move saves the far-right and near-left corners, for example latitudes 38.0 and
        // 35.5, so setCamera can restore the same region later. The blue marker is moved to the
        // new centre so the side menu tools keep pointing at it.
        mMap!!.setOnCameraMoveListener {
            if (!firstMove) {
                val editor = preferences.edit()
                val farRight = mMap!!.projection.visibleRegion.farRight
                editor.putFloat("calfirelatFR", farRight.latitude.toFloat())
                editor.putFloat("calfirelonFR", farRight.longitude.toFloat())
                val nearLeft = mMap!!.projection.visibleRegion.nearLeft
                editor.putFloat("calfirelatNL", nearLeft.latitude.toFloat())
                editor.putFloat("calfirelonNL", nearLeft.longitude.toFloat())
                editor.apply()
            }
            firstMove = false
            if (blueMarker != null) {
                blueMarker!!.position = mMap!!.cameraPosition.target
            }
        }
        getData()

    }

    /**
     * Restores the last saved visible region, or falls back to central California at zoom 6. Only
     * the presence of calfirelatFR is checked, since all four values are written together in the
     * camera move listener.
     */
    fun setCamera(){
        val preferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            Context.MODE_PRIVATE
        )
        if (preferences.contains("calfirelatFR")) {
            val latFR = preferences.getFloat("calfirelatFR", 0f)
            val lonFR = preferences.getFloat("calfirelonFR", 0f)
            val latNL = preferences.getFloat("calfirelatNL", 0f)
            val lonNL = preferences.getFloat("calfirelonNL", 0f)
            // nearLeft is passed as the southwest corner and farRight as the northeast corner;
            // padding 0 fits the region to the map edges. This form of camera update needs the map
            // view to have a size, hence the call from the layout listener.
            val mLatLngBounds = LatLngBounds(LatLng(latNL.toDouble(),lonNL.toDouble()), LatLng(latFR.toDouble(), lonFR.toDouble()))
            mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds, 0))
        }else{
            val centerCalifornia = LatLng(36.7783, -119.4179)
            mMap!!.moveCamera(CameraUpdateFactory.newLatLng(centerCalifornia))
            mMap!!.moveCamera(CameraUpdateFactory.zoomTo(6f))
        }
    }

    fun clickedLocationDetails(item: MenuItem) {
        // Formats to 6 decimals with the default locale, which may use a comma; for example
        // 36.7783 can become 36,778300 and the replace below turns it into 36.778300.
        var latCoord = String.format("%.6f", mMap!!.cameraPosition.target.latitude.toString().toDouble())
        var lonCoord = String.format("%.6f", mMap!!.cameraPosition.target.longitude.toString().toDouble())

        // Because latitude and longitude are plain numbers, the only comma a formatted value can
        // contain is the decimal separator, so replacing all commas is enough.
        val ourPattern: String = ","

        latCoord = latCoord.replace(ourPattern.toRegex(), ".")
        lonCoord = lonCoord.replace(ourPattern.toRegex(), ".")
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage("Latitude/Longitude:\n$latCoord, $lonCoord")
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, id: Int) {
                        val clipboard =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        // Copies the same "lat, lon" text the dialog shows, with an empty clip
                        // label.
                        val clip = ClipData.newPlainText(
                            "", "$latCoord, $lonCoord"
                        )
                        clipboard.setPrimaryClip(clip)
                    }
                })
            .setNegativeButton("Done",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, id: Int) {
                        dialog.cancel()
                    }
                })
        val alert: AlertDialog? = builder.create()
        if (alert != null) {
            alert.setTitle("Map Tools Location Details")
        }
        alert?.show()
    }

    /**
     * Saves the camera centre as strings under mapLatitude and mapLongitude before starting
     * WeatherActivity; apply writes asynchronously but updates the in-memory preferences at once.
     */
    fun clickedWeather2(item: MenuItem) {
        val preferences = applicationContext.getSharedPreferences(
            "MyPreferences",
            Context.MODE_PRIVATE
        )
        val editor = preferences.edit()
        editor.putString("mapLatitude", mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap!!.cameraPosition.target.longitude.toString())
        editor.apply()
        startActivity(Intent(this, WeatherActivity::class.java))
    }

    /**
     * Builds a forecast.weather.gov text forecast URL from the camera centre and opens it
     * externally.
     */
    fun clickedWeather(item: MenuItem) {
        val myurl =
            "https://forecast.weather.gov/MapClick.php?lat=" + mMap!!.cameraPosition.target.latitude.toString() + "&lon=" + mMap!!.cameraPosition.target.longitude.toString() + "&unit=0&lg=english&FcstType=text&TextType=2"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(myurl)
        startActivity(i)
    }
    /**
     * Rasterises a vector drawable at its intrinsic size into an ARGB_8888 bitmap, since marker
     * icons are built from bitmaps. A drawable id that resolves to null would throw here.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor? {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Each feed line has at least 6 pipe-separated fields: 0 title with " Updated:" text, 1
     * fallback snippet, 2 latitude, 3 longitude, 4 incident URL, 5 update time in epoch seconds,
     * with optional 6 acres burned and 7 percent contained.
     */
    private fun getData() {
        items.clear()
        myURLs.clear()
        originalItems.clear()

        // Table modes hide the map and show the list and search box; map modes do the reverse and
        // detach the adapter from the list.
        if(allTable || limitTable){
            supportFragmentManager.findFragmentById(R.id.map)!!.requireView().visibility = View.GONE
            val lv = findViewById<ListView>(R.id.calfireListView)
            lv.visibility = View.VISIBLE
            lv.adapter = adapter
            findViewById<SearchView>(R.id.calfireSearchView).visibility = View.VISIBLE
        }else{
            supportFragmentManager.findFragmentById(R.id.map)!!.requireView().visibility = View.VISIBLE
            val lv = findViewById<ListView>(R.id.calfireListView)
            lv.visibility = View.GONE
            lv.adapter = null
            findViewById<SearchView>(R.id.calfireSearchView).visibility = View.GONE
        }

        // Drops any still-pending request from an earlier call, so only the latest mode's response
        // is parsed.
        queue.cancelAll(this)
        val url = "https://fire-data.example/calfire_current_incidents_metadata.txt"
        val currentTimeMillis = System.currentTimeMillis()
        val stringRequest = StringRequest(Request.Method.GET, url,
            { response ->
                if(response != "" && mMap != null) {
                    val lines = response.split("\n".toRegex()).toTypedArray()
                    dictionary.clear()
                    mMap!!.clear()
                    if (blueMarker != null) {
                        blueMarker!!.remove()
                    }

                    // Re-added after mMap.clear() at the current camera centre; the camera move
                    // listener keeps it there afterwards.
                    blueMarker = mMap!!.addMarker(
                        MarkerOptions()
                            .position(mMap!!.cameraPosition.target)
                            .title("Map Tools for the ⋮ Side Menu")
                            .snippet("The ⋮ Side Menu options are centered here.")
                            .icon(bitmapDescriptorFromVector(this, R.drawable.ic_baseline_add_24))
                            .draggable(false)
                    )

                    for (i in lines.indices) { // each line describes one CAL FIRE incident
                        val lineFields = lines[i].split("\\|".toRegex()).toTypedArray()
                        // Shorter lines, such as a trailing empty line after the last newline, are
                        // skipped. A non-numeric coordinate or timestamp in a longer line throws a
                        // NumberFormatException.
                        if (lineFields.size >= 6) {
                            val currentFire = LatLng(
                                lineFields[2].toDouble(),
                                lineFields[3].toDouble()
                            )
                            val dict = "${currentFire.latitude},${currentFire.longitude}"

                            // All modes: every incident is added. Otherwise only incidents updated
                            // within 3 days are added.
                            if (!limitSelected && !limitTable) {
                                val containment = lineFields.getOrElse(7) { "" }
                                val acresBurned = lineFields.getOrElse(6) { "" }

                                // Marker title is the text before " Updated:", for example "X Fire
                                // Updated: ..." gives "X Fire"; the list entry keeps both parts on
                                // two lines as "X Fire" and "U: ...".
                                val updated = lineFields[0].split(" Updated:".toRegex()).toTypedArray()[0]

                                // Both acres and containment must be present to show them;
                                // otherwise the list shows only the title and the marker uses
                                // field 1 as its snippet.
                                if(acresBurned != "" && containment != "") {
                                    items.add(EntryItem(lineFields[0].replace(" Updated:", "\nU:") + "\n" + acresBurned + " acres burned\n" + containment + "% contained"))
                                    myURLs.add(lineFields[4])
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(currentFire)
                                            .title(updated)
                                            .snippet("$acresBurned acres burned\n$containment% contained")
                                    )
                                }else{
                                    items.add(EntryItem(lineFields[0].replace(" Updated:", "\nU:")))
                                    myURLs.add(lineFields[4])
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(currentFire)
                                            .title(updated)
                                            .snippet(lineFields[1])
                                    )
                                }
                            } else if (
                                (currentTimeMillis - (lineFields[5].toDouble() * 1000)) < 259200000 //3 days in ms

                            ) {
                                val containment = lineFields.getOrElse(7) { "" }
                                val acresBurned = lineFields.getOrElse(6) { "" }

                                val updated = lineFields[0].split(" Updated:".toRegex()).toTypedArray()[0]

                                if(acresBurned != "" && containment != "") {
                                    items.add(EntryItem(lineFields[0].replace(" Updated:", "\nU:") + "\n" + acresBurned + " acres burned\n" + containment + "% contained"))
                                    myURLs.add(lineFields[4])
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(currentFire)
                                            .title(updated)
                                            .snippet("$acresBurned acres burned\n$containment% contained")
                                    )
                                }else{
                                    items.add(EntryItem(lineFields[0].replace(" Updated:", "\nU:")))
                                    myURLs.add(lineFields[4])
                                    mMap!!.addMarker(
                                        MarkerOptions()
                                            .position(currentFire)
                                            .title(updated)
                                            .snippet(lineFields[1])
                                    )
                                }
                            }
                            // Stored for every parsed line, including incidents filtered out of
                            // the map, so the key set can be larger than the markers shown.
                            dictionary[dict] = lineFields[4]
                            // Snapshots are refreshed after each line so the search filter always
                            // starts from everything loaded so far.
                            originalItems = items.clone() as ArrayList<Item>
                            originalURLs = myURLs.clone() as ArrayList<String>
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }) { Toast.makeText(applicationContext, "Unable to load fire data.", Toast.LENGTH_SHORT).show() }
        // The tag lets queue.cancelAll(this) find this request in getData and onDestroy.
        stringRequest.tag = this
        queue.add(stringRequest)
    }

    /**
     * Cancels outstanding requests so no response callback touches the map or views after the
     * activity is gone, then stops the queue.
     */
    override fun onDestroy() {
        queue.cancelAll(this)
        queue.stop()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.modisviirsmenu, menu)
        return true
    }

    /**
     * Returning null keeps the map's default window frame and makes it call getInfoContents for
     * the inner view.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    override fun getInfoContents(marker: Marker): View? {
        return prepareInfoView(marker)
    }

    /**
     * Builds the contents in code: a vertical column of title and snippet TextViews inside a
     * horizontal row. A TextView lays out the "\n" breaks in snippets such as "120 acres
     * burned\n40% contained" as separate lines.
     */
    private fun prepareInfoView(marker: Marker): View? {

        //prepare InfoView programmatically
        val infoView = LinearLayout(this)
        val infoViewParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        infoView.orientation = LinearLayout.HORIZONTAL
        infoView.layoutParams = infoViewParams

        val infoDetails = LinearLayout(this)
        val detailsParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        infoDetails.orientation = LinearLayout.VERTICAL
        infoDetails.layoutParams = detailsParam

        //set window title
        val title = TextView(this)
        title.text = marker.title
        //set window description
        val snippet = TextView(this)
        snippet.text = marker.snippet

        infoDetails.addView(title)
        infoDetails.addView(snippet)

        infoView.addView(infoDetails)
        return infoView
    }

    fun clickedLocationNews(item: MenuItem) {
    }
}
