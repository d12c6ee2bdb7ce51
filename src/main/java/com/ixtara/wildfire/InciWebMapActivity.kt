/*
 * Shows current incidents from a text feed as pins on a Google map, and offers menu tools that act
 * on the map's centre. onCreate reads the saved map type and traffic flag and asks for the map
 * asynchronously. After the map is ready, each layout pass restores the last saved view through
 * setCamera. onMapReady styles and recentres the map, installs the click and camera listeners,
 * then calls getData. getData downloads the feed with Volley, redraws the pins, refills dictionary
 * with coordinate-to-link pairs and re-adds the tools marker, which the camera listener keeps
 * centred while saving the visible corners; menu handlers need mMap already set.
 */
package com.ixtara.wildfire

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import android.view.MenuItem
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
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

import java.util.HashMap

class InciWebMapActivity : AppCompatActivity(), OnMapReadyCallback {
    private lateinit var mMap: GoogleMap
    // set once onMapReady has run
    private var calledOnMapReady = false

    // set once the map fragment's layout is ready
    private var calledGlobalLayoutListener = false
    /**
     * Lets the camera listener skip saving the first move event it receives; every later move
     * overwrites the saved corners.
     */
    private var firstMove = true

    /**
     * Maps the feed's "lat,lon" to the record's link. Numeric coordinates are stored in
     * Double.toString form, as the info-window click rebuilds them, so "42.50" finds "42.5".
     */
    private var dictionary: MutableMap<String, String> = HashMap()
    // one request queue, reused by every getData call and stopped in onDestroy
    private var requestQueue: RequestQueue? = null
    var myMapType = 3 // GoogleMap.MAP_TYPE_TERRAIN
    var trafficEnabled: Int = 1
    private var limitSelected = true // limit to the last three days
    private var allSelected: Boolean = false // show all listed incidents instead
    /**
     * Marker whose info window the tap handler last opened; null when none is open.
     */
    private var lastOpened: Marker? = null
    /**
     * Tools marker at the camera centre, replaced after every successful feed load.
     */
    var blueMarker: Marker? = null

