/*
 * Shows a Google map of PM10 air-quality readings for one Australian region, chosen by an index
 * passed in the launching Intent. onCreate reads the saved map-type and traffic preferences,
 * parses that index and asks for the map asynchronously. onMapReady applies those settings and
 * calls getDataComplex, which fetches a pipe-delimited text file with Volley, replaces the map's
 * markers with one colored marker per reading and may fit the camera to them. A blue marker, kept
 * at the camera center by a camera-move listener, marks the point that the side-menu handlers act
 * on. Those handlers read mMap, so onMapReady must have run before any of them is used.
 */
package com.ixtara.wildfire

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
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

class AQAUSPM10MapActivity : AppCompatActivity(), OnMapReadyCallback {
    private lateinit var mMap: GoogleMap
    /**
     * Replaced in onCreate from preferences (default 0). In onMapReady, 0, 1 and 2 select normal,
     * satellite and hybrid, and any other value gives terrain.
     */
    var myMapType = 3
    /**
     * Only the value 1 turns the traffic layer on. Other values leave the layer as the map already
     * has it.
     */
    var trafficEnabled = 1

    var pm25Selected = true
    var myMarkers = ArrayList<MarkerOptions>()
    var centerUSA = LatLng(42.5558, -114.4701)

    // =========================================
    // BLUE ⋮ three-dot markers for Map Tools:
    var blueMarker: Marker? = null
    fun clickedInfo(item: MenuItem) {
        val url = "https://app-help.example/app-help/wildfire-info.html"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Uses the camera center at zoom 16. A target of (-33.8, 151.2) gives ".../@-33.8,151.2,16z".
     * Double.toString always writes a dot, so the URL does not depend on the locale.
     */
    fun clickedDirections(item: MenuItem) {
        val lat1 = mMap.cameraPosition.target.latitude
        val lon1 = mMap.cameraPosition.target.longitude
        val uri = "https://www.google.com/maps/@$lat1,$lon1,16z"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(uri)
        startActivity(i)
    }

    /**
     * Re-runs all of onMapReady: it reapplies the map type, clears the map, reinstalls the camera
     * listener and fetches the data again.
     */
    fun clickedRefresh(item: MenuItem) {
        onMapReady(mMap)
    }

    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext,
            "Please email support@app-help.example",
            Toast.LENGTH_SHORT).show()
    }

    fun clickedLocationDetails(item: MenuItem) {
        var strLatCenter = mMap.cameraPosition.target.latitude.toString()
        // String.format uses the default locale. There, -33.8688 may come out as "-33,868800",
        // which the replace below turns into "-33.868800".
        strLatCenter = String.format("%.6f", strLatCenter.toDouble())
        var strLonCenter = mMap.cameraPosition.target.longitude.toString()
        strLonCenter = String.format("%.6f", strLonCenter.toDouble())
        // Locales with a decimal comma:
        strLatCenter = strLatCenter.replace(",",".")
        strLonCenter = strLonCenter.replace(",",".")
        // setCancelable(false) means Back or an outside tap does not close the dialog. Only the
        // two buttons do.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Latitude/Longitude:" + "\n" +
                strLatCenter + ", " + strLonCenter)
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { _, _ ->
                val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets exactly the "lat, lon" text shown in the dialog.
                val clipData = ClipData.newPlainText("", "$strLatCenter, $strLonCenter")
                cm.setPrimaryClip(clipData)
            }
            .setNegativeButton("Done") { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    fun clickedWeather(item: MenuItem) {
        val strLatCenter = mMap.cameraPosition.target.latitude.toString()
        val strLonCenter = mMap.cameraPosition.target.longitude.toString()
        // Unlike the details dialog, these values are not rounded, so the query carries every
        // digit that Double.toString produces.
        val uri = "http://www.bom.gov.au/places/search/?q=$strLatCenter,$strLonCenter"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(uri)
        startActivity(i)
    }

    /**
     * Region index 0 to 6, taken from MAP_INDEX. Any other value makes getDataComplex return
     * without sending a request.
     */
    var dataChoice: Int = 0
    /**
     * This flag and the one below must both be true before the camera is fitted to the readings.
     * newLatLngBounds with padding needs the map view to be laid out first.
     */
    private var calledOnMapReady = false
    private var calledGlobalLayoutListener = false
    /**
     * Created on the first fetch and reused after that. onDestroy stops it and sets it to null.
     */
    private var requestQueue: RequestQueue? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aqmaps)
        super.setTitle("PM10 Air Quality Map")

        val sharedPref: SharedPreferences =
            applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        myMapType = sharedPref.getInt("mapType", 0)
        trafficEnabled = sharedPref.getInt("trafficOn", 1)
        val intent = intent
        // The !! throws if the extra is missing, and toInt throws NumberFormatException if the
        // extra is not an integer.
        val mapIndex:String = intent.getStringExtra("MAP_INDEX")!!
        dataChoice = mapIndex.toInt()

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // Ensure info on all markers is centered:
        val vto = mapFragment.requireView().viewTreeObserver
        // The listener is never removed and only ever sets the flag to true, so any completed
        // layout is enough.
        vto.addOnGlobalLayoutListener { calledGlobalLayoutListener = true }
    }

    private fun getDataComplex() {
        // Instantiate the RequestQueue:
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // Removed before the request goes out. If the request fails, no blue marker is shown until
        // a later fetch succeeds.
        blueMarker?.remove()

        val mapURL :String
        mapURL = when(dataChoice) {
            0 -> {"https://aq-data.example/pm10-new-south-wales.txt"}
            1 -> {"https://aq-data.example/pm10-queensland.txt"}
            2 -> {"https://aq-data.example/pm10-south-australia.txt"}
            3 -> {"https://aq-data.example/pm10-tasmania.txt"}
            4 -> {"https://aq-data.example/pm10-victoria.txt"}
            5 -> {"https://aq-data.example/pm10-western-australia.txt"}
            6 -> {"https://aq-data.example/pm10-northern-territory.txt"}
            else -> {""}
        }
        if (mapURL == "") {
            return
        }

        // The builder and hasPoints are local to this call, so the bounds cover only rows from
        // this response.
        val myBuilder = LatLngBounds.Builder()
        var hasPoints = false
        // Now a StringRequest to retrieve a page via URL:
        val stringRequest = StringRequest(Request.Method.GET, mapURL,
            { response ->
                val myString = response.toString()
                // Each row is read as fields separated by "|". Index 1 is the time, 2 the value, 3
                // the category code, 4 the location, and 5 and 6 the latitude and longitude. Rows
                // with fewer than seven fields, such as blank lines, are skipped. The row
                // "a|t|18|G|Site|-33.9|151.2" gets the title "18 μg/㎥, Good, AQI ~ 0-50".
                val rows = myString.split("\n").toTypedArray()

                // clear() also removes the blue marker, which is added again after the loop.
                mMap.clear()
                myMarkers.clear()

                for (aRow in rows) {
                    val entries = aRow.split(Regex("\\|")).toTypedArray()
                    if (entries.size >= 7) {
                        val myLatitude = entries[5]
                        val myLongitude = entries[6]
                        val myPM25Value = entries[2]
                        val myLocation = entries[4]
                        val myDateTime = entries[1]
                        var myCategory = entries[3]
                        var myCategoryLong = ""

                        // A code that matches no branch stays as the raw code, and the long text
                        // stays empty.
                        when (myCategory) {
                            "G" -> {myCategory = "Good"; myCategoryLong = "AQI ~ 0-50"}
                            "M" -> {myCategory = "Moderate"; myCategoryLong = "AQI ~ 51-100"}
                            "S" -> {myCategory = "UnhealthySensitiveGroups"; myCategoryLong = "AQI ~ 101-150"}
                            "U" -> {myCategory = "Unhealthy"; myCategoryLong = "AQI ~ 151-200"}
                            "V" -> {myCategory = "VeryUnhealthy"; myCategoryLong = "AQI ~ 201-300"}
                            "H" -> {myCategory = "Hazardous"; myCategoryLong = "AQI ~ 301-500"}
                        }

                        val myTitle = "$myPM25Value \u03BCg/\u33A5, $myCategory, $myCategoryLong"
                        val mySnippet = "$myDateTime UTC, $myLocation"
                        // A non-numeric coordinate throws NumberFormatException inside the
                        // response listener. The point is added to the bounds before its category
                        // is checked, so rows that get no marker still widen the camera fit.
                        val myCoords = LatLng(myLatitude.toDouble(), myLongitude.toDouble())
                        myBuilder.include(myCoords)
                        hasPoints = true

                        // Marker hue by category; unknown categories get no marker.
                        var myMarkerColor = 270.0f
                        when (myCategory) {
                            "Good" -> {
                                myMarkerColor = 120.0f
                                val myMarker = MarkerOptions().position(myCoords).title(myTitle).snippet(mySnippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(myMarkerColor))
                                mMap.addMarker(myMarker)
                            }

                            "Moderate" -> {
                                myMarkerColor = 60.0f
                                val myMarker = MarkerOptions().position(myCoords).title(myTitle).snippet(mySnippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(myMarkerColor))
                                mMap.addMarker(myMarker)
                            }

                            "UnhealthySensitiveGroups" -> {
                                myMarkerColor = 30.0f
                                val myMarker = MarkerOptions().position(myCoords).title(myTitle).snippet(mySnippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(myMarkerColor))
                                mMap.addMarker(myMarker)
                            }

                            "Unhealthy" -> {
                                myMarkerColor = 0.0f
                                val myMarker = MarkerOptions().position(myCoords).title(myTitle).snippet(mySnippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(myMarkerColor))
                                mMap.addMarker(myMarker)
                            }

                            "VeryUnhealthy" -> {
                                myMarkerColor = 270.0f
                                val myMarker = MarkerOptions().position(myCoords).title(myTitle).snippet(mySnippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(myMarkerColor))
                                mMap.addMarker(myMarker)
                            }
                            "Hazardous" -> {
                                myMarkerColor = 270.0f
                                val myMarker = MarkerOptions().position(myCoords).title(myTitle).snippet(mySnippet)
                                    .icon(BitmapDescriptorFactory.defaultMarker(myMarkerColor))
                                mMap.addMarker(myMarker)
                            }
                        }
                    }
                }

                // Logic for executing these lines MUST BE INSIDE
                // so it waits for volley StringRequest response BEFORE
                // doing any if-then logic processing.
                if (calledOnMapReady && calledGlobalLayoutListener && hasPoints) {
                    // build() needs at least one included point, so this only runs when the
                    // response held at least one row with seven or more fields.
                    val myCountryBounds = myBuilder.build()
                    // The 20-pixel padding keeps the outermost markers away from the edges of the
                    // view.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(myCountryBounds, 20))
                }

                blueMarker?.remove() // careful remove then add order regarding MapToolkit.
                // Placed at the camera target after any fit, so it starts at the center of the new
                // view.
                blueMarker = mMap.addMarker(MarkerOptions()
                    .position(mMap.cameraPosition.target)
                    .title("Map Tools for the ⋮ Side Menu")
                    .snippet("The ⋮ Side Menu options are centered here.")
                    .icon(bitmapDescriptorFromVector(applicationContext,
                        R.drawable.ic_baseline_add_24))
                    .draggable(false)
                )
            }
        ) {
            // On error the markers are left as they were. The blue marker stays removed.
            Toast.makeText(applicationContext,
                "Could not load air quality data.",
                Toast.LENGTH_SHORT).show()
        } // Errors show a short message.
        // Add the request to the RequestQueue:
        queue.add(stringRequest)
    } // getDataComplex

    // (BitmapDescriptor needed for blueMarker.)
    private fun bitmapDescriptorFromVector(context: Context,
                                           @DrawableRes vectorResId: Int) : BitmapDescriptor {
        // Draws the drawable at its intrinsic pixel size into an ARGB_8888 bitmap. The !! throws
        // if the resource cannot be loaded.
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
    // end Blue Marker Dot ⋮ (for Map Tools)
    // ==============================================

    override fun onMapReady(googleMap: GoogleMap) {
        // Called once by getMapAsync, and again by each clickedRefresh.
        mMap = googleMap
        calledOnMapReady = true
        when (myMapType) {
            0 -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL // 1
            1 -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE // 2
            2 -> googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID // 4
            else -> googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN // 3
        }
        // Clears the map before the fetch, so an empty or failed response leaves no readings on
        // the map.
        mMap.clear()
        // After setMapType:
        if (trafficEnabled == 1) {
            mMap.isTrafficEnabled = true
        }

        // Forsake Google Map Toolbar, use Custom Map Toolbar instead.
        mMap.uiSettings.isMapToolbarEnabled = false

        // Runs on every camera move and keeps the blue marker at the view center. It does nothing
        // until the first marker has been added.
        mMap.setOnCameraMoveListener {
            if (blueMarker != null) {
                blueMarker!!.position = mMap.cameraPosition.target
            }
        }

        getDataComplex()

    } // fun onMapReady

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated side menu show.
        this.menuInflater.inflate(R.menu.ausweather, menu)
        return true
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers. Setting it to null means a later getDataComplex call
        // would build a new queue instead of reusing the stopped one.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }
    // ========= Custom Map Toolbar => Side Menu options ======
    fun clickedLocationNews(item: MenuItem) {
    }


    fun clickedFAQ(item: MenuItem) {
    }
} // class AQAUSPM10MapActivity : AppCompatActivity(), OnMapReadyCallback
