/*
 * Shows a map of particulate readings for one region chosen by an index passed in the launching
 * intent. onCreate reads map type and traffic preferences from shared preferences and requests the
 * map; onMapReady styles the map and calls getDataComplex, which downloads a pipe-separated text
 * file, draws one colored marker per line, fits the camera to the points and drops a center pin. A
 * camera-move listener keeps that pin at the view center, and the menu handlers act on the same
 * camera target. The menu handlers dereference mMap with !!, so they need onMapReady to have run
 * first. The camera fit waits until both calledOnMapReady and calledGlobalLayoutListener are set.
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
import android.view.ViewTreeObserver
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

import kotlin.text.Regex

/**
 * Also acts as its own OnMapReadyCallback, and the refresh item calls onMapReady again to reload
 * everything.
 */
class AQMapsPM10Activity : AppCompatActivity(), OnMapReadyCallback {

    private var mMap: GoogleMap? = null
    /**
     * Overwritten in onCreate from preferences; onMapReady turns 0, 1 and 2 into normal, satellite
     * and hybrid, and any other value into terrain.
     */
    var myMapType = 3
    /**
     * Set by onMapReady; the camera fit in getDataComplex needs this and
     * calledGlobalLayoutListener both true.
     */
    private var calledOnMapReady = false
    /**
     * Set after the map view's first layout, because fitting bounds without an explicit size needs
     * the view to already have a size.
     */
    private var calledGlobalLayoutListener = false
    /**
     * Index into the URL array in getDataComplex; values outside the array leave the request URL
     * unset.
     */
    var dataChoice    = 0
    /**
     * Only the value 1 turns the traffic layer on; other values leave the map's own setting.
     */
    var trafficEnabled = 1
    /**
     * Center pin; it is removed and re-added on each load and moved by the camera listener.
     */
    var blueMarker: Marker? = null
    var pm25Selected = true
    var myMarkers = arrayListOf<MarkerOptions>()
    var centerUSA = LatLng(42.5558, -114.4701)
    /**
     * Created lazily by getDataComplex, then stopped and nulled in onDestroy.
     */
    private var requestQueue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aqmaps)
        super.setTitle("PM10 Air Quality Map")
        val mPrefs = this.applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // With no saved value this stores GoogleMap.MAP_TYPE_NONE, which onMapReady compares
        // against its literal cases 0, 1 and 2.
        this.myMapType = mPrefs.getInt("mapType", GoogleMap.MAP_TYPE_NONE)
        this.trafficEnabled = mPrefs.getInt("trafficOn", 1)
        val i = intent
        // A missing extra throws here because of !!, and non-numeric text makes toInt throw
        // NumberFormatException.
        val index = i.getStringExtra("MAP_INDEX")!!
        this.dataChoice = index.toInt()
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // The map arrives later through onMapReady, so nothing below may touch mMap.
        mapFragment.getMapAsync(this)
        //Records that the map view has been laid out, so the camera can be fitted to the markers
        val mainView: View =  mapFragment.requireView()
        val vto: ViewTreeObserver = mainView.getViewTreeObserver()
        // The listener is never removed, so it runs on every layout pass, but it only ever sets
        // the flag to true.
        vto.addOnGlobalLayoutListener( {
            this.calledGlobalLayoutListener = true
        } )
    }

    fun clickedInfo(item: MenuItem) {
        val i2 = Intent(
            Intent.ACTION_VIEW,
        Uri.parse("https://appsite.example/app-help/wildfire-info.html")
        )
        startActivity(i2)
    }

    fun clickedDirections(item: MenuItem) {
        // The camera target is the same point the blue pin marks, so every tool acts on the
        // visible center.
        val myCenterLat = (mMap!!.cameraPosition.target.latitude)
        val myCenterLon = (mMap!!.cameraPosition.target.longitude)

        val i2 = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.google.com/maps/@$myCenterLat,$myCenterLon,16z")
        )
        startActivity(i2)
    }

    fun clickedFAQ(item: MenuItem) {
    }

    fun clickedRefresh(item: MenuItem) {
        // Re-runs the whole setup, so map type, traffic and listener are reapplied and the data is
        // downloaded again.
        this.onMapReady( mMap!! )
    }

    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext, "Please email support@appmail.example", Toast.LENGTH_SHORT).show()
    }

    fun clickedLocationDetails(item: MenuItem) {
        // String.format uses the default locale and may write a comma decimal separator, which is
        // why the next lines swap commas for dots; for example 37.5 may become "37,500000" and
        // then "37.500000".
        var myCenterLatCoord = String.format("%.6f",(mMap!!.cameraPosition.target.latitude.toString().toDouble()))
        var myCenterLonCoord = String.format("%.6f",(mMap!!.cameraPosition.target.longitude.toString().toDouble()))
        myCenterLatCoord = myCenterLatCoord.replace(",", ".")  //change from foreign format like 37,222222 to regular like 37.222222
        myCenterLonCoord = myCenterLonCoord.replace(",", ".")
        val builder = AlertDialog.Builder(this)
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only the two buttons close it.
        builder
            .setMessage("Latitude/Longitude:" +
                    "\n" + myCenterLatCoord + ", " + myCenterLonCoord)
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { dialog, id ->
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the same lat, lon pair shown in the message, already normalized to dot
                // decimals.
                val clip = ClipData.newPlainText("", "$myCenterLatCoord, $myCenterLonCoord")
                clipboard.setPrimaryClip(clip)
            }
            .setNegativeButton("Done") { dialog, id ->
                dialog.cancel()
            }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    fun clickedWeather2(item: MenuItem) {
        val mPrefs = this.applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val prefsEditor = mPrefs.edit()
        // The values are stored as strings; apply writes to disk in the background, but the
        // in-memory preferences already hold them when the next activity starts.
        prefsEditor.putString("mapLatitude", (mMap!!.cameraPosition.target.latitude).toString())
        prefsEditor.putString("mapLongitude", (mMap!!.cameraPosition.target.longitude).toString())
        prefsEditor.apply()
        val i2 = Intent(this, WeatherActivity::class.java)
        startActivity(i2)
    }

    fun clickedWeather(item: MenuItem) {
        val myCenterLat = (mMap!!.cameraPosition.target.latitude).toString()
        val myCenterLon = (mMap!!.cameraPosition.target.longitude).toString()

        val i2 = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://forecast.weather.gov/MapClick.php?lat=" + myCenterLat + "&lon=" + myCenterLon + "&unit=0&lg=english&FcstType=text&TextType=2")
        )
        startActivity(i2)
    }

    fun clickedLocationNews(item: MenuItem) {
    }

    /**
     * Fetches the file chosen by dataChoice and redraws all markers from it. One request queue
     * is created on the first call and reused until the activity is destroyed.
     */
    private fun getDataComplex() {
        // Instantiate the RequestQueue.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        // Removing the pin now means it stays gone if the request fails, because only the success
        // path adds it back.
        if (this.blueMarker != null) {
            blueMarker!!.remove()    //this is toolbox blue pin
        }
        //get myUrl, empty for unknown choices
        var myUrl = ""
        val myUrlArray = arrayOf(
            "https://aqdata.example/pm10-usaal.txt",
            "https://aqdata.example/pm10-usaak.txt",
            "https://aqdata.example/pm10-usaar.txt",
            "https://aqdata.example/pm10-usaaz.txt",
            "",
            "https://aqdata.example/pm10-usaco.txt",
            "https://aqdata.example/pm10-usact.txt",
            "https://aqdata.example/pm10-usade.txt",
            "https://aqdata.example/pm10-usafl.txt",
            "https://aqdata.example/pm10-usaga.txt",
            "https://aqdata.example/pm10-usahi.txt",
            "https://aqdata.example/pm10-usaid.txt",
            "https://aqdata.example/pm10-usail.txt",
            "https://aqdata.example/pm10-usain.txt",
            "https://aqdata.example/pm10-usaia.txt",
            "https://aqdata.example/pm10-usaks.txt",
            "https://aqdata.example/pm10-usaky.txt",
            "https://aqdata.example/pm10-usala.txt",
            "https://aqdata.example/pm10-usame.txt",
            "https://aqdata.example/pm10-usamn.txt",
            "https://aqdata.example/pm10-usamd.txt",
            "https://aqdata.example/pm10-usami.txt",
            "https://aqdata.example/pm10-usamn.txt",
            "https://aqdata.example/pm10-usams.txt",
            "https://aqdata.example/pm10-usamo.txt",
            "https://aqdata.example/pm10-usamt.txt",
            "https://aqdata.example/pm10-usane.txt",
            "https://aqdata.example/pm10-usanv.txt",
            "https://aqdata.example/pm10-usanj.txt",
            "https://aqdata.example/pm10-usanm.txt",
            "https://aqdata.example/pm10-usany.txt",
            "https://aqdata.example/pm10-usanc.txt",
            "https://aqdata.example/pm10-usand.txt",
            "https://aqdata.example/pm10-usanh.txt",
            "https://aqdata.example/pm10-usaok.txt",
            "https://aqdata.example/pm10-usaoh.txt",
            "https://aqdata.example/pm10-usaor.txt",
            "https://aqdata.example/pm10-usapa.txt",
            "https://aqdata.example/pm10-usari.txt",
            "https://aqdata.example/pm10-usasc.txt",
            "https://aqdata.example/pm10-usasd.txt",
            "https://aqdata.example/pm10-usatn.txt",
            "https://aqdata.example/pm10-usatx.txt",
            "https://aqdata.example/pm10-usaut.txt",
            "https://aqdata.example/pm10-usavt.txt",
            "https://aqdata.example/pm10-usava.txt",
            "https://aqdata.example/pm10-usawa.txt",
            "https://aqdata.example/pm10-usawv.txt",
            "https://aqdata.example/pm10-usawi.txt",
            "https://aqdata.example/pm10-usawy.txt",
            "https://aqdata.example/pm10-usadc.txt",
            "https://aqdata.example/pm10-usapr.txt",
            "https://aqdata.example/pm10-usavi.txt"
        )
        // Both bounds are checked, so a negative or too-large choice keeps myUrl at its initial
        // value instead of throwing.
        if (this.dataChoice < myUrlArray.size) {
            if (this.dataChoice >= 0) {   //valid dataChoice
                myUrl = myUrlArray[this.dataChoice]
             }
        }

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(Request.Method.GET, myUrl,
            Response.Listener<String> { response ->
                val sep = Regex("\n")
                val myResponse = response.toString()
                // A trailing newline yields a final blank line, and the field-count check below
                // skips it.
                val myLines: List<String> = myResponse.split(sep)
                // clear() also removes the old blue pin from the map, which is why a new one is
                // added after the loop.
                this.mMap!!.clear()
                this.myMarkers.clear()
                val builder = LatLngBounds.Builder()
                var hasPoints = false
                for (myCounter in myLines.indices) { //analyze the myCounter-th line only
                    val sep2 = Regex("\\|") //separate fields on the | character
                    val myParts: List<String> = myLines[myCounter].split(sep2)
                    // Lines with fewer than seven fields are skipped and extra fields are ignored;
                    // field 0 is never read.
                    if (myParts.size < 7) {
                        continue   //skip if not all info there
                    }
                    val sLat = myParts[5]
                    val sLng = myParts[6]
                    var colorDetailString: String
                    val iconAQIString: String
                    // For the line "a|d|42|M|t|40.1|-105.2" the title becomes "42 μg/㎥, Moderate,
                    // AQI ~ 51-100", the snippet becomes "d UTC, t", and a yellow marker goes at
                    // 40.1, -105.2.
                    val mySeverity = myParts[2]
                    val myTime    = myParts[4]
                    val myDate    = myParts[1]
                    val iconAQI   = myParts[3]
                    // Unknown letters become their own label with no range text. The second when
                    // then draws no marker for them, but their point still counts toward the
                    // bounds.
                    when (iconAQI) {
                        "G" -> {
                            colorDetailString = "Good"
                            iconAQIString = "AQI ~ 0-50"
                        }
                        "M" -> {
                            colorDetailString = "Moderate"
                            iconAQIString = "AQI ~ 51-100"
                        }
                        "S" -> {
                            colorDetailString = "UnhealthySensitiveGroups"
                            iconAQIString = "AQI ~ 101-150"
                        }
                        "U" -> {
                            colorDetailString = "Unhealthy"
                            iconAQIString = "AQI ~ 151-200"
                        }
                        "V" -> {
                            colorDetailString = "VeryUnhealthy"
                            iconAQIString = "AQI ~ 201-300"
                        }
                        "H" -> {
                            colorDetailString = "Hazardous"
                            iconAQIString = "AQI ~ 301-500"
                        }
                        else -> {
                            colorDetailString = iconAQI
                            iconAQIString = ""
                        }
                    }
                    var unitString = "μg/㎥"
                    val myLat = sLat.toDouble()
                    val myLng = sLng.toDouble()
                    val myLatLng = LatLng(myLat, myLng)
                    // Every parsed point widens the bounds, even one whose category gets no
                    // marker.
                    builder.include(myLatLng)
                    hasPoints = true
                    val myMarkerTitle = mySeverity + " " + unitString + ", " + colorDetailString + ", " + iconAQIString
                    var myMarkerDetails: String
                    myMarkerDetails = myDate+ " UTC, " + myTime
                    // Hues go green, yellow, orange and red for the first four categories, and
                    // both of the top two categories use violet.
                    when(colorDetailString) {
                    "Good" -> {
                        val marker = MarkerOptions()
                            .position(myLatLng)
                            .title(myMarkerTitle).snippet(myMarkerDetails)
                            .icon(
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)
                            )
                        this.mMap!!.addMarker(marker) //add to map
                    }
                    "Moderate" -> {
                        val marker = MarkerOptions()
                            .position(myLatLng)
                            .title(myMarkerTitle).snippet(myMarkerDetails)
                            .icon(
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)
                            )
                        this.mMap!!.addMarker(marker)
                    }
                    "UnhealthySensitiveGroups" -> {
                        val marker = MarkerOptions()
                            .position(myLatLng)
                            .title(myMarkerTitle).snippet(myMarkerDetails)
                            .icon(
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)
                            )
                        this.mMap!!.addMarker(marker)
                    }
                    "Unhealthy" -> {
                        val marker = MarkerOptions()
                            .position(myLatLng)
                            .title(myMarkerTitle).snippet(myMarkerDetails)
                            .icon(
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
                            )
                        this.mMap!!.addMarker(marker)
                    }
                    "VeryUnhealthy" -> {
                        val marker = MarkerOptions()
                            .position(myLatLng)
                            .title(myMarkerTitle).snippet(myMarkerDetails)
                            .icon(
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)
                            )
                        this.mMap!!.addMarker(marker)
                    }
                    "Hazardous" -> {
                        val marker = MarkerOptions()
                            .position(myLatLng)
                            .title(myMarkerTitle).snippet(myMarkerDetails)
                            .icon(
                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)
                            )
                        this.mMap!!.addMarker(marker)
                    }
                    else -> {
                    }
                }  //end of when statement
                }

                // builder.build() throws on an empty builder, so hasPoints guards it; 20 is the
                // padding in pixels around the fitted bounds.
                if (this.calledOnMapReady && this.calledGlobalLayoutListener && hasPoints) {
                    val bounds = builder.build()
                    this.mMap!!.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
                }
                //Update map centered information
                if (this.blueMarker != null) {
                    blueMarker!!.remove()    //this is toolbox blue pin
                }
                // moveCamera applies immediately, so the pin lands on the new center after the
                // fit, drawn from a vector resource.
                this.blueMarker =
                    mMap!!.addMarker(
                        MarkerOptions()
                            .position(mMap!!.cameraPosition.target)
                            .title("Map Tools for the ⋮ Side Menu")
                            .snippet("The ⋮ Side Menu options are centered here.")
                            .icon(
                                bitmapDescriptorFromVector(
                                    this.applicationContext,
                                    R.drawable.ic_baseline_add_24
                                )
                            )
                            .draggable(false)
                    )
                },
                Response.ErrorListener { error ->
                    Toast.makeText(applicationContext, "Unable to load air quality data", Toast.LENGTH_SHORT).show()
                } //fail response end
        )
        // The response is delivered later through the listeners above, after this method has
        // returned.
        queue.add(stringRequest)
    }
    /**
     * Rasterizes a vector drawable at its intrinsic size, because marker icons need a bitmap; !!
     * throws if the resource cannot be loaded.
     */
    private fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)//May return null
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
    /**
     * Called by the map fragment once and again by clickedRefresh, so every step here must be safe
     * to repeat.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        this.calledOnMapReady = true

        when (this.myMapType) {
            0 -> mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            1 -> mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            2 -> mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
            else ->  mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        // Clearing first means a refresh starts from an empty map before the new download arrives.
        mMap!!.clear()

        if (this.trafficEnabled == 1) {
            mMap!!.isTrafficEnabled = true
        }

        mMap!!.uiSettings.isMapToolbarEnabled = false

        // Moves the existing pin instead of recreating it, so it follows the center on every
        // camera step without a new download.
        mMap!!.setOnCameraMoveListener {
            if (blueMarker != null) {
                blueMarker!!.position = mMap!!.cameraPosition.target
            }
        }

        // Loading starts only once the map exists, because the response handler dereferences mMap.
        this.getDataComplex()
    }

    override fun onDestroy() {
        // Stopping halts dispatch of pending requests, and nulling the field lets a later
        // getDataComplex call build a fresh queue.
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.modisviirsmenu, menu)
        return true
    }
}
