/*
 * Shows one wildfire incident on a Google map. onCreate reads the map type and traffic preferences
 * and requests the map; onMapReady applies them and calls getData. getData downloads a text feed,
 * picks the record at the RSS_INDEX extra and drops a marker whose info window opens that record's
 * web page. A second marker is kept at the camera center, and the menu handlers read that center
 * to show coordinates, open directions or weather pages, or pass the point to WeatherActivity. The
 * map reference and a URL dictionary keyed by "lat,lon" are shared between the feed callback and
 * the click listeners.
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
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.util.regex.Pattern
import kotlin.text.Regex

class SpecificFireMapActivity : AppCompatActivity(),
    OnMapReadyCallback {
    /**
     * Set only in onMapReady; every menu handler and getData dereference it with !!, so they rely
     * on the map being ready first.
     */
    private var mMap: GoogleMap? = null
    private lateinit var myURL: String
    /**
     * The map tools marker, re-created by each getData and moved to the camera target on every
     * camera move.
     */
    var blueMarker: Marker? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Overwritten in onCreate from preferences; 0 normal, 1 satellite, 2 hybrid, any other value
     * terrain.
     */
    var myMapType = 3
    var trafficEnabled = 1
    private var firstMove = true
    private var calledOnMapReady = false
    private var calledGlobalLayoutListener = false
    /**
     * Maps "latitude,longitude" strings to incident URLs; the info window listener rebuilds the
     * same key from the tapped marker's position, so both sides must format coordinates
     * identically.
     */
    private val dictionary: MutableMap<String, String> = HashMap()
    /**
     * Created lazily by getData and reused across refreshes; cleared in onDestroy.
     */
    private var requestQueue: RequestQueue? = null


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.modisviirsmenu, menu)
        return true
    }

    fun clickedInfo(item: MenuItem) {
        val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/app-help/wildfire-info.html"))
        startActivity(browserIntent)
    }


    /**
     * Formats the camera center to six decimals for display and copying; String.format follows the
     * default locale, so a value like 34.1234567 may come out as "34,123457" and the comma replace
     * turns it back into "34.123457".
     */
    fun clickedLocationDetails(item: MenuItem) {
        var taggedLatitude = mMap!!.cameraPosition.target.latitude.toString()
        taggedLatitude = String.format("%.6f", taggedLatitude.toDouble())
        var taggedLongitude =  mMap!!.cameraPosition.target.longitude.toString()
        taggedLongitude = String.format("%.6f", taggedLongitude.toDouble())
        taggedLatitude = taggedLatitude.replace(",", ".")
        taggedLongitude = taggedLongitude.replace(",", ".")


        val builder = AlertDialog.Builder(this)
        builder.setMessage("Latitude/Longitude:\n$taggedLatitude, $taggedLongitude").setCancelable(
            false)
            .setPositiveButton("Copy Lat/Lon") { dialog, id ->

                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("", "$taggedLatitude, $taggedLongitude")
                clipboard.setPrimaryClip(clip)

            }
            .setNegativeButton("Done") { dialog, id ->
                dialog.cancel()
            }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }


    /**
     * Opens a maps URL centered on the camera target at zoom 16.
     */
    fun clickedDirections(item: MenuItem) {
        val latitude = mMap!!.cameraPosition.target.latitude
        val longitude = mMap!!.cameraPosition.target.longitude
        val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/@$latitude,$longitude,16z"))
        startActivity(browserIntent)
    }

    fun clickedLocationNews(item: MenuItem) {
        //not applicable for this view
    }

    fun clickedWeather(item: MenuItem) {
        val latitude = mMap!!.cameraPosition.target.latitude.toString()
        val longitude = mMap!!.cameraPosition.target.longitude.toString()
        val browserIntent =
            Intent(Intent.ACTION_VIEW,
                Uri.parse("https://forecast.weather.gov/MapClick.php?lat=" + latitude + "&lon=" + longitude +"&unit=0&lg=english&FcstType=text&TextType=2") )
        startActivity(browserIntent)
    }

    fun clickedRefresh(item: MenuItem) {
        getData()
    }

    /**
     * Stores the camera center as strings under mapLatitude and mapLongitude in MyPreferences,
     * then starts WeatherActivity.
     */
    fun clickedWeather2(item: MenuItem) {
        val prefs = applicationContext.getSharedPreferences(
            "MyPreferences", MODE_PRIVATE
        )
        val editor = prefs.edit()
        editor.putString("mapLatitude", mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap!!.cameraPosition.target.longitude.toString())
        editor.apply()
        val mapactivityIntent = Intent(this, WeatherActivity::class.java)
        startActivity(mapactivityIntent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_specific_fire_map)

        val prefs = applicationContext.getSharedPreferences(
            "MyPreferences", MODE_PRIVATE
        )
        myMapType = prefs.getInt("mapType", 0)
        // Missing keys give map type 0 (normal) and traffic on.
        trafficEnabled = prefs.getInt("trafficOn", 1)//default traffic to on if no value exists.


        val titleAsStringSelection = intent.getStringExtra("RSS_TITLE")
        super.setTitle(titleAsStringSelection)


        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        // onMapReady runs asynchronously after this, and it triggers the first data load.
        mapFragment!!.getMapAsync(this)

        // Records that the map fragment has been laid out.
        mapFragment!!.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            if (calledOnMapReady) {
            }
        }
    }

    override fun onDestroy() {
        // Stops the queue's dispatching and drops it, so a later getData would build a new one.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true

        when (myMapType) {
            0 -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        mMap!!.uiSettings.isMapToolbarEnabled = false
        if (trafficEnabled==1)
            mMap!!.isTrafficEnabled = true


        // Tapping an incident's info window opens its stored URL; the map tools marker is matched
        // by title and ignored.
        mMap!!.setOnInfoWindowClickListener { arg0 ->
            val lookupLatLng: String =
                (arg0.position
                    .latitude.toString() + "," + arg0.position.longitude.toString())

            if (arg0.title == "Map Tools for the ⋮ Side Menu")
            {
                //no URL was added for this marker
            } else {
                val webpageURL = dictionary[lookupLatLng]
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webpageURL))

                startActivity(browserIntent)
            }


        }

        // Keeps the map tools marker at the center of the camera.
        mMap!!.setOnCameraMoveListener {
            if (blueMarker != null) {
                blueMarker!!.position = mMap!!.cameraPosition.target
            }
        }
        getData()

    }





    fun getData() {

        val index = intent.getStringExtra("RSS_INDEX")!!.toInt()

        // The Elvis operator keeps one queue for this activity; "also" stores the new queue the
        // first time.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val url = "https://feed.example/inciweb_current_incidents_epoch.txt"

        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->

                // Records are separated by ~~~~~ and fields within a record by |.
                val incidentsArray = response.split("~~~~~").toTypedArray()

                //clear old data
                dictionary.clear()
                // Clearing removes every marker, including the old map tools marker, before the
                // record is drawn again.
                mMap!!.clear()

                val individualIncidentData =incidentsArray[index].split(Regex(Pattern.quote("|"))).dropLastWhile { it.isEmpty() }.toTypedArray()

                // A record with one field or fewer gets no incident marker; only the map tools
                // marker is added at the current camera.
                if (individualIncidentData.size > 1) {
                    val objectAsLatLng = LatLng(individualIncidentData[2].toDouble(), individualIncidentData[3].toDouble())
                    val marker = mMap!!.addMarker(MarkerOptions()
                        .position(objectAsLatLng)
                        .title("InciWeb Location")
                        .snippet("Tap this window for more info")
                    )
                    myURL = individualIncidentData[5]
                    dictionary[objectAsLatLng.latitude.toString() + "," + objectAsLatLng.longitude.toString()] = myURL
                    // Centers on the incident and sets zoom 8, so the map tools marker added below
                    // lands on the incident.
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLng(objectAsLatLng))
                    mMap!!.moveCamera(CameraUpdateFactory.zoomTo(8f))
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLng(objectAsLatLng))
                    marker!!.showInfoWindow()



                }

                blueMarker?.remove()
                // Placed at the camera target after the moves above; the camera move listener then
                // keeps it centered.
                blueMarker = mMap!!.addMarker(MarkerOptions()
                    .position(mMap!!.cameraPosition.target)
                    .title("Map Tools for the ⋮ Side Menu")
                    .snippet("The ⋮ Side Menu options are centered here.")
                    .icon(
                        bitmapDescriptorFromVector(this,
                            R.drawable.ic_baseline_add_24)
                    )
                    .draggable(false)
                )


            },
            { Toast.makeText(applicationContext, "Unable to load fire data.", Toast.LENGTH_SHORT).show() })

// Add the request to the RequestQueue.
        queue.add(stringRequest)
    }

    /**
     * Draws a vector drawable into an ARGB_8888 bitmap at its intrinsic size, because marker icons
     * take a bitmap descriptor.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable!!.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
