/*
 * Shows one fire perimeter on a map, using incident fields taken from the launching Intent.
 * onCreate saves those fields to shared preferences, shows a text summary and asks for the map.
 * The first getData call comes from onMapReady, and a one-shot layout listener calls it again once
 * the map view has laid out, provided the map is already ready. getData downloads ring
 * coordinates, draws them as red polylines and fits the camera only when both flags are set. The
 * menu actions read the camera target, which the blue marker follows.
 */
package com.ixtara.wildfire

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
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
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

class IrwinPerimeterActivity : AppCompatActivity(), OnMapReadyCallback {

    private var mMap: GoogleMap? = null
    /**
     * Replaced in onCreate by the stored mapType preference (default 0), so the initial 3 is never
     * used for the map.
     */
    var myMapType = 3
    var trafficEnabled = 1
    private var irwinID = ""
    private var centerLat: String = ""
    private var centerLon: String = ""
    var blueMarker : Marker? = null
    private var irwinTitle: String = ""
    private var irwinCreated: String = ""
    private var irwinUpdated: String = ""
    private var irwinAcres: String = ""
    private var irwinMethod: String = ""
    private var irwinCenterCoord: String = ""
    /**
     * Set in onMapReady. Together with calledGlobalLayoutListener, it gates both the layout
     * listener's fetch and the bounds camera move.
     */
    private var calledOnMapReady: Boolean = false
    private var calledGlobalLayoutListener: Boolean = false
    private var firstMove = true
    private var requestQueue: RequestQueue? = null

