/*
 * Shows highway patrol incidents from a plain-text feed as markers on a Google Map, with a
 * crosshair marker that stays at the camera target for the side-menu tools. onCreate loads the
 * saved map type and traffic setting and asks for the map. onMapReady sets up the map, saves the
 * visible corners on each camera move, and then calls getData. getData clears the map and rebuilds
 * every marker, using the time, fire-keyword and search filters that the buttons and menu change.
 * The shared "MyPreferences" store keeps the map type, traffic flag and last camera bounds between
 * runs.
 */
package com.ixtara.wildfire

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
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

import java.util.Locale

class CHPActivity : AppCompatActivity(), OnMapReadyCallback,
    GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

    /**
     * These flags select the filter mode used by getData. Each clicked* filter handler sets
     * exactly one of them to true, and the starting mode is fire-related.
     */
    private var oneHourSelected = false
    private var threeHourSelected = false
    private var fireRelatedSelected = true
    /**
     * Assigned only in onMapReady, so a menu handler that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Replaced in onCreate by the stored value, which defaults to 0. onMapReady maps 0, 1 and 2 to
     * normal, satellite and hybrid, and any other value to terrain.
     */
    var myMapType = 3
    /**
     * Only the value 1 turns the traffic layer on. Any other value leaves the map's default.
     */
    var trafficEnabled = 1

    /**
     * The layout callback and onMapReady can finish in either order. Each one checks the other's
     * flag, so whichever comes second calls setCamera.
     */
    private var calledGlobalLayoutListener = false
    private var calledOnMapReady = false
    /**
     * The first camera move after the listener is registered is not saved. Only later moves
     * overwrite the stored bounds.
     */
    private var firstMove = true

    /**
     * When not empty, only incidents whose title or snippet contain this text, ignoring case, get
     * markers. clickedRefresh resets it.
     */
    private var searchString = ""

    /**
     * Created the first time getData runs, and stopped and set to null in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * The map is cleared on every successful fetch, so this marker is rebuilt each time. The
     * camera-move listener keeps it at the camera target.
     */
    var blueMarker : Marker? = null

    fun clickedInfo(item : MenuItem) {
        val urlIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://help.example/app-help/wildfire-info.html")
        )
        startActivity(urlIntent)
    }

    fun clickedWeather2(item : MenuItem) {
        val preferences =
            applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // Saves the camera target as strings with apply() before WeatherActivity starts, so a read
        // of the same preferences sees the new values.
        editor.putString("mapLatitude", mMap.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", mMap.cameraPosition.target.longitude.toString())
        editor.apply()
        val myIntent = Intent(this@CHPActivity, WeatherActivity::class.java)
        startActivity(myIntent)
    }

    fun clickedLocationDetails(item: MenuItem) {
        // %.6f formats with the default locale, which can give "36,778300". The replace turns that
        // back into "36.778300". Both the shown text and the copied text use the dot form.
        val lat = String.format("%.6f", "${mMap.cameraPosition.target.latitude}".toDouble()).replace(",", ".")
        val lon = String.format("%.6f", "${mMap.cameraPosition.target.longitude}".toDouble()).replace(",", ".")

        val alertDialogBuilder = AlertDialog.Builder(this)
        // Because the dialog is not cancelable, only the buttons close it. "Copy Lat/Lon" puts
        // "lat, lon" on the clipboard.
        alertDialogBuilder.setMessage("Latitude/Longitude:\n$lat, $lon").setCancelable(false)
            .setPositiveButton("Copy Lat/Lon"
            ) { _, _ ->
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("", "$lat, $lon")
                clipboard.setPrimaryClip(clip)
            }
            .setNegativeButton("Done"
            ) { dialog, _ -> dialog.cancel() }

        val createAlert = alertDialogBuilder.create()
        createAlert.setTitle("Map Tools Location Details")
        createAlert.show()
    }

    /**
     * Map markers take bitmaps, so the drawable is drawn at its intrinsic size onto an ARGB_8888
     * bitmap. setBounds makes the drawing fill that bitmap. The !! throws if the resource cannot
     * be loaded.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(
            0,
            0,
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight
        )
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    fun clickedWeather(item: MenuItem) {
        val latitude = mMap.cameraPosition.target.latitude.toString()
        val longitude = mMap.cameraPosition.target.longitude.toString()
        // Puts the raw Double text of the camera target into the forecast query and opens it with
        // any app that handles ACTION_VIEW.
        val urlIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://forecast.weather.gov/MapClick.php?lat=$latitude&lon=$longitude&unit=0&lg=english&FcstType=text&TextType=2")
        )
        startActivity(urlIntent)
    }

    fun clickedDirections(item: MenuItem) {
        val latitude = mMap.cameraPosition.target.latitude
        val longitude = mMap.cameraPosition.target.longitude
        // Opens the web map at the camera target with zoom level 16.
        val urlIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.google.com/maps/@$latitude,$longitude,16z")
        )
        startActivity(urlIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_h_p)
        val preferences =
            applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // Without saved values, the map type defaults to normal and traffic defaults to on.
        myMapType = preferences.getInt("mapType", 0)
        trafficEnabled = preferences.getInt("trafficOn", 1)
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // newLatLngBounds needs a map view that has been laid out, so the saved bounds wait for
        // this callback. The listener is never removed, so once the map is ready each later layout
        // pass applies the saved bounds again.
        mapFragment.requireView().viewTreeObserver.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
            if (calledOnMapReady) {
                setCamera()
            }
        }
        title = "CA Highway Patrol Incidents"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.modisviirsmenu, menu)
        // Returning true makes the inflated menu visible.
        return true
    }


    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true
        when (myMapType) {
            0 -> {
                mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
            1 -> {
                mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
            2 -> {
                mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            }
            else -> {
                mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
            }
        }
        // Starts centred on California at zoom 6. setCamera replaces this view once layout has
        // also finished.
        val centerCalifornia = LatLng(36.7783, -119.4179)
        mMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                centerCalifornia,
                6.0f
            )
        )
        if (trafficEnabled == 1) {
            mMap.isTrafficEnabled = true
        }
        // This activity supplies both the info window contents and the click handling for every
        // marker.
        mMap.setInfoWindowAdapter(this)
        mMap.setOnInfoWindowClickListener(this)
        mMap.uiSettings.isMapToolbarEnabled = false
        if (ContextCompat.checkSelfPermission(
                this@CHPActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this@CHPActivity, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), 0
            )
        }
        val preferences =
            applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // Stores the farRight and nearLeft corners of the visible region as floats. setCamera
        // reads them back as the max and min corners. Using floats keeps about seven significant
        // digits.
        mMap.setOnCameraMoveListener {
            if (!firstMove) {
                val editor = preferences.edit()
                editor.putFloat(
                    "chplatFR",
                    mMap.projection.visibleRegion.farRight.latitude.toFloat()
                )
                editor.putFloat(
                    "chplonFR",
                    mMap.projection.visibleRegion.farRight.longitude.toFloat()
                )
                editor.putFloat(
                    "chplatNL",
                    mMap.projection.visibleRegion.nearLeft.latitude.toFloat()
                )
                editor.putFloat(
                    "chplonNL",
                    mMap.projection.visibleRegion.nearLeft.longitude.toFloat()
                )
                editor.apply()
            }
            firstMove = false
            blueMarker?.position = mMap.cameraPosition.target

        }
        // If layout has already happened, the camera is restored here. Otherwise the layout
        // listener does it.
        if (calledGlobalLayoutListener) {
            setCamera()
        }
        getData()
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers and drops the reference, so a later getData would create a
        // new queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    /**
     * With saved corners such as nearLeft (32.5, -124.4) and farRight (42.0, -114.1), the camera
     * fits that rectangle with no padding. LatLngBounds throws if the southwest latitude is above
     * the northeast one. Only the "chplatFR" key is checked, because all four corners are written
     * together.
     */
    fun setCamera() {
        val preferences =
            applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val contains = preferences.contains("chplatFR")
        if (contains) {
            val maxLat = preferences.getFloat("chplatFR", 0f)
            val maxLon = preferences.getFloat("chplonFR", 0f)
            val minLat = preferences.getFloat("chplatNL", 0f)
            val minLon = preferences.getFloat("chplonNL", 0f)
            mMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds(
                        LatLng(minLat.toDouble(), minLon.toDouble()),
                        LatLng(maxLat.toDouble(), maxLon.toDouble())
                    ), 0
                )
            )
        } else {
            // With no saved bounds, it centres on California and then zooms to 6, as two separate
            // moves.
            val centerCalifornia = LatLng(36.7783, -119.4179)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(centerCalifornia))
            mMap.moveCamera(CameraUpdateFactory.zoomTo(6.0f))
        }
    }


    private fun getData() {
        // One Volley queue is reused across calls. Volley delivers the response on the main
        // thread, which lets the callback change the map.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val url = "https://data.example/chpnew.txt"
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                val stringResult = response!!.split("\n")
                // Epoch seconds, compared with field 1 of each line. For example, now 10000 and
                // added 5000 gives an age of 5000. That line is dropped in one-hour mode and kept
                // in three-hour mode.
                val currentTime = System.currentTimeMillis() / 1000
                // clear removes every marker, including the old crosshair. That is why the
                // crosshair is re-added at the current camera target.
                mMap.clear()
                val blueMarkerOptions = MarkerOptions()
                blueMarker = mMap.addMarker(
                    blueMarkerOptions.position(mMap.cameraPosition.target)
                        .title("Map Tools for the \u22EE Side Menu")
                        .snippet("The \u22EE Side Menu options are centered here.")
                        .icon(
                            bitmapDescriptorFromVector(
                                this,
                                R.drawable.ic_baseline_add_24
                            )
                        )
                        .draggable(false)
                )
                for (element in stringResult.indices) {
                    // The last piece after splitting is skipped. For a feed that ends in a
                    // newline, that piece is the empty remainder.
                    if (element < (stringResult.size - 1)) {
                        val stringSplit = stringResult[element].split("!!!")
                        val incidentAdded = stringSplit[1].toInt()
                        // In one-hour mode, incidents added more than 3600 s ago are dropped, and
                        // in three-hour mode those added more than 10800 s ago. In fire-related
                        // mode every age passes.
                        if (!(((currentTime - incidentAdded) > 3600L) && oneHourSelected) &&
                            !(((currentTime - incidentAdded) > 10800L) && threeHourSelected)) {
                            // Field 6 holds "lat lon" separated by a space. Lines with fewer than
                            // two parts get no marker.
                            val stringSplit2 = stringSplit[6].split(" ")
                            if (stringSplit2.size >= 2) {
                                var fullDescription = ""
                                // The description is the text after the first "|||", split on
                                // "!!!". Every piece except the last is joined with newlines and
                                // the final newline is dropped. For example, "a!!!b!!!" gives
                                // "a\nb".
                                val stringSplit3 =
                                    stringResult[element].split("|||")[1].split("!!!")
                                for (elementt in stringSplit3.indices) {
                                    if (elementt < (stringSplit3.size - 1)) {
                                        fullDescription += stringSplit3[elementt] + "\n"
                                    }
                                }
                                fullDescription = fullDescription.dropLast(1)
                                val latString = stringSplit2[0]
                                val lonString = stringSplit2[1]
                                val title = "${stringSplit[0]} ${stringSplit[2]} ${stringSplit[3]}"
                                val snippet =
                                    "\n${stringSplit[4]}\n${stringSplit[5]}\n$fullDescription"
                                // The keyword test uses this lowercased title plus snippet, so
                                // "Smoke" matches "smok".
                                val entireString = "$title $snippet".lowercase()
                                // Fire filter: skip incidents that mention no fire, burning or smoke
                                if (fireRelatedSelected) {
                                    if (!(entireString.contains("fire") || entireString.contains("burn") || entireString.contains(
                                            "smok"
                                        ))
                                    ) {
                                        continue
                                    }
                                }
                                // Markers are added only when both coordinates parse as numbers.
                                if (latString.toDoubleOrNull() != null && lonString.toDoubleOrNull() != null) {
                                    val gmMarker = LatLng(
                                        latString.toDouble(),
                                        lonString.toDouble()
                                    )
                                    if (searchString.lowercase(Locale.getDefault()) != "") {
                                        if (title.lowercase(Locale.getDefault())
                                                .contains(searchString.lowercase(Locale.getDefault())) || snippet.lowercase(
                                                Locale.getDefault()
                                            )
                                                .contains(searchString.lowercase(Locale.getDefault()))
                                        ) {
                                            mMap.addMarker(
                                                MarkerOptions().position(gmMarker)
                                                    .title(title).snippet(snippet)
                                                    .draggable(false)
                                            )
                                        }
                                    } else {
                                        mMap.addMarker(
                                            MarkerOptions().position(gmMarker)
                                                .title(title).snippet(snippet)
                                                .draggable(false)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            },
            {
                // On failure only a toast is shown. The existing markers remain, because clear
                // runs only on success.
                Toast.makeText(applicationContext, "Could not load CHP incidents.", Toast.LENGTH_SHORT).show()
            })
        // Each call adds a new request and earlier ones are not cancelled. Responses can arrive in
        // any order, and the last one to arrive sets the markers.
        queue.add(stringRequest)
    }


    override fun getInfoContents(marker: Marker): View {
        // Called because getInfoWindow returns null. The map keeps its default frame and shows
        // this view inside it.
        return prepareInfoView(marker)
    }

    fun clickedRefresh(item: MenuItem) {
        // Clears the search so the reload shows every incident that passes the current mode.
        searchString = ""
        getData()
    }


    /**
     * The one-hour and three-hour modes turn off the fire filter, so they show incidents of every
     * type within that age.
     */
    fun clickedOneHour(view: View) {
        oneHourSelected = true
        threeHourSelected = false
        fireRelatedSelected = false
        getData()
    }

    fun clickedThreeHour(view: View) {
        oneHourSelected = false
        threeHourSelected = true
        fireRelatedSelected = false
        getData()
    }

    fun clickedFireRelated(view: View) {
        oneHourSelected = false
        threeHourSelected = false
        fireRelatedSelected = true
        getData()
    }


    fun clickedEmail(item: MenuItem) {
        val email = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type narrows the chooser to mail apps. If no app can handle it, the
        // toast gives the address instead.
        email.type = "message/rfc822"
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        email.putExtra(Intent.EXTRA_SUBJECT, "Report a Bug / Feedback")
        email.putExtra(
            Intent.EXTRA_TEXT,
            "App: Wildfire Info , Android\n\nVersion: 3.0\n\n\nPlease write below:\n\n\n"
        )
        try {
            startActivity(Intent.createChooser(email, "Report a Bug / Feedback"))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                this@CHPActivity,
                "Please email feedback@mail.example",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onInfoWindowClick(marker: Marker) {
        // The crosshair is recognised by its title and does nothing when clicked. Other markers
        // open IncidentDetails with their snippet and title as extras.
        if (marker.title != "Map Tools for the \u22EE Side Menu") {
            val viewDetailsIntentDirect = Intent(this, IncidentDetails::class.java)
            viewDetailsIntentDirect.putExtra(
                "detailsString",
                marker.snippet
            )
            viewDetailsIntentDirect.putExtra(
                "titleString",
                marker.title
            )
            startActivity(viewDetailsIntentDirect)
        }
    }

    /**
     * Puts the title above the snippet in a vertical layout inside a horizontal wrapper. Incident
     * snippets start with a newline, so a blank line appears under the title.
     */
    private fun prepareInfoView(marker: Marker): View {
        //prepare InfoView programmatically
        val infoView = LinearLayout(this)
        val infoViewParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        infoView.orientation = LinearLayout.HORIZONTAL
        infoView.layoutParams = infoViewParams
        val subInfoView = LinearLayout(this)
        val subInfoViewParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        subInfoView.orientation = LinearLayout.VERTICAL
        subInfoView.layoutParams = subInfoViewParams

        val rowTextView1 = TextView(this)
        rowTextView1.text = marker.title
        val rowTextView2 = TextView(
            this
        )
        rowTextView2.text = marker.snippet
        subInfoView.addView(rowTextView1)
        subInfoView.addView(rowTextView2)
        infoView.addView(subInfoView)
        return infoView
    }

    override fun getInfoWindow(marker: Marker): View? {
        // Returning null keeps the default window frame and uses getInfoContents for the content.
        return null
    }

    fun clickedLocationNews(item: MenuItem) {
    }
}
