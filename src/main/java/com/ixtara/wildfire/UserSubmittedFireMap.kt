/*
 * Shows user-submitted fires as markers on a Google map. onCreate reads the stored map type and
 * requests the map asynchronously. onMapReady applies that type, centres the camera, installs the
 * info-window click listener and adapter, then calls getData. getData downloads pipe-separated
 * lines, redraws every marker and records each marker's id in userChatIDs under its position. The
 * click listener looks that id up and passes it, with the title and snippet, to ChatMapIncident. A
 * single request queue is created lazily, reused by refreshes and stopped in onDestroy.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import java.text.SimpleDateFormat
import java.util.Date

class UserSubmittedFireMap : AppCompatActivity(), OnMapReadyCallback,
    InfoWindowAdapter {

    private var mMap: GoogleMap? = null
    var myMapType = 3  //0=normal 1=satellite 2=hybrid other=terrain
    /**
     * Keyed by "lat,lon". getData and the click listener both format the marker position
     * with Double.toString, so the server's text form does not affect the lookup.
     * Duplicate positions keep the last id.
     */
    private val userChatIDs = mutableMapOf<String, String>()

    /**
     * Shared by every getData call; created on first use and released in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    fun clickedInfo(item: MenuItem) {

        val browse = Intent(

            Intent.ACTION_VIEW,
            Uri.parse("https://appmaker.example/app-help/wildfire-info.html")
        )
        startActivity(browse)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_submitted_fire_map)

        title = "Not official, user-submitted fire map"

        val sharedPreferences = applicationContext
            .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

        // A missing preference gives 0, the normal map. onMapReady runs after getMapAsync, so it
        // sees this value and not the field's initial 3.
        myMapType = sharedPreferences.getInt("mapType", 0)

        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.usermap, menu)
        return true
    }

    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap

        when(myMapType){

            0 -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }

        // getData clears the map again before drawing, so markers are never duplicated across
        // loads.
        googleMap.clear()

        val USA = LatLng(39.8283, -98.5795)
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(USA))
        // Starts from the fixed USA point at zoom 3 before any markers arrive.
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(3.0f))

        // Remove navigation maps button
        googleMap.uiSettings.isMapToolbarEnabled = false

        googleMap.setOnInfoWindowClickListener { marker ->
            val lat = marker.position.latitude.toString()
            val lon = marker.position.longitude.toString()
            // Rebuilds the key the same way getData does; a position with no recorded id sends a
            // null userChatID extra.
            val tag = "$lat,$lon"

            val intent = Intent(this, ChatMapIncident::class.java)
            intent.putExtra("userTitle", marker.title)
            intent.putExtra("userSnippet", marker.snippet)
            intent.putExtra("userChatID", userChatIDs[tag])
            startActivity(intent)
        }
        googleMap.setInfoWindowAdapter(this)

        getData()
    }

    /**
     * Returning null keeps the default info-window frame, and the map then asks getInfoContents
     * for the content inside it.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    override fun getInfoContents(marker: Marker): View {

        return prepareInfoView(marker)
    }

    /**
     * Builds a fresh view on every call: a horizontal layout holding one vertical column with the
     * title above the snippet.
     */
    private fun prepareInfoView(marker: Marker): View
    {
        //prepare InfoView programmatically
        val infoView = LinearLayout(this)
        val infoViewParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        infoView.layoutParams = infoViewParams
        infoView.orientation = LinearLayout.HORIZONTAL
        val infoTextView = LinearLayout(this)
        val infoTextViewParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        infoTextView.orientation = LinearLayout.VERTICAL
        infoTextView.layoutParams = infoTextViewParams
        val infoTitle = TextView(this)
        infoTitle.text = marker.title
        val infoSnippet = TextView(this)
        infoSnippet.text = marker.snippet
        infoTextView.addView(infoTitle)
        infoTextView.addView(infoSnippet)
        infoView.addView(infoTextView)
        return infoView
    }

    override fun onDestroy() {
        // Stopping the dispatchers keeps queued requests from being processed after the activity
        // is gone.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    fun clickedRefresh(item: MenuItem) {

        // Reuses the shared queue; a non-empty response replaces all markers.
        getData()
    }

    fun clickedAddChat(item: MenuItem) {

        val oIntent = Intent(this, SubmitNewFire::class.java)
        startActivity(oIntent)
    }

    /**
     * Treats s as epoch milliseconds and formats it as month/day hour:minute in the default time
     * zone; for example, "0" gives "01/01 00:00" when that zone is UTC. Non-numeric input returns
     * the exception's text, which then shows in the snippet.
     */
    private fun getDateTime(s: String): String {
        try {
            val sdf = SimpleDateFormat("MM/dd HH:mm")
            val netDate = Date(s.toLong())
            return sdf.format(netDate)
        } catch (e: Exception) {
            return e.toString()
        }
    }

    private fun getData(){

        // Reuses the queue after the first call, so repeated refreshes share one set of
        // dispatchers.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        val url = "https://fireserver.example/wfq.pl"

        val webRequest = StringRequest(Request.Method.GET, url,
            Response.Listener<String> { response ->

                if(response != "") {

                    // Reached only for a non-empty body, so an empty reply leaves the current
                    // markers in place.
                    val servedResponse = response.split("\n".toRegex()).toTypedArray()

                    mMap!!.clear()

                    for(pulledFire in servedResponse){

                        // Fields by index: 1 id, 3 latitude, 4 longitude, 5 epoch-millisecond
                        // time, 6 title, 7 snippet text; 0 and 2 are not read. Lines with fewer
                        // than eight fields, such as an empty last line, are skipped.
                        var aFire = pulledFire.split("\\|".toRegex()).toTypedArray()

                        if(aFire.size >= 8) {

                            val id = aFire[1]
                            val lat = aFire[3]
                            val lon = aFire[4]
                            val latstr = aFire[3]
                            val lonstr = aFire[4]
                            // For a line "x|42|y|34.5|-118.2|t|Brush fire|near road", the marker
                            // is titled "Brush fire", its snippet is the formatted t followed by "
                            // near road", and id 42 is stored.
                            val snippet = getDateTime(aFire[5]) + " " +
                                    aFire[7]

                            val fireLatLon = LatLng(
                                aFire[3].toDouble(),
                                aFire[4].toDouble()
                            )

                            mMap!!.addMarker(
                                MarkerOptions()
                                    .position(fireLatLon)
                                    .title(aFire[6])
                                    .snippet(snippet)
                            )

                            // Built from the parsed doubles, so "34.50" and "-118.20" both give
                            // the key "34.5,-118.2".
                            val tag = "${fireLatLon.latitude},${fireLatLon.longitude}"
                            userChatIDs[tag] = id
                        }
                    }
                }
            },
            Response.ErrorListener {
                // A failed load keeps the existing markers and shows only a short toast.
                Toast.makeText(this@UserSubmittedFireMap, "Could not load fires", Toast.LENGTH_SHORT).show()
            })

        queue.add(webRequest)
    }
}
