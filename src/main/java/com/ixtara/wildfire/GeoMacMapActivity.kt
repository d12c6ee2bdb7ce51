package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Shows the perimeter points passed in the GEOMAC_PERIMETER_TITLE and GEOMAC_PERIMETER_DATA extras
 * as markers, with the camera fitted to them.
 */
class GeoMacMapActivity : AppCompatActivity(), OnMapReadyCallback {

    private var calledGlobalLayoutListener = false
    private var calledOnMapReady = false
    private var mMap: GoogleMap? = null

    private var lastOpened: Marker? = null

    private var firstMove = true

    private val mMarkerArray = ArrayList<LatLng>()

    fun clickedInfo(item: MenuItem) {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://wildfire-app.example/app-help/wildfire-info.html"))
        startActivity(i)
    }

    fun clickedRefresh(item: MenuItem) {
        // Redraws the map from the same intent extras. Does nothing if the map is not ready yet,
        // since mMap is still null.
        val map = mMap ?: return
        onMapReady(map)
    }

    fun clickedLocationNews(item: MenuItem) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_geomacmap)

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        val vto = mapFragment.requireView().getViewTreeObserver()
        vto.addOnGlobalLayoutListener {
            calledGlobalLayoutListener = true
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        // Clearing first means a refresh replaces the markers instead of drawing them twice.
        mMap!!.clear()

        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("GEOMAC_PERIMETER_TITLE")) {
            val strTitle = intent.getStringExtra("GEOMAC_PERIMETER_TITLE")
            title = strTitle

            val strData = intent.getStringExtra("GEOMAC_PERIMETER_DATA")

            // Points are "lon,lat" pairs joined by "|" and ending with a "|". For example,
            // "-120.5,38.2|-120.6,38.3|" splits into three entries, and the last one is empty.
            val perimeterMarks = strData!!.split("|").toTypedArray()

            mMarkerArray.clear()
            // The last entry after the final separator is not a point
            for (i in 0 until perimeterMarks.size - 1) {
                val perimeterMarkCoordinates = perimeterMarks[i].split(",").toTypedArray()

                // Skip invalid perimeter
                if (perimeterMarkCoordinates[1] + "," + perimeterMarkCoordinates[0] == ",") {
                    continue
                }
                if (perimeterMarkCoordinates[1].toDoubleOrNull() == null || perimeterMarkCoordinates[0].toDoubleOrNull() == null) {
                    continue
                }

                val locationPoint =
                    LatLng(
                        perimeterMarkCoordinates[1].toDouble(),
                        perimeterMarkCoordinates[0].toDouble()
                    )

                // Tapping a marker toggles its info window, and tapping the open marker again
                // closes it. Returning true skips the map's default tap handling.
                mMap!!.setOnMarkerClickListener { marker ->
                    if (lastOpened != null) {

                        // Close the info window
                        lastOpened!!.hideInfoWindow()

                        // Is the marker the same marker that was already open
                        if (lastOpened == marker) {

                            // Nullify the lastOpenend object
                            lastOpened = null
                            // Return so that the info window isn't opened again
                            return@setOnMarkerClickListener true
                        }
                    }

                    // Open the info window for the marker
                    marker.showInfoWindow()
                    // Re-assign the last opened such that we can close it later
                    lastOpened = marker

                    // Event was handled by our code do not launch default behaviour.
                    true
                }
                val marker = mMap!!.addMarker(
                    MarkerOptions()
                        .position(locationPoint)
                        .draggable(false)
                )!!
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.twenty))
                mMarkerArray.add(locationPoint)
            }


            // build() throws if no point was included, so the data must hold at least one valid
            // point.
            val builder = LatLngBounds.Builder()
            for (marker in mMarkerArray) {
                builder.include(marker)
            }

            val bounds = builder.build()
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            // For example, a screen 1080 px wide gives 108 px of padding.
            val padding = (width * 0.10).toInt() // offset from edges of the map 10% of screen
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)
            mMap!!.moveCamera(cu)
            // The fixed zoom replaces the zoom that fits the bounds and keeps the centre set just
            // above.
            mMap!!.moveCamera(CameraUpdateFactory.zoomTo(12f))
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.geomaclisting_menu, menu)
        return true
    }
}