    /**
     * Marker icons need a bitmap, so the vector is drawn onto an ARGB_8888 bitmap of its intrinsic
     * size. The !! throws if the resource cannot be loaded.
     */
    private fun bitmapDescriptorFromVector(context: Context, @DrawableRes vectorResId: Int): BitmapDescriptor {
        return ContextCompat.getDrawable(context, vectorResId)!!.run {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            val bitmap =
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }

    fun clickedInfo(item: MenuItem) {
        val url = "https://wildfire-help.example/app-help/wildfire-info.html"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * onMapReady reapplies the map type and traffic, recenters at zoom 4 and already calls
     * getData, so this sends a second request. Each request clears the map before it draws.
     */
    fun clickedRefresh(item: MenuItem) {
        onMapReady(mMap!!)
        getData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.modisviirsmenu, menu)
        return true
    }

    /**
     * Forwards the same fields that onCreate read from its own Intent. Values that were missing
     * there arrive as the text "null".
     */
    fun clickedDetails(view: View) {
        val intent = Intent(this, WFIGSDetailsActivity::class.java)
        intent.putExtra("irwinTitle", irwinTitle)
        intent.putExtra("irwinCreated", irwinCreated)
        intent.putExtra("irwinUpdated", irwinUpdated)
        intent.putExtra("irwinAcres", irwinAcres)
        intent.putExtra("irwinMethod", irwinMethod)
        intent.putExtra("irwinID", irwinID)
        intent.putExtra("irwinCenterCoord", irwinCenterCoord)
        startActivity(intent)
    }

    fun clickedLocationNews(item: MenuItem) {
    }

    /**
     * Every menu action below reads mMap with !!, so each one throws if used before onMapReady has
     * run.
     */
    fun clickedLocationDetails(item: MenuItem) {
        val myCenterLatCoordUncut: String = mMap!!.cameraPosition.target.latitude.toString()
        // Six decimals round the value, for example 34.12345678 becomes "34.123457". In a locale
        // that uses a decimal comma this gives "34,123457", which the replace calls turn back into
        // dots.
        val myCenterLatCoord: String = "%.6f".format(myCenterLatCoordUncut.toDouble())
        val myCenterLonCoordUncut: String = mMap!!.cameraPosition.target.longitude.toString()
        val myCenterLonCoord: String = "%.6f".format(myCenterLonCoordUncut.toDouble())
        val myCenterLatCoordDots: String = myCenterLatCoord.replace(",", ".")
        val myCenterLonCoordDots: String = myCenterLonCoord.replace(",", ".")
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder
            .setMessage("Latitude/Longitude:\n" + myCenterLatCoordDots + ", " + myCenterLonCoordDots)
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon",
                DialogInterface.OnClickListener { dialog, id ->
                    val clipboard: ClipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip holds the same dotted "lat, lon" text that the dialog shows.
                    val clip = ClipData.newPlainText("", "$myCenterLatCoordDots, $myCenterLonCoordDots")
                    clipboard.setPrimaryClip(clip)
                })
            .setNegativeButton("Done", DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })
        val alert11 = alertDialogBuilder.create()
        alert11.setTitle("Map Tools Location Details")
        alert11.show()
    }

    fun clickedWeather2(item: MenuItem) {
        // The camera target is saved under mapLatitude and mapLongitude in the same preferences
        // file before WeatherActivity is started.
        val sp: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("mapLatitude", this.mMap!!.cameraPosition.target.latitude.toString())
        editor.putString("mapLongitude", this.mMap!!.cameraPosition.target.longitude.toString())
        editor.apply()

        val intent = Intent(this, WeatherActivity::class.java)
        startActivity(intent)
    }

    fun clickedWeather(item: MenuItem) {
        val myCenterLatCoord: String = mMap!!.cameraPosition.target.latitude.toString()
        val myCenterLonCoord: String = mMap!!.cameraPosition.target.longitude.toString()
        val i = Intent(Intent.ACTION_VIEW)
        // The coordinates are inserted with Double.toString, so they are unrounded and always use
        // a dot.
        i.data = Uri.parse("https://forecast.weather.gov/MapClick.php?lat=$myCenterLatCoord&lon=$myCenterLonCoord&unit=0&lg=english&FcstType=text&TextType=2")
        startActivity(i)
    }

    fun clickedDirections(item: MenuItem) {
        val myCenterLatCoord: Double = mMap!!.cameraPosition.target.latitude
        val myCenterLonCoord: Double = mMap!!.cameraPosition.target.longitude
        // Opens the camera centre as a map URL at zoom level 16.
        val gmmIntentUri = Uri.parse("https://www.google.com/maps/@$myCenterLatCoord,$myCenterLonCoord,16z")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        startActivity(mapIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_irwin_perimeter)
        // getStringExtra returns null for a missing key, and null.toString() in Kotlin gives the
        // literal text "null".
        irwinTitle = intent.getStringExtra("irwinTitle").toString()
        irwinAcres = intent.getStringExtra("irwinAcres").toString()
        irwinUpdated = intent.getStringExtra("irwinUpdated").toString()
        irwinCreated = intent.getStringExtra("irwinCreated").toString()
        irwinMethod = intent.getStringExtra("irwinMethod").toString()
        irwinCenterCoord = intent.getStringExtra("irwinCenterCoord").toString()

        val sp: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("wfigsTitle", irwinTitle)
        editor.putString("wfigsAcres", irwinAcres)
        editor.putString("wfigsUpdated", irwinUpdated)
        editor.putString("wfigsCreated", irwinCreated)
        editor.putString("wfigsMethod", irwinMethod)
        editor.putString("wfigsCenterCoord", irwinCenterCoord)
        editor.apply()

        var myStart = irwinCenterCoord.split(",")
        centerLat = myStart[0]
        centerLon = myStart[1]

        // Unlike the other extras, a missing irwinID throws here rather than becoming "null".
        irwinID = intent.getStringExtra("irwinID")!!
        title = irwinTitle

        val sp2: SharedPreferences = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        // trafficOn defaults to 1, so traffic is shown unless it was stored as another value.
        myMapType = sp2.getInt("mapType", 0)
        trafficEnabled = sp2.getInt("trafficOn", 1)

        val irwinDetails: TextView = findViewById(R.id.irwin_details)
        val sb = StringBuilder()
        sb.append(irwinAcres)
        sb.append(" Acres\nUpdated: ")
        sb.append(irwinUpdated)
        sb.append("\nCreated: ")
        sb.append(irwinCreated)
        sb.append("\nMeasure Method: ")
        sb.append(irwinMethod)
        irwinDetails.text = sb.toString()

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)

        val observer = mapFragment.requireView().viewTreeObserver
        // newLatLngBounds needs a map view that has been laid out. This listener records that
        // layout has happened and fetches again if the map is already ready, so that fetch can fit
        // the camera.
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                calledGlobalLayoutListener = true
                // The listener removes itself, so it runs on the first layout only.
                mapFragment.requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                if(calledOnMapReady){
                    getData()
                }
            }
        })
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers so no more queued requests are processed once the activity
        // is gone.
        requestQueue?.stop()
        super.onDestroy()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap


        // Stored preference: 0 normal, 1 satellite, 2 hybrid, anything else terrain
        when (myMapType) {
            0 -> mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
            else -> mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }



        calledOnMapReady = true
        // Clearing removes old polylines and the marker. blueMarker still refers to the removed
        // marker until getData replaces it.
        mMap!!.clear()

        // Keeps the marker on the camera centre while the user pans, so it marks the point the
        // menu actions use.
        mMap!!.setOnCameraMoveListener {
            blueMarker?.position = mMap!!.cameraPosition.target
        }

        if(trafficEnabled == 1)
            mMap!!.isTrafficEnabled = true

        val centerLatLon = LatLng(centerLat.toDouble(), centerLon.toDouble())
        // This fixed start view stays until a later getData response can fit the camera to the
        // perimeter.
        mMap!!.moveCamera(CameraUpdateFactory.newLatLng(centerLatLon))
        mMap!!.moveCamera(CameraUpdateFactory.zoomTo(4f))
        mMap!!.uiSettings.isMapToolbarEnabled = false
        getData()
    }

    /**
     * The queue is created on first use and kept in requestQueue, so repeated refreshes share one
     * queue that onDestroy can stop.
     */
    private fun getData() {
        // Instantiate the RequestQueue.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // Clearing first removes earlier rings and the marker before the new ones are drawn. A
        // failed request leaves the map cleared and shows a short message.
        mMap!!.clear()
        val url = "https://perimeter-data.example/irwinrings/$irwinID.txt" // Request a string response from the provided URL.

        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { response ->
                if (response != "") {
                    val myStringFinal = response
                    // Each line of the response is one ring. Within a line, points are separated
                    // by backticks and each point is "lat,lon". For example,
                    // "34.1,-118.2`34.2,-118.3" yields two points.
                    val stringArrayInitial =
                        myStringFinal.split("\n").toTypedArray()
                    stringArrayInitial.dropLast(1)
                    val builder = LatLngBounds.Builder()
                    var anyPoint = false
                    for (i in stringArrayInitial) {
                        val polyI: String = i + ""
                        val myCoords = polyI.split("`").toTypedArray()
                        val points: MutableList<LatLng> =
                            java.util.ArrayList()

                        for (j in myCoords.indices) {
                            // A line with fewer than two backtick parts adds no points, but an
                            // empty polyline is still added for it.
                            if (myCoords.size >= 2) {
                                val latlon = myCoords[j].split(",").toTypedArray()
                                // A point without a comma throws an IndexOutOfBoundsException
                                // here, and a part that is not a number throws
                                // NumberFormatException.
                                val coordinate =
                                    LatLng(latlon[0].toDouble(), latlon[1].toDouble())
                                points.add(coordinate)
                                builder.include(coordinate)
                                anyPoint = true
                            }
                        }
                        val polyOptions = PolylineOptions()
                            .clickable(false)
                            .color(Color.RED)
                            .addAll(points)
                        mMap!!.addPolyline(polyOptions)
                    }

                    // LatLngBounds.Builder.build throws when nothing was included, so the flag
                    // guards it.
                    if (anyPoint) {
                        val bounds = builder.build()
                        if(calledOnMapReady && calledGlobalLayoutListener)
                            // The 20 pixel padding keeps the outermost ring off the edges of the
                            // map view.
                            mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
                    }
                }

                // The marker is added even for an empty response. It is placed at the camera
                // target, which may have just moved to the perimeter bounds.
                if (blueMarker != null) {
                    blueMarker?.remove()
                }
                blueMarker = mMap!!.addMarker(
                    MarkerOptions()
                        .position(mMap!!.cameraPosition.target)
                        .title("Map Tools for the ⋮ Side Menu")
                        .snippet("The ⋮ Side Menu options are centered here.")
                        .icon(bitmapDescriptorFromVector(this,R.drawable.ic_baseline_add_24))
                        .draggable(false)
                )
            },
            { Toast.makeText(this, "Could not load the fire perimeter.", Toast.LENGTH_LONG).show() })

        queue.add(stringRequest)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        // The up/home action closes this screen. All other items go to the default handling.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
