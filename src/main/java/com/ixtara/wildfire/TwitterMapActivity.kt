/*
 * Shows user locations as azure markers on a map and keeps the visible area across visits.
 * onCreate reads the map type from "MyPreferences" and requests the map asynchronously. onMapReady
 * applies that type, sets the info-window and camera listeners, and starts the first load; the
 * refresh menu item runs the same load again. Each load fetches pipe-separated lines with Volley
 * and replaces all markers. Camera moves store the visible corners, and setCamera restores them
 * once both the map and its layout are ready.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

class TwitterMapActivity : AppCompatActivity(), OnMapReadyCallback {




    /**
     * Set only in onMapReady. setCamera and the getData response callback both read it, so they
     * must run after that callback.
     */
    private lateinit var mMap: GoogleMap
    /**
     * These two flags let whichever comes second, onMapReady or the layout callback, call
     * setCamera.
     */
    private var calledOnMapReady = false
    private var calledGlobalLayoutListener = false
    /**
     * Built by the first getData call and reused by refreshes; onDestroy stops it and clears it.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * onCreate overwrites this from the "mapType" preference, whose default of 0 selects the
     * normal map.
     */
    var myMapType = 3

    public fun clickedInfo(item: MenuItem) {
        var helpIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/app-help/wildfire-info.html"))
        startActivity(helpIntent)
    }

    /**
     * Restores the last saved view from the stored corners. With no "twitterlatFR" key, as on a
     * first run, the camera stays where the map placed it.
     */
    private fun setCamera() {
        val prefs = applicationContext.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )

        // Retrieve the SharedPreferences
        if (prefs.contains("twitterlatFR")) {
            val latFR = prefs.getFloat("twitterlatFR", 0f)
            val lonFR = prefs.getFloat("twitterlonFR", 0f)
            val latNL = prefs.getFloat("twitterlatNL", 0f)
            val lonNL = prefs.getFloat("twitterlonNL", 0f)


            // The near-left corner is passed as the southwest argument and the far-right corner as
            // the northeast one, with 0 padding. A bounds update needs a laid-out map view, which
            // is why the code waits for the layout listener.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds(
                LatLng(
                    latNL.toDouble(), lonNL.toDouble()
                ), LatLng(
                    latFR.toDouble(), lonFR.toDouble()
                )
            ), 0))

        }

    }

    /**
     * Cleared after the first onCameraMove call and never set back to true.
     */
    private var firstMove = true;
    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twitter_map)
        val prefs = applicationContext.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )

        // Retrieve the SharedPreferences
        myMapType = prefs.getInt("mapType", 0)

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.

        title = "Wildfire-Related Twitter Map"

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        val mapView: View = mapFragment
            .requireView()

        val observer: ViewTreeObserver = mapView.getViewTreeObserver()
        // This listener is never removed. Every layout pass after the map is ready calls setCamera
        // again and moves the camera to the most recently saved bounds.
        observer.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true;
            if (calledOnMapReady) {
                setCamera()
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.twittermapmenu, menu)
        return true
    }

    /**
     * Runs the same load as onMapReady and replaces the current markers with the fresh response.
     */
    public fun clickedRefresh(item: MenuItem) {


        getData()
    }

    private fun getData() {
        // Instantiate the RequestQueue.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val symbols =
            "https://data.example/wildfire_twitter_w_location_2.txt"


        var alreadyDone = HashMap<String, String>()

// Request a string response from the provided URL.
        val stringRequest = StringRequest(
            Request.Method.GET, symbols,
            { response ->
                val all = response.toString().split("\n")

                alreadyDone.clear()
                // Clearing happens inside the success callback, so a failed refresh keeps the old
                // markers.
                mMap.clear() // Clear markers


                for (text in all) {
                    val arr = text.split(Regex("\\|"))

                    if (arr.size == 4) {

                        // Example: "CA|u1|38.5|-121.4" adds a marker titled u1 at 38.5, -121.4,
                        // while "CA|u2|NONE|NONE" adds none.
                        if (arr[2] !="NONE" && arr[3] !="NONE") {
                            val locStr = arr[2] + "," + arr[3]
                            print(locStr)
                            val loc = LatLng(arr[2].toDouble(), arr[3].toDouble())
                            // The title holds the user name, which the info-window listener
                            // appends to the profile URL.
                            mMap.addMarker(
                                MarkerOptions().position(loc).title(
                                    arr[1]
                                )
                                    .snippet("Tap for more info").icon(
                                        BitmapDescriptorFactory
                                            .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                            )
                        }
                    }

                }
            },

            { error ->
                Log.e("TWITTER", "Failed to load marker data", error)
                Toast.makeText(this@TwitterMapActivity, "Could not load tweet locations", Toast.LENGTH_SHORT).show()
            }
        )

// Add the request to the RequestQueue.
        queue.add(stringRequest)
    }


    override fun onDestroy() {
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        calledOnMapReady = true
        mMap = googleMap
        // Stored values 0, 1 and 2 pick normal, satellite and hybrid; any other value, including
        // 3, gives terrain.
        when (myMapType) {
            0 -> mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }

        mMap.clear()
        Log.d("TWITTER", "onMapReady")
        // calledOnMapReady is already true at this point, so the check only depends on whether
        // layout has happened.
        if (calledOnMapReady && calledGlobalLayoutListener)
            setCamera()
        mMap.uiSettings.setMapToolbarEnabled(false)


        mMap.setOnInfoWindowClickListener { marker ->
            val url = "https://twitter.com/" + marker.title
            val intent: Intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            startActivity(intent)
        }

        // Writing the visible corners on each move gives setCamera the latest view to restore on
        // the next visit or layout pass.
        mMap.setOnCameraMoveListener(object : OnCameraMoveListener {
            override fun onCameraMove() {
                Log.d("TWITTER", "setOnCameraMoveListener")
                // The first move is the initial camera placement; only later moves are saved
                if (!firstMove) {
                    val prefs = applicationContext.getSharedPreferences(
                        "MyPreferences", Context.MODE_PRIVATE
                    )

                    val editor = prefs.edit()
                    // The FR keys hold farRight and the NL keys hold nearLeft, the same pairing
                    // that setCamera reads back.
                    editor.putFloat("twitterlatFR", mMap.projection.visibleRegion.farRight.latitude.toFloat())
                    editor.putFloat("twitterlonFR", mMap.projection.visibleRegion.farRight.longitude.toFloat())

                    editor.putFloat("twitterlatNL", mMap.projection.visibleRegion.nearLeft.latitude.toFloat())
                    editor.putFloat("twitterlonNL", mMap.projection.visibleRegion.nearLeft.longitude.toFloat())

                    editor.apply()

                }
                firstMove=false

            }
        })
        // The first load starts here because the response callback draws on mMap.
        getData()

    }
}
