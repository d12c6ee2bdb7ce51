/*
 * Shows one country's PM10 air-quality readings as colored map markers, and offers menu actions
 * based on the map center. onCreate reads the country index from the MAP_INDEX extra and requests
 * the map. onMapReady then sets up the map and calls getDataComplex, which downloads a
 * pipe-separated text file, clears the map, adds one marker per usable line and fits the camera to
 * them. Two flags must both be true before the camera is fitted: one is set by onMapReady, the
 * other by the map view's layout listener. A blue marker added after each load follows the camera
 * center, and the menu handlers read that center from mMap, so they need onMapReady to have run
 * first.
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
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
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

class AQCountryMapPM10Activity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Assigned only in onMapReady. Every menu handler reads it, so any of them used before the map
     * is ready throws UninitializedPropertyAccessException.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Set once by onMapReady and never reset. It is one of the two conditions for fitting the
     * camera to the loaded points.
     */
    private var calledOnMapReady = false
    /**
     * Set by the layout listener added in onCreate. The bounds camera update is applied only after
     * the map view has been laid out, because newLatLngBounds with padding needs the map's size.
     */
    private var calledGlobalLayoutListener = false
    /**
     * Values 0 to 99 select a country file in getDataComplex. Any other value leaves the URL
     * empty, so nothing is loaded and the map stays cleared.
     */
    var dataChoice = 0
    /**
     * onCreate overwrites this with 0, so onMapReady picks MAP_TYPE_NORMAL. Any value other than
     * 0, 1 or 2 gives terrain.
     */
    var myMapType = 3
    /**
     * The marker that follows the camera center. It is recreated after each successful load and
     * moved by the camera move listener.
     */
    var blueMarker: Marker? = null
    /**
     * Only the value 1 turns traffic on in onMapReady. Other values leave the map's traffic
     * setting untouched.
     */
    var trafficEnabled = 1
    var pm25Selected = true
    var myMarkers = ArrayList<MarkerOptions>()
    var centerUSA = LatLng(42.5558, -114.4701)
    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    fun clickedInfo(item: MenuItem) {
        val uri: Uri = Uri.parse("https://apphelp.example/app-help/wildfire-info.html")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun clickedDirections(item: MenuItem) {
        val latitude = mMap.cameraPosition.target.latitude
        val longitude = mMap.cameraPosition.target.longitude
        // Opens the current camera center at zoom level 16, using the same coordinates the blue
        // marker sits on.
        val uri: Uri = Uri.parse("https://www.google.com/maps/@$latitude,$longitude,16z")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    fun clickedRefresh(item: MenuItem) {
        // Reruns the whole map setup and reload. The map is cleared, restyled, refetched and
        // fitted again, not just updated.
        onMapReady(mMap)
    }

    fun clickedFAQ(item: MenuItem) {
    }

    fun clickedLocationNews(item: MenuItem) {
    }

    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext, "Please email support@apphelp.example", Toast.LENGTH_SHORT).show()
    }

    fun clickedLocationDetails(item: MenuItem) {
        var latString = mMap.cameraPosition.target.latitude.toString()
        // The round trip formats the coordinate to six decimals, so a latitude of 42.5558 becomes
        // 42.555800. String.format uses the default locale, which is why the separator is
        // normalized below.
        latString = String.format("%.6f", latString.toDouble())
        var lonString = mMap.cameraPosition.target.longitude.toString()
        lonString = String.format("%.6f", lonString.toDouble())
        // Some locales format the decimal separator as a comma
        latString = latString.replace(",", ".")
        lonString = lonString.replace(",", ".")
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Latitude/Longitude:\n$latString, $lonString")
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { dialog, id ->
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The copied text is exactly the displayed pair, for example "42.555800,
                // -114.470100".
                val clip = ClipData.newPlainText("", "$latString, $lonString")
                clipboard.setPrimaryClip(clip)
            }
            .setNegativeButton("Done") { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    fun clickedWeather2(item: MenuItem) {
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // activity started below can read both keys straight away.
        val settings = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString("mapLatitude", mMap.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap.cameraPosition.target.longitude.toString())
        editor.apply()
        val intent = Intent(this, WeatherActivity::class.java)
        startActivity(intent)
    }

    fun clickedWeather(item: MenuItem) {
        val latstring = mMap.cameraPosition.target.latitude.toString()
        val lonstring = mMap.cameraPosition.target.longitude.toString()
        // Double.toString does not depend on the locale, so these values need no comma
        // replacement. A latitude of 42.5558 is sent as lat=42.5558.
        val uri: Uri = Uri.parse("https://forecast.weather.gov/MapClick.php?lat=" + latstring + "&lon=" + lonstring + "&unit=0&lg=english&FcstType=text&TextType=2")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aqcountry_map)
        setTitle("PM10 Air Quality Map")
        val pass = getIntent().getStringExtra("MAP_INDEX")
        // A missing extra throws at the !! operator, and a non-numeric one throws
        // NumberFormatException from toInt.
        dataChoice = pass!!.toInt()
        // Overrides the field default, so the map always opens as a normal map.
        myMapType = 0
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady runs later, once the map is available, and that is what starts the first data
        // load.
        mapFragment.getMapAsync(this)
        // requireView throws if the fragment has no view yet. The layout set just above is what
        // gives it one here.
        val mapContainer = mapFragment.requireView()
        // The listener is never removed and runs on every layout pass, but it only ever sets the
        // flag to true.
        mapContainer.getViewTreeObserver().addOnGlobalLayoutListener{
            calledGlobalLayoutListener = true
        }
    }

    private fun getDataComplex() {
        // One request queue is built on first use and shared by every call, including each refresh.
        val queue = requestQueue
        // Drops the center marker before the request is sent. A new one is added only when a
        // response arrives.
        blueMarker?.remove()
        var url = ""
        when (dataChoice) {
            0 -> url = "https://aqdata.example/pm10-afghanistan.txt"
            1 -> url = "https://aqdata.example/pm10-algeria.txt"
            2 -> url = "https://aqdata.example/pm10-angola.txt"
            3 -> url = "https://aqdata.example/pm10-bolivia.txt"
            4 -> url = "https://aqdata.example/pm10-brazil.txt"
            5 -> url = "https://aqdata.example/pm10-cameroon.txt"
            6 -> url = "https://aqdata.example/pm10-central-african-republic.txt"
            7 -> url = "https://aqdata.example/pm10-chad.txt"
            8 -> url = "https://aqdata.example/pm10-chile.txt"
            9 -> url = "https://aqdata.example/pm10-china.txt"
            10 -> url = "https://aqdata.example/pm10-colombia.txt"
            11 -> url = "https://aqdata.example/pm10-congo.txt"
            12 -> url = "https://aqdata.example/pm10-costa-rica.txt"
            13 -> url = "https://aqdata.example/pm10-cuba.txt"
            14 -> url = "https://aqdata.example/pm10-denmark.txt"
            15 -> url = "https://aqdata.example/pm10-dominican-republic.txt"
            16 -> url = "https://aqdata.example/pm10-ecuador.txt"
            17 -> url = "https://aqdata.example/pm10-egypt.txt"
            18 -> url = "https://aqdata.example/pm10-el-salvador.txt"
            19 -> url = "https://aqdata.example/pm10-ethiopia.txt"
            20 -> url = "https://aqdata.example/pm10-finland.txt"
            21 -> url = "https://aqdata.example/pm10-france.txt"
            22 -> url = "https://aqdata.example/pm10-germany.txt"
            23 -> url = "https://aqdata.example/pm10-ghana.txt"
            24 -> url = "https://aqdata.example/pm10-greece.txt"
            25 -> url = "https://aqdata.example/pm10-greenland.txt"
            26 -> url = "https://aqdata.example/pm10-guatemala.txt"
            27 -> url = "https://aqdata.example/pm10-haiti.txt"
            28 -> url = "https://aqdata.example/pm10-honduras.txt"
            29 -> url = "https://aqdata.example/pm10-hungary.txt"
            30 -> url = "https://aqdata.example/pm10-iceland.txt"
            31 -> url = "https://aqdata.example/pm10-india.txt"
            32 -> url = "https://aqdata.example/pm10-indonesia.txt"
            33 -> url = "https://aqdata.example/pm10-iran.txt"
            34 -> url = "https://aqdata.example/pm10-iraq.txt"
            35 -> url = "https://aqdata.example/pm10-italy.txt"
            36 -> url = "https://aqdata.example/pm10-ivory-coast.txt"
            37 -> url = "https://aqdata.example/pm10-japan.txt"
            38 -> url = "https://aqdata.example/pm10-kenya.txt"
            39 -> url = "https://aqdata.example/pm10-kuwait.txt"
            40 -> url = "https://aqdata.example/pm10-laos.txt"
            41 -> url = "https://aqdata.example/pm10-lebanon.txt"
            42 -> url = "https://aqdata.example/pm10-libya.txt"
            43 -> url = "https://aqdata.example/pm10-madagascar.txt"
            44 -> url = "https://aqdata.example/pm10-malaysia.txt"
            45 -> url = "https://aqdata.example/pm10-mali.txt"
            46 -> url = "https://aqdata.example/pm10-mauritania.txt"
            47 -> url = "https://aqdata.example/pm10-mexico.txt"
            48 -> url = "https://aqdata.example/pm10-mongolia.txt"
            49 -> url = "https://aqdata.example/pm10-morocco.txt"
            50 -> url = "https://aqdata.example/pm10-mozambique.txt"
            51 -> url = "https://aqdata.example/pm10-myanmar.txt"
            52 -> url = "https://aqdata.example/pm10-nepal.txt"
            53 -> url = "https://aqdata.example/pm10-netherlands.txt"
            54 -> url = "https://aqdata.example/pm10-nicaragua.txt"
            55 -> url = "https://aqdata.example/pm10-niger.txt"
            56 -> url = "https://aqdata.example/pm10-nigeria.txt"
            57 -> url = "https://aqdata.example/pm10-north-korea.txt"
            58 -> url = "https://aqdata.example/pm10-norway.txt"
            59 -> url = "https://aqdata.example/pm10-oman.txt"
            60 -> url = "https://aqdata.example/pm10-pakistan.txt"
            61 -> url = "https://aqdata.example/pm10-panama.txt"
            62 -> url = "https://aqdata.example/pm10-papua-new-guinea.txt"
            63 -> url = "https://aqdata.example/pm10-paraguay.txt"
            64 -> url = "https://aqdata.example/pm10-peru.txt"
            65 -> url = "https://aqdata.example/pm10-philippines.txt"
            66 -> url = "https://aqdata.example/pm10-poland.txt"
            67 -> url = "https://aqdata.example/pm10-portugal.txt"
            68 -> url = "https://aqdata.example/pm10-qatar.txt"
            69 -> url = "https://aqdata.example/pm10-romania.txt"
            70 -> url = "https://aqdata.example/pm10-russia.txt"
            71 -> url = "https://aqdata.example/pm10-rwanda.txt"
            72 -> url = "https://aqdata.example/pm10-saudi-arabia.txt"
            73 -> url = "https://aqdata.example/pm10-senegal.txt"
            74 -> url = "https://aqdata.example/pm10-sierra-leone.txt"
            75 -> url = "https://aqdata.example/pm10-singapore.txt"
            76 -> url = "https://aqdata.example/pm10-somalia.txt"
            77 -> url = "https://aqdata.example/pm10-south-africa.txt"
            78 -> url = "https://aqdata.example/pm10-south-korea.txt"
            79 -> url = "https://aqdata.example/pm10-south-sudan.txt"
            80 -> url = "https://aqdata.example/pm10-spain.txt"
            81 -> url = "https://aqdata.example/pm10-sudan.txt"
            82 -> url = "https://aqdata.example/pm10-sweden.txt"
            83 -> url = "https://aqdata.example/pm10-switzerland.txt"
            84 -> url = "https://aqdata.example/pm10-syria.txt"
            85 -> url = "https://aqdata.example/pm10-tajikstan.txt"
            86 -> url = "https://aqdata.example/pm10-tanzania.txt"
            87 -> url = "https://aqdata.example/pm10-thailand.txt"
            88 -> url = "https://aqdata.example/pm10-turkey.txt"
            89 -> url = "https://aqdata.example/pm10-turkmenistan.txt"
            90 -> url = "https://aqdata.example/pm10-uganda.txt"
            91 -> url = "https://aqdata.example/pm10-ukraine.txt"
            92 -> url = "https://aqdata.example/pm10-united-kingdom.txt"
            93 -> url = "https://aqdata.example/pm10-uruguay.txt"
            94 -> url = "https://aqdata.example/pm10-uzbekistan.txt"
            95 -> url = "https://aqdata.example/pm10-venezuela.txt"
            96 -> url = "https://aqdata.example/pm10-vietnam.txt"
            97 -> url = "https://aqdata.example/pm10-yemen.txt"
            98 -> url = "https://aqdata.example/pm10-zambia.txt"
            99 -> url = "https://aqdata.example/pm10-zimbabwe.txt"
        }
        // An index outside 0 to 99 ends the load here, before any request is made.
        if (url == "") {
            return
        }
        val builder = LatLngBounds.Builder()
        // LatLngBounds.Builder.build throws when no point was included, so this flag guards the
        // camera fit below.
        var included = false

        // A failed request shows a short message and is not retried. The map stays as onMapReady
        // left it, already cleared.
        val stringRequest = StringRequest(Request.Method.GET, url, { response ->
            val responseList = response.split("\n")
            // Clearing before drawing makes each response replace the previous markers instead of
            // adding to them.
            mMap.clear()
            myMarkers.clear()
            for (item in responseList) {
                // Fields: 1 date, 2 value, 3 category code, 4 time, 5 latitude, 6 longitude
                val listItems =
                    item.split("\\|".toRegex()).toMutableList()
                // Index 6 is the highest field read, so at least seven fields are needed. Shorter
                // lines, such as a trailing empty line, are skipped, and extra fields are ignored.
                if (listItems.size >= 7) {
                    val detailcolor = listItems[3]
                    val latitude = listItems[5]
                    val longitude = listItems[6]
                    val date = listItems[1]
                    val time = listItems[4]
                    val value = listItems[2]
                    // A code other than the six below leaves typed as the raw code and
                    // coloredtopic empty. The next when then matches nothing, so no marker is
                    // drawn for that line.
                    var typed: String = detailcolor
                    var coloredtopic = ""
                    when(detailcolor) {
                        "G" -> {
                            typed = "Good"
                            coloredtopic = "AQI ~ 0-50"
                        }
                        "M" -> {
                            typed = "Moderate"
                            coloredtopic = "AQI ~ 51-100"
                        }
                        "S" -> {
                            typed = "UnhealthySensitiveGroups"
                            coloredtopic = "AQI ~ 101-150"
                        }
                        "U" -> {
                            typed = "Unhealthy"
                            coloredtopic = "AQI ~ 151-200"
                        }
                        "V" -> {
                            typed = "VeryUnhealthy"
                            coloredtopic = "AQI ~ 201-300"
                        }
                        "H" -> {
                            typed = "Hazardous"
                            coloredtopic = "AQI ~ 301-500"
                        }
                    }
                    // A line with value 37 and code M gives the title "37 μg/㎥, Moderate, AQI ~
                    // 51-100".
                    val rtitle = "$value μg/㎥, $typed, $coloredtopic"
                    val rdetail = "$date UTC, $time"
                    // A non-numeric latitude or longitude throws NumberFormatException inside the
                    // response callback.
                    val p0 = LatLng(latitude.toDouble(), longitude.toDouble())
                    // The point joins the bounds before its category is checked, so a line with an
                    // unknown code still affects the camera fit without showing a marker.
                    builder.include(p0)
                    included = true
                    // Each category gets one default-marker hue. Hazardous and VeryUnhealthy share
                    // violet.
                    when (typed) {
                        "Good" -> {
                            val greenMarker = MarkerOptions().position(p0).title(rtitle).snippet(rdetail).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                            mMap.addMarker(greenMarker)
                        }
                        "Hazardous" -> {
                            val purpleMarker = MarkerOptions().position(p0).title(rtitle).snippet(rdetail).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET))
                            mMap.addMarker(purpleMarker)
                        }
                        "Moderate" -> {
                            val yellowMarker = MarkerOptions().position(p0).title(rtitle).snippet(rdetail).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
                            mMap.addMarker(yellowMarker)
                        }
                        "VeryUnhealthy" -> {
                            val purpleMarker = MarkerOptions().position(p0).title(rtitle).snippet(rdetail).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET))
                            mMap.addMarker(purpleMarker)
                        }
                        "Unhealthy" -> {
                            val redMarker = MarkerOptions().position(p0).title(rtitle).snippet(rdetail).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                            mMap.addMarker(redMarker)
                        }
                        "UnhealthySensitiveGroups" -> {
                            val orangeMarker = MarkerOptions().position(p0).title(rtitle).snippet(rdetail).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                            mMap.addMarker(orangeMarker)
                        }
                    }
                }
            }
            // The fit happens only when the map is ready, its view has been laid out, and at least
            // one point was read. Otherwise the camera stays where it was.
            if (calledOnMapReady && calledGlobalLayoutListener && included)
            {
                val bounds = builder.build()
                // Moves the camera without animation so that the center read just below is already
                // the fitted one. The padding is 20 pixels on each side.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
            }
            blueMarker?.remove()
            val myMarker = MarkerOptions()
            // The marker is placed at the camera target after the fit, so it marks the point that
            // the menu actions use.
            myMarker
                .position(mMap.cameraPosition.target)
                .title("Map Tools for the ⋮ Side Menu")
                .snippet("The ⋮ Side Menu options are centered here.")
            val myIcon = bitmapDescriptorFromVector(applicationContext, R.drawable.ic_baseline_add_24)
            // Keeping the returned Marker lets the camera move listener and the next load move or
            // remove this marker.
            blueMarker = mMap.addMarker(myMarker.icon(myIcon).draggable(false))
        }, { Toast.makeText(applicationContext, "Could not load air quality data.", Toast.LENGTH_SHORT).show() })

        queue.add(stringRequest)
    }

    /**
     * Rasterizes a drawable resource at its intrinsic size onto an ARGB_8888 bitmap, since marker
     * icons take bitmaps. The !! operators throw if the context is null or the resource cannot be
     * loaded.
     */
    private fun bitmapDescriptorFromVector(context: Context?, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context!!, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Called by the map once it is ready and again by clickedRefresh, so every step here must be
     * safe to repeat on the same map.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true
        when (myMapType) {
            0 -> mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        // Removes every marker, including the center marker, so the map stays empty until the
        // request succeeds or fails.
        mMap.clear()
        if (trafficEnabled == 1) {
            mMap.setTrafficEnabled(true)
        }
        mMap.getUiSettings().setMapToolbarEnabled(false)
        // Keeps the center marker on the camera target while the user pans, matching the position
        // the menu handlers read.
        mMap.setOnCameraMoveListener {
            blueMarker?.setPosition(mMap.cameraPosition.target)
        }
        // Loading comes last, so the map type, traffic and listener settings are in place before
        // markers arrive.
        getDataComplex()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // The menu resource is inflated unchanged, and returning true makes the menu visible.
        inflater.inflate(R.menu.modisviirsmenunoweather, menu)
        return true
    }
}
