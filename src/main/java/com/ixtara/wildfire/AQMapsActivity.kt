/*
 * Shows PM2.5 air-quality stations as colored markers on a map. onCreate reads the saved map type,
 * the traffic setting and the MAP_INDEX extra, then asks for the map asynchronously. onMapReady
 * configures the map and calls getDataComplex, which picks a text feed by dataChoice, fetches it
 * with Volley, turns its pipe-separated lines into markers and fits the camera once both readiness
 * flags are set. A marker kept at the camera center follows every pan. The menu handlers use that
 * same camera target to open browser pages, show a coordinates dialog or hand the location to
 * WeatherActivity.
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
 * The clicked* handlers take a MenuItem parameter that they never read, and this annotation
 * silences the warnings for it.
 */
@Suppress("UNUSED_PARAMETER")
class AQMapsActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs, so every handler that uses mMap!! throws if it is invoked
     * before the map is ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * Index into the feed table in getDataComplex. It is set from the MAP_INDEX extra, and any
     * index with no branch makes getDataComplex return without a request.
     */
    var dataChoice = 0
    /**
     * 0 gives normal, 1 satellite, 2 hybrid and anything else terrain. onCreate overwrites this
     * with the saved value, which defaults to 0.
     */
    var myMapType = 3
    /**
     * Only the value 1 changes the map: onMapReady turns traffic on for it and never turns it off.
     */
    var trafficEnabled = 1
    var pm25Selected = true
    /**
     * Both flags must be true before the camera is fitted to bounds, because newLatLngBounds with
     * only a padding argument throws if the map has not been laid out yet.
     */
    private var calledOnMapReady = false
    private var calledGlobalLayoutListener = false
    /**
     * The tool marker at the camera center. It is removed before each fetch, re-added after a
     * successful response and moved by the camera-move listener.
     */
    var blueMarker: Marker? = null
    var myMarkers: ArrayList<MarkerOptions> = ArrayList()
    var centerUSA = LatLng(42.5558, -114.4701)

    /**
     * Opens the help page in whatever app handles ACTION_VIEW for the URL.
     */
    fun clickedInfo(item: MenuItem) {
        val url = "https://apphelp.example/app-help/wildfire-info.html"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Builds a map URL at the current camera target with zoom level 16.
     */
    fun clickedDirections(item: MenuItem) {
        val myLat = mMap!!.cameraPosition.target.latitude
        val myLon = mMap!!.cameraPosition.target.longitude
        val uri =
            "https://www.google.com/maps/@$myLat,$myLon,16z"
        val i2 = Intent(Intent.ACTION_VIEW)
        i2.data = Uri.parse(uri)
        startActivity(i2)
    }

    /**
     * Reruns the whole setup: map type, traffic, clearing the map, the move listener and a new
     * fetch. It throws if the map is not ready yet.
     */
    fun clickedRefresh(item: MenuItem) {
        onMapReady(mMap!!)
    }

    fun clickedEmail(item: MenuItem) {
        Toast.makeText(
            applicationContext, "Please email support@apphelp.example",
            Toast.LENGTH_SHORT
        ).show()
    }

    fun clickedFAQ(item: MenuItem) {
    }

    fun clickedLocationNews(item: MenuItem) {
    }

    fun clickedLocationDetails(item: MenuItem) {
        val temp1 = mMap!!.cameraPosition.target.latitude.toString()
        val temp3 = "%.6f".format(temp1.toDouble())
        val temp2 = mMap!!.cameraPosition.target.longitude.toString()
        val temp4 = "%.6f".format(temp2.toDouble())
        // format uses the default locale, which may write a comma as the decimal separator;
        // replacing it with a dot turns 42,555800 back into 42.555800.
        val myLat = temp3.replace(",", ".")
        val myLon = temp4.replace(",", ".")

        val alertDialog = AlertDialog.Builder(this)
        // With setCancelable(false), only the two buttons dismiss the dialog.
        alertDialog.setMessage("Latitude/Longitude:\n$myLat, $myLon")
            .setCancelable(false)
            .setPositiveButton(
                "Copy Lat/Lon"
            ) { dialog, i ->
                val clipboard = this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the same text the dialog shows, with an empty clip label.
                val clipData = ClipData.newPlainText("", "$myLat, $myLon")
                clipboard.setPrimaryClip(clipData)
            }
            .setNegativeButton(
                "Done"
            ) { dialog, i -> dialog.cancel() }
        val myAlertDialog = alertDialog.create()
        myAlertDialog.setTitle("Map Tools Location Details")
        myAlertDialog.show()
    }

    /**
     * Hands the camera target to WeatherActivity through the MyPreferences file. apply updates the
     * in-memory preferences at once, so the started activity can read the values even before they
     * reach disk.
     */
    fun clickedWeather2(item: MenuItem) {
        val sharedPreferences: SharedPreferences =
            applicationContext.getSharedPreferences(
                "MyPreferences",
                Context.MODE_PRIVATE
            )
        val editor = sharedPreferences.edit()
        editor.putString(
            "mapLatitude",
            mMap!!.cameraPosition.target.latitude.toString()
        )
        editor.putString(
            "mapLongitude",
            mMap!!.cameraPosition.target.longitude.toString()
        )
        editor.apply()
        val myIntent = Intent(this, WeatherActivity::class.java)
        startActivity(myIntent)
    }

    /**
     * Here the coordinates go into the query as raw Double.toString values, not formatted to six
     * decimals as in clickedLocationDetails.
     */
    fun clickedWeather(item: MenuItem) {
        // open weather in browser
        val temp1 = mMap!!.cameraPosition.target.latitude.toString()
        val temp2 = mMap!!.cameraPosition.target.longitude.toString()
        val weatherUrl = "https://forecast.weather.gov/MapClick.php?lat=$temp1&lon=$temp2&unit=0&lg=english&FcstType=text&TextType=2"
        val i2 = Intent(Intent.ACTION_VIEW)
        i2.data = Uri.parse(weatherUrl)
        startActivity(i2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aqmaps)
        super.setTitle("PM2.5 Air Quality Map")

        val sharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // With no saved value this gives 0, a normal map, replacing the field's default of 3.
        myMapType = sharedPreferences.getInt("mapType", 0)
        trafficEnabled = sharedPreferences.getInt("trafficOn", 1)

        val mySelection = intent.getStringExtra("MAP_INDEX")
        // The extra must be present and hold an integer string; otherwise this throws a
        // NullPointerException or a NumberFormatException.
        dataChoice = mySelection!!.toInt()

        val mapFragment = this.supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady runs later, once the map is available, and only then does data loading start.
        mapFragment.getMapAsync(this)

        // Set listener to check when the map's layout has been inflated
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            // The listener is never removed, so it runs on every layout pass, but it only ever
            // sets the flag to true.
            calledGlobalLayoutListener = true
        }
    }

    /**
     * Created on first use by getDataComplex. If no fetch ever ran, onDestroy creates the queue
     * only to stop it.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers so that no further responses are delivered
        // after the activity is gone.
        requestQueue.stop()
        super.onDestroy()
    }

    /**
     * Picks the feed for dataChoice and requests it. On success, it replaces all markers, fits the
     * camera where possible and re-adds the center tool marker. On failure, it only shows a toast.
     */
    private fun getDataComplex() {
        val queue = requestQueue

        // Removes the tool marker first; it comes back only if the request succeeds.
        blueMarker?.remove()

        // Maps the selection index to a feed URL, and any index without a branch yields "none".
        var url = when (dataChoice) {
            0 -> "https://aqdata.example/pm25-usaal.txt"
            1 -> "https://aqdata.example/pm25-usaak.txt"
            2 -> "https://aqdata.example/pm25-usaar.txt"
            3 -> "https://aqdata.example/pm25-usaaz.txt"
            4 -> ""
            5 -> "https://aqdata.example/pm25-usaco.txt"
            6 -> "https://aqdata.example/pm25-usact.txt"
            7 -> "https://aqdata.example/pm25-usade.txt"
            8 -> "https://aqdata.example/pm25-usafl.txt"
            9 -> "https://aqdata.example/pm25-usaga.txt"
            10 -> "https://aqdata.example/pm25-usahi.txt"
            11 -> "https://aqdata.example/pm25-usaid.txt"
            12 -> "https://aqdata.example/pm25-usail.txt"
            13 -> "https://aqdata.example/pm25-usain.txt"
            14 -> "https://aqdata.example/pm25-usaia.txt"
            15 -> "https://aqdata.example/pm25-usaks.txt"
            16 -> "https://aqdata.example/pm25-usaky.txt"
            17 -> "https://aqdata.example/pm25-usala.txt"
            18 -> "https://aqdata.example/pm25-usame.txt"
            21 -> "https://aqdata.example/pm25-usami.txt"
            20 -> "https://aqdata.example/pm25-usamd.txt"
            22, 19 -> "https://aqdata.example/pm25-usamn.txt"
            23 -> "https://aqdata.example/pm25-usams.txt"
            24 -> "https://aqdata.example/pm25-usamo.txt"
            25 -> "https://aqdata.example/pm25-usamt.txt"
            26 -> "https://aqdata.example/pm25-usane.txt"
            27 -> "https://aqdata.example/pm25-usanv.txt"
            28 -> "https://aqdata.example/pm25-usanj.txt"
            29 -> "https://aqdata.example/pm25-usanm.txt"
            30 -> "https://aqdata.example/pm25-usany.txt"
            31 -> "https://aqdata.example/pm25-usanc.txt"
            32 -> "https://aqdata.example/pm25-usand.txt"
            33 -> "https://aqdata.example/pm25-usanh.txt"
            34 -> "https://aqdata.example/pm25-usaok.txt"
            35 -> "https://aqdata.example/pm25-usaoh.txt"
            36 -> "https://aqdata.example/pm25-usaor.txt"
            37 -> "https://aqdata.example/pm25-usapa.txt"
            38 -> "https://aqdata.example/pm25-usari.txt"
            39 -> "https://aqdata.example/pm25-usasc.txt"
            40 -> "https://aqdata.example/pm25-usasd.txt"
            41 -> "https://aqdata.example/pm25-usatn.txt"
            42 -> "https://aqdata.example/pm25-usatx.txt"
            43 -> "https://aqdata.example/pm25-usaut.txt"
            44 -> "https://aqdata.example/pm25-usavt.txt"
            45 -> "https://aqdata.example/pm25-usava.txt"
            46 -> "https://aqdata.example/pm25-usawa.txt"
            47 -> "https://aqdata.example/pm25-usawv.txt"
            48 -> "https://aqdata.example/pm25-usawi.txt"
            49 -> "https://aqdata.example/pm25-usawy.txt"
            50 -> "https://aqdata.example/pm25-usadc.txt"
            51 -> "https://aqdata.example/pm25-usapr.txt"
            52 -> "https://aqdata.example/pm25-usavi.txt"
            else -> "none"
        }

        // Returns with no request at all, so the map stays as onMapReady left it, without the tool
        // marker.
        if (url == "none") return

        // The response callback fills both the builder and hasPoints. build throws when no point
        // was included, so hasPoints guards the camera fit.
        val builder = LatLngBounds.Builder()
        var hasPoints = false

        val activity = this
        val stringRequest = StringRequest(Request.Method.GET, url,
            { response ->
                val responseAsStringOrWhatever: String = response.toString()
                // Each line holds fields separated by a pipe: 1 is the UTC time, 2 the value, 3
                // the level code, 4 the original value, 5 the latitude and 6 the longitude. Lines
                // with fewer than seven fields, such as a blank last line, are skipped.
                val tempList: List<String> = responseAsStringOrWhatever.split("\n")
                // clear also removes the old tool marker, so the later blueMarker?.remove() has
                // nothing left to remove.
                mMap!!.clear()
                myMarkers.clear()
                for (s in tempList) {
                    val tempList2: List<String> = s.split("|")
                    if (tempList2.size >= 7) {
                        val latAsString = tempList2[5]
                        val lonAsString = tempList2[6]
                        val valueAsString = tempList2[2]
                        val origValueAsString = tempList2[4]
                        val date_utc = tempList2[1]
                        var legend = tempList2[3]
                        // Turns the one-letter code into a level name and an AQI range. An unknown
                        // code keeps the raw letter and an empty range, so its point still counts
                        // toward the bounds but gets no marker.
                        val myAqi: String = when (legend) {
                            "G" -> {
                                legend = "Good"
                                "AQI ~ 0-50"
                            }
                            "S" -> {
                                legend = "UnhealthySensitiveGroups"
                                "AQI ~ 101-150"
                            }
                            "U" -> {
                                legend = "Unhealthy"
                                "AQI ~ 151-200"
                            }
                            "V" -> {
                                legend = "VeryUnhealthy"
                                "AQI ~ 201-300"
                            }
                            "H" -> {
                                legend = "Hazardous"
                                "AQI ~ 301-500"
                            }
                            "M" -> {
                                legend = "Moderate"
                                "AQI ~ 51-100"
                            }
                            else -> ""
                        }
                        // Both coordinates must parse as numbers, or the line is skipped entirely
                        // and left out of the bounds as well.
                        if (latAsString.toDoubleOrNull() != null) {
                            if ((lonAsString.toDoubleOrNull() != null)) {
                                val myLat = latAsString.toDouble()
                                val myLon = lonAsString.toDouble()
                                // For example, value 12.3 with code G gives a title that starts
                                // with 12.3, then the unit, then "Good, AQI ~ 0-50".
                                val temp87 = "$valueAsString \u03BCg/\u33A5" + ", " + legend + ", " + myAqi
                                // The snippet is the time followed by " UTC, " and then the
                                // original value field.
                                val temp89 = "$date_utc UTC" + ", " + origValueAsString

                                // add the marker...
                                val tempLatLng = LatLng(myLat, myLon)

                                // include location in the camera bounds
                                builder.include(tempLatLng)
                                hasPoints = true

                                // Each level gets a default marker at a hue given in degrees, and
                                // Hazardous and VeryUnhealthy share hue 270. The added markers are
                                // not kept anywhere.
                                when (legend) {
                                    "Moderate" -> {
                                        // add the marker to the map
                                        mMap!!.addMarker(
                                            MarkerOptions()
                                                .position(tempLatLng)
                                                .title(temp87)
                                                .snippet(temp89)
                                                .icon(BitmapDescriptorFactory.defaultMarker(60.0F))
                                        )
                                    }
                                    "Hazardous" -> {
                                        // add the marker to the map
                                        mMap!!.addMarker(
                                            MarkerOptions()
                                                .position(tempLatLng)
                                                .title(temp87)
                                                .snippet(temp89)
                                                .icon(BitmapDescriptorFactory.defaultMarker(270.0F))
                                        )
                                    }
                                    "VeryUnhealthy" -> {
                                        // add the marker to the map
                                        mMap!!.addMarker(
                                            MarkerOptions()
                                                .position(tempLatLng)
                                                .title(temp87)
                                                .snippet(temp89)
                                                .icon(BitmapDescriptorFactory.defaultMarker(270.0F))
                                        )
                                    }
                                    "Good" -> {
                                        // add the marker to the map
                                        mMap!!.addMarker(
                                            MarkerOptions()
                                                .position(tempLatLng)
                                                .title(temp87)
                                                .snippet(temp89)
                                                .icon(BitmapDescriptorFactory.defaultMarker(120.0F))
                                        )
                                    }
                                    "Unhealthy" -> {
                                        // add the marker to the map
                                        mMap!!.addMarker(
                                            MarkerOptions()
                                                .position(tempLatLng)
                                                .title(temp87)
                                                .snippet(temp89)
                                                .icon(BitmapDescriptorFactory.defaultMarker(0.0F))
                                        )
                                    }
                                    "UnhealthySensitiveGroups" -> {
                                        // add the marker to the map
                                        mMap!!.addMarker(
                                            MarkerOptions()
                                                .position(tempLatLng)
                                                .title(temp87)
                                                .snippet(temp89)
                                                .icon(BitmapDescriptorFactory.defaultMarker(30.0F))
                                        )
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }
                // Fits the camera only when the map is ready, its layout is done and at least one
                // station was read, with 20 pixels of padding.
                if (calledOnMapReady && calledGlobalLayoutListener && hasPoints) {
                    // fit the camera to all stations, with padding
                    val bounds = builder.build()
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
                }
                // Placed after the camera fit, so the marker appears at the new center that the
                // menu tools read.
                blueMarker?.remove()
                blueMarker = mMap!!.addMarker(
                    MarkerOptions()
                        .position(mMap!!.cameraPosition.target)
                        .title("Map Tools for the \u22EE Side Menu")
                        .snippet("The \u22EE Side Menu options are centered here.")
                        .icon(activity.bitmapDescriptorFromVector(activity.applicationContext, R.drawable.ic_baseline_add_24))
                        .draggable(false)
                )
            },
            { Toast.makeText(applicationContext, "Could not load air quality data.", Toast.LENGTH_SHORT).show() }
        )
        // Volley delivers the response on the main thread, where map calls are allowed. The same
        // queue is used for every call.
        queue.add(stringRequest)
    }

    /**
     * Rasterizes a vector drawable at its intrinsic size. Without setBounds, the drawable's bounds
     * stay empty and nothing is drawn; if the resource is missing, the !! throws.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId :Int): BitmapDescriptor {
        return ContextCompat.getDrawable(context, vectorResId)!!.run {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }

    /**
     * Called once through getMapAsync and again on every refresh, so each step here must be safe
     * to repeat.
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

        // Removes earlier markers before the new fetch replaces them.
        mMap!!.clear()

        if (trafficEnabled == 1) mMap!!.isTrafficEnabled = true

        // Hides the map toolbar that would otherwise appear when a marker is tapped.
        mMap!!.uiSettings.isMapToolbarEnabled = false

        // Keeps the tool marker on the camera target during pans, the same point that the menu
        // tools use.
        mMap!!.setOnCameraMoveListener {
            blueMarker?.position = mMap!!.cameraPosition.target
        }

        // Starts the fetch only after mMap is set, because the response callback dereferences it.
        getDataComplex()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.modisviirsmenu, menu)
        // Returning true shows the inflated menu.
        return true
    }
}
