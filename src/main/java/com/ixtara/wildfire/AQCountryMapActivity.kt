/*
 * Shows PM2.5 air quality readings for one country on a Google Map, colouring each marker by its
 * pollution level, and offers menu actions that work on the map's current centre. onCreate reads
 * the country index from the intent and asks for the map asynchronously. onMapReady sets up the
 * map and calls getDataComplex, which downloads a pipe-separated text file with Volley; its
 * response callback clears the map, adds one marker per valid line and zooms to fit them. A blue
 * map tools marker sits at the camera centre and follows the camera, and the Location Details,
 * Directions and Weather actions all read that same camera target. Refresh reruns onMapReady, so
 * each refresh clears and redraws everything, and mMap must be set by onMapReady before any menu
 * action runs.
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

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can hand the map to onMapReady on
 * this same instance.
 */
class AQCountryMapActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * The map tools marker, held so each redraw and each camera move can reach the one instance;
     * it is removed before a new one is added, and mMap.clear() also wipes it.
     */
    var blueMarker: Marker? = null
    /**
     * Set once the map fragment's view has had a layout pass. newLatLngBounds with only a padding
     * needs the map to already have a size, so the response callback zooms only when this is true.
     * The listener is never removed, so the flag stays true.
     */
    private var calledGlobalLayoutListener = false
    /**
     * True after onMapReady has run, and also required before zooming to the readings.
     */
    private var calledOnMapReady = false
    /**
     * Country index from the MAP_INDEX extra; getDataComplex maps 0 through 99 to one data file
     * each.
     */
    var dataChoice = 0
    /**
     * Null until onMapReady. Every menu action and the response callback dereference it with !!,
     * so they must only run once the map is ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * Created lazily by getDataComplex and stopped in onDestroy.
     */
    private var requestQueue: RequestQueue? = null
    /**
     * Chooses the map type in onMapReady: 0 normal, 1 satellite, 2 hybrid, anything else terrain.
     * The default 3 would give terrain, but onCreate sets it to 0.
     */
    var myMapType = 3
    /**
     * The value 1 turns on the traffic layer in onMapReady; any other value leaves the layer as it
     * is.
     */
    var trafficEnabled = 1
    var pm25Selected = true
    var myMarkers = ArrayList<MarkerOptions>()
    var centerUSA = LatLng(42.5558, -114.4701)

    //When user clicks the "Info" menu item
    fun clickedInfo(item: MenuItem) {
        // Opens the help page in whichever app handles web links.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://appmaker.example/app-help/wildfire-info.html"))
        startActivity(intent)
    }

    //When user clicks the "Directions" menu item
    fun clickedDirections(item: MenuItem) {
        // Both coordinates come from the camera target, the same point the blue marker is kept on.
        val lat = mMap!!.cameraPosition.target.latitude
        val lon = mMap!!.cameraPosition.target.longitude
        // The ",16z" suffix asks the web map for zoom 16 around that point; the doubles are
        // written with Kotlin's default toString.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/@" + lat + "," + lon + ",16z"))
        startActivity(intent)
    }

    //When user clicks the "Refresh" menu item
    fun clickedRefresh(item: MenuItem) {
        // Reuses the full map setup: onMapReady clears the map, reapplies the type and traffic
        // settings, and starts a fresh download. mMap must already be set.
        onMapReady(mMap!!)
    }

    //When user clicks the "Email developer" menu item
    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext, "Please email support@appmaker.example", Toast.LENGTH_SHORT).show()
    }

    //When user clicks the "Location Details" menu item
    fun clickedLocationDetails(item: MenuItem) {
        //Get the latitude and longitude coordinates
        val latStr = mMap!!.cameraPosition.target.latitude.toString()
        // Round-trips through a string and formats to six decimals, so 42.5558 becomes 42.555800.
        // The default locale may write a decimal comma, which replace turns back into a point.
        val latCoord = String.format("%.6f", latStr.toDouble()).replace(",", ".")
        val lonStr = mMap!!.cameraPosition.target.longitude.toString()
        val lonCoord = String.format("%.6f", lonStr.toDouble()).replace(",", ".")

        val builder = AlertDialog.Builder(this)
        val alert = builder.setMessage("Latitude/Longitude:\n" + latCoord + ", " + lonCoord)
                .setCancelable(false)
                .setPositiveButton("Copy Lat/Lon") { dialog, id ->

                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the same comma-separated pair shown in the message, under an empty
                    // clip label.
                    val clip = ClipData.newPlainText("", "$latCoord, $lonCoord")
                    clipboard.setPrimaryClip(clip)
                }
                .setNegativeButton("Done") { dialog, id -> dialog.cancel() }
        // The title is set on the created dialog rather than on the builder. Because
        // setCancelable(false) is used, only the two buttons close the dialog.
        val alertDialog = alert.create()
        alertDialog.setTitle("Map Tools Location Details")
        alertDialog.show()
    }

    fun clickedWeather2(item: MenuItem) {
        val sharedPreferences: SharedPreferences
        val editor: SharedPreferences.Editor
        // Stores the camera centre as strings under mapLatitude and mapLongitude in the private
        // MyPreferences file before WeatherActivity is started.
        sharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        editor.putString("mapLatitude", mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap!!.cameraPosition.target.longitude.toString())
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the values are already there when the next activity reads the same file.
        editor.apply()
        startActivity(Intent(this, WeatherActivity::class.java))
    }

    //When user clicks the "Weather Forecast, NOAA" menu item
    fun clickedWeather(item: MenuItem) {
        // The raw double strings become the lat and lon query values of the forecast page.
        val lat = mMap!!.cameraPosition.target.latitude.toString()
        val lon = mMap!!.cameraPosition.target.longitude.toString()
        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://forecast.weather.gov/MapClick.php?lat=$lat&lon=$lon&unit=0&lg=english&FcstType=text&TextType=2"))
        startActivity(intent)
    }

    //When user clicks the "FAQ" menu item
    fun clickedFAQ(item: MenuItem) {}

    //When user clicks the "Location News" menu item
    fun clickedLocationNews(item: MenuItem) {}

    //Sets up the map for the chosen country
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aqcountry_map)

        //Set the title above map
        super.setTitle("PM2.5 Air Quality Map")

        //Index of the country to show
        val data = getIntent().getStringExtra("MAP_INDEX")!!
        // The extra must be present and hold an integer string: the !! throws if it is missing,
        // and toInt throws on anything else.
        dataChoice = data.toInt()

        // Overrides the field default so that onMapReady picks MAP_TYPE_NORMAL.
        myMapType = 0

        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives later, in onMapReady; nothing that touches mMap may run before then.
        mapFragment.getMapAsync(this) //Gets Google map, and moves to Google function onMapReady

        //Check for global layout listener, for when map is ready
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener { calledGlobalLayoutListener = true }
    }

    /*
   Downloads the PM2.5 readings for the chosen country and draws them on the map.
 */
    private fun getDataComplex() {
        // One request queue is made on the first download and reused by each Refresh.
        val queue = requestQueue ?: Volley.newRequestQueue(applicationContext).also { requestQueue = it }

        // Removes the old map tools marker before the request goes out. The response removes it
        // again before adding a new one, so repeated refreshes leave only one.
        this.blueMarker?.remove()

        // Picks the data file for dataChoice; indices 0 to 99 follow the alphabetical order of the
        // file names.
        val asdf = when(dataChoice) {
            0 -> "https://airdata.example/pm25-afghanistan.txt"
            1 -> "https://airdata.example/pm25-algeria.txt"
            2 -> "https://airdata.example/pm25-angola.txt"
            3 -> "https://airdata.example/pm25-bolivia.txt"
            4 -> "https://airdata.example/pm25-brazil.txt"
            5 -> "https://airdata.example/pm25-cameroon.txt"
            6 -> "https://airdata.example/pm25-central-african-republic.txt"
            7 -> "https://airdata.example/pm25-chad.txt"
            8 -> "https://airdata.example/pm25-chile.txt"
            9 -> "https://airdata.example/pm25-china.txt"
            10 -> "https://airdata.example/pm25-colombia.txt"
            11 -> "https://airdata.example/pm25-congo.txt"
            12 -> "https://airdata.example/pm25-costa-rica.txt"
            13 -> "https://airdata.example/pm25-cuba.txt"
            14 -> "https://airdata.example/pm25-denmark.txt"
            15 -> "https://airdata.example/pm25-dominican-republic.txt"
            16 -> "https://airdata.example/pm25-ecuador.txt"
            17 -> "https://airdata.example/pm25-egypt.txt"
            18 -> "https://airdata.example/pm25-el-salvador.txt"
            19 -> "https://airdata.example/pm25-ethiopia.txt"
            20 -> "https://airdata.example/pm25-finland.txt"
            21 -> "https://airdata.example/pm25-france.txt"
            22 -> "https://airdata.example/pm25-germany.txt"
            23 -> "https://airdata.example/pm25-ghana.txt"
            24 -> "https://airdata.example/pm25-greece.txt"
            25 -> "https://airdata.example/pm25-greenland.txt"
            26 -> "https://airdata.example/pm25-guatemala.txt"
            27 -> "https://airdata.example/pm25-haiti.txt"
            28 -> "https://airdata.example/pm25-honduras.txt"
            29 -> "https://airdata.example/pm25-hungary.txt"
            30 -> "https://airdata.example/pm25-iceland.txt"
            31 -> "https://airdata.example/pm25-india.txt"
            32 -> "https://airdata.example/pm25-indonesia.txt"
            33 -> "https://airdata.example/pm25-iran.txt"
            34 -> "https://airdata.example/pm25-iraq.txt"
            35 -> "https://airdata.example/pm25-italy.txt"
            36 -> "https://airdata.example/pm25-ivory-coast.txt"
            37 -> "https://airdata.example/pm25-japan.txt"
            38 -> "https://airdata.example/pm25-kenya.txt"
            39 -> "https://airdata.example/pm25-kuwait.txt"
            40 -> "https://airdata.example/pm25-laos.txt"
            41 -> "https://airdata.example/pm25-lebanon.txt"
            42 -> "https://airdata.example/pm25-libya.txt"
            43 -> "https://airdata.example/pm25-madagascar.txt"
            44 -> "https://airdata.example/pm25-malaysia.txt"
            45 -> "https://airdata.example/pm25-mali.txt"
            46 -> "https://airdata.example/pm25-mauritania.txt"
            47 -> "https://airdata.example/pm25-mexico.txt"
            48 -> "https://airdata.example/pm25-mongolia.txt"
            49 -> "https://airdata.example/pm25-morocco.txt"
            50 -> "https://airdata.example/pm25-mozambique.txt"
            51 -> "https://airdata.example/pm25-myanmar.txt"
            52 -> "https://airdata.example/pm25-nepal.txt"
            53 -> "https://airdata.example/pm25-netherlands.txt"
            54 -> "https://airdata.example/pm25-nicaragua.txt"
            55 -> "https://airdata.example/pm25-niger.txt"
            56 -> "https://airdata.example/pm25-nigeria.txt"
            57 -> "https://airdata.example/pm25-north-korea.txt"
            58 -> "https://airdata.example/pm25-norway.txt"
            59 -> "https://airdata.example/pm25-oman.txt"
            60 -> "https://airdata.example/pm25-pakistan.txt"
            61 -> "https://airdata.example/pm25-panama.txt"
            62 -> "https://airdata.example/pm25-papua-new-guinea.txt"
            63 -> "https://airdata.example/pm25-paraguay.txt"
            64 -> "https://airdata.example/pm25-peru.txt"
            65 -> "https://airdata.example/pm25-philippines.txt"
            66 -> "https://airdata.example/pm25-poland.txt"
            67 -> "https://airdata.example/pm25-portugal.txt"
            68 -> "https://airdata.example/pm25-qatar.txt"
            69 -> "https://airdata.example/pm25-romania.txt"
            70 -> "https://airdata.example/pm25-russia.txt"
            71 -> "https://airdata.example/pm25-rwanda.txt"
            72 -> "https://airdata.example/pm25-saudi-arabia.txt"
            73 -> "https://airdata.example/pm25-senegal.txt"
            74 -> "https://airdata.example/pm25-sierra-leone.txt"
            75 -> "https://airdata.example/pm25-singapore.txt"
            76 -> "https://airdata.example/pm25-somalia.txt"
            77 -> "https://airdata.example/pm25-south-africa.txt"
            78 -> "https://airdata.example/pm25-south-korea.txt"
            79 -> "https://airdata.example/pm25-south-sudan.txt"
            80 -> "https://airdata.example/pm25-spain.txt"
            81 -> "https://airdata.example/pm25-sudan.txt"
            82 -> "https://airdata.example/pm25-sweden.txt"
            83 -> "https://airdata.example/pm25-switzerland.txt"
            84 -> "https://airdata.example/pm25-syria.txt"
            85 -> "https://airdata.example/pm25-tajikstan.txt"
            86 -> "https://airdata.example/pm25-tanzania.txt"
            87 -> "https://airdata.example/pm25-thailand.txt"
            88 -> "https://airdata.example/pm25-turkey.txt"
            89 -> "https://airdata.example/pm25-turkmenistan.txt"
            90 -> "https://airdata.example/pm25-uganda.txt"
            91 -> "https://airdata.example/pm25-ukraine.txt"
            92 -> "https://airdata.example/pm25-united-kingdom.txt"
            93 -> "https://airdata.example/pm25-uruguay.txt"
            94 -> "https://airdata.example/pm25-uzbekistan.txt"
            95 -> "https://airdata.example/pm25-venezuela.txt"
            96 -> "https://airdata.example/pm25-vietnam.txt"
            97 -> "https://airdata.example/pm25-yemen.txt"
            98 -> "https://airdata.example/pm25-zambia.txt"
            99 -> "https://airdata.example/pm25-zimbabwe.txt"
            else -> "" // Default case
        }

        // Create a LatLngBounds.Builder instance
        val boundsBuilder = LatLngBounds.Builder()
        // Volley delivers the response and error lambdas on the main thread, so they can change
        // the map directly. boundsBuilder is captured by the response lambda and collects each
        // parsed point.
        val stringRequest = StringRequest(Request.Method.GET, asdf,
            { response: String? ->
                // Split the response string by newline characters
                val lines = response.toString().split("\n".toRegex()).toTypedArray()
                var gpsLat: String
                var gpsLon: String
                var aqValue: String
                var measuredTime: String
                var location: String
                var cat1: String
                var cat2: String
                var tooltipString: String
                var overlayString: String
                // Stays false when no line had seven fields. LatLngBounds.Builder.build throws on
                // an empty builder, so the zoom is skipped in that case.
                var hasPoints = false

                //Delete Google Map information
                this.mMap!!.clear()
                // Clearing the map removes every marker, including the blue one, which is added
                // back at the end of this callback.
                myMarkers.clear()

                //Loop through each reading
                for (i in lines.indices) {
                    // Split each line by the pipe character
                    val parts = lines[i].split("\\|".toRegex()).toTypedArray()
                    // Field layout: index 1 is the time, 2 the PM2.5 value, 3 a one-letter level,
                    // 4 the location, 5 the latitude and 6 the longitude. Index 0 and any fields
                    // past 6 are not read, and shorter lines, such as a trailing empty line, are
                    // skipped.
                    if (parts.size < 7) {

                        //Fewer than 7 fields in this line, skip it
                        continue
                    }

                    // Extract latitude and longitude values
                    gpsLat = parts[5]
                    gpsLon = parts[6]

                    // Extract the PM2.5 value
                    aqValue = parts[2]

                    // Extract the city
                    location = parts[4]

                    // Extract the time measured
                    measuredTime = parts[1]

                    // Extract the level and information
                    cat1 = parts[3]
                    // When the letter is none of G, M, S, U, V or H, cat1 keeps the raw letter and
                    // cat2 stays empty.
                    cat2 = ""
                    if (cat1 == "G") {
                        cat1 = "Good"
                        cat2 = "AQI ~ 0-50"
                    } else if (cat1 == "M") {
                        cat1 = "Moderate"
                        cat2 = "AQI ~ 51-100"
                    } else if (cat1 == "S") {
                        cat1 = "UnhealthySensitiveGroups"
                        cat2 = "AQI ~ 101-150"
                    } else if (cat1 == "U") {
                        cat1 = "Unhealthy"
                        cat2 = "AQI ~ 151-200"
                    } else if (cat1 == "V") {
                        cat1 = "VeryUnhealthy"
                        cat2 = "AQI ~ 201-300"
                    } else if (cat1 == "H") {
                        cat1 = "Hazardous"
                        cat2 = "AQI ~ 301-500"
                    }
                    // For a line "x|12:00|8.2|G|Harbor|10.5|20.25", the title is 8.2 with its
                    // unit, Good, AQI ~ 0-50, and the snippet is "12:00 UTC, Harbor".
                    tooltipString = "$aqValue \u03bcg/\u33a5, $cat1, $cat2"
                    overlayString = "$measuredTime UTC, $location"

                    // Convert latitude and longitude to LatLng object
                    val latLng = LatLng(gpsLat.toDouble(), gpsLon.toDouble())

                    // Every parsed line extends the bounds, even one whose level letter matches no
                    // branch below and so gets no marker.
                    boundsBuilder.include(latLng) // Include each LatLng in the builder
                    hasPoints = true
                    // Marker colour comes from the hue passed to defaultMarker, in degrees: 120
                    // green, 60 yellow, 30 orange, 0 red and 270 violet.
                    if (cat1 == "Good") {
                        val options = MarkerOptions()
                                .position(latLng)
                        .title(tooltipString)
                                .snippet(overlayString)
                                .icon(BitmapDescriptorFactory.defaultMarker(120f))
                        // The Marker returned by addMarker is not kept, so these markers go away
                        // only on the next mMap.clear().
                        mMap!!.addMarker(options)
                    } else if (cat1 == "Moderate") {
                        val options = MarkerOptions()
                                .position(latLng)
                        .title(tooltipString)
                                .snippet(overlayString)
                                .icon(BitmapDescriptorFactory.defaultMarker(60f))
                        mMap!!.addMarker(options)
                    } else if (cat1 == "UnhealthySensitiveGroups") {
                        val options = MarkerOptions()
                                .position(latLng)
                        .title(tooltipString)
                                .snippet(overlayString)
                                .icon(BitmapDescriptorFactory.defaultMarker(30f))
                        mMap!!.addMarker(options)
                    } else if (cat1 == "Unhealthy") {
                        val options = MarkerOptions()
                                .position(latLng)
                        .title(tooltipString)
                                .snippet(overlayString)
                                .icon(BitmapDescriptorFactory.defaultMarker(0f))
                        mMap!!.addMarker(options)
                    } else if (cat1 == "VeryUnhealthy") {
                        val options = MarkerOptions()
                                .position(latLng)
                        .title(tooltipString)
                                .snippet(overlayString)
                                .icon(BitmapDescriptorFactory.defaultMarker(270f))
                        mMap!!.addMarker(options)
                    } else if (cat1 == "Hazardous") {
                        val options = MarkerOptions()
                                .position(latLng)
                        .title(tooltipString)
                                .snippet(overlayString)
                                .icon(BitmapDescriptorFactory.defaultMarker(270f))
                        mMap!!.addMarker(options)
                    }
                }

                // Create LatLngBounds from the bounds builder
                if (hasPoints && calledOnMapReady && calledGlobalLayoutListener) { //Did I draw points and can I zoom to them

                    //Zoom to the readings
                    val bounds = boundsBuilder.build()
                    // Move the camera to show all the markers
                    this.mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
                }

                //Remove the previous map tools marker
                this.blueMarker?.remove()

                //Add marker for map info
                val options = MarkerOptions()
                        .position(this.mMap!!.cameraPosition.target)
                        .title("Map Tools for the ⋮ Side Menu")
                        .snippet("The ⋮ Side Menu options are centered here.")
                        .icon(this.applicationContext?.let { bitmapDescriptorFromVector(it, R.drawable.ic_baseline_add_24) })
                        .draggable(false)
                // Placed at the camera target after any zoom, so it starts at the centre of the
                // fitted view; that zoom pads the readings' box by 20 pixels. The camera move
                // listener set in onMapReady keeps the marker at the centre from then on.
                this.blueMarker = mMap!!.addMarker(options)

            },
            //Volley on error
            { Toast.makeText(applicationContext, "Could not download air quality data", Toast.LENGTH_SHORT).show() })
        // Requests run in the background. On failure only a toast appears, and the map stays as
        // onMapReady and the removal above left it, with no readings and no blue marker.
        queue.add(stringRequest)
    }

    /**
     * BitmapDescriptorFactory takes bitmaps, so the vector drawable is rasterised at its intrinsic
     * size into an ARGB_8888 bitmap, and the result is used as the blue marker's icon.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)

        // Set the bounds of the drawable to define its dimensions
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)

        // Create a bitmap with the same dimensions as the vector drawable
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)

        // Create a canvas with the bitmap and draw the vector drawable onto it
        val canvas = Canvas(bitmap)
        // setBounds above fixes where draw paints, so the drawable fills the bitmap exactly.
        vectorDrawable.draw(canvas)

        // Create a BitmapDescriptor from the bitmap
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /*
     Called when the Google Map is ready. Sets the map type and traffic layer,
     then downloads and draws the air quality readings.
  */
    override fun onMapReady(googleMap: GoogleMap) {
        // Runs once from getMapAsync and again with the same map on each Refresh.
        mMap = googleMap
        calledOnMapReady = true

        // Set the map type based on the selected index
        googleMap.mapType =
                when (myMapType) {
                    0 -> GoogleMap.MAP_TYPE_NORMAL
                    1 -> GoogleMap.MAP_TYPE_SATELLITE
                    2 -> GoogleMap.MAP_TYPE_HYBRID
                    else -> GoogleMap.MAP_TYPE_TERRAIN // Default to TERRAIN if the index is unknown
                }

        //Delete Google Map information
        mMap!!.clear()
        // The traffic layer is only ever switched on here, never off.
        if (trafficEnabled == 1) {
            mMap!!.isTrafficEnabled = true
        }
        // Hides the buttons the map would otherwise show after a marker tap.
        mMap!!.uiSettings.isMapToolbarEnabled = false //No map toolbar buttons
        // The blueMarker field is read each time the camera moves, so the listener follows
        // whichever marker the latest response created.
        mMap!!.setOnCameraMoveListener { blueMarker?.setPosition(mMap!!.cameraPosition.target) }
        // Must come after mMap is set and cleared, because the response callback draws on mMap.
        getDataComplex() //Download air quality data
    }//End of onMapReady()

    override fun onDestroy() {
        // Stops the queue's dispatch threads; setting the field to null means a later
        // getDataComplex would build a new queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    //Near top right of activity_main, this gets the options popup menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated menu show.
        menuInflater.inflate(R.menu.modisviirsmenunoweather, menu)
        return true
    }
}
