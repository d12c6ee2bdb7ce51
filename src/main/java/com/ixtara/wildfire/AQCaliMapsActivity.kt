/*
 * Shows PM2.5 air-quality readings for one California county on a map, with the county picked by
 * the integer in the MAP_INDEX intent extra. onCreate reads the saved map preferences and sets the
 * title, then asks the map fragment for the map. onMapReady styles the map and calls
 * getDataComplex, which downloads a pipe-separated text file and turns each valid row into a
 * marker coloured by its air-quality category. The menu handlers act on the current camera centre:
 * they open pages, show or copy coordinates, or hand the centre to WeatherActivity through shared
 * preferences. A second marker follows the camera centre to show where those menu actions apply.
 */
package com.ixtara.wildfire

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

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

import java.util.ArrayList

class AQCaliMapsActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Null until onMapReady runs, so every handler that dereferences it with !! throws if the menu
     * is used before the map is ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * Map type code, replaced in onCreate by the saved "mapType" preference (default 0);
     * onMapReady maps 0 normal, 1 satellite, 2 hybrid, anything else terrain.
     */
    var myMapType: Int = 3
    /**
     * 1 turns traffic on in onMapReady; any other value leaves the map's traffic setting
     * unchanged.
     */
    var trafficEnabled: Int = 1
    var pm25Selected: Boolean = true
    var myMarkers: ArrayList<MarkerOptions> = arrayListOf<MarkerOptions>()
    var centerUSA: LatLng = LatLng(42.5558, -114.4701)

    /**
     * The marker that onMapReady's camera-move listener keeps on the camera centre; it is
     * recreated after every successful data load.
     */
    var blueMarker: Marker? = null
    /**
     * County index from the MAP_INDEX extra; 0 to 57 select both the title and the data file, in
     * the same order in both lists.
     */
    var dataChoice: Int = 0
    /**
     * Set on the first onMapReady and never reset, so it only gates the camera fit on the map
     * being ready.
     */
    private var calledOnMapReady: Boolean = false
    /**
     * Set by the first global layout pass of the map view. Moving the camera to bounds with
     * padding needs a laid-out map, so the fit in getDataComplex waits for this.
     */
    private var calledGlobalLayoutListener: Boolean = false
    private var requestQueue: RequestQueue? = null

    fun clickedInfo(item: MenuItem) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://apps.example/app-help/wildfire-info.html")
            )
        )
    }

    fun clickedFAQ(item: MenuItem) {
    }

    fun clickedDirections(item: MenuItem) {
        // Both coordinates come from the camera target, which is the visible map centre; the URL
        // asks for zoom 16 there.
        val latitude: Double = mMap!!.cameraPosition.target.latitude
        val longitude: Double = mMap!!.cameraPosition.target.longitude
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/@$latitude,$longitude,16z")
            )
        )
    }

    fun clickedRefresh(item: MenuItem) {
        // Re-runs the full setup on the existing map: the map type is applied again, the map is
        // cleared and the data is fetched again.
        onMapReady(mMap!!)
    }

    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext, "Please email support@apps.example", Toast.LENGTH_SHORT).show()
    }

    fun clickedLocationDetails(item: MenuItem) {
        val mapLatCoord: String = mMap!!.cameraPosition.target.latitude.toString()
        // String.format uses the default locale, so some locales print a comma as the decimal
        // separator, e.g. 37.123456789 becomes "37,123457"; the replace calls below turn it back
        // into "37.123457".
        var myCenterLatCoord: String = String.format("%.6f", mapLatCoord.toDouble())
        val mapLonCoord: String = mMap!!.cameraPosition.target.longitude.toString()
        var myCenterLonCoord: String = String.format("%.6f", mapLonCoord.toDouble())
        myCenterLatCoord = myCenterLatCoord.replace(",", ".")
        myCenterLonCoord = myCenterLonCoord.replace(",", ".")
        val builder = AlertDialog.Builder(this)
        // The dialog is not cancelable, so only its two buttons close it.
        builder.setMessage("Latitude/Longitude:\n$myCenterLatCoord, $myCenterLonCoord").setCancelable(false)
            .setPositiveButton(
                "Copy Lat/Lon"
            ) { dialog, id ->
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets the same "lat, lon" text that the dialog shows.
                val clip = ClipData.newPlainText("", "$myCenterLatCoord, $myCenterLonCoord")
                clipboard.setPrimaryClip(clip)
            }.setNegativeButton(
                "Done"
            ) { dialog, id -> dialog.cancel() }
        val alert: AlertDialog = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    fun clickedWeather2(item: MenuItem) {
        val sp: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sp.edit()
        // Stored as Double.toString text, which always uses a dot. apply updates the in-memory
        // preferences at once and writes to disk later, so the values are present before
        // WeatherActivity starts.
        editor.putString("mapLatitude", mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap!!.cameraPosition.target.longitude.toString())
        editor.apply()
        startActivity(Intent(this, WeatherActivity::class.java))
    }

    fun clickedWeather(item: MenuItem) {
        // Sends the camera centre to an external text-forecast page through an ACTION_VIEW intent.
        val latitude: String = mMap!!.cameraPosition.target.latitude.toString()
        val longitude: String = mMap!!.cameraPosition.target.longitude.toString()
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://forecast.weather.gov/MapClick.php?lat=$latitude&lon=$longitude&unit=0&lg=english&FcstType=text&TextType=2")
            )
        )
    }

    fun clickedLocationNews(item: MenuItem) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aqmaps)

        val sp: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // These preference reads replace the field defaults; with no saved values the map type is
        // normal and traffic is on.
        myMapType = sp.getInt("mapType", 0)
        trafficEnabled = sp.getInt("trafficOn", 1)

        val mapIndexTemp = intent.getStringExtra("MAP_INDEX")
        // Throws if the extra is missing (!!) or is not an integer string (toInt). An integer
        // outside 0 to 57 does not throw: it gets the bare "PM2.5 " title, and getDataComplex
        // loads nothing.
        dataChoice = mapIndexTemp!!.toInt()

        // Example: an index of 18 gives "PM2.5 Los Angeles Co" here and also picks the Los Angeles
        // file in getDataComplex.
        val title = when(dataChoice) {
            0 -> "PM2.5 Alameda Co"
            1 -> "PM2.5 Alpine Co"
            2 -> "PM2.5 Amador Co"
            3 -> "PM2.5 Butte Co"
            4 -> "PM2.5 Calaveras Co"
            5 -> "PM2.5 Colusa Co"
            6 -> "PM2.5 Contra Costa Co"
            7 -> "PM2.5 Del Norte Co"
            8 -> "PM2.5 El Dorado Co"
            9 -> "PM2.5 Fresno Co"
            10 -> "PM2.5 Glenn Co"
            11 -> "PM2.5 Humboldt Co"
            12 -> "PM2.5 Imperial Co"
            13 -> "PM2.5 Inyo Co"
            14 -> "PM2.5 Kern Co"
            15 -> "PM2.5 Kings Co"
            16 -> "PM2.5 Lake Co"
            17 -> "PM2.5 Lassen Co"
            18 -> "PM2.5 Los Angeles Co"
            19 -> "PM2.5 Madera Co"
            20 -> "PM2.5 Marin Co"
            21 -> "PM2.5 Mariposa Co"
            22 -> "PM2.5 Mendocino Co"
            23 -> "PM2.5 Merced Co"
            24 -> "PM2.5 Modoc Co"
            25 -> "PM2.5 Mono Co"
            26 -> "PM2.5 Monterey Co"
            27 -> "PM2.5 Napa Co"
            28 -> "PM2.5 Nevada Co"
            29 -> "PM2.5 Orange Co"
            30 -> "PM2.5 Placer Co"
            31 -> "PM2.5 Plumas Co"
            32 -> "PM2.5 Riverside Co"
            33 -> "PM2.5 Sacramento Co"
            34 -> "PM2.5 San Benito Co"
            35 -> "PM2.5 San Bernardino Co"
            36 -> "PM2.5 San Diego Co"
            37 -> "PM2.5 San Francisco Co"
            38 -> "PM2.5 San Joaquin Co"
            39 -> "PM2.5 San Luis Obispo Co"
            40 -> "PM2.5 San Mateo Co"
            41 -> "PM2.5 Santa Barbara Co"
            42 -> "PM2.5 Santa Clara Co"
            43 -> "PM2.5 Santa Cruz Co"
            44 -> "PM2.5 Shasta Co"
            45 -> "PM2.5 Sierra Co"
            46 -> "PM2.5 Siskiyou Co"
            47 -> "PM2.5 Solano Co"
            48 -> "PM2.5 Sonoma Co"
            49 -> "PM2.5 Stanislaus Co"
            50 -> "PM2.5 Sutter Co"
            51 -> "PM2.5 Tehama Co"
            52 -> "PM2.5 Trinity Co"
            53 -> "PM2.5 Tulare Co"
            54 -> "PM2.5 Tuolumne Co"
            55 -> "PM2.5 Ventura Co"
            56 -> "PM2.5 Yolo Co"
            57 -> "PM2.5 Yuba Co"
            else -> {
                "PM2.5 "
            }
        }
        super.setTitle(title)

        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.map)
        // Throws ClassCastException if the fragment with id map is not a SupportMapFragment.
        // getMapAsync calls onMapReady on this activity later, once the map exists.
        val mapFragment = fragment as SupportMapFragment
        mapFragment.getMapAsync(this)

        // The listener is never removed. It only records that a layout pass has happened, so that
        // the later bounds fit does not run on a map view with no size.
        mapFragment.requireView().viewTreeObserver
            .addOnGlobalLayoutListener { calledGlobalLayoutListener = true }
    }

    /**
     * Fetches the selected county's file asynchronously. Every map change happens in the Volley
     * response callback, which Volley delivers on the main thread.
     */
    private fun getDataComplex() {
        // The request queue is created on the first fetch and reused after that.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }

        // The centre marker is removed before the request goes out, so during loading, and after a
        // failed load, no centre marker is on the map.
        if (blueMarker != null) {
            blueMarker!!.remove()
        }

        val dataToQuery = when(dataChoice) {
            0 -> "https://aq-data.example/pm25-alameda.txt"
            1 -> "https://aq-data.example/pm25-alpine.txt"
            2 -> "https://aq-data.example/pm25-amador.txt"
            3 -> "https://aq-data.example/pm25-butte.txt"
            4 -> "https://aq-data.example/pm25-calaveras.txt"
            5 -> "https://aq-data.example/pm25-colusa.txt"
            6 -> "https://aq-data.example/pm25-contra-costa.txt"
            7 -> "https://aq-data.example/pm25-del-norte.txt"
            8 -> "https://aq-data.example/pm25-el-dorado.txt"
            9 -> "https://aq-data.example/pm25-fresno.txt"
            10 -> "https://aq-data.example/pm25-glenn.txt"
            11 -> "https://aq-data.example/pm25-humboldt.txt"
            12 -> "https://aq-data.example/pm25-imperial.txt"
            13 -> "https://aq-data.example/pm25-inyo.txt"
            14 -> "https://aq-data.example/pm25-kern.txt"
            15 -> "https://aq-data.example/pm25-kings.txt"
            16 -> "https://aq-data.example/pm25-lake.txt"
            17 -> "https://aq-data.example/pm25-lassen.txt"
            18 -> "https://aq-data.example/pm25-los-angeles.txt"
            19 -> "https://aq-data.example/pm25-madera.txt"
            20 -> "https://aq-data.example/pm25-marin.txt"
            21 -> "https://aq-data.example/pm25-mariposa.txt"
            22 -> "https://aq-data.example/pm25-mendocino.txt"
            23 -> "https://aq-data.example/pm25-merced.txt"
            24 -> "https://aq-data.example/pm25-modoc.txt"
            25 -> "https://aq-data.example/pm25-mono.txt"
            26 -> "https://aq-data.example/pm25-monterey.txt"
            27 -> "https://aq-data.example/pm25-napa.txt"
            28 -> "https://aq-data.example/pm25-nevada.txt"
            29 -> "https://aq-data.example/pm25-orange.txt"
            30 -> "https://aq-data.example/pm25-placer.txt"
            31 -> "https://aq-data.example/pm25-plumas.txt"
            32 -> "https://aq-data.example/pm25-riverside.txt"
            33 -> "https://aq-data.example/pm25-sacramento.txt"
            34 -> "https://aq-data.example/pm25-san-benito.txt"
            35 -> "https://aq-data.example/pm25-san-bernardino.txt"
            36 -> "https://aq-data.example/pm25-san-diego.txt"
            37 -> "https://aq-data.example/pm25-san-francisco.txt"
            38 -> "https://aq-data.example/pm25-san-joaquin.txt"
            39 -> "https://aq-data.example/pm25-san-luis-obispo.txt"
            40 -> "https://aq-data.example/pm25-san-mateo.txt"
            41 -> "https://aq-data.example/pm25-santa-barbara.txt"
            42 -> "https://aq-data.example/pm25-santa-clara.txt"
            43 -> "https://aq-data.example/pm25-santa-cruz.txt"
            44 -> "https://aq-data.example/pm25-shasta.txt"
            45 -> "https://aq-data.example/pm25-sierra.txt"
            46 -> "https://aq-data.example/pm25-siskiyou.txt"
            47 -> "https://aq-data.example/pm25-solano.txt"
            48 -> "https://aq-data.example/pm25-sonoma.txt"
            49 -> "https://aq-data.example/pm25-stanislaus.txt"
            50 -> "https://aq-data.example/pm25-sutter.txt"
            51 -> "https://aq-data.example/pm25-tehama.txt"
            52 -> "https://aq-data.example/pm25-trinity.txt"
            53 -> "https://aq-data.example/pm25-tulare.txt"
            54 -> "https://aq-data.example/pm25-tuolumne.txt"
            55 -> "https://aq-data.example/pm25-ventura.txt"
            56 -> "https://aq-data.example/pm25-yolo.txt"
            57 -> "https://aq-data.example/pm25-yuba.txt"
            else -> ""
        }

        // An index outside 0 to 57 leaves the URL empty, and the method returns before any request
        // is built.
        if (dataToQuery.equals("")) { return }

        // Collects every parsed station position so the camera can be fitted to them once the loop
        // ends.
        var builder = LatLngBounds.Builder()
        var hasBoundsPoints = false
        val activity = this
        val url = dataToQuery
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                var myString: CharSequence = response.toString()
                var separatedMyString: List<String>
                var i: Int = 0

                // One station per line. A trailing newline or a short row gives fewer than seven
                // fields and is skipped by the size check below.
                separatedMyString = myString.split("\n")

                // The clear runs only on success. On failure the earlier markers stay, and the
                // error callback only shows a toast.
                mMap!!.clear()
                myMarkers.clear()

                while (i < separatedMyString.size) {
                    var myString2: CharSequence = separatedMyString[i]
                    var separatedMyString2: List<String>
                    // Fields are split on '|'. Index 1 is the time, 2 the concentration, 3 a
                    // one-letter category, 4 a notice, 5 the latitude and 6 the longitude; index 0
                    // is not read.
                    separatedMyString2 = myString2.split(Regex("\\|"))

                    if(separatedMyString2.size < 7) {
                        i++
                        continue
                    }

                    // Example row "a|t|12.3|M|note|37.8|-122.3" gives the title "12.3 μg/m³,
                    // Moderate, AQI ~ 51-100", the snippet "t UTC, note" and a yellow marker at
                    // 37.8, -122.3.
                    var lati2: String = separatedMyString2.get(5)
                    var longi2: String = separatedMyString2.get(6)
                    var data3: String = separatedMyString2.get(2)
                    var myNotice: String = separatedMyString2.get(4)
                    var dateTime: String = separatedMyString2.get(1)

                    var aqiTemp : String = separatedMyString2.get(3)
                    var aqiRange: String = ""
                    // Each letter is swapped for the category word that the marker colour switch
                    // below expects. An unknown letter stays as it is, with an empty range.
                    when (aqiTemp) {
                        "G" -> {
                            aqiTemp  = "Good"; aqiRange = "AQI ~ 0-50"
                        }
                        "M" -> {
                            aqiTemp  = "Moderate"; aqiRange = "AQI ~ 51-100"
                        }
                        "S" -> {
                            aqiTemp  = "UnhealthySensitiveGroups"; aqiRange = "AQI ~ 101-150"
                        }
                        "U" -> {
                            aqiTemp  = "Unhealthy"; aqiRange = "AQI ~ 151-200"
                        }
                        "V" -> {
                            aqiTemp  = "VeryUnhealthy"; aqiRange = "AQI ~ 201-300"
                        }
                        "H" -> {
                            aqiTemp  = "Hazardous"; aqiRange = "AQI ~ 301-500"
                        }
                        else -> {aqiRange = ""}
                    }

                    // If either coordinate does not parse as a double, the row adds neither a
                    // marker nor a bounds point.
                    if (lati2.toDoubleOrNull() == null || longi2.toDoubleOrNull() == null) {
                    }
                    else {

                        val data1: String = data3 + " \u03bcg/\u33A5, " + aqiTemp + ", " + aqiRange
                        val data2: String = dateTime + " UTC, " + myNotice
                        val loc2 = LatLng(lati2.toDouble(), longi2.toDouble())
                        // The point is added to the bounds before the category check, so a row
                        // with an unknown letter still widens the camera fit even though it gets
                        // no marker.
                        builder.include(loc2)
                        hasBoundsPoints = true
                        when (aqiTemp) {
                            "Good" -> {
                                mMap!!.addMarker(MarkerOptions().position(loc2).title(data1).snippet(data2).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
                            }
                            "Moderate" -> {
                                mMap!!.addMarker(MarkerOptions().position(loc2).title(data1).snippet(data2).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)))
                            }
                            "UnhealthySensitiveGroups" -> {
                                mMap!!.addMarker(MarkerOptions().position(loc2).title(data1).snippet(data2).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)))
                            }
                            "Unhealthy" -> {
                                mMap!!.addMarker(MarkerOptions().position(loc2).title(data1).snippet(data2).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
                            }
                            "VeryUnhealthy" -> {
                                mMap!!.addMarker(MarkerOptions().position(loc2).title(data1).snippet(data2).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)))
                            }
                            "Hazardous" -> {
                                // Hazardous uses the same violet hue as VeryUnhealthy, so those
                                // two categories look the same on the map; only the title text
                                // tells them apart.
                                mMap!!.addMarker(MarkerOptions().position(loc2).title(data1).snippet(data2).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)))
                            }
                            else -> {
                            }
                        }
                    }

                    i++
                } // end of while

                // builder.build() throws when no point was included, hence hasBoundsPoints. The
                // fit uses 20 pixels of padding at the map edges.
                if (calledOnMapReady && calledGlobalLayoutListener && hasBoundsPoints) {
                    var bounds = builder.build()
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
                }

                if (blueMarker != null) {
                    blueMarker!!.remove()
                }

                // The marker is placed after the camera move, so it lands on the centre of the
                // fitted view. It is created not draggable, and the camera-move listener keeps it
                // centred afterwards.
                blueMarker = mMap!!.addMarker(MarkerOptions().position(mMap!!.cameraPosition.target).title("Map Tools for the \u22ee Side Menu").snippet("The \u22ee Side Menu options are centered here.").icon(
                    activity.applicationContext?.let { bitmapDescriptorFromVector(it, R.drawable.ic_baseline_add_24) }).draggable(false))
            },
            { Toast.makeText(applicationContext, "Could not load air quality data.", Toast.LENGTH_SHORT).show() }
        )
        // Enqueued on the shared queue. A refresh sends another request without cancelling any
        // earlier one that is still pending.
        queue.add(stringRequest)
    } // end of getDataComplex

    /**
     * Draws a vector drawable into an ARGB bitmap at its intrinsic size, because marker icons take
     * bitmaps. Throws if the resource cannot be loaded, or if its intrinsic width or height is not
     * positive.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable: Drawable? = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap: Bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Also called directly by clickedRefresh, so each step here must be safe to repeat on the same
     * map.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true

        // Example: a saved mapType of 2 gives a hybrid map; 3, or any other value outside 0 to 2,
        // falls to terrain.
        when(myMapType) {
            0 -> {
                mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
            1 -> {
                mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
            2 -> {
                mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
            else -> {
                mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
            }
        }

        // Removes every marker left from an earlier load before the new fetch begins.
        mMap!!.clear()

        if (trafficEnabled == 1) {
            // Traffic is only ever switched on here; a trafficOn value other than 1 does not
            // switch it off on a reused map.
            mMap!!.isTrafficEnabled = true
        }

        // Hides the map's own toolbar buttons, which could otherwise open an outside maps app for
        // a tapped marker.
        mMap!!.uiSettings.isMapToolbarEnabled = false

        // Keep the side-menu marker at the map center while the camera moves
        mMap!!.setOnCameraMoveListener {
            if (blueMarker != null) {
                blueMarker!!.position = mMap!!.cameraPosition.target
            }
        }

        // The fetch starts only after mMap is set, because the response callback dereferences mMap
        // without a null check.
        getDataComplex()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        // The menu items route to the clicked* handlers above, each of which takes the tapped
        // MenuItem.
        inflater.inflate(R.menu.modisviirsmenu, menu)
        return true
    }

    override fun onDestroy() {
        // Stopping the queue and dropping the reference means any later getDataComplex call would
        // build a fresh queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }


}