    fun clickedInfo(item: MenuItem) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wildfire-help.example/app-help/wildfire-info.html"))
        startActivity(browserIntent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.modisviirsmenu, menu)
        return true
    }

    fun clickedLocationDetails(item: MenuItem) {
        // Camera centre rounded to six decimals in the default locale, e.g. 42.5558 becomes
        // "42.555800"; the same strings are shown and copied as "lat, lon".
        var myCenterLatCoord = String.format("%.6f", mMap.cameraPosition.target.latitude.toString().toDouble())
        var myCenterLonCoord = String.format("%.6f", mMap.cameraPosition.target.longitude.toString().toDouble())
        // locales with a decimal comma still get a decimal point
        myCenterLatCoord = myCenterLatCoord.replace(",", ".")
        myCenterLonCoord = myCenterLonCoord.replace(",", ".")
        val coordsMessage: String = "Latitude/Longitude:\n$myCenterLatCoord, $myCenterLonCoord"

        // The dialog can only be closed through its buttons; both buttons close it, and the
        // positive one first puts the coordinates on the clipboard.
        val coordsDialog = AlertDialog.Builder(this)
        coordsDialog.setMessage(coordsMessage)
                .setCancelable(false)
                .setPositiveButton("Copy Lat/Lon") { _, _ ->
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("", "$myCenterLatCoord, $myCenterLonCoord")
                    clipboard.setPrimaryClip(clip)
                }
                .setNegativeButton("Done") { dialog, _ ->
                    dialog.cancel()
                }
        val coordsAlert = coordsDialog.create()
        coordsAlert.setTitle("Map Tools Location Details")
        coordsAlert.show()
    }

    fun clickedLocationNews(item: MenuItem) {
    }

    fun clickedWeather(item: MenuItem) {
        // Double.toString keeps a decimal point whatever the device language, so the query needs
        // no comma replacement.
        val mapCenterLatCoord = mMap.cameraPosition.target.latitude.toString()
        val mapCenterLonCoord = mMap.cameraPosition.target.longitude.toString()
        val url = "https://forecast.weather.gov/MapClick.php?lat=$mapCenterLatCoord&lon=$mapCenterLonCoord&unit=0&lg=english&FcstType=text&TextType=2"

        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(browserIntent)
    }

    fun clickedWeather2(item: MenuItem) {
        // The centre is stored as strings before the weather screen starts; apply updates the
        // in-memory preferences at once and writes to disk later.
        val myPreferences = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        val editor = myPreferences.edit()
        editor.putString("mapLatitude", mMap.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap.cameraPosition.target.longitude.toString())
        editor.apply()

        val intent = Intent(this, WeatherActivity::class.java)
        startActivity(intent)
    }

    fun clickedDirections(item: MenuItem) {
        val latCoord = mMap.cameraPosition.target.latitude
        val lonCoord = mMap.cameraPosition.target.longitude
        // Opens a map view at the camera centre with zoom level 16.
        val url = "https://www.google.com/maps/@$latCoord,$lonCoord,16z"

        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(browserIntent)
    }

    fun clickedRefresh(item: MenuItem) {
        // Reruns the whole setup: it clears every pin, moves back to the fixed default centre at
        // zoom 5, reinstalls the listeners and fetches the feed again, so the current view is not
        // kept.
        onMapReady(mMap)
    }

    /**
     * Both flags change together, because getData picks its branch from limitSelected alone.
     */
    fun clickedAll(v: View) {
        allSelected = true
        limitSelected = false
        getData()
    }

    fun clicked3Day(v: View) {
        // displaying only last three days
        allSelected = false
        limitSelected = true
        getData()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inciweb_map)

        val myPreferences = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        // Stored values 0, 1 and 2 select normal, satellite and hybrid in onMapReady; any other
        // value, such as 3, gives terrain.
        myMapType = myPreferences.getInt("mapType", 0)
        trafficEnabled = myPreferences.getInt("trafficOn", 1) // default to traffic enabled

        title = "InciWeb Active Fires, Tap a Pin"

        // Throws if the layout has no map fragment; getMapAsync later hands the map to onMapReady.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)

        // checking for mMap fully initialized ...
        val vto = mapFragment.requireView().viewTreeObserver
        // Runs on every layout pass; setCamera needs mMap to be set and the map view laid out, so
        // it waits for both.
        vto.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            // ... before restoring the camera
            if (calledOnMapReady) {
                setCamera()
            }
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true
        when (myMapType) {
            0 -> {
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
            1 -> {
                mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
            2 -> {
                mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
            else -> {
                mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
            }
        }
        // Clear the map and set the camera to the default view.
        mMap.clear()

        // Only the value 1 turns traffic on; any other value leaves the map's own setting.
        if (trafficEnabled == 1) {
            mMap.isTrafficEnabled = true
        }

        // The three moves together centre the map on this point at zoom 5.
        val centreCoordinatesUS = LatLng(42.5558, -114.4701)
        mMap.moveCamera(CameraUpdateFactory.newLatLng(centreCoordinatesUS))
        mMap.moveCamera(CameraUpdateFactory.zoomTo(5f))
        mMap.moveCamera(CameraUpdateFactory.newLatLng(centreCoordinatesUS))

        mMap.uiSettings.isMapToolbarEnabled = false // Disable Google Maps "Navigation" on marker tap

        mMap.setOnInfoWindowClickListener { infoMarker ->
            if (infoMarker.title != "Map Tools for the \u22EE Side Menu") {
                val latlon: String = infoMarker.position.latitude.toString() + "," + infoMarker.position.longitude.toString()
                val infoWindowURL = dictionary[latlon] ?: return@setOnInfoWindowClickListener
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(infoWindowURL)))
            }
        }
        mMap.setOnCameraMoveListener {
            // This will be triggered every time the user moves the map around
            if (!firstMove) {
                // Corners are stored as floats with about seven significant digits, so a restored
                // view can differ slightly; setCamera rebuilds the bounds from these four keys.
                val myPreferences = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
                val editor = myPreferences.edit()
                editor.putFloat("inciweblatFR", mMap.projection.visibleRegion.farRight.latitude.toFloat()) //Latitude Far Right
                editor.putFloat("inciweblonFR", mMap.projection.visibleRegion.farRight.longitude.toFloat()) //Longitude Far Right
                editor.putFloat("inciweblatNL", mMap.projection.visibleRegion.nearLeft.latitude.toFloat()) //Latitude Near Left
                editor.putFloat("inciweblonNL", mMap.projection.visibleRegion.nearLeft.longitude.toFloat()) //Longitude Near Left
                editor.apply()
            }
            firstMove = false
            // left side menu icon
            blueMarker?.position = mMap.cameraPosition.target //Update the position
        }
        // The response clears the map again before drawing, so a refresh never doubles the pins.
        getData()
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB bitmap for use as a marker icon;
     * throws if the resource cannot be loaded.
     */
    private fun bitmapDescriptorFromVector(context: Context, @DrawableRes vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Restores the view saved by the camera listener or falls back to a wide default; it only
     * moves mMap, so onMapReady must have run.
     */
    fun setCamera() {
        // Camera paused or starting activity
        // re-creating saved camera
        val myPreferences = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        when {
            // The far-right latitude key stands for all four; a missing partner key reads as 0.
            myPreferences.contains("inciweblatFR") -> {
                // already have a saved camera view
                val myLatFR = myPreferences.getFloat("inciweblatFR", 0f)
                val myLonFR = myPreferences.getFloat("inciweblonFR", 0f)
                val myLatNL = myPreferences.getFloat("inciweblatNL", 0f)
                val myLonNL = myPreferences.getFloat("inciweblonNL", 0f)
                // Padding 0 fits the saved rectangle edge to edge; a bounds update like this needs
                // a laid-out map view, hence the call from the layout listener.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(LatLng(myLatNL.toDouble(), myLonNL.toDouble()), LatLng(myLatFR.toDouble(), myLonFR.toDouble())), 0))
            }
            else -> {
                // default United States view when no saved camera exists
                val centreCoordinatesUS = LatLng(39.8283, -98.5795)
                mMap.moveCamera(CameraUpdateFactory.newLatLng(centreCoordinatesUS))
                mMap.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
    }

    private fun getData() {
        // Milliseconds since the epoch, compared below with each record's time in seconds.
        val todayEpochDays = System.currentTimeMillis()
        // The queue is created on the first call and reused after that.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val url = "https://incident-feed.example/inciweb_current_incidents_epoch.txt"
        // A failed request shows a short message, and the markers already drawn stay.
        val stringRequest = StringRequest(Request.Method.GET, url,
                { response ->
                    val sleuthRecordLocalArray = response.toString().split("~~~~~").toTypedArray()
                    // Old pins and links are dropped only once a response arrives.
                    dictionary.clear()
                    mMap.clear()
                    // The piece after the last separator is skipped: "a~~~~~b~~~~~" splits to
                    // ["a","b",""] and gives two records; a response with no separator draws no
                    // pins but still clears the map and redraws the tools marker.
                    val o = sleuthRecordLocalArray.size - 1
                    for (myCounter in 0 until o) {
                        // Fields split on "|": index 0 is the title, 2 and 3 are latitude and
                        // longitude, 5 is the link and 6 is epoch seconds; a record needs seven
                        // fields in three-day mode and six otherwise, and a non-numeric coordinate
                        // or time throws.
                        val sleuthRecordFeatureArray = sleuthRecordLocalArray[myCounter].split(Regex("\\|")).toTypedArray()
                        val latlon: String = sleuthRecordFeatureArray[2] + "," + sleuthRecordFeatureArray[3]
                        // Only a record whose two coordinates are both empty is skipped.
                        if (latlon != ",") {
                            if (limitSelected) {
                                // Age in milliseconds: a record from 86,400 s ago gives
                                // 86,400,000, under the 259,200,000 limit, so it is drawn; a
                                // future time gives a negative age and is drawn too.
                                val myRecordTimeSinceToday = todayEpochDays - 1000 * sleuthRecordFeatureArray[6].toDouble()
                                if (myRecordTimeSinceToday < 3 * 24 * 3600 * 1000.0) {
                                    mMap.addMarker(MarkerOptions()
                                            .position(LatLng(sleuthRecordFeatureArray[2].toDouble(), sleuthRecordFeatureArray[3].toDouble()))
                                            .title(sleuthRecordFeatureArray[0])
                                            .snippet("Tap again for more info"))
                                    // Each pin reinstalls the same handler, so one handler serves
                                    // all pins. Tapping the open pin closes it, and tapping
                                    // another closes the old window and opens the new one;
                                    // returning true skips the map's default tap handling.
                                    mMap.setOnMarkerClickListener { marker: Marker ->
                                        if (lastOpened != null) {
                                            lastOpened!!.hideInfoWindow()
                                            if (lastOpened == marker) {
                                                lastOpened = null
                                                return@setOnMarkerClickListener true
                                            }
                                        }
                                        marker.showInfoWindow()
                                        lastOpened = marker
                                        true
                                    }
                                }
                            } else { // All
                                // Same pin and tap handling as the three-day branch, without the
                                // age test.
                                mMap.addMarker(MarkerOptions()
                                        .position(LatLng(sleuthRecordFeatureArray[2].toDouble(), sleuthRecordFeatureArray[3].toDouble()))
                                        .title(sleuthRecordFeatureArray[0])
                                        .snippet("Tap again for more info"))
                                mMap.setOnMarkerClickListener { marker: Marker ->
                                    if (lastOpened != null) {
                                        lastOpened!!.hideInfoWindow()
                                        if (lastOpened == marker) {
                                            lastOpened = null
                                            return@setOnMarkerClickListener true
                                        }
                                    }
                                    marker.showInfoWindow()
                                    lastOpened = marker
                                    true
                                }
                            }
                            // A link is stored for every record with coordinates, including ones
                            // the three-day filter hid; numeric coordinates go through
                            // Double.toString so the info-window lookup matches.
                            dictionary[(sleuthRecordFeatureArray[2].toDoubleOrNull()?.toString() ?: sleuthRecordFeatureArray[2]) + "," +
                                    (sleuthRecordFeatureArray[3].toDoubleOrNull()?.toString() ?: sleuthRecordFeatureArray[3])] = sleuthRecordFeatureArray[5]
                        }
                    }

                    // mMap.clear() already took the old tools marker off the map; the new one goes
                    // at the current centre.
                    blueMarker?.remove()

                    blueMarker = mMap.addMarker(MarkerOptions()
                            .position(mMap.cameraPosition.target)
                            .title("Map Tools for the \u22EE Side Menu")
                            .snippet("The \u22EE Side Menu options are centered here.")
                            .icon(bitmapDescriptorFromVector(this, R.drawable.ic_baseline_add_24))
                            .draggable(false))

                },
                {
                    Toast.makeText(applicationContext, "Unable to load fire data.", Toast.LENGTH_SHORT).show()
                })
        // Volley runs both callbacks on the main thread, which is where the mMap calls must be
        // made.
        queue.add(stringRequest)
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers; clearing the field makes a later getData build a new
        // queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }



}
