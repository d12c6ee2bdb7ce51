/*
 * Shows satellite fire detections for one region on a map and lets the user act on the point at
 * the map's centre. onCreate reads the stored map settings, the region index from the launching
 * intent and today's month-day string, then asks for the map asynchronously. onMapReady configures
 * the map and a marker ClusterManager, then calls getDataComplex. getDataComplex picks a MODIS or
 * VIIRS data file for the region, downloads it with Volley, turns each pipe-separated row into a
 * cluster item, fits the camera to the points and re-adds a centre helper marker. The menu
 * handlers all read the camera target, which a camera-move listener keeps under that helper
 * marker.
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
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

import java.util.Calendar

class BBCountryMapsActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs, so every handler that dereferences it with !! throws if it
     * is invoked before the map is ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * The initial 3 is replaced in onCreate by the stored "mapType", which falls back to 0;
     * onMapReady maps 0, 1 and 2 to normal, satellite and hybrid, and any other value to terrain.
     */
    var myMapType = 3
    /**
     * Read from "trafficOn" with a fallback of 1; onMapReady turns the traffic layer on only for 1
     * and leaves the map's own setting for any other value.
     */
    var trafficEnabled = 1
    /**
     * Region index from the intent; in getDataComplex the values 0 to 99 select a per-region file
     * and any other value selects the fallback file.
     */
    var dataChoice = 0
    /**
     * Together with calledGlobalLayoutListener, this gates the camera fit in getDataComplex,
     * because fitting bounds with padding needs a map that has already been laid out.
     */
    private var calledOnMapReady = false
    private var calledGlobalLayoutListener = false
    private var mProgressBar: ProgressBar? = null
    /**
     * Assigned in onMapReady, and replaced on every refresh; getDataComplex's response listener
     * uses it, so no load may complete before onMapReady has run.
     */
    private lateinit var clusterManager: ClusterManager<MyItem>
    /**
     * Today's date as "MM-dd", for example "03-07"; rows whose day field equals it count as
     * today's.
     */
    private var currentDateToCompareTo = ""
    /**
     * First day string seen in the current response; dateTwo holds the most recent day string that
     * differs from it, and the two together build the title.
     */
    private var dateOne = ""
    private var dateTwo = ""
    /**
     * MODIS is the default; clickedMODIS and clickedVIIRS flip both flags together, but
     * getDataComplex tests only modisSelected.
     */
    private var viirsSelected = false
    private var firstMove = true
    private var modisSelected = true
    var myMarkers: ArrayList<MarkerOptions> = ArrayList()
    /**
     * Gets one entry per accepted row, so its size is the number of points fed to the bounds
     * builder.
     */
    var myBrightnessValues: ArrayList<Double> = ArrayList()
    /**
     * Parallel to the accepted rows: true when a row's day differs from today's date string.
     */
    var isPink: ArrayList<Boolean> = ArrayList()
    var centerUSA = LatLng(42.5558, -114.4701)
    /**
     * Helper marker that marks the point the menu tools act on; getDataComplex removes and
     * recreates it, and the camera-move listener keeps it at the camera target.
     */
    var blueMarker: Marker? = null
    /**
     * Created on the first load and reused by every later load, including refreshes and source
     * switches.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    /**
     * Switches to the MODIS file set and reloads at once; the region index stays the same.
     */
    fun clickedMODIS(view: View) {
        modisSelected = true
        viirsSelected = false
        getDataComplex()
    }


    /**
     * Saves the camera target as strings under "mapLatitude" and "mapLongitude" before opening
     * WeatherActivity. apply() writes to disk in the background, but the in-memory preferences
     * already hold the new values.
     */
    fun clickedWeather2(item: MenuItem) {
        val sharedPreferences = applicationContext.getSharedPreferences("MyPreferences",
            MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putString("mapLatitude", mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap!!.cameraPosition.target.longitude.toString())
        editor.apply()
        val intent = Intent(this@BBCountryMapsActivity, WeatherActivity::class.java)
        startActivity(intent)
    }

    fun clickedInfo(item: MenuItem) {
        // Opens the help page in whatever app handles web links.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://maker.example/app-help/wildfire-info.html"))
        startActivity(browserIntent)
    }

    fun clickedDirections(item: MenuItem) {
        // Builds a map link centred on the current camera target, which is where the helper marker
        // sits.
        val mapUrl = "https://www.google.com/maps/@" + mMap!!.cameraPosition.target.latitude + "," + mMap!!.cameraPosition.target.longitude + ",16z"
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl))
        startActivity(mapIntent)
    }

    /**
     * Switches to the VIIRS file set and reloads for the same region index.
     */
    fun clickedVIIRS(view: View) {
        modisSelected = false
        viirsSelected = true
        getDataComplex()
    }

    fun clickedFAQ(item: MenuItem) {
    }

    fun clickedRefresh(item: MenuItem) {
        // Reruns the whole map setup: a new ClusterManager, map type, a cleared map and a fresh
        // download. Throws if called before the map is ready.
        onMapReady(mMap!!)
    }

    fun clickedEmail(item: MenuItem) {
        // Shows a short toast with the support contact; nothing else happens.
        val toast = Toast.makeText(
            applicationContext,
            "Please email support@maker.example", Toast.LENGTH_SHORT)
        toast.show()
    }

    fun clickedLocationNews(item: MenuItem) {
    }

    fun clickedLocationDetails(item: MenuItem) {
        // Each coordinate is rounded to six decimals. String.format uses the default locale, which
        // can produce a comma as the decimal separator.
        var myCenterLatCoord = String.format("%.6f", mMap!!.cameraPosition.target.latitude.toString().toDouble())
        var myCenterLonCoord = String.format("%.6f", mMap!!.cameraPosition.target.longitude.toString().toDouble())

        // Restores a dot separator, so "42,555800" becomes "42.555800" in both the dialog and the
        // copied text.
        myCenterLatCoord = myCenterLatCoord.replace(",", ".")
        myCenterLonCoord = myCenterLonCoord.replace(",", ".")

        val builder = AlertDialog.Builder(this@BBCountryMapsActivity)
        builder.setMessage("Latitude/Longitude:\n" + myCenterLatCoord + ", "
                + myCenterLonCoord).setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { dialog, id ->
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies exactly the pair shown in the message, joined by ", ", as plain text with
                // an empty label.
                val clip = ClipData.newPlainText("", "$myCenterLatCoord, $myCenterLonCoord")
                clipboard.setPrimaryClip(clip)
            }.setNegativeButton("Done") {
                    // Closes the dialog. setCancelable(false) means this button and the copy
                    // button are the only ways to dismiss it.
                    dialog, id -> dialog.cancel()
            }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    fun clickedWeather(item: MenuItem) {
        // Passes the raw Double strings, such as "-114.4701", without rounding, so the forecast is
        // for the exact camera target.
        val mapUrl = "https://forecast.weather.gov/MapClick.php?lat=" + mMap!!.cameraPosition.target.latitude.toString() + "&lon=" + mMap!!.cameraPosition.target.longitude.toString() + "&unit=0&lg=english&FcstType=text&TextType=2"
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl))
        startActivity(mapIntent)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbcanmaps)
        this.title = ""
        // The progress indicator is shown while a download is running and hidden by both the
        // success and the error listener.
        mProgressBar = findViewById<View>(R.id.ctrlActivityIndicator) as ProgressBar
        val sharedPreferences =
            applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        // Read here and not in onMapReady, so the values are set before the map callback can use
        // them.
        myMapType = sharedPreferences.getInt("mapType", 0)
        trafficEnabled = sharedPreferences.getInt("trafficOn", 1)
        val intent = intent
        // Throws if the "MAP_INDEX" extra is missing (because of !!) or is not an integer string.
        dataChoice = intent.getStringExtra("MAP_INDEX")!!.toInt()
        val c = Calendar.getInstance()
        val myDay = c[Calendar.DAY_OF_MONTH]
        // Calendar.MONTH counts from zero, so 1 is added: March gives 2 + 1 = 3.
        val myMonth = c[Calendar.MONTH] + 1
        var mMyDayString = myDay.toString()
        // Pads to two digits, so day 7 becomes "07". The month below is padded the same way.
        if (myDay < 10) {
            mMyDayString = "0$mMyDayString"
        }
        var myMonthString = myMonth.toString()
        if (myMonth < 10) {
            myMonthString = "0$myMonthString"
        }
        // For example, March 7 gives "03-07".
        currentDateToCompareTo = "$myMonthString-$mMyDayString"
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // Returns at once; onMapReady runs later on the main thread and starts the first download.
        mapFragment.getMapAsync(this)
        val vto = mapFragment.requireView().viewTreeObserver
        // Runs on each layout pass and records that the map view has been laid out. Only the flag
        // affects later behaviour, through the camera-fit check in getDataComplex.
        vto.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            if (calledOnMapReady) {
            }
        }
    }

    /**
     * Inserts a colon after the first two characters, so "0935" becomes "09:35". Any input shorter
     * than two characters throws.
     */
    private fun addChar(str: String): String {
        val gMinute = str.substring(0, 2)
        val gSecond = str.substring(2)
        return "$gMinute:$gSecond"
    }

    /**
     * Chooses the data file from modisSelected and dataChoice, clears the previous results when
     * the download succeeds, and rebuilds the cluster items, title, camera fit and helper marker.
     * Needs mMap and clusterManager from onMapReady.
     */
    private fun getDataComplex() {
        val queue = requestQueue
        var myFile = ""
        // The helper marker is taken off while loading; the success listener creates it again, but
        // the error listener does not.
        if (blueMarker != null) {
            blueMarker!!.remove()
        }
        mProgressBar!!.visibility = View.VISIBLE
        // Both tables use the same index order, so switching the data source keeps the same
        // region.
        if (modisSelected) {
            when (dataChoice) {
                0 -> myFile = "https://fire-data.example/modis-afghanistan.txt"
                1 -> myFile = "https://fire-data.example/modis-algeria.txt"
                2 -> myFile = "https://fire-data.example/modis-angola.txt"
                3 -> myFile = "https://fire-data.example/modis-bolivia.txt"
                4 -> myFile = "https://fire-data.example/modis-brazil.txt"
                5 -> myFile = "https://fire-data.example/modis-cameroon.txt"
                6 -> myFile = "https://fire-data.example/modis-central-african-republic.txt"
                7 -> myFile = "https://fire-data.example/modis-chad.txt"
                8 -> myFile = "https://fire-data.example/modis-chile.txt"
                9 -> myFile = "https://fire-data.example/modis-china.txt"
                10 -> myFile = "https://fire-data.example/modis-colombia.txt"
                11 -> myFile = "https://fire-data.example/modis-congo.txt"
                12 -> myFile = "https://fire-data.example/modis-costa-rica.txt"
                13 -> myFile = "https://fire-data.example/modis-cuba.txt"
                14 -> myFile = "https://fire-data.example/modis-denmark.txt"
                15 -> myFile = "https://fire-data.example/modis-dominican-republic.txt"
                16 -> myFile = "https://fire-data.example/modis-ecuador.txt"
                17 -> myFile = "https://fire-data.example/modis-egypt.txt"
                18 -> myFile = "https://fire-data.example/modis-el-salvador.txt"
                19 -> myFile = "https://fire-data.example/modis-ethiopia.txt"
                20 -> myFile = "https://fire-data.example/modis-finland.txt"
                21 -> myFile = "https://fire-data.example/modis-france.txt"
                22 -> myFile = "https://fire-data.example/modis-germany.txt"
                23 -> myFile = "https://fire-data.example/modis-ghana.txt"
                24 -> myFile = "https://fire-data.example/modis-greece.txt"
                25 -> myFile = "https://fire-data.example/modis-greenland.txt"
                26 -> myFile = "https://fire-data.example/modis-guatemala.txt"
                27 -> myFile = "https://fire-data.example/modis-haiti.txt"
                28 -> myFile = "https://fire-data.example/modis-honduras.txt"
                29 -> myFile = "https://fire-data.example/modis-hungary.txt"
                30 -> myFile = "https://fire-data.example/modis-iceland.txt"
                31 -> myFile = "https://fire-data.example/modis-india.txt"
                32 -> myFile = "https://fire-data.example/modis-indonesia.txt"
                33 -> myFile = "https://fire-data.example/modis-iran.txt"
                34 -> myFile = "https://fire-data.example/modis-iraq.txt"
                35 -> myFile = "https://fire-data.example/modis-italy.txt"
                36 -> myFile = "https://fire-data.example/modis-ivory-coast.txt"
                37 -> myFile = "https://fire-data.example/modis-japan.txt"
                38 -> myFile = "https://fire-data.example/modis-kenya.txt"
                39 -> myFile = "https://fire-data.example/modis-kuwait.txt"
                40 -> myFile = "https://fire-data.example/modis-laos.txt"
                41 -> myFile = "https://fire-data.example/modis-lebanon.txt"
                42 -> myFile = "https://fire-data.example/modis-libya.txt"
                43 -> myFile = "https://fire-data.example/modis-madagascar.txt"
                44 -> myFile = "https://fire-data.example/modis-malaysia.txt"
                45 -> myFile = "https://fire-data.example/modis-mali.txt"
                46 -> myFile = "https://fire-data.example/modis-mauritania.txt"
                47 -> myFile = "https://fire-data.example/modis-mexico.txt"
                48 -> myFile = "https://fire-data.example/modis-mongolia.txt"
                49 -> myFile = "https://fire-data.example/modis-morocco.txt"
                50 -> myFile = "https://fire-data.example/modis-mozambique.txt"
                51 -> myFile = "https://fire-data.example/modis-myanmar.txt"
                52 -> myFile = "https://fire-data.example/modis-nepal.txt"
                53 -> myFile = "https://fire-data.example/modis-netherlands.txt"
                54 -> myFile = "https://fire-data.example/modis-nicaragua.txt"
                55 -> myFile = "https://fire-data.example/modis-niger.txt"
                56 -> myFile = "https://fire-data.example/modis-nigeria.txt"
                57 -> myFile = "https://fire-data.example/modis-north-korea.txt"
                58 -> myFile = "https://fire-data.example/modis-norway.txt"
                59 -> myFile = "https://fire-data.example/modis-oman.txt"
                60 -> myFile = "https://fire-data.example/modis-pakistan.txt"
                61 -> myFile = "https://fire-data.example/modis-panama.txt"
                62 -> myFile = "https://fire-data.example/modis-papua-new-guinea.txt"
                63 -> myFile = "https://fire-data.example/modis-paraguay.txt"
                64 -> myFile = "https://fire-data.example/modis-peru.txt"
                65 -> myFile = "https://fire-data.example/modis-philippines.txt"
                66 -> myFile = "https://fire-data.example/modis-poland.txt"
                67 -> myFile = "https://fire-data.example/modis-portugal.txt"
                68 -> myFile = "https://fire-data.example/modis-qatar.txt"
                69 -> myFile = "https://fire-data.example/modis-romania.txt"
                70 -> myFile = "https://fire-data.example/modis-russia.txt"
                71 -> myFile = "https://fire-data.example/modis-rwanda.txt"
                72 -> myFile = "https://fire-data.example/modis-saudi-arabia.txt"
                73 -> myFile = "https://fire-data.example/modis-senegal.txt"
                74 -> myFile = "https://fire-data.example/modis-sierra-leone.txt"
                75 -> myFile = "https://fire-data.example/modis-singapore.txt"
                76 -> myFile = "https://fire-data.example/modis-somalia.txt"
                77 -> myFile = "https://fire-data.example/modis-south-africa.txt"
                78 -> myFile = "https://fire-data.example/modis-south-korea.txt"
                79 -> myFile = "https://fire-data.example/modis-south-sudan.txt"
                80 -> myFile = "https://fire-data.example/modis-spain.txt"
                81 -> myFile = "https://fire-data.example/modis-sudan.txt"
                82 -> myFile = "https://fire-data.example/modis-sweden.txt"
                83 -> myFile = "https://fire-data.example/modis-switzerland.txt"
                84 -> myFile = "https://fire-data.example/modis-syria.txt"
                85 -> myFile = "https://fire-data.example/modis-tajikstan.txt"
                86 -> myFile = "https://fire-data.example/modis-tanzania.txt"
                87 -> myFile = "https://fire-data.example/modis-thailand.txt"
                88 -> myFile = "https://fire-data.example/modis-turkey.txt"
                89 -> myFile = "https://fire-data.example/modis-turkmenistan.txt"
                90 -> myFile = "https://fire-data.example/modis-uganda.txt"
                91 -> myFile = "https://fire-data.example/modis-ukraine.txt"
                92 -> myFile = "https://fire-data.example/modis-united-kingdom.txt"
                93 -> myFile = "https://fire-data.example/modis-uruguay.txt"
                94 -> myFile = "https://fire-data.example/modis-uzbekistan.txt"
                95 -> myFile = "https://fire-data.example/modis-venezuela.txt"
                96 -> myFile = "https://fire-data.example/modis-vietnam.txt"
                97 -> myFile = "https://fire-data.example/modis-yemen.txt"
                98 -> myFile = "https://fire-data.example/modis-zambia.txt"
                99 -> myFile = "https://fire-data.example/modis-zimbabwe.txt"
                else -> myFile =
                    "https://sat-data.example/modis_allmetadata_web_usa-contiguous-hawaii.txt"
            }
        } else {
            when (dataChoice) {
                0 -> myFile = "https://fire-data.example/viirs-afghanistan.txt"
                1 -> myFile = "https://fire-data.example/viirs-algeria.txt"
                2 -> myFile = "https://fire-data.example/viirs-angola.txt"
                3 -> myFile = "https://fire-data.example/viirs-bolivia.txt"
                4 -> myFile = "https://fire-data.example/viirs-brazil.txt"
                5 -> myFile = "https://fire-data.example/viirs-cameroon.txt"
                6 -> myFile = "https://fire-data.example/viirs-central-african-republic.txt"
                7 -> myFile = "https://fire-data.example/viirs-chad.txt"
                8 -> myFile = "https://fire-data.example/viirs-chile.txt"
                9 -> myFile = "https://fire-data.example/viirs-china.txt"
                10 -> myFile = "https://fire-data.example/viirs-colombia.txt"
                11 -> myFile = "https://fire-data.example/viirs-congo.txt"
                12 -> myFile = "https://fire-data.example/viirs-costa-rica.txt"
                13 -> myFile = "https://fire-data.example/viirs-cuba.txt"
                14 -> myFile = "https://fire-data.example/viirs-denmark.txt"
                15 -> myFile = "https://fire-data.example/viirs-dominican-republic.txt"
                16 -> myFile = "https://fire-data.example/viirs-ecuador.txt"
                17 -> myFile = "https://fire-data.example/viirs-egypt.txt"
                18 -> myFile = "https://fire-data.example/viirs-el-salvador.txt"
                19 -> myFile = "https://fire-data.example/viirs-ethiopia.txt"
                20 -> myFile = "https://fire-data.example/viirs-finland.txt"
                21 -> myFile = "https://fire-data.example/viirs-france.txt"
                22 -> myFile = "https://fire-data.example/viirs-germany.txt"
                23 -> myFile = "https://fire-data.example/viirs-ghana.txt"
                24 -> myFile = "https://fire-data.example/viirs-greece.txt"
                25 -> myFile = "https://fire-data.example/viirs-greenland.txt"
                26 -> myFile = "https://fire-data.example/viirs-guatemala.txt"
                27 -> myFile = "https://fire-data.example/viirs-haiti.txt"
                28 -> myFile = "https://fire-data.example/viirs-honduras.txt"
                29 -> myFile = "https://fire-data.example/viirs-hungary.txt"
                30 -> myFile = "https://fire-data.example/viirs-iceland.txt"
                31 -> myFile = "https://fire-data.example/viirs-india.txt"
                32 -> myFile = "https://fire-data.example/viirs-indonesia.txt"
                33 -> myFile = "https://fire-data.example/viirs-iran.txt"
                34 -> myFile = "https://fire-data.example/viirs-iraq.txt"
                35 -> myFile = "https://fire-data.example/viirs-italy.txt"
                36 -> myFile = "https://fire-data.example/viirs-ivory-coast.txt"
                37 -> myFile = "https://fire-data.example/viirs-japan.txt"
                38 -> myFile = "https://fire-data.example/viirs-kenya.txt"
                39 -> myFile = "https://fire-data.example/viirs-kuwait.txt"
                40 -> myFile = "https://fire-data.example/viirs-laos.txt"
                41 -> myFile = "https://fire-data.example/viirs-lebanon.txt"
                42 -> myFile = "https://fire-data.example/viirs-libya.txt"
                43 -> myFile = "https://fire-data.example/viirs-madagascar.txt"
                44 -> myFile = "https://fire-data.example/viirs-malaysia.txt"
                45 -> myFile = "https://fire-data.example/viirs-mali.txt"
                46 -> myFile = "https://fire-data.example/viirs-mauritania.txt"
                47 -> myFile = "https://fire-data.example/viirs-mexico.txt"
                48 -> myFile = "https://fire-data.example/viirs-mongolia.txt"
                49 -> myFile = "https://fire-data.example/viirs-morocco.txt"
                50 -> myFile = "https://fire-data.example/viirs-mozambique.txt"
                51 -> myFile = "https://fire-data.example/viirs-myanmar.txt"
                52 -> myFile = "https://fire-data.example/viirs-nepal.txt"
                53 -> myFile = "https://fire-data.example/viirs-netherlands.txt"
                54 -> myFile = "https://fire-data.example/viirs-nicaragua.txt"
                55 -> myFile = "https://fire-data.example/viirs-niger.txt"
                56 -> myFile = "https://fire-data.example/viirs-nigeria.txt"
                57 -> myFile = "https://fire-data.example/viirs-north-korea.txt"
                58 -> myFile = "https://fire-data.example/viirs-norway.txt"
                59 -> myFile = "https://fire-data.example/viirs-oman.txt"
                60 -> myFile = "https://fire-data.example/viirs-pakistan.txt"
                61 -> myFile = "https://fire-data.example/viirs-panama.txt"
                62 -> myFile = "https://fire-data.example/viirs-papua-new-guinea.txt"
                63 -> myFile = "https://fire-data.example/viirs-paraguay.txt"
                64 -> myFile = "https://fire-data.example/viirs-peru.txt"
                65 -> myFile = "https://fire-data.example/viirs-philippines.txt"
                66 -> myFile = "https://fire-data.example/viirs-poland.txt"
                67 -> myFile = "https://fire-data.example/viirs-portugal.txt"
                68 -> myFile = "https://fire-data.example/viirs-qatar.txt"
                69 -> myFile = "https://fire-data.example/viirs-romania.txt"
                70 -> myFile = "https://fire-data.example/viirs-russia.txt"
                71 -> myFile = "https://fire-data.example/viirs-rwanda.txt"
                72 -> myFile = "https://fire-data.example/viirs-saudi-arabia.txt"
                73 -> myFile = "https://fire-data.example/viirs-senegal.txt"
                74 -> myFile = "https://fire-data.example/viirs-sierra-leone.txt"
                75 -> myFile = "https://fire-data.example/viirs-singapore.txt"
                76 -> myFile = "https://fire-data.example/viirs-somalia.txt"
                77 -> myFile = "https://fire-data.example/viirs-south-africa.txt"
                78 -> myFile = "https://fire-data.example/viirs-south-korea.txt"
                79 -> myFile = "https://fire-data.example/viirs-south-sudan.txt"
                80 -> myFile = "https://fire-data.example/viirs-spain.txt"
                81 -> myFile = "https://fire-data.example/viirs-sudan.txt"
                82 -> myFile = "https://fire-data.example/viirs-sweden.txt"
                83 -> myFile = "https://fire-data.example/viirs-switzerland.txt"
                84 -> myFile = "https://fire-data.example/viirs-syria.txt"
                85 -> myFile = "https://fire-data.example/viirs-tajikstan.txt"
                86 -> myFile = "https://fire-data.example/viirs-tanzania.txt"
                87 -> myFile = "https://fire-data.example/viirs-thailand.txt"
                88 -> myFile = "https://fire-data.example/viirs-turkey.txt"
                89 -> myFile = "https://fire-data.example/viirs-turkmenistan.txt"
                90 -> myFile = "https://fire-data.example/viirs-uganda.txt"
                91 -> myFile = "https://fire-data.example/viirs-ukraine.txt"
                92 -> myFile = "https://fire-data.example/viirs-united-kingdom.txt"
                93 -> myFile = "https://fire-data.example/viirs-uruguay.txt"
                94 -> myFile = "https://fire-data.example/viirs-uzbekistan.txt"
                95 -> myFile = "https://fire-data.example/viirs-venezuela.txt"
                96 -> myFile = "https://fire-data.example/viirs-vietnam.txt"
                97 -> myFile = "https://fire-data.example/viirs-yemen.txt"
                98 -> myFile = "https://fire-data.example/viirs-zambia.txt"
                99 -> myFile = "https://fire-data.example/viirs-zimbabwe.txt"
                else -> myFile =
                    "https://sat-data.example/viirs_allmetadata_web_usa-contiguous-hawaii.txt"
            }
        }

        // Collects every accepted point so the camera can be fitted to all of them after parsing.
        val boundsBuilder = LatLngBounds.Builder()

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(Request.Method.GET, myFile,
            { response ->
                val myItems = response.toString().split("\n".toRegex()).toTypedArray()
                // Splits the response into lines; firstDateSet records whether dateOne has been
                // taken from a row yet.
                var firstDateSet = false
                // Clearing happens only on success, so a failed download leaves the previous
                // points on the map.
                mMap!!.clear()
                clusterManager.clearItems()
                myMarkers.clear()
                myBrightnessValues.clear()
                isPink.clear()
                dateOne = ""
                dateTwo = ""
                var brightestAT = 0.0
                for (str in myItems) {
                    // Kotlin's split with a String argument splits on the literal "|", not on a
                    // regex.
                    val row = str.split("|").toTypedArray()
                    // Rows with fewer than thirteen "|" fields, such as the empty string after a
                    // trailing newline, are skipped.
                    if (row.size >= 13) {
                        val latitudeString =
                            row[0] // decimal degrees
                        val longitudeString =
                            row[1] // decimal degrees
                        val t4String =
                            row[2] // brightness temperature in Kelvin
                        val t5String =
                            row[11] // brightness temperature in Kelvin
                        val dayString =
                            row[5]
                        val frpString =
                            row[4] // Fire Radiative Power (FRP) in megawatts
                        val confidenceString =
                            row[3] // % value
                        val timeString =
                            row[6] // UTC time hhmm
                        val myDayTime = row[12]
                        // Only the code "A" gives "Aqua"; any other value in that field is
                        // labelled "Terra".
                        val myType: String = if (row[9] == "A") {
                            "Aqua"
                        } else {
                            "Terra"
                        }
                        val myDayNight: String = if (myDayTime == "N") {
                            "Night"
                        } else {
                            "Day"
                        }

                        // Choose highest value
                        if (t4String.toDouble() >= brightestAT) {
                            brightestAT = t4String.toDouble()
                        }

                        // For example, a time field of "1342" appears as "13:42 UTC" in the item
                        // title.
                        val gMinutesUTC = addChar(timeString)

                        // Track the first and a later date for the title
                        if (dateOne != dayString) {
                            // Trace for days "08-01", "08-01", "08-02": the first row sets
                            // dateOne, the second matches it and is skipped, and the third sets
                            // dateTwo. A later row with yet another day would overwrite dateTwo.
                            if (firstDateSet) {
                                dateTwo = dayString
                            } else if (!firstDateSet) {
                                dateOne = dayString
                                firstDateSet = true
                            }
                        }
                        // Becomes the cluster item's title: day, time, satellite and day or night.
                        val mySnippet = "$dayString at $gMinutesUTC UTC, $myType Sat, $myDayNight"
                        // Becomes the cluster item's snippet: both brightness temperatures,
                        // radiative power and confidence.
                        val myLines = "Ti4/Ti5 $t4String/$t5String K, FP $frpString MW, $confidenceString% Confidence"
                        // A row whose latitude or longitude is not numeric throws here, inside the
                        // response listener.
                        boundsBuilder.include(LatLng(latitudeString.toDouble(), longitudeString.toDouble()))
                        // Both branches add the same cluster item and brightness value; they
                        // differ only in the flag pushed to isPink.
                        if (dayString == currentDateToCompareTo) {
                            isPink.add(false)
                            val offsetItem = MyItem(latitudeString.toDouble(), longitudeString.toDouble(), mySnippet, myLines)
                            clusterManager.addItem(offsetItem)
                            myBrightnessValues.add(t4String.toDouble())
                        } else {
                            isPink.add(true)
                            val offsetItem = MyItem(latitudeString.toDouble(), longitudeString.toDouble(), mySnippet, myLines)
                            clusterManager.addItem(offsetItem)
                            myBrightnessValues.add(t4String.toDouble())
                        }
                    }
                    // Title choice, evaluated after each line: equal dates, or no second date,
                    // show dateOne alone; otherwise the title is "dateOne to dateTwo", for example
                    // "08-01 to 08-02".
                    if (dateOne == dateTwo) {
                        this@BBCountryMapsActivity.title = dateOne
                    } else if (dateTwo == "") {
                        this@BBCountryMapsActivity.title = dateOne
                    } else if (dateOne == ""){
                        this@BBCountryMapsActivity.title = dateTwo
                    } else {
                        this@BBCountryMapsActivity.title = "$dateOne to $dateTwo"
                    }
                }
                // Renders all items added in the loop as one batch.
                clusterManager.cluster()
                mProgressBar!!.visibility = View.GONE
                // LatLngBounds.Builder.build() throws when no point was included, so an empty
                // result skips the camera fit.
                val mapBounds = if (myBrightnessValues.isNotEmpty()) boundsBuilder.build() else null
                // The 20-pixel padding needs the map to be laid out, which is why both readiness
                // flags are checked.
                if (mapBounds != null && calledOnMapReady && calledGlobalLayoutListener) {
                    // move to markers
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 20))
                }
                // Removing first means each load leaves a single helper marker.
                if (blueMarker != null) {
                    blueMarker!!.remove()
                }
                // Placed after any camera move, so it sits on the new centre; the menu tools use
                // this same camera target.
                blueMarker = mMap!!.addMarker(
                    MarkerOptions().position(mMap!!.cameraPosition.target).title("Map Tools for the ⋮ Side Menu").snippet("The ⋮ Side Menu options are centered here.")
                        .icon(
                            bitmapDescriptorFromVector(applicationContext,
                                R.drawable.ic_baseline_add_24))
                        .draggable(false))
            },
            {
                // On a network or server error, hides the progress indicator and shows a toast;
                // earlier markers and the title stay as they were.
                mProgressBar!!.visibility = View.GONE
                Toast.makeText(applicationContext, "Unable to load fire data.", Toast.LENGTH_SHORT).show()
            })

        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }

    /**
     * Rasterises a drawable resource at its intrinsic size into an ARGB_8888 bitmap, because map
     * marker icons need a bitmap. Throws if the resource cannot be loaded.
     */
    private fun bitmapDescriptorFromVector(
        context: Context,
        @DrawableRes vectorResId: Int
    ): BitmapDescriptor {
        return ContextCompat.getDrawable(context, vectorResId)!!.run {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }

    /**
     * Runs once from getMapAsync and again from clickedRefresh. It stores the map, sets the ready
     * flag, configures the map and starts a download.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true

        // A new manager replaces any earlier one; its items are refilled by getDataComplex.
        clusterManager = ClusterManager(this, mMap)
        // Lets the cluster manager re-cluster when the camera stops moving and handle marker taps.
        mMap!!.setOnCameraIdleListener(clusterManager)
        mMap!!.setOnMarkerClickListener(clusterManager)

        when (myMapType) {
            0 -> mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        // Removes every marker, including the old helper marker, before the new load starts.
        mMap!!.clear()

        // traffic enabled
        if (trafficEnabled == 1) {
            mMap!!.isTrafficEnabled = true
        }

        // Disable Map Toolbar:
        mMap!!.uiSettings.isMapToolbarEnabled = false

        // Keep the map tools marker at the camera center
        mMap!!.setOnCameraMoveListener {
            // Keeps the helper marker under the camera centre while the user pans.
            if (blueMarker != null) {
                blueMarker!!.setPosition(mMap!!.cameraPosition.target)
            }
        }

        getDataComplex()
    }

    /**
     * Cluster item for one fire row; its title and snippet are the strings built in
     * getDataComplex.
     */
    inner class MyItem : ClusterItem {
        private val mPosition: LatLng
        private val mTitle: String
        private val mSnippet: String

        /**
         * Position, title and snippet are fixed at construction.
         */
        constructor(
            lat: Double,
            lng: Double,
            title: String,
            snippet: String
        ) {
            mTitle = title
            mSnippet = snippet
            mPosition = LatLng(lat, lng)
        }

        override fun getPosition(): LatLng {
            return mPosition
        }

        override fun getTitle(): String {
            return mTitle
        }

        override fun getSnippet(): String {
            return mSnippet
        }
    }

    /**
     * Inflates the side menu; returning true lets it be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.modisviirsmenunoweather, menu)
        return true
    }
}
