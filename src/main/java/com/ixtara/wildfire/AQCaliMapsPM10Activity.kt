/*
 * Shows a Google map of PM10 readings for one area, chosen by an integer index that the launching
 * Intent passes as a string. onCreate loads the map type and traffic preferences, turns that index
 * into dataChoice and the window title, and then asks for the map asynchronously. onMapReady
 * applies those settings, clears the map and calls getDataComplex, which downloads a
 * pipe-delimited text file with Volley and draws one coloured marker per usable line. The camera
 * fits the markers only after onMapReady and a global layout pass have both run, and a blue marker
 * follows the camera centre that the side-menu handlers read.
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
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnGlobalLayoutListener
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

class AQCaliMapsPM10Activity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Null until onMapReady runs; every menu handler dereferences it with !!, so they need the map
     * to be ready first.
     */
    private var mMap: GoogleMap? = null
    /**
     * Set in onMapReady and checked before the camera is fitted to the markers.
     */
    private var calledOnMapReady = false
    /**
     * Set by the global layout listener; fitting the camera to bounds needs a map view that has
     * been laid out.
     */
    private var calledGlobalLayoutListener = false
    /**
     * Created on the first download and reused by later refreshes; onDestroy stops it.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * The marker at the camera centre that points to the side menu; it is removed and re-added on
     * each download.
     */
    var blueMarker: Marker? = null
    /**
     * onCreate overwrites this from preferences, so the 3 here is never used once the activity
     * starts; any value above 2 selects terrain.
     */
    var myMapType = 3
    /**
     * 1 turns traffic on in onMapReady; any other value leaves the map's own traffic setting as it
     * is.
     */
    var trafficEnabled = 1
    var pm25Selected = true
    var myMarkers = ArrayList<MarkerOptions>()
    var centerUSA = LatLng(42.5558, -114.4701)
    /**
     * Index from 0 to 57 that selects both the title and the download URL with the same number;
     * any other value gives the title "PM10 " and an empty URL, so nothing is downloaded.
     */
    var dataChoice = 0

    fun clickedInfo(item: MenuItem) {
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.maker.example/app-help/wildfire-info.html"))
        startActivity(intent)
    }
    
    fun clickedDirections(item: MenuItem) {
        // Double.toString always uses '.' as the decimal point, so for a centre of 38.5, -121.4
        // the link becomes ".../maps/@38.5,-121.4,16z", which is zoom 16 at that point.
        val latitude = mMap!!.cameraPosition.target.latitude.toString()
        val longitude = mMap!!.cameraPosition.target.longitude.toString()
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/@$latitude,$longitude,16z"))
        startActivity(intent)
    }

    fun clickedRefresh(item: MenuItem) { // map will refresh when user clicks this side menu item
        // Runs the whole map setup again on the existing map: it re-applies the map type, clears
        // every marker including the blue one, and downloads the data again.
        onMapReady(mMap!!)
    }
    
    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext, "Please email support@maker.example", Toast.LENGTH_SHORT).show()
    }
    
    fun clickedLocationDetails(item: MenuItem) {
        // format() uses the default locale, so some locales print a comma decimal separator;
        // 38.123456789 becomes "38,123457" in such a locale and the replace below turns it into
        // "38.123457".
        var yourLatitude = "%.6f".format(mMap!!.cameraPosition.target.latitude.toString().toDouble())
        var yourLongitude = "%.6f".format(mMap!!.cameraPosition.target.longitude.toString().toDouble())
        yourLatitude = yourLatitude.replace(",", ".")
        yourLongitude = yourLongitude.replace(",", ".")
        val builder = AlertDialog.Builder(this)
        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // only the two buttons close it.
        builder.setMessage(
            "Latitude/Longitude:\n" + "$yourLatitude, $yourLongitude"
        )
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { dialog, id ->
                val clipboard =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the same "lat, lon" text shown in the dialog, with an empty clip label.
                clipboard.setPrimaryClip(
                    ClipData.newPlainText("", "$yourLatitude, $yourLongitude")
                )
            }
            .setNegativeButton("Done") { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    fun clickedFAQ(item: MenuItem) {
    }

    fun clickedWeather2(item: MenuItem) {
        // Stores the camera centre as strings in the same "MyPreferences" file that onCreate
        // reads. apply() updates the in-memory values at once, so WeatherActivity can read them as
        // soon as it starts.
        val prefs = applicationContext.getSharedPreferences("MyPreferences", 0)
        val editor = prefs.edit()
        editor.putString("mapLatitude", mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap!!.cameraPosition.target.longitude.toString())
        editor.apply()
        // go to weather activity
        val intent =
            Intent(this, com.ixtara.wildfire.WeatherActivity::class.java)
        startActivity(intent)
    }

    fun clickedWeather(item: MenuItem) {
        // The raw Double strings go straight into the forecast query parameters.
        val latitude = mMap!!.cameraPosition.target.latitude.toString()
        val longitude = mMap!!.cameraPosition.target.longitude.toString()
        val intent =
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://forecast.weather.gov/MapClick.php?lat=$latitude&lon=$longitude&unit=0&lg=english&FcstType=text&TextType=2")
            )
        startActivity(intent)
    }

    fun clickedLocationNews(item: MenuItem) {
    }
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aqmaps)
        val prefs = applicationContext.getSharedPreferences("MyPreferences", 0)
        // If the key is missing this falls back to 0, a normal map, not to the field's initial 3.
        myMapType = prefs.getInt("mapType", 0)
        trafficEnabled = prefs.getInt("trafficOn", 1)
        
        // The "MAP_INDEX" extra must be present and hold a decimal integer; if it is missing or
        // not a number, these calls throw.
        var index = intent!!.getStringExtra("MAP_INDEX")!!
        dataChoice = index.toInt()
        
        // The index variable is reused to hold the title, with numbers in the same order as the
        // URL table in getDataComplex.
        index = when (dataChoice) {
            0 -> "PM10 Alameda Co"
            1 -> "PM10 Alpine Co"
            2 -> "PM10 Amador Co"
            3 -> "PM10 Butte Co"
            4 -> "PM10 Calaveras Co"
            5 -> "PM10 Colusa Co"
            6 -> "PM10 Contra Costa Co"
            7 -> "PM10 Del Norte Co"
            8 -> "PM10 El Dorado Co"
            9 -> "PM10 Fresno Co"
            10 -> "PM10 Glenn Co"
            11 -> "PM10 Humboldt Co"
            12 -> "PM10 Imperial Co"
            13 -> "PM10 Inyo Co"
            14 -> "PM10 Kern Co"
            15 -> "PM10 Kings Co"
            16 -> "PM10 Lake Co"
            17 -> "PM10 Lassen Co"
            18 -> "PM10 Los Angeles Co"
            19 -> "PM10 Madera Co"
            20 -> "PM10 Marin Co"
            21 -> "PM10 Mariposa Co"
            22 -> "PM10 Mendocino Co"
            23 -> "PM10 Merced Co"
            24 -> "PM10 Modoc Co"
            25 -> "PM10 Mono Co"
            26 -> "PM10 Monterey Co"
            27 -> "PM10 Napa Co"
            28 -> "PM10 Nevada Co"
            29 -> "PM10 Orange Co"
            30 -> "PM10 Placer Co"
            31 -> "PM10 Plumas Co"
            32 -> "PM10 Riverside Co"
            33 -> "PM10 Sacramento Co"
            34 -> "PM10 San Benito Co"
            35 -> "PM10 San Bernardino Co"
            36 -> "PM10 San Diego Co"
            37 -> "PM10 San Francisco Co"
            38 -> "PM10 San Joaquin Co"
            39 -> "PM10 San Luis Obispo Co"
            40 -> "PM10 San Mateo Co"
            41 -> "PM10 Santa Barbara Co"
            42 -> "PM10 Santa Clara Co"
            43 -> "PM10 Santa Cruz Co"
            44 -> "PM10 Shasta Co"
            45 -> "PM10 Sierra Co"
            46 -> "PM10 Siskiyou Co"
            47 -> "PM10 Solano Co"
            48 -> "PM10 Sonoma Co"
            49 -> "PM10 Stanislaus Co"
            50 -> "PM10 Sutter Co"
            51 -> "PM10 Tehama Co"
            52 -> "PM10 Trinity Co"
            53 -> "PM10 Tulare Co"
            54 -> "PM10 Tuolumne Co"
            55 -> "PM10 Ventura Co"
            56 -> "PM10 Yolo Co"
            57 -> "PM10 Yuba Co"
            else -> "PM10 "
        }
        
        super.setTitle(index)
    
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // call map function and all work is done
        mapFragment.getMapAsync(this)
    
        // The listener fires on every layout pass and is never removed; only its first call
        // matters, because it just sets the flag to true.
        val vto: ViewTreeObserver = mapFragment.requireView().viewTreeObserver
        val activity = this
        vto.addOnGlobalLayoutListener(OnGlobalLayoutListener { activity.calledGlobalLayoutListener = true })
    }
    
    private fun getDataComplex() {
        // Reuses the stored queue, or creates one and keeps it so that refreshes share a single
        // queue.
        val queue: RequestQueue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // Removes the old blue marker; the response handler adds a new one at the camera centre.
        if (blueMarker != null) {
            blueMarker!!.remove()
        }
        val url: String = when (dataChoice) {
            0 -> "https://data.example/pm10-alameda.txt"
            1 -> "https://data.example/pm10-alpine.txt"
            2 -> "https://data.example/pm10-amador.txt"
            3 -> "https://data.example/pm10-butte.txt"
            4 -> "https://data.example/pm10-calaveras.txt"
            5 -> "https://data.example/pm10-colusa.txt"
            6 -> "https://data.example/pm10-contra-costa.txt"
            7 -> "https://data.example/pm10-del-norte.txt"
            8 -> "https://data.example/pm10-el-dorado.txt"
            9 -> "https://data.example/pm10-fresno.txt"
            10 -> "https://data.example/pm10-glenn.txt"
            11 -> "https://data.example/pm10-humboldt.txt"
            12 -> "https://data.example/pm10-imperial.txt"
            13 -> "https://data.example/pm10-inyo.txt"
            14 -> "https://data.example/pm10-kern.txt"
            15 -> "https://data.example/pm10-kings.txt"
            16 -> "https://data.example/pm10-lake.txt"
            17 -> "https://data.example/pm10-lassen.txt"
            18 -> "https://data.example/pm10-los-angeles.txt"
            19 -> "https://data.example/pm10-madera.txt"
            20 -> "https://data.example/pm10-marin.txt"
            21 -> "https://data.example/pm10-mariposa.txt"
            22 -> "https://data.example/pm10-mendocino.txt"
            23 -> "https://data.example/pm10-merced.txt"
            24 -> "https://data.example/pm10-modoc.txt"
            25 -> "https://data.example/pm10-mono.txt"
            26 -> "https://data.example/pm10-monterey.txt"
            27 -> "https://data.example/pm10-napa.txt"
            28 -> "https://data.example/pm10-nevada.txt"
            29 -> "https://data.example/pm10-orange.txt"
            30 -> "https://data.example/pm10-placer.txt"
            31 -> "https://data.example/pm10-plumas.txt"
            32 -> "https://data.example/pm10-riverside.txt"
            33 -> "https://data.example/pm10-sacramento.txt"
            34 -> "https://data.example/pm10-san-benito.txt"
            35 -> "https://data.example/pm10-san-bernardino.txt"
            36 -> "https://data.example/pm10-san-diego.txt"
            37 -> "https://data.example/pm10-san-francisco.txt"
            38 -> "https://data.example/pm10-san-joaquin.txt"
            39 -> "https://data.example/pm10-san-luis-obispo.txt"
            40 -> "https://data.example/pm10-san-mateo.txt"
            41 -> "https://data.example/pm10-santa-barbara.txt"
            42 -> "https://data.example/pm10-santa-clara.txt"
            43 -> "https://data.example/pm10-santa-cruz.txt"
            44 -> "https://data.example/pm10-shasta.txt"
            45 -> "https://data.example/pm10-sierra.txt"
            46 -> "https://data.example/pm10-siskiyou.txt"
            47 -> "https://data.example/pm10-solano.txt"
            48 -> "https://data.example/pm10-sonoma.txt"
            49 -> "https://data.example/pm10-stanislaus.txt"
            50 -> "https://data.example/pm10-sutter.txt"
            51 -> "https://data.example/pm10-tehama.txt"
            52 -> "https://data.example/pm10-trinity.txt"
            53 -> "https://data.example/pm10-tulare.txt"
            54 -> "https://data.example/pm10-tuolumne.txt"
            55 -> "https://data.example/pm10-ventura.txt"
            56 -> "https://data.example/pm10-yolo.txt"
            57 -> "https://data.example/pm10-yuba.txt"
            else -> ""
        }

        // An unknown dataChoice returns here without a request, leaving the map as onMapReady
        // cleared it.
        if (url == "") {
            return
        }

        // One bounds builder and one hasPoints flag per download; the response lambda captures
        // both so the camera can fit exactly the points drawn in this response.
        val builder = LatLngBounds.Builder()
        var hasPoints = false
        val activity = this
        val stringRequest = StringRequest(Request.Method.GET, url,
            { response ->
                val textData = response.toString()
                // If the text ends with a newline, the last element is empty and is dropped by the
                // field-count check below.
                val data = textData.split("\n").toTypedArray()
                // erase all map markers before redrawing the updated data.
                mMap!!.clear()
                myMarkers.clear()
                // iterate through the data lines; each line holds pipe-delimited fields.
                for (element in data) {
                    // Field 1 is the UTC time, 2 the PM value, 3 the category letter, 4 the AQI,
                    // and 5 and 6 the latitude and longitude; field 0 is not read. For example,
                    // "x|12:00|35|M|52|38.58|-121.49" gives the title "35 μg/㎥, Moderate, AQI ~
                    // 51-100" and the snippet "12:00 UTC, 52".
                    val dataValues = element.split("|").toTypedArray()
                    if (dataValues.size >= 7) {
                        val latitude = dataValues[5]
                        val longitude = dataValues[6]
                        val pm25Value = dataValues[2]
                        val aqiValue = dataValues[4]
                        val utcValue = dataValues[1]
                        val categoryValue = dataValues[3] // key G, M, S, U, V, H
                        // An unknown letter stays as the slug with an empty category; no colour
                        // branch matches it, so no marker is drawn, but its point still widens the
                        // camera bounds.
                        var categorySlug = categoryValue
                        var category = ""
                        when (categoryValue) {
                            "G" -> {
                                categorySlug = "Good"
                                category = "AQI ~ 0-50"
                            }
                            "M" -> {
                                categorySlug = "Moderate"
                                category = "AQI ~ 51-100"
                            }
                            "S" -> {
                                categorySlug = "UnhealthySensitiveGroups"
                                category = "AQI ~ 101-150"
                            }
                            "U" -> {
                                categorySlug = "Unhealthy"
                                category = "AQI ~ 151-200"
                            }
                            "V" -> {
                                categorySlug = "VeryUnhealthy"
                                category = "AQI ~ 201-300"
                            }
                            "H" -> {
                                categorySlug = "Hazardous"
                                category = "AQI ~ 301-500"
                            }
                        }

                        // Lines whose coordinates do not parse are skipped before they can touch
                        // the bounds or hasPoints.
                        if ((latitude.toDoubleOrNull() == null) || (longitude.toDoubleOrNull() == null)) {
                            continue
                        }

                        val snippet = "$pm25Value \u03BCg/\u33A5, $categorySlug, $category"
                        
                        val snippet2 = "$utcValue UTC, $aqiValue"
                        
                        val myMarker: LatLng = LatLng(latitude.toDouble(), longitude.toDouble())
                        builder.include(myMarker) // needed for marker bounds
                        // Guards builder.build(), which needs at least one included point.
                        hasPoints = true
                        
                        // green markers = good air quality, yellow markers = moderate air quality, red markers = unhealthy air quality
                        when (categorySlug) {
                            "Good" -> mMap!!.addMarker(
                                MarkerOptions().position(myMarker).title(snippet).snippet(snippet2)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                            )
                            "Moderate" -> mMap!!.addMarker(
                                MarkerOptions().position(myMarker).title(snippet).snippet(snippet2)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
                            )
                            "UnhealthySensitiveGroups" -> mMap!!.addMarker(
                                MarkerOptions().position(myMarker).title(snippet).snippet(snippet2)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                            )
                            "Unhealthy" -> mMap!!.addMarker(
                                MarkerOptions().position(myMarker).title(snippet).snippet(snippet2)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                            )
                            "VeryUnhealthy", "Hazardous" -> mMap!!.addMarker(
                                MarkerOptions().position(myMarker).title(snippet).snippet(snippet2)
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET))
                            )
                        }
                    }
                }
                
                // make the camera move to the calculated bounds of all the markers
                if (calledOnMapReady && calledGlobalLayoutListener && hasPoints) {
                    // calledOnMapReady is already true here because only onMapReady starts
                    // downloads; if layout has not happened yet, the camera stays where it is. The
                    // 20 is padding in pixels around the bounds.
                    val bounds = builder.build()
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
                }
                
                // Makes sure only one blue marker exists before adding the new one.
                if (blueMarker != null) {
                    blueMarker!!.remove()
                }
                // Placed at the camera target after any bounds move; the camera move listener in
                // onMapReady keeps it there while the user pans.
                blueMarker = mMap!!.addMarker(
                    MarkerOptions()
                        .position(mMap!!.cameraPosition.target)
                        .title("Map Tools for the \u22EE Side Menu")
                        .snippet("The \u22EE Side Menu options are centered here.")
                        .icon(bitmapDescriptorFromVector(activity.applicationContext,
                            R.drawable.ic_baseline_add_24))
                        .draggable(false)
                )
            }) { error ->
            Toast.makeText(applicationContext, "Unable to download the data", Toast.LENGTH_SHORT).show()
        }

        // The request runs in the background, and Volley delivers the response or error lambda on
        // the main thread; on error only the toast appears and no markers or blue marker are
        // added.
        queue.add(stringRequest)
    }
    
    /**
     * Draws a vector drawable into a bitmap at its intrinsic size, because map markers take a
     * BitmapDescriptor, not a vector drawable.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        // Without bounds the drawable would draw nothing on the canvas; it needs a positive
        // intrinsic size for createBitmap to succeed.
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
    
    /**
     * Runs once from getMapAsync and again from each refresh, and each run ends by starting a
     * fresh download.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true
        // map style comes from app shared preferences.
        when (myMapType) {
            0 -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        
        // erase all the map markers (if they exist), and redraw them later
        // this also removes the blue marker for map tools information
        mMap!!.clear()
        // Traffic is only switched on here, never off, so a 0 preference keeps the map's default.
        if (trafficEnabled == 1) {
            mMap!!.isTrafficEnabled = true
        }
        // Hides the map toolbar buttons that appear when a marker is tapped.
        mMap!!.uiSettings.isMapToolbarEnabled = false
        // Setting this again on refresh replaces the previous listener, so the marker is only
        // moved once per camera move.
        mMap!!.setOnCameraMoveListener {
            if (blueMarker != null) {
                blueMarker!!.position = mMap!!.cameraPosition.target
            }
        }
        
        // download the desired data online, and then draw it onto the map.
        getDataComplex()
    }
    
    override fun onDestroy() {
        // The queue is null if no download ever started; stopping it halts its dispatchers so
        // pending requests are not processed after the activity is gone.
        requestQueue?.stop()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.modisviirsmenu, menu)
        // Returning true makes the inflated menu appear; its items call the clicked handlers
        // above.
        return true
    }
    
}
