/*
 * Shows satellite fire detections for one region on a map. onCreate reads saved map settings, the
 * region index from the launching intent and today's month-day, then asks for the map
 * asynchronously. When the map is ready, onMapReady configures it and calls getDataComplex. That
 * method picks a MODIS or VIIRS text feed for the region, downloads it through a shared Volley
 * queue and turns each pipe-separated line into a marker whose icon depends on whether its date is
 * today. The MODIS and VIIRS buttons and the refresh item run the same load again, and the menu
 * handlers read the camera centre for location details, weather and directions.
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

import java.util.Calendar

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can hand the map to onMapReady.
 * mMap stays null until then, and every handler that dereferences it with !! relies on that call
 * having happened first.
 */
class BBMapsActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Set only in onMapReady. The clicked* handlers and the download listener assume it is
     * non-null.
     */
    private var mMap: GoogleMap? = null
    private var mProgressBar: ProgressBar? = null
    /**
     * Today's date as "MM-dd", built once in onCreate. A detection whose date field equals it gets
     * the today icon, so a feed date in any other format never matches. For example, 7 March gives
     * "03-07".
     */
    private var currentDateToCompareTo = ""
    /**
     * The first and second distinct detection dates seen in the latest download. Both are reset to
     * empty at the start of every successful response and are used only to build the title.
     */
    private var dateOne = ""
    private var dateTwo = ""
    /**
     * getDataComplex chooses the feed from modisSelected alone: true picks the MODIS table and
     * false the VIIRS table.
     */
    private var modisSelected = true
    private var viirsSelected = false

    //passed in
    var myMapType = GoogleMap.MAP_TYPE_TERRAIN
    /**
     * Read from preferences in onCreate. onMapReady turns traffic on only for the value 1 and does
     * not switch it off for other values.
     */
    var trafficEnabled = 1
    /**
     * Region index taken from the MAP_INDEX extra. It selects the feed URL in getDataComplex, and
     * any value outside the explicit cases falls back to a combined feed.
     */
    var dataChoice = 0

    /**
     * myMarkers, myBrightnessValues and isPink are filled in step, one entry per accepted line, so
     * an index in one refers to the same detection in the others. The stored MarkerOptions carry
     * position, title and snippet but not the icon set on the drawn marker.
     */
    var myMarkers: ArrayList<MarkerOptions> = ArrayList<MarkerOptions>()
    var myBrightnessValues = ArrayList<Double>()
    /**
     * Both flags must be true before the camera is fitted to the detections. The map must exist
     * and the fragment view must have been laid out, since newLatLngBounds with padding fails on a
     * map that has no size yet.
     */
    private var calledOnMapReady = false
    private var calledGlobalLayoutListener = false

    //detect date change
    var isPink = ArrayList<Boolean>()

    // default center of the USA
    var centerUSA: LatLng = LatLng(42.5558, -114.4701)

    /**
     * Marker that follows the camera target. The camera move listener set in onMapReady
     * repositions it, and each successful load removes and recreates it.
     */
    var blueMarker: Marker? = null
    /**
     * Created lazily by getDataComplex and stopped in onDestroy.
     */
    private var mQueue: RequestQueue? = null
    /**
     * Switches to the MODIS feed and reloads at once. Like the other loaders, it needs onMapReady
     * to have run, because the response handler dereferences mMap.
     */
    fun clickedMODIS(view: View) {
        modisSelected = true
        viirsSelected = false
        getDataComplex()
    }

    /**
     * Opens the help page in whatever app handles the view intent.
     */
    fun clickedInfo(item: MenuItem) {
        //display info
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://apps.example/app-help/wildfire-info.html"))
        startActivity(intent)
    }

    /**
     * Opens a map URL centred on the current camera target at zoom 16. Latitude and longitude come
     * straight from Double.toString without rounding.
     */
    fun clickedDirections(item: MenuItem) {
        val centerlat = mMap!!.cameraPosition.target.latitude
        val centerlon = mMap!!.cameraPosition.target.longitude
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://www.google.com/maps/@$centerlat,$centerlon,16z"))
        startActivity(intent)
    }

    /**
     * Switches to the VIIRS feed and reloads. The two source flags are set as an opposite pair
     * here and in clickedMODIS.
     */
    fun clickedVIIRS(view: View) {
        modisSelected = false
        viirsSelected = true
        getDataComplex()
    }

    /**
     * Reruns onMapReady with the existing map, which reapplies map type and traffic, clears the
     * map and starts a new download.
     */
    fun clickedRefresh(item: MenuItem) {
        onMapReady(mMap!!)
    }

    /**
     * Shows a short toast with the support contact and does nothing else.
     */
    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext,
            "Please email support@apps.example",
            Toast.LENGTH_SHORT).show()
    }

    /**
     * Formats the camera target to six decimals for a dialog and copies it to the clipboard on
     * request.
     */
    fun clickedLocationDetails(item: MenuItem) {
        // get lat/lon of current map center
        var myCenterLatCoord = mMap!!.cameraPosition.target.latitude.toString()
        // String.format uses the default locale, so in a locale with a comma decimal separator
        // 42.5558 becomes "42,555800". The replace calls below turn it back into "42.555800", so
        // the shown and copied text uses periods.
        myCenterLatCoord = String.format("%.6f", myCenterLatCoord.toDouble())
        var myCenterLonCoord = mMap!!.cameraPosition.target.longitude.toString()
        myCenterLonCoord = String.format("%.6f", myCenterLonCoord.toDouble())
        myCenterLatCoord = myCenterLatCoord.replace(",", ".")
        myCenterLonCoord = myCenterLonCoord.replace(",", ".")
        // The dialog cannot be dismissed by back or outside touches. Only its two buttons close
        // it.
        val builder = AlertDialog.Builder(this@BBMapsActivity)
        builder.setMessage("Latitude/Longitude:\n"
                + myCenterLatCoord + ", " + myCenterLonCoord)
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { dialog, id ->

                //place in users clipboard to allow pasting
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip has an empty label and holds "lat, lon" as plain text, matching the
                // dialog message.
                val clip = ClipData.newPlainText("",
                    "$myCenterLatCoord, $myCenterLonCoord")
                clipboard.setPrimaryClip(clip)
            }.setNegativeButton("Done") { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    /**
     * Saves the camera target as strings under mapLatitude and mapLongitude in the shared
     * preferences file, then starts WeatherActivity. apply updates the in-memory preferences at
     * once, so readers in this process see the values before the disk write finishes.
     */
    fun clickedWeather2(item: MenuItem) {
        // get current map center and save to preferences for passing to the weather activity
        val prefs = this.applicationContext.getSharedPreferences("MyPreferences",
            Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("mapLatitude",
            mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude",
            mMap!!.cameraPosition.target.longitude.toString())
        editor.apply()

        // start the weather activity
        val intent = Intent(this, WeatherActivity::class.java)
        startActivity(intent)
    }

    /**
     * Opens a text forecast query for the camera target, passing the unrounded coordinates as the
     * lat and lon parameters.
     */
    fun clickedWeather(item: MenuItem) {
        // weather.gov at current map center
        val centerlat = mMap!!.cameraPosition.target.latitude.toString()
        val centerlon = mMap!!.cameraPosition.target.longitude.toString()
        val intent = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://forecast.weather.gov/MapClick.php?lat=" + centerlat
                    + "&lon=" + centerlon
                    + "&unit=0&lg=english&FcstType=text&TextType=2"))
        startActivity(intent)
    }


    /**
     * The progress bar, preferences, region index and date key are all set before the map is
     * requested, because onMapReady and getDataComplex read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbmaps)

        //no title
        super.setTitle("")

        // get the progressbar
        mProgressBar = findViewById(R.id.ctrlActivityIndicator)

        //get any user preferences
        val prefs = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // A missing mapType preference gives 0, which onMapReady maps to the normal map type,
        // replacing the field's terrain default.
        myMapType = prefs.getInt("mapType", 0)
        trafficEnabled = prefs.getInt("trafficOn", 1)


        // check if Intent has MODIS or VIIRS choice -----------
        val intent = getIntent()
        // The extra is a string holding a number. Without it dataChoice stays 0, and a non-numeric
        // value makes toInt throw.
        if (intent.hasExtra("MAP_INDEX"))
        {
            val myIndex = intent.getStringExtra("MAP_INDEX")
            dataChoice = myIndex!!.toInt()
        }

        // save current date for later use
        val calendar = Calendar.getInstance()
        val dateDay = calendar[Calendar.DAY_OF_MONTH]
        var dateDayString = Integer.toString(dateDay)
        if (dateDay < 10) {
            dateDayString = "0$dateDayString"
        }
        val dateMonth = calendar[Calendar.MONTH]+1  //  Jan is 0, Dec is 11
        var dateMonthString = Integer.toString(dateMonth)
        if (dateMonth < 10) {
            dateMonthString = "0$dateMonthString"
        }
        // The key is computed once, so a session that runs past midnight keeps comparing against
        // the earlier day.
        currentDateToCompareTo = "$dateMonthString-$dateDayString"

        // launch the async map
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // getMapAsync returns immediately. onMapReady is called later on the main thread with the
        // map, and only then does the first download start.
        mapFragment.getMapAsync(this)
        // Records that the fragment view has had a layout pass, one of the two conditions for
        // fitting the camera after a download.
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener { calledGlobalLayoutListener = true }
    }

    /**
     * Inserts a colon after the first two characters, turning an HHmm time such as "0512" into
     * "05:12". A string shorter than two characters makes substring throw.
     */
    private fun addChar(str: String): String {
        val part1 = str.substring(0, 2)
        val part2 = str.substring(2)
        return "$part1:$part2"
    }


    /**
     * Picks a feed URL from modisSelected and dataChoice, shows the progress bar and queues a GET
     * request. All map work happens in the response listener, which Volley calls on the main
     * thread after this method returns.
     */
    private fun getDataComplex() {
        // Starting value, kept only when a branch below leaves url unchanged.
        var url = "https://firedata.example/modis-usamn.txt"
        // The request queue is created on the first call and reused afterwards.
        val queue = mQueue ?: Volley.newRequestQueue(this).also { mQueue = it }

        // remove blue marker as it is not needed
        if (blueMarker != null) {
            blueMarker!!.remove()
        }

        // show progression bar
        mProgressBar!!.visibility = View.VISIBLE

        // choose state data to process
        if (modisSelected) {
            // Indices 0 to 52 each name one per-region file, except 19 and 22, whose empty branch
            // keeps the starting URL from above. Any other index, including a negative one, uses
            // the combined feed.
            when (dataChoice) {
                0 -> {
                    url = "https://firedata.example/modis-usaal.txt"
                }
                1 -> {
                    url = "https://firedata.example/modis-usaak.txt"
                }
                2 -> {
                    url = "https://firedata.example/modis-usaar.txt"
                }
                3 -> {
                    url = "https://firedata.example/modis-usaaz.txt"
                }
                4 -> {
                    url = "https://firedata.example/modis-usaca.txt"
                }
                5 -> {
                    url = "https://firedata.example/modis-usaco.txt"
                }
                6 -> {
                    url = "https://firedata.example/modis-usact.txt"
                }
                7 -> {
                    url = "https://firedata.example/modis-usade.txt"
                }
                8 -> {
                    url = "https://firedata.example/modis-usafl.txt"
                }
                9 -> {
                    url = "https://firedata.example/modis-usaga.txt"
                }
                10 -> {
                    url = "https://firedata.example/modis-usahi.txt"
                }
                11 -> {
                    url = "https://firedata.example/modis-usaid.txt"
                }
                12 -> {
                    url = "https://firedata.example/modis-usail.txt"
                }
                13 -> {
                    url = "https://firedata.example/modis-usain.txt"
                }
                14 -> {
                    url = "https://firedata.example/modis-usaia.txt"
                }
                15 -> {
                    url = "https://firedata.example/modis-usaks.txt"
                }
                16 -> {
                    url = "https://firedata.example/modis-usaky.txt"
                }
                17 -> {
                    url = "https://firedata.example/modis-usala.txt"
                }
                18 -> {
                    url = "https://firedata.example/modis-usame.txt"
                }
                19, 22 -> {
                }
                20 -> {
                    url = "https://firedata.example/modis-usamd.txt"
                }
                21 -> {
                    url = "https://firedata.example/modis-usami.txt"
                }
                23 -> {
                    url = "https://firedata.example/modis-usams.txt"
                }
                24 -> {
                    url = "https://firedata.example/modis-usamo.txt"
                }
                25 -> {
                    url = "https://firedata.example/modis-usamt.txt"
                }
                26 -> {
                    url = "https://firedata.example/modis-usane.txt"
                }
                27 -> {
                    url = "https://firedata.example/modis-usanv.txt"
                }
                28 -> {
                    url = "https://firedata.example/modis-usanj.txt"
                }
                29 -> {
                    url = "https://firedata.example/modis-usanm.txt"
                }
                30 -> {
                    url = "https://firedata.example/modis-usany.txt"
                }
                31 -> {
                    url = "https://firedata.example/modis-usanc.txt"
                }
                32 -> {
                    url = "https://firedata.example/modis-usand.txt"
                }
                33 -> {
                    url = "https://firedata.example/modis-usanh.txt"
                }
                34 -> {
                    url = "https://firedata.example/modis-usaok.txt"
                }
                35 -> {
                    url = "https://firedata.example/modis-usaoh.txt"
                }
                36 -> {
                    url = "https://firedata.example/modis-usaor.txt"
                }
                37 -> {
                    url = "https://firedata.example/modis-usapa.txt"
                }
                38 -> {
                    url = "https://firedata.example/modis-usari.txt"
                }
                39 -> {
                    url = "https://firedata.example/modis-usasc.txt"
                }
                40 -> {
                    url = "https://firedata.example/modis-usasd.txt"
                }
                41 -> {
                    url = "https://firedata.example/modis-usatn.txt"
                }
                42 -> {
                    url = "https://firedata.example/modis-usatx.txt"
                }
                43 -> {
                    url = "https://firedata.example/modis-usaut.txt"
                }
                44 -> {
                    url = "https://firedata.example/modis-usavt.txt"
                }
                45 -> {
                    url = "https://firedata.example/modis-usava.txt"
                }
                46 -> {
                    url = "https://firedata.example/modis-usawa.txt"
                }
                47 -> {
                    url = "https://firedata.example/modis-usawv.txt"
                }
                48 -> {
                    url = "https://firedata.example/modis-usawi.txt"
                }
                49 -> {
                    url = "https://firedata.example/modis-usawy.txt"
                }
                50 -> {
                    url = "https://firedata.example/modis-usadc.txt"
                }
                51 -> {
                    url = "https://firedata.example/modis-usapr.txt"
                }
                52 -> {
                    url = "https://firedata.example/modis-usavi.txt"
                }
                else -> {
                    url = "https://satellitesleuth.com/modis_allmetadata_web_usa-contiguous-hawaii.txt"
                }
            }
        } else  // viirs
        {
            // Same index table for VIIRS files, except that 19 and 22 here share one explicitly
            // named file. The fallback is the combined VIIRS feed.
            when (dataChoice) {
                0 -> {
                    url = "https://firedata.example/viirs-usaal.txt"
                }
                1 -> {
                    url = "https://firedata.example/viirs-usaak.txt"
                }
                2 -> {
                    url = "https://firedata.example/viirs-usaar.txt"
                }
                3 -> {
                    url = "https://firedata.example/viirs-usaaz.txt"
                }
                4 -> {
                    url = "https://firedata.example/viirs-usaca.txt"
                }
                5 -> {
                    url = "https://firedata.example/viirs-usaco.txt"
                }
                6 -> {
                    url = "https://firedata.example/viirs-usact.txt"
                }
                7 -> {
                    url = "https://firedata.example/viirs-usade.txt"
                }
                8 -> {
                    url = "https://firedata.example/viirs-usafl.txt"
                }
                9 -> {
                    url = "https://firedata.example/viirs-usaga.txt"
                }
                10 -> {
                    url = "https://firedata.example/viirs-usahi.txt"
                }
                11 -> {
                    url = "https://firedata.example/viirs-usaid.txt"
                }
                12 -> {
                    url = "https://firedata.example/viirs-usail.txt"
                }
                13 -> {
                    url = "https://firedata.example/viirs-usain.txt"
                }
                14 -> {
                    url = "https://firedata.example/viirs-usaia.txt"
                }
                15 -> {
                    url = "https://firedata.example/viirs-usaks.txt"
                }
                16 -> {
                    url = "https://firedata.example/viirs-usaky.txt"
                }
                17 -> {
                    url = "https://firedata.example/viirs-usala.txt"
                }
                18 -> {
                    url = "https://firedata.example/viirs-usame.txt"
                }
                19, 22 -> {
                    url = "https://firedata.example/viirs-usamn.txt"
                }
                20 -> {
                    url = "https://firedata.example/viirs-usamd.txt"
                }
                21 -> {
                    url = "https://firedata.example/viirs-usami.txt"
                }
                23 -> {
                    url = "https://firedata.example/viirs-usams.txt"
                }
                24 -> {
                    url = "https://firedata.example/viirs-usamo.txt"
                }
                25 -> {
                    url = "https://firedata.example/viirs-usamt.txt"
                }
                26 -> {
                    url = "https://firedata.example/viirs-usane.txt"
                }
                27 -> {
                    url = "https://firedata.example/viirs-usanv.txt"
                }
                28 -> {
                    url = "https://firedata.example/viirs-usanj.txt"
                }
                29 -> {
                    url = "https://firedata.example/viirs-usanm.txt"
                }
                30 -> {
                    url = "https://firedata.example/viirs-usany.txt"
                }
                31 -> {
                    url = "https://firedata.example/viirs-usanc.txt"
                }
                32 -> {
                    url = "https://firedata.example/viirs-usand.txt"
                }
                33 -> {
                    url = "https://firedata.example/viirs-usanh.txt"
                }
                34 -> {
                    url = "https://firedata.example/viirs-usaok.txt"
                }
                35 -> {
                    url = "https://firedata.example/viirs-usaoh.txt"
                }
                36 -> {
                    url = "https://firedata.example/viirs-usaor.txt"
                }
                37 -> {
                    url = "https://firedata.example/viirs-usapa.txt"
                }
                38 -> {
                    url = "https://firedata.example/viirs-usari.txt"
                }
                39 -> {
                    url = "https://firedata.example/viirs-usasc.txt"
                }
                40 -> {
                    url = "https://firedata.example/viirs-usasd.txt"
                }
                41 -> {
                    url = "https://firedata.example/viirs-usatn.txt"
                }
                42 -> {
                    url = "https://firedata.example/viirs-usatx.txt"
                }
                43 -> {
                    url = "https://firedata.example/viirs-usaut.txt"
                }
                44 -> {
                    url = "https://firedata.example/viirs-usavt.txt"
                }
                45 -> {
                    url = "https://firedata.example/viirs-usava.txt"
                }
                46 -> {
                    url = "https://firedata.example/viirs-usawa.txt"
                }
                47 -> {
                    url = "https://firedata.example/viirs-usawv.txt"
                }
                48 -> {
                    url = "https://firedata.example/viirs-usawi.txt"
                }
                49 -> {
                    url = "https://firedata.example/viirs-usawy.txt"
                }
                50 -> {
                    url = "https://firedata.example/viirs-usadc.txt"
                }
                51 -> {
                    url = "https://firedata.example/viirs-usapr.txt"
                }
                52 -> {
                    url = "https://firedata.example/viirs-usavi.txt"
                }
                else -> {
                    url = "https://satellitesleuth.com/viirs_allmetadata_web_usa-contiguous-hawaii.txt"
                }
            }
        }

        //collect the bounds of all detections
        val builder = LatLngBounds.Builder()
        // Volley delivers the whole body as one string, and the listener rebuilds every piece of
        // marker state from it. Only a successful response clears anything, so a failed request
        // leaves the previous markers in place.
        val stringRequest = StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
            val lines =
                response.split("\n").toTypedArray()
            // Clearing also removes blueMarker from the map. The three lists are emptied together
            // so they stay aligned with the markers added below.
            mMap!!.clear() // whenever repopulating clear old markers
            myMarkers.clear()
            myBrightnessValues.clear()
            isPink.clear()
            dateOne = ""
            dateTwo = ""
            var largestBrightness = 0.0
            // Stays 0 until the first date is stored in dateOne, then becomes 1.
            var firstTimeThrough = 0

            // process each line
            for (line in lines) {
                val Temp =
                    line.split("\\|".toRegex()).toTypedArray()
                if (Temp.size >= 13) {
                    val lat = Temp[0]
                    val lon = Temp[1]
                    val bright = Temp[2]
                    val conf = Temp[3]
                    val termZero = Temp[11]
                    val power = Temp[4]
                    val date = Temp[5]
                    val time = Temp[6]
                    val satellite = Temp[9]
                    val dayNight = Temp[12]
                    val aqua: String
                    // Only the exact value "A" gives Aqua, and only "N" gives Night. Any other
                    // value, including an empty field, yields Terra or Day.
                    aqua = if (satellite == "A") {
                        "Aqua"
                    } else {
                        "Terra"
                    }
                    val daynight: String
                    daynight = if (dayNight == "N") {
                        "Night"
                    } else {
                        "Day"
                    }
                    if (bright.toDouble() >= largestBrightness) {
                        largestBrightness = bright.toDouble()
                    }
                    val prettyTime = addChar(time)
                    // dateOne keeps the first date seen, and dateTwo takes each later date that
                    // differs from it. For dates 06-01, 06-02, 06-01, 06-03 the result is dateOne
                    // "06-01" and dateTwo "06-03", because a repeat of the first date leaves
                    // dateTwo alone.
                    if (dateOne != date) {
                        if (firstTimeThrough != 0) dateTwo = date else if (firstTimeThrough == 0) {
                            dateOne = date
                            firstTimeThrough = 1
                        }
                    }
                    // For date "06-01", time "0512", satellite "A" and day/night "N", the title
                    // reads "06-01 at 05:12 UTC, Aqua Sat, Night".
                    val titleLine1 = date + " at " + prettyTime + " UTC, " + aqua + " Sat, " + daynight
                    // Fields 2 and 11 are shown as a pair of temperatures in kelvin, field 4 as
                    // power and field 3 as a percentage.
                    val line2 = "Ti4/Ti5 $bright/$termZero K, FP $power MW, $conf% Confidence"
                    val marker = LatLng(lat.toDouble(), lon.toDouble())
                    // Every accepted line is included, today's and older ones alike, so the camera
                    // fits all drawn detections.
                    builder.include(marker)

                    //mark recent detections on map
                    //may mark non recent detections pink if satellite data contains multiple date cycles
                    if (date == currentDateToCompareTo) {
                        isPink.add(false)
                        val options = MarkerOptions().position(marker).title(titleLine1).snippet(line2)
                        mMap!!.addMarker(MarkerOptions().position(marker).title(titleLine1).snippet(line2))!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.twenty))
                        myMarkers.add(options)
                        myBrightnessValues.add(bright.toDouble())
                    } else {
                        isPink.add(true)
                        val options = MarkerOptions().position(marker).title(titleLine1).snippet(line2)
                        mMap!!.addMarker(MarkerOptions().position(marker).title(titleLine1).snippet(line2))!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinkdot))
                        myMarkers.add(options)
                        myBrightnessValues.add(bright.toDouble())
                    }
                }

                //display up to two dates
                if (dateOne == dateTwo) {
                    super.setTitle(dateOne)
                } else if (dateTwo == "") {
                    super.setTitle(dateOne)
                } else if (dateOne == "") {
                    super.setTitle(dateTwo)
                } else {
                    super.setTitle("$dateOne to $dateTwo")
                }
            }//end for each line of txt file.
            // turn off progression bar
            mProgressBar!!.visibility = View.GONE

            // it seems the map may not always be ready
            // Set the camera so that all markers are visible.
            if (calledOnMapReady && calledGlobalLayoutListener && myMarkers.isNotEmpty()) {
                val bounds = builder.build()
                mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
            }

            // draw screen marker if not already there
            if (blueMarker != null) blueMarker!!.remove()
            // Recreated at the camera target after any camera move above, because the clear at the
            // start of this listener removed the previous one from the map. The vector icon is
            // converted to a bitmap first.
            blueMarker = mMap!!.addMarker(
                MarkerOptions().position(mMap!!.cameraPosition.target).position(mMap!!.cameraPosition.target).title("Map Tools for the \u22ee Side Menu").snippet("The \u22ee Side Menu options are centered here.").icon(
                    bitmapDescriptorFromVector(applicationContext, R.drawable.ic_baseline_add_24)).draggable(false))
        }, Response.ErrorListener {
            // On a network or HTTP error the progress bar is hidden and a toast is shown. The map,
            // lists and title from the previous load stay as they were.
            mProgressBar!!.visibility = View.GONE
            Toast.makeText(applicationContext, "Unable to load fire data", Toast.LENGTH_SHORT).show()
        })


        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    } // end getDataComplex


    //converts a vector drawable into a marker icon
    private fun bitmapDescriptorFromVector(
        context: Context,
        @DrawableRes vectorDrawableResourceId: Int
    ): BitmapDescriptor {
        // Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, because the marker
        // icon factory used here takes a bitmap. An unknown resource makes getDrawable return
        // null, and the !! then throws.
        val vectorDrawable =
            ContextCompat.getDrawable(context, vectorDrawableResourceId)
        // setBounds must come before draw, because a drawable's bounds start at zero size and it
        // would otherwise draw nothing.
        vectorDrawable!!.setBounds(0,
            0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Stores the map, sets the ready flag and configures the map before loading data.
     * clickedRefresh calls this again, so each step runs repeatedly, and the camera move listener
     * set below replaces any earlier one.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true

        // set initial map type to whatever was stored or the default
        when (myMapType) {
            // Stored values 0, 1 and 2 give normal, satellite and hybrid. Anything else gives
            // terrain.
            0 -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        mMap!!.clear()

        // display traffic if set to on
        if (trafficEnabled == 1) mMap!!.isTrafficEnabled = true

        // turn off built in marker google maps tool bar as it is not needed
        mMap!!.uiSettings.isMapToolbarEnabled = false

        // during each camera move update the non- draggable marker location
        mMap!!.setOnCameraMoveListener { if (blueMarker != null) blueMarker!!.position = mMap!!.cameraPosition.target }

        //get data and populate markers
        getDataComplex()
    } //end onMapReady

    /**
     * Stops the request queue and drops the reference, so getDataComplex would build a new queue
     * if it ran again.
     */
    override fun onDestroy() {
        mQueue?.stop()
        mQueue = null
        super.onDestroy()
    }

    /**
     * Returning true shows the inflated menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.modisviirsmenu, menu)
        return true
    }

    fun clickedFAQ(item: MenuItem) {
    }

    fun clickedLocationNews(item: MenuItem) {
    }
}
