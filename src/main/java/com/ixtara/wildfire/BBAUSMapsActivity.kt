/*
 * Shows satellite fire hotspots for one Australian region on a Google Map, one marker per row of a
 * pipe-delimited text feed. onCreate reads the saved map type, traffic setting and region index,
 * builds today's month-day string and requests the map asynchronously. onMapReady configures the
 * map and calls getDataComplex, which picks a feed URL from the selected sensor and region,
 * fetches it through one shared Volley queue, replaces all markers, sets the title to the date
 * range, fits the camera and adds a centre marker that follows camera moves. The menu handlers
 * read the camera target, so they need mMap, which onMapReady sets.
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
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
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

import java.util.ArrayList
import java.util.Calendar

class BBAUSMapsActivity : AppCompatActivity(), OnMapReadyCallback {

    private var mMap: GoogleMap? = null
    private var mProgressBar: ProgressBar? = null

    /**
     * Holds today's date as "MM-dd", built in onCreate. Rows whose date column equals this exact
     * string get the today icon, and all other rows get the pink one.
     */
    private var currentDateToCompareTo = ""
    /**
     * First date seen and the last differing date in the current response, reset on each fetch and
     * used to build the activity title.
     */
    private var dateOne = ""
    private var dateTwo = ""

    /**
     * Map style code read from preferences in onCreate (default 0): 0 normal, 1 satellite, 2
     * hybrid, any other value terrain.
     */
    var myMapType = 3
    /**
     * Only the value 1 turns traffic on. onMapReady never turns it off.
     */
    var trafficEnabled = 1
    private var modisSelected = true
    private var viirsSelected = false
    /**
     * Both flags must be true before the camera is fitted, because a bounds update with padding
     * needs a map view that has been laid out.
     */
    private var calledOnMapReady = false
    private var calledGlobalLayoutListener = false
    private var firstMove = true
    /**
     * Region index from the launching intent: 0 to 6 each pick a regional feed, and any other
     * value picks the combined feed.
     */
    var dataChoice = 0
    /**
     * These three lists run in parallel, holding one entry per plotted row at the same index, and
     * are cleared on each successful response.
     */
    var myMarkers: ArrayList<MarkerOptions> = arrayListOf()
    var myBrightnessValues = arrayListOf<Double>()
    var isPink = arrayListOf<Boolean>()
    var centerUSA = LatLng(42.5558, -114.4701)
    /**
     * Centre marker, kept at the camera target by the move listener set in onMapReady.
     */
    var blueMarker: Marker? = null
    /**
     * Created lazily by getDataComplex and dropped here on destroy, so a later fetch would build a
     * new queue.
     */
    private var mQueue: RequestQueue? = null

    override fun onDestroy() {
        mQueue?.stop()
        mQueue = null
        super.onDestroy()
    }

    /**
     * The two sensor flags are always set as a pair, though only modisSelected is read when
     * choosing the URL. The feed is fetched again at once.
     */
    fun clickedMODIS(view: View) {
        modisSelected = true
        viirsSelected = false
        getDataComplex()
    }

    fun clickedVIIRS(view: View) {
        modisSelected = false
        viirsSelected = true
        getDataComplex()
    }

    fun clickedFAQ(item: MenuItem) {

    }

    fun clickedInfo(item: MenuItem) {
        val url = "https://apps.example/app-help/wildfire-info.html"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    /**
     * Runs onMapReady again on the existing map, which reapplies map type, traffic and listener
     * settings, clears the map and refetches.
     */
    fun clickedRefresh(item: MenuItem) {
        onMapReady(mMap!!)
    }

    fun clickedDirections(item: MenuItem) {
        val lat = mMap!!.cameraPosition.target.latitude.toString().toDouble()
        val lon = mMap!!.cameraPosition.target.longitude.toString().toDouble()
        val url = "https://www.google.com/maps/@$lat,$lon,16z"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    fun clickedLocationDetails(item: MenuItem) {
        // Formats to six decimals, then turns any locale decimal comma back into a dot, so
        // "-33,868820" becomes "-33.868820".
        var myCenterLatCoord = "%.6f".format(mMap!!.cameraPosition.target.latitude.toString().toDouble()).replace(",", ".")
        var myCenterLonCoord = "%.6f".format(mMap!!.cameraPosition.target.longitude.toString().toDouble()).replace(",", ".")
        val builder = AlertDialog.Builder(this)
        // The dialog is not cancelable, so only its buttons close it. The copy button puts the
        // same "lat, lon" text shown in the message on the clipboard.
        builder.setMessage("Latitude/Longitude:\n$myCenterLatCoord, $myCenterLonCoord").setCancelable(false).setPositiveButton("Copy Lat/Lon") { dialog, id ->
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("", "$myCenterLatCoord, $myCenterLonCoord")
            clipboard.setPrimaryClip(clip)
        }.setNegativeButton("Done") { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    fun clickedWeather(item: MenuItem) {
        val lat = mMap!!.cameraPosition.target.latitude.toString()
        val lon = mMap!!.cameraPosition.target.longitude.toString()
        // Raw coordinate strings are put straight into the search query.
        val url = "http://www.bom.gov.au/places/search/?q=$lat,$lon"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    fun clickedWeather2(item: MenuItem) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background, so the stored target is readable by the time the next activity starts.
        val editor = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
        editor.putString("mapLatitude", mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap!!.cameraPosition.target.longitude.toString())
        editor.apply()
        val intent = Intent(this, WeatherActivity::class.java)
        startActivity(intent)
    }

    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext, "Please email support@mail.example", Toast.LENGTH_SHORT).show()
    }

    fun clickedLocationNews(item: MenuItem) {

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbcanmaps)
        super.setTitle("")
        mProgressBar = findViewById<View>(R.id.ctrlActivityIndicator) as ProgressBar
        val sharedPref = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        myMapType = sharedPref!!.getInt("mapType", 0)
        trafficEnabled = sharedPref.getInt("trafficOn", 1)
        // The launching intent must carry MAP_INDEX as a decimal string. A missing or non-numeric
        // extra throws here.
        dataChoice = intent.getStringExtra("MAP_INDEX")!!.toInt()

        val c = Calendar.getInstance()
        val day = c[Calendar.DATE]
        // Calendar.MONTH counts from zero, hence the +1. On 5 March, padding gives "03" and "05",
        // so the stored value is "03-05".
        val month = c[Calendar.MONTH] + 1
        var currentDay = day.toString()
        var currentMonth = month.toString()
        if (day < 10) {
            currentDay = "0$currentDay"
        }
        if (month < 10) {
            currentMonth = "0$currentMonth"
        }
        currentDateToCompareTo = "$currentMonth-$currentDay"
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        // The listener is never removed, so it runs on every layout pass. Only the first one
        // matters, because it sets a flag that stays true.
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true
        when (myMapType) {
            0 -> mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        // Clearing also removes the old centre marker, but blueMarker keeps its reference until
        // getDataComplex removes it.
        mMap!!.clear()
        if (trafficEnabled == 1) mMap!!.isTrafficEnabled = true
        mMap!!.uiSettings.isMapToolbarEnabled = false
        // Moves the centre marker with the camera so the menu tools always act on the point under
        // it.
        mMap!!.setOnCameraMoveListener {
            if (blueMarker != null) {
                blueMarker!!.position = mMap!!.cameraPosition.target
            }
        }
        getDataComplex()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ausweather, menu)
        return true
    }

    /**
     * Puts a colon after the first two characters, so "0345" becomes "03:45". A string shorter
     * than two characters throws.
     */
    private fun addChar(str: String): String {
        val s = str.substring(0, 2)
        val s2 = str.substring(2)
        return "$s:$s2"
    }

    private fun getDataComplex() {
        // Every fetch shares one request queue, created on first use.
        val queue = mQueue ?: Volley.newRequestQueue(this).also { mQueue = it }
        // Removes the centre marker while loading. A new one is only added when a response
        // succeeds.
        if (blueMarker != null) blueMarker!!.remove()
        mProgressBar!!.visibility = View.VISIBLE
        val url =
            if (modisSelected) when (dataChoice) {
                0 -> "https://data.example/modis-new-south-wales.txt"
                1 -> "https://data.example/modis-queensland.txt"
                2 -> "https://data.example/modis-south-australia.txt"
                3 -> "https://data.example/modis-tasmania.txt"
                4 -> "https://data.example/modis-victoria.txt"
                5 -> "https://data.example/modis-western-australia.txt"
                6 -> "https://data.example/modis-northern-territory.txt"
                else -> "https://archive.example/modis_allmetadata_web_australia-new-zealand.txt"
            }
            else when (dataChoice) {
                0 -> "https://data.example/viirs-new-south-wales.txt"
                1 -> "https://data.example/viirs-queensland.txt"
                2 -> "https://data.example/viirs-south-australia.txt"
                3 -> "https://data.example/viirs-tasmania.txt"
                4 -> "https://data.example/viirs-victoria.txt"
                5 -> "https://data.example/viirs-western-australia.txt"
                6 -> "https://data.example/viirs-northern-territory.txt"
                else -> "https://archive.example/viirs_allmetadata_web_australia-new-zealand.txt"
            }
        // Collects every plotted point so the camera can be fitted to all of them.
        val builder = LatLngBounds.Builder()
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            Response.Listener { response ->
                val myArrayList = response.toString().split("\n").toTypedArray()
                mMap!!.clear()
                myMarkers.clear()
                myBrightnessValues.clear()
                isPink.clear()
                var counter = 0
                dateOne = ""
                dateTwo = ""
                var maxBrightness = 0.0
                for (i in myArrayList) {
                    // The pipe is escaped because an unescaped "|" in a regex means alternation.
                    val temp = i.split(Regex("\\|")).toTypedArray()
                    // Rows with fewer than thirteen pipe-separated fields, such as the empty string
                    // after a trailing newline, are skipped.
                    if (temp.size >= 13) {
                        // Columns 0 and 1 must parse as doubles and column 6 must have at least
                        // two characters, or the listener throws.
                        val latitude = temp[0].toDouble()
                        val longitude = temp[1].toDouble()
                        val brightness = temp[2]
                        val confidence = temp[3]
                        val brightness2 = temp[11]
                        val frp = temp[4]
                        val thedate = temp[5]
                        var timeWithColon = temp[6]
                        val satellite = temp[9]
                        val dayOrNite = temp[12]
                        // Only "A" maps to Aqua and only "N" to Night. Any other value falls
                        // through to Terra or Day.
                        val statusMODISorVIIRS = if (satellite == "A") "Aqua" else "Terra"
                        val statusDayOrNite = if (dayOrNite == "N") "Night" else "Day"
                        if (brightness.toDouble() >= maxBrightness) {
                            maxBrightness = brightness.toDouble()
                        }
                        timeWithColon = addChar(timeWithColon)
                        // The first date seen goes to dateOne. Every later row whose date differs
                        // from dateOne overwrites dateTwo, so dates A, A, B, C end as dateOne A
                        // and dateTwo C. Only whether counter is zero matters.
                        if (dateOne != thedate) {
                            if (counter == 0) {
                                dateOne = thedate
                                counter += 1
                            } else if (counter != 0){
                                dateTwo = thedate
                                counter += 1
                            }
                        }
                        val snippetInfo = "$thedate at $timeWithColon UTC, $statusMODISorVIIRS Sat, $statusDayOrNite"
                        val snippetInfo2 = "Ti4/Ti5 $brightness/$brightness2 K, FP $frp MW, $confidence% Confidence"
                        val point = LatLng(latitude, longitude)
                        builder.include(point)
                        // Both branches add the same marker and list entries and differ only in
                        // the icon and the isPink value.
                        if (thedate == currentDateToCompareTo) {
                            isPink.add(false)
                            val marker = mMap!!.addMarker(MarkerOptions().position(point).title(snippetInfo).snippet(snippetInfo2))
                            marker!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.twenty))
                            myMarkers.add(MarkerOptions().position(point).title(snippetInfo).snippet(snippetInfo2))
                            myBrightnessValues.add(brightness.toDouble())
                        } else {
                            isPink.add(true)
                            val marker = mMap!!.addMarker(MarkerOptions().position(point).title(snippetInfo).snippet(snippetInfo2))
                            marker!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinkdot))
                            myMarkers.add(MarkerOptions().position(point).title(snippetInfo).snippet(snippetInfo2))
                            myBrightnessValues.add(brightness.toDouble())
                        }
                    }
                    // Runs for every line, including skipped ones, so the last pass sets the final
                    // title. With A and C it reads "A to C", with only A it reads "A", and with no
                    // valid rows it is empty.
                    if (dateOne == dateTwo) {
                        title = dateOne
                    } else if (dateTwo == "") {
                        title = dateOne
                    } else if (dateOne == "") {
                        title = dateTwo
                    } else {
                        title = "$dateOne to $dateTwo"
                    }
                }
                mProgressBar!!.visibility = View.GONE
                if (blueMarker != null) blueMarker!!.remove()
                // build() throws if no point was included, so the camera fit is skipped when no
                // row was plotted.
                val bounds = if (myMarkers.isEmpty()) null else builder.build()
                // Padding is 20 pixels around the fitted bounds. If the flags are not yet set, the
                // camera stays where it is.
                if (calledOnMapReady) {
                    if (calledOnMapReady && calledGlobalLayoutListener && bounds != null) {
                        mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
                    }
                }
                if (blueMarker != null) blueMarker!!.remove()
                // The new centre marker sits at the camera target after any fit and then follows
                // the camera.
                blueMarker =
                    mMap!!.addMarker(
                        MarkerOptions()
                            .position(mMap!!.cameraPosition.target)
                            .title("Map Tools for the ⋮ Side Menu")
                            .snippet("The ⋮ Side Menu options are centered here.")
                            .icon(bitmapDescriptorFromVector(applicationContext, R.drawable.ic_baseline_add_24))
                            .draggable(false) // Means cannot be moved
                    )
            },
            Response.ErrorListener {
                // On failure, markers from the last successful load stay on the map, since the map
                // is cleared only when a response arrives.
                mProgressBar!!.visibility = View.GONE
                Toast.makeText(applicationContext, "Unable to load fire data", Toast.LENGTH_SHORT).show()
            })
        queue.add(stringRequest)
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, because a marker icon
     * needs a bitmap and a vector resource cannot be loaded by fromResource. A drawable with no
     * intrinsic size makes createBitmap throw.
     */
    private fun bitmapDescriptorFromVector(
        context: Context,
        @DrawableRes vectorResId: Int
    ): BitmapDescriptor {
        return ContextCompat.getDrawable(context, vectorResId)!!.run {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            val bitmap =
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }
}
