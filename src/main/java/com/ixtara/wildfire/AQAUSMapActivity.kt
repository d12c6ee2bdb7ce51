/*
 * Shows PM2.5 air-quality stations from one of seven regional text feeds as colored markers on a
 * Google map, with an overflow menu of tools that act on the current map center. onCreate reads
 * the map type, traffic setting and region index from preferences and the launching intent, then
 * requests the map. onMapReady styles the map, installs a camera listener and calls
 * getDataComplex, which fetches the feed with Volley and redraws the markers. The camera is fitted
 * to the stations only once both the map callback and a layout pass have set their flags. A blue
 * marker follows the camera center so the menu actions show which point they use.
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
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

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

class AQAUSMapActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Null until onMapReady runs; every menu handler dereferences it with !!, so they throw if
     * chosen before the map callback.
     */
    private var mMap: GoogleMap? = null

    /**
     * onCreate replaces this initializer with the stored "mapType", which defaults to 0 there.
     * onMapReady maps 0, 1 and 2 to normal, satellite and hybrid, and any other value to terrain.
     */
    var myMapType = 3
    /**
     * Only the value 1 turns traffic on in onMapReady; other values leave the map's traffic
     * setting untouched.
     */
    var trafficEnabled = 1
    /**
     * Index taken from the MAP_INDEX extra; 0 through 6 pick a feed in getDataComplex, and any
     * other value makes it return without a request.
     */
    var dataChoice = 0
    var pm25Selected = true
    var myMarkers = ArrayList<MarkerOptions>()
    /**
     * Map-center marker, removed and re-added after each successful load and moved by the camera
     * listener set in onMapReady.
     */
    var blueMarker: Marker? = null
    var centerUSA = LatLng(42.5558, -114.4701)
    private var calledOnMapReady = false
    /**
     * Set by each layout pass. Together with calledOnMapReady it gates the bounds camera move,
     * which the Maps API rejects before the map view has a size.
     */
    private var calledGlobalLayoutListener = false
    /**
     * Created on the first fetch and reused by later refreshes; onDestroy cancels and stops it.
     */
    private var requestQueue: RequestQueue? = null

    //==== Start: options 3 dots ================================================
    fun clickedLocationNews(item: MenuItem) { }
    fun clickedLocationDetails(item: MenuItem) {       //OnScreen details for Map Tools
        // Gives six fixed decimals, so 42.5558 becomes "42.555800". String.format uses the default
        // locale, so a comma decimal separator is replaced by a period to keep the pair parseable.
        val latitude = String.format("%.6f",mMap!!.cameraPosition.target.latitude.toString().toDouble()).replace(",", ".")
        val longitude = String.format("%.6f",mMap!!.cameraPosition.target.longitude.toString().toDouble()).replace(",", ".")
        val alertDialogBuilder = AlertDialog.Builder(this)
        // The dialog can't be dismissed by back or outside taps, only by its two buttons.
        alertDialogBuilder.setMessage("Latitude/Longitude:\n$latitude, $longitude")
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { _, _ ->
                val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("", "$latitude, $longitude")
                clipboard.setPrimaryClip(clip)
            }.setNegativeButton("Done") { dialog, _ -> dialog.cancel() }
        val alert = alertDialogBuilder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }
    fun clickedWeather(item: MenuItem) {
        // Raw Double.toString values with full precision go into the query, unlike the six-decimal
        // form used by the details dialog.
        val latitude = mMap!!.cameraPosition.target.latitude.toString()
        val longitude = mMap!!.cameraPosition.target.longitude.toString()
        startActivity(
            Intent(
                "android.intent.action.VIEW",
                Uri.parse("http://www.bom.gov.au/places/search/?q=$latitude,$longitude")
            )
        )
    }
    fun clickedEmail(item: MenuItem)  {
        val text = "Please email support@wildfire-help.example"
        val duration = Toast.LENGTH_SHORT
        Toast.makeText(applicationContext, text, duration).show()
    }
    fun clickedFAQ(item: MenuItem) {}
    fun clickedRefresh(item: MenuItem) {               //Refresh Data
        // Reruns the whole map setup: the map type and traffic are reapplied, all markers are
        // cleared and the feed is fetched again.
        onMapReady(mMap!!)
    }
    fun clickedDirections(item: MenuItem) {            //Open Google Maps at the map center
        // The same center is opened at zoom level 16 in the URL below.
        val latitude = mMap!!.cameraPosition.target.latitude
        val longitude = mMap!!.cameraPosition.target.longitude
        startActivity(
            Intent(
                "android.intent.action.VIEW",
                Uri.parse("https://www.google.com/maps/@$latitude,$longitude,16z")
            )
        )
    }
    fun clickedInfo(item: MenuItem) {                  //AQI info page
        startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://wildfire-help.example/app-help/wildfire-info.html")))
    }
    //==== End: options 3 dots ================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("AQAUSMapActivity", "Entered here")
        setContentView(R.layout.activity_aqmaps)
        super.setTitle("PM2.5 Air Quality Map")

        // Private app preferences; the two keys feed the settings applied later in onMapReady.
        val settings = getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        myMapType = settings.getInt("mapType", 0)
        trafficEnabled = settings.getInt("trafficOn", 1)
        // The launching intent must carry MAP_INDEX as a numeric string. A missing extra throws at
        // !!, and a non-numeric one makes parseInt throw NumberFormatException.
        val s = intent.getStringExtra("MAP_INDEX")!!
        dataChoice = Integer.parseInt(s)

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady runs later on the main thread once the map exists, so mMap is still null
        // after this line.
        mapFragment.getMapAsync(this)
        // requireView needs the fragment's view to exist, which holds because setContentView has
        // just inflated it.
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            //The map view has been laid out, so camera bounds can be applied
            calledGlobalLayoutListener = true
        }
    }

    private fun getDataComplex() {
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // The old center marker goes at once; the response handler removes it again and adds the
        // new one.
        if (blueMarker != null) blueMarker!!.remove()   //Remove blueMarker, a new blueMarker will appear at the location
        var ip2city = ""
        when (dataChoice) {
            0 -> ip2city = "https://aq-data.example/pm25-new-south-wales.txt"
            1 -> ip2city = "https://aq-data.example/pm25-queensland.txt"
            2 -> ip2city = "https://aq-data.example/pm25-south-australia.txt"
            3 -> ip2city = "https://aq-data.example/pm25-tasmania.txt"
            4 -> ip2city = "https://aq-data.example/pm25-victoria.txt"
            5 -> ip2city = "https://aq-data.example/pm25-western-australia.txt"
            6 -> ip2city = "https://aq-data.example/pm25-northern-territory.txt"
        }
        // When no branch matched, no request is sent and the map keeps whatever it already shows.
        if (ip2city == "") return
        // Collects every parsed station position. anyPoint records whether at least one was
        // included, since build() throws IllegalStateException on an empty builder.
        val latLngBounds = LatLngBounds.Builder()
        var anyPoint = false
        val stringRequest = StringRequest(Request.Method.GET, ip2city,
            { response ->
                val pipes = response.split("\n").toTypedArray()
                // The old markers are cleared only once a response arrives. A failed request
                // shows a short message and leaves the current markers in place.
                mMap!!.clear()
                myMarkers.clear()
                for (i in pipes.indices) {
                    // The pipe is escaped because a bare | in a regex means alternation. For
                    // example, "a|09:00|12.5|M|Town|1.5|2.5" yields seven fields: a Moderate
                    // reading drawn as a yellow marker at 1.5, 2.5.
                    val values = pipes[i].split(Regex("\\|")).toTypedArray()
                    // Shorter lines, including the empty piece after a trailing newline, are
                    // skipped.
                    if (values.size >= 7) {
                        //Fields: [1] time, [2] value, [3] status letter, [4] name, [5] lat, [6] lon
                        val lat = values[5];val lon = values[6]
                        val name = values[4]; val val0 = values[2];var index = "";var status = values[3]
                        val stdTime = values[1]
                        // An unlisted status letter keeps the raw letter and an empty index. Such
                        // a point still extends the bounds but matches no color below, so no
                        // marker is drawn for it.
                        when (status) {
                            "V" -> { index = "AQI ~ 201-300";status = "VeryUnhealthy" }
                            "U" -> { index = "AQI ~ 151-200";status = "Unhealthy" }
                            "S" -> { index = "AQI ~ 101-150";status = "UnhealthySensitiveGroups" }
                            "M" -> { index = "AQI ~ 51-100";status = "Moderate" }
                            "H" -> { index = "AQI ~ 301-500";status = "Hazardous" }
                            "G" -> { index = "AQI ~ 0-50";status = "Good" }
                        }
                        // Lines whose coordinates don't parse as numbers are dropped entirely.
                        val latit: Double? = lat.toDoubleOrNull(); val longit: Double? = lon.toDoubleOrNull()
                        if (latit != null && longit != null) {
                            val title = "$val0 \u03BCg/\u33A5, $status, $index"
                            val snippet = "$stdTime UTC, $name"
                            val latLng = LatLng(latit, longit)
                            latLngBounds.include(latLng)
                            anyPoint = true
                            when (status) {
                                "Good"->mMap!!.addMarker(MarkerOptions().position(latLng).title(title).snippet(snippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
                                "Moderate"-> mMap!!.addMarker(MarkerOptions().position(latLng).title(title).snippet(snippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)))
                                "UnhealthySensitiveGroups"-> mMap!!.addMarker(MarkerOptions().position(latLng).title(title).snippet(snippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)))
                                "Unhealthy"-> mMap!!.addMarker(MarkerOptions().position(latLng).title(title).snippet(snippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
                                "VeryUnhealthy"-> mMap!!.addMarker(MarkerOptions().position(latLng).title(title).snippet(snippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)))
                                "Hazardous"-> mMap!!.addMarker(MarkerOptions().position(latLng).title(title).snippet(snippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)))
                            }
                        }
                    }
                }
                // The 20 is padding in pixels around the fitted stations.
                if (calledOnMapReady && calledGlobalLayoutListener && anyPoint) { //Both must be true to center in the view
                    val bounds = latLngBounds.build()
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,20))
                }
                //== The purpose of the blue marker is to show where the 3 dot menu is centered
                if (blueMarker!= null) blueMarker!!.remove()   //Remove blueMarker, a new blueMarker will appear at the location
                // Added after the camera move so it sits at the new center, the same target the
                // menu actions read.
                blueMarker = mMap!!.addMarker(MarkerOptions().position(mMap!!.cameraPosition.target)
                    .title("Map Tools for the ⋮ Side Menu")
                    .snippet("The ⋮ Side Menu options are centered here.")
                    .icon(bitmapDescriptorFromVector(applicationContext, R.drawable.ic_baseline_add_24))
                    .draggable(false))
            },
            { Toast.makeText(applicationContext, "Could not load air quality data.", Toast.LENGTH_SHORT).show() }
        )   // Add the request to the RequestQueue.
        // Volley delivers the response on the main thread, so the handler can touch mMap directly.
        queue.add(stringRequest)
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, which keeps transparency,
     * because markers take bitmaps rather than vector drawables. The !! throws if the resource
     * can't be loaded.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)!!
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Called once by the map fragment and again by clickedRefresh, so every step here must
     * tolerate repeats: clear wipes the prior markers and the camera listener is replaced.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true
        when (myMapType) {
            0 -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        mMap!!.clear()
        if (trafficEnabled == 1) mMap!!.isTrafficEnabled = true
        mMap!!.uiSettings.isMapToolbarEnabled = false; //turns off direction and open APP buttons
        // Keeps the blue marker on the camera target while the user pans; nothing moves until the
        // first load has created it.
        mMap!!.setOnCameraMoveListener { blueMarker?.let { it.setPosition(mMap!!.cameraPosition.target) } }
        getDataComplex()
    }

    override fun onDestroy() {
        // Cancelled requests deliver no callback, so no handler runs against the destroyed
        // activity's map.
        requestQueue?.cancelAll { true }
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.ausweather, menu)
        return true
    }

}
