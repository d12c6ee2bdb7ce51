/*
 * Shows a Google Map of ozone monitoring stations, with one marker per station colored by its
 * air-quality category, and menu tools that act on the point at the center of the map. onCreate
 * loads the saved map type and traffic setting and asks for the map, and it also registers a
 * layout listener. onMapReady styles the map and installs a camera listener that saves the visible
 * region to shared preferences, then calls getDataComplex. getDataComplex downloads a
 * pipe-delimited text feed, adds the markers, fits the camera to them, and drops a center marker
 * that follows the camera. setCamera restores the saved region, but only after both the layout
 * pass and onMapReady have happened, which the two boolean flags track.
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
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.Toast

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

class OzoneMapActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Holds the map once onMapReady has run, and stays null before that. Every menu handler
     * dereferences it with !!, so those handlers assume the map is already ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * Set by onMapReady. The layout listener and the download response both check it before moving
     * the camera.
     */
    private var calledOnMapReady: Boolean = false
    /**
     * Set on each global layout pass. newLatLngBounds camera updates need the map view to be laid
     * out, so bounds-based moves wait for this flag.
     */
    private var calledGlobalLayoutListener: Boolean = false
    /**
     * Created lazily on the first download and reused by later refreshes. onDestroy stops it and
     * clears it.
     */
    private var requestQueue: RequestQueue? = null


    var pm25Selected: Boolean = true
    /**
     * Mapped in onMapReady: 0 gives normal, 1 satellite, 2 hybrid, and any other value terrain.
     * onCreate overwrites it from the "mapType" preference, which defaults to 0.
     */
    var myMapType: Int = 3
    /**
     * Traffic is turned on only when this equals 1. It is read from the "trafficOn" preference,
     * which defaults to 1.
     */
    var trafficEnabled: Int = 1
    /**
     * Marker pinned to the camera target, which tells the user where the menu tools apply. The
     * camera-move listener moves it, and each download replaces it.
     */
    var blueMarker: Marker? = null
    var myMarkers = ArrayList<MarkerOptions>()
    var myBrightnessValues = ArrayList<Double>()
    var isPink = ArrayList<Boolean>()
    var dataChoice: Int = 0

    /**
     * Skips saving the region on the first camera-move event after the listener is installed. It
     * is never reset, so after a refresh every move is saved.
     */
    private var firstMove: Boolean = true
    var centerUSA : LatLng = LatLng(42.5558, -114.4701)

    /**
     * Opens the help page in whatever app handles ACTION_VIEW for that URL.
     */
    fun clickedInfo(item: MenuItem) {
        val url =
            "https://wildfire-help.example/app-help/wildfire-info.html"
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(url))
        startActivity(i)
    }

    fun clickedFAQ(item: MenuItem) {

    }

    fun clickedDirections(item: MenuItem) {
        var myLat = mMap!!.getCameraPosition().target.latitude
        var myLon = mMap!!.getCameraPosition().target.longitude
        val url =
            "https://www.google.com/maps/@" + myLat + "," + myLon + ",16z"
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(url))
        startActivity(i)
    }

    /**
     * Runs the whole map setup again on the existing map. This reapplies the map type, clears the
     * map, reinstalls the camera listener and downloads the data again.
     */
    fun clickedRefresh(item: MenuItem) {
        onMapReady(mMap!!)
    }

    fun clickedEmail(item: MenuItem) {
        Toast.makeText(
            applicationContext,
            "Please email support@wildfire-help.example",
            Toast.LENGTH_SHORT
        ).show()
    }

    fun clickedLocationNews(item: MenuItem) {

    }

    fun clickedLocationDetails(item: MenuItem) {
        var myCenterLat = mMap!!.getCameraPosition().target.latitude.toString().toDouble()
        // The format uses the default locale, so a locale with comma decimals prints "42,555800"
        // instead of "42.555800".
        val myCenterLatCoord = "%.6f".format(myCenterLat)
        var myCenterLon = mMap!!.getCameraPosition().target.longitude.toString().toDouble()
        val myCenterLonCoord = "%.6f".format(myCenterLon)

        // Turns locale commas back into dots so that the dialog text and the copied text always
        // read as "lat, lon". This is safe because the six-decimal output has no grouping
        // separators.
        val myLatCoord = myCenterLatCoord.replace(",", ".")
        val myLonCoord = myCenterLonCoord.replace(",", ".")

        val latLongDialogBuilder = AlertDialog.Builder(this@OzoneMapActivity)
        latLongDialogBuilder.setMessage("Latitude/Longitude:\n" + myLatCoord + ", " + myLonCoord)
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon"
            ) { dialog, id ->
                var clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the same "lat, lon" text that the dialog shows, with an empty clip label.
                var clip = ClipData.newPlainText("", "" + myLatCoord + ", " + myLonCoord)
                clipboard.setPrimaryClip(clip)
            }.setNegativeButton(
                "Done"
            ) { dialog, id -> dialog.cancel() }
        val alert = latLongDialogBuilder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    /**
     * Stores the camera center as string preferences "mapLatitude" and "mapLongitude" before
     * starting WeatherActivity. apply writes asynchronously, but the in-memory preferences already
     * hold the values.
     */
    fun clickedWeather2(item: MenuItem) {
        var sharedPrefs = applicationContext.getSharedPreferences("MyPreferences",
            Context.MODE_PRIVATE)!!
        val sharedPrefsEdit = sharedPrefs.edit()
        sharedPrefsEdit.putString("mapLatitude", (mMap!!.getCameraPosition().target.latitude).toString())
        sharedPrefsEdit.putString("mapLongitude", (mMap!!.getCameraPosition().target.longitude).toString())

        sharedPrefsEdit.apply()
        val i2 = Intent(this, WeatherActivity::class.java)
        startActivity(i2)
    }

    /**
     * Passes the raw Double strings of the camera center as the lat and lon query parameters of
     * the forecast page.
     */
    fun clickedWeather(item: MenuItem) {
        var myLat = mMap!!.getCameraPosition().target.latitude.toString()
        var myLon = mMap!!.getCameraPosition().target.longitude.toString()
        val url =
            "https://forecast.weather.gov/MapClick.php?lat=" + myLat + "&lon=" +
                    myLon + "&unit=0&lg=english&FcstType=text&TextType=2"
        val i = Intent(Intent.ACTION_VIEW)
        i.setData(Uri.parse(url))
        startActivity(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ozone_map)
        super.setTitle("Ozone Air Quality Map")
        var sharedPrefs = applicationContext!!.getSharedPreferences("MyPreferences",
            Context.MODE_PRIVATE)!!
        myMapType = sharedPrefs.getInt("mapType", 0)
        trafficEnabled = sharedPrefs.getInt("trafficOn", 1)
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives later through onMapReady. The layout listener below may fire before or
        // after that, so each path checks the other's flag.
        mapFragment.getMapAsync(this)
        val view = mapFragment.requireView()
        // Fires on every layout pass, not just the first. Each pass after the map is ready calls
        // setCamera again and moves back to the saved region.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            if (calledOnMapReady) {
                setCamera()
            }
        }
    }

    /** Downloads the ozone readings and places a colored marker for each station. */
    private fun getDataComplex() {
        // Reuses the activity's queue, or creates one and stores it, so repeated refreshes share
        // one queue.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        var url = "https://ozone-data.example/ozone.txt"
        // Removes the old center marker right away. The response removes it again after clearing
        // the map.
        blueMarker?.remove()

        // Collects every parsed station so the camera can be fitted to all of them once the whole
        // feed is read.
        val bounds = LatLngBounds.Builder()

        val stringRequest = StringRequest(
            Request.Method.GET, url,

            { response ->
                var myList = response.toString().split("\n")
                // Clears all markers before the new set is drawn, including the center marker.
                mMap!!.clear()
                myMarkers.clear()
                myBrightnessValues.clear()
                isPink.clear()


                var maxValue = 0.0
                var includedAny = false

                for (element in myList) {
                    // Fields: 1 date, 2 ppb, 3 category, 4 source, 5 latitude, 6 longitude
                    var sublist = element.split("|")
                    // Lines with fewer than seven pipe-separated fields, such as blank trailing
                    // lines, are skipped. Field 0 is never read.
                    if (sublist.size >= 7) {
                        var myDate = sublist.get(1)
                        var myLat = sublist.get(5)
                        var myLon = sublist.get(6)
                        var myPpb = sublist.get(2)
                        var mySource = sublist.get(4)
                        var myCategory = sublist.get(3)

                        var note = ""
                        // Maps the one-letter code to a category name and an AQI range. An unknown
                        // letter stays as it is with an empty note, so its point still counts
                        // toward the bounds but no marker is drawn for it.
                        when (myCategory) {
                            "G" -> {
                                myCategory = "Good"
                                note = "AQI ~ 0-50"
                            }
                            "M" -> {
                                myCategory = "Moderate"
                                note = "AQI ~ 51-100"
                            }
                            "S" -> {
                                myCategory = "UnhealthySensitiveGroups"
                                note = "AQI ~ 101-150"
                            }
                            "U" -> {
                                myCategory = "Unhealthy"
                                note = "AQI ~ 151-200"
                            }
                            "V" -> {
                                myCategory = "VeryUnhealthy"
                                note = "AQI ~ 201-300"
                            }
                            "H" -> {
                                myCategory = "Hazardous"
                                note = "AQI ~ 301-500"
                            }
                            else -> {

                            }
                        }

                        if (myPpb.toDouble() >= maxValue) {
                            maxValue = myPpb.toDouble()
                        }

                        // For the line "x|t|45|G|src|40.1|-105.2", the title is "45 ppb, Good, AQI
                        // ~ 0-50" and the snippet is "t UTC, src", with the marker at 40.1,
                        // -105.2.
                        var myTitle = myPpb + " ppb, " + myCategory + ", " + note
                        var mySnippet = myDate + " UTC, " + mySource

                        var myLatLng = LatLng(myLat.toDouble(), myLon.toDouble())

                        // Bounds are extended before the category check, so a station with an
                        // unrecognized category still affects the camera fit.
                        bounds.include(myLatLng)
                        includedAny = true

                        // Chooses the default-marker hue from the translated category name. Each
                        // branch builds the same marker and differs only in hue.
                        when (myCategory) {
                            "Good" -> {
                                val myMarker =
                                    MarkerOptions().position(myLatLng).title(myTitle)
                                        .snippet(mySnippet).icon(
                                            BitmapDescriptorFactory.defaultMarker(
                                                BitmapDescriptorFactory.HUE_GREEN
                                            )
                                        )
                                mMap!!.addMarker(myMarker)
                            }
                            "Moderate" -> {
                                val myMarker =
                                    MarkerOptions().position(myLatLng).title(myTitle)
                                        .snippet(mySnippet).icon(
                                            BitmapDescriptorFactory.defaultMarker(
                                                BitmapDescriptorFactory.HUE_YELLOW
                                            )
                                        )
                                mMap!!.addMarker(myMarker)
                            }
                            "UnhealthySensitiveGroups" -> {
                                val myMarker =
                                    MarkerOptions().position(myLatLng).title(myTitle)
                                        .snippet(mySnippet).icon(
                                            BitmapDescriptorFactory.defaultMarker(
                                                BitmapDescriptorFactory.HUE_ORANGE
                                            )
                                        )
                                mMap!!.addMarker(myMarker)
                            }
                            "Unhealthy" -> {
                                val myMarker =
                                    MarkerOptions().position(myLatLng).title(myTitle)
                                        .snippet(mySnippet).icon(
                                            BitmapDescriptorFactory.defaultMarker(
                                                BitmapDescriptorFactory.HUE_RED
                                            )
                                        )
                                mMap!!.addMarker(myMarker)
                            }
                            "VeryUnhealthy" -> {
                                val myMarker =
                                    MarkerOptions().position(myLatLng).title(myTitle)
                                        .snippet(mySnippet).icon(
                                            BitmapDescriptorFactory.defaultMarker(
                                                BitmapDescriptorFactory.HUE_VIOLET
                                            )
                                        )
                                mMap!!.addMarker(myMarker)
                            }
                            "Hazardous" -> {
                                val myMarker =
                                    MarkerOptions().position(myLatLng).title(myTitle)
                                        .snippet(mySnippet).icon(
                                            BitmapDescriptorFactory.defaultMarker(
                                                BitmapDescriptorFactory.HUE_VIOLET
                                            )
                                        )
                                mMap!!.addMarker(myMarker)
                            }
                        }
                    }
                }


                // Fits the camera to all stations with 20 px padding. This happens only when at
                // least one station was parsed, because build throws on empty bounds, and only
                // after both the layout pass and onMapReady.
                if (includedAny && calledGlobalLayoutListener && calledOnMapReady) {
                    var mapBounds = bounds.build()
                    mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(mapBounds, 20))
                }
                // Re-creates the center marker at the camera target as it stands after any fit, so
                // the marker starts where the menu tools will act.
                blueMarker?.remove()
                blueMarker = mMap!!.addMarker(
                    MarkerOptions().position(mMap!!.cameraPosition.target)
                        .title("Map Tools for the ⋮ Side Menu")
                        .snippet("The ⋮ Side Menu options are centered here.")
                        .icon(
                            bitmapDescriptorFromVector(
                                applicationContext,
                                R.drawable.ic_baseline_add_24
                            )
                        )
                        .draggable(false)
                )
            },
            Response.ErrorListener {
                Toast.makeText(
                    applicationContext,
                    "Could not download ozone data",
                    Toast.LENGTH_SHORT
                ).show()
            })
        queue.add(stringRequest)
    }

    /**
     * Renders a drawable resource into a bitmap at its intrinsic size, because marker icons take
     * bitmaps. The !! throws if the resource id does not resolve to a drawable.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)!!
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        // ARGB_8888 keeps the drawable's transparency around the icon.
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
     * Called only from the layout listener, and only once onMapReady has run. Nothing happens
     * until the camera listener has saved a region at least once.
     */
    fun setCamera() {
        var sharedPrefs = applicationContext.getSharedPreferences("MyPreferences",
            Context.MODE_PRIVATE)!!
        if (sharedPrefs.contains("ozonelatFR")) {
            val latFR = sharedPrefs.getFloat("ozonelatFR", 0.0F).toDouble()
            val lonFR = sharedPrefs.getFloat("ozonelonFR", 0.0F).toDouble()
            val latNL = sharedPrefs.getFloat("ozonelatNL", 0.0F).toDouble()
            val lonNL = sharedPrefs.getFloat("ozonelonNL", 0.0F).toDouble()

            // nearLeft is used as the southwest corner and farRight as the northeast corner; a map
            // rotated past 90 degrees saves them the other way round, so they are swapped back.
            // Padding 0 makes the restored view match the saved region. All four keys are written
            // in one apply, so checking one key is enough.
            mMap!!.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    if (latNL <= latFR) LatLngBounds(LatLng(latNL, lonNL), LatLng(latFR, lonFR))
                    else LatLngBounds(LatLng(latFR, lonFR), LatLng(latNL, lonNL)), 0
                )
            )
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {

        // The flag is set before anything else, so a layout pass during setup can already restore
        // the saved camera.
        mMap = googleMap
        calledOnMapReady = true

        val sharedPrefs = applicationContext.getSharedPreferences("MyPreferences",
            Context.MODE_PRIVATE)

        // Values 0 to 2 select specific types. Any other value, including the field's initial 3,
        // falls through to terrain.
        when (myMapType) {
            0 -> {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            }
            1 -> {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
            }
            2 -> {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_HYBRID)
            }
            else -> {
                mMap!!.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
            }
        }
        // Clears any markers from an earlier run before the new download redraws them, which
        // matters when refresh calls this again.
        mMap!!.clear()

        // Traffic is only ever switched on here, never off. A map that already shows traffic keeps
        // it on refresh.
        if (trafficEnabled == 1) {
            mMap!!.setTrafficEnabled(true)
        }
        mMap!!.uiSettings.setMapToolbarEnabled(false)

        // Saves the current visible-region corners on every camera move, including the moves made
        // by setCamera and the bounds fit. setCamera later uses these corners to rebuild the view.
        mMap!!.setOnCameraMoveListener {
            // The first event is not saved. This keeps the map's initial camera position from
            // overwriting the region saved in an earlier session before it can be restored.
            if (firstMove == false) {
                val sharedPrefsEdit = sharedPrefs.edit()
                sharedPrefsEdit.putFloat(
                    "ozonelatFR",
                    mMap!!.getProjection().getVisibleRegion().farRight.latitude.toFloat()
                )
                sharedPrefsEdit.putFloat(
                    "ozonelonFR",
                    mMap!!.getProjection().getVisibleRegion().farRight.longitude.toFloat()
                )
                sharedPrefsEdit.putFloat(
                    "ozonelatNL",
                    mMap!!.getProjection().getVisibleRegion().nearLeft.latitude.toFloat()
                )
                sharedPrefsEdit.putFloat(
                    "ozonelonNL",
                    mMap!!.getProjection().getVisibleRegion().nearLeft.longitude.toFloat()
                )
                sharedPrefsEdit.apply()
            }
            firstMove = false
            // Keeps the center marker on the camera target while the user pans.
            blueMarker?.setPosition(mMap!!.cameraPosition.target)
        }

        mMap!!.setOnMapLoadedCallback({

        })

        // Downloads only after the map is styled and its listeners are installed, because the
        // response draws straight onto mMap.
        getDataComplex()
    }

    override fun onDestroy() {
        // Stops the queue's dispatching and drops the reference. A later refresh would then create
        // a fresh queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = getMenuInflater()
        // Inflates the menu resource whose items are wired to the clicked* handlers above.
        inflater.inflate(R.menu.modisviirsmenu, menu)
        return true
    }
}
