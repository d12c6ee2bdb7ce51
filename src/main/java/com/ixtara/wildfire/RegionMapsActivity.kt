/*
 * Shows satellite fire detections for one of twelve regions on a Google Map, picked by an integer
 * index in the launching intent. onCreate reads map preferences and builds today's date. Once the
 * map is ready and the view is laid out, setCamera restores the view the user last left in that
 * region. onMapReady sets up the map, installs a camera listener that saves the visible bounds per
 * region and keeps a center marker on the camera target, then calls getDataComplex. getDataComplex
 * downloads a pipe-delimited text file for MODIS or VIIRS and draws one marker per valid line, and
 * the menu handlers act on the camera center.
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
import android.widget.ProgressBar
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

import java.util.Calendar

/**
 * The listeners in getDataComplex are delivered by Volley on the main thread, the same thread as
 * the map and layout callbacks, so every field below is read and written on that one thread.
 */
class RegionMapsActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Null until onMapReady; setCamera and the menu handlers dereference it with !!, so they throw
     * NullPointerException if invoked before the map is ready.
     */
    private var mMap: GoogleMap? = null
    /**
     * Shown when a fetch is queued and hidden again by either the success or the error listener.
     */
    private var mProgressBar: ProgressBar? = null

    /**
     * clickedMODIS and clickedVIIRS always set these two as a pair, but getDataComplex reads only
     * modisSelected, so MODIS data loads until VIIRS is tapped.
     */
    private var viirsSelected = false
    private var modisSelected = true
    /**
     * Center marker for the side-menu tools. mMap.clear() in each successful response removes it,
     * so it is added again after every load, and the camera listener moves it onto the camera
     * target on each move.
     */
    var blueMarker: Marker? = null

    /**
     * Today's month and day as zero-padded "MM-DD", built in onCreate and compared with each
     * record's date field to pick the marker icon.
     */
    private var currentDateToCompareTo = ""
    /**
     * First date seen and the latest different date in the current response, reset for each
     * response and used to build the action bar title.
     */
    private var dateOne = ""
    private var dateTwo = ""

    private var calledGlobalLayoutListener = false
    private var calledOnMapReady = false
    private var cameraSet = false
    /**
     * Created on the first fetch and then reused, so refreshes and source switches share one
     * queue; stopped in onDestroy.
     */
    private var mQueue: RequestQueue? = null
    /**
     * Region index taken from the MAP_INDEX extra. Values 0 to 11 select the data file, the
     * saved-bounds preference keys, the default center and the menu. Other values load region 0's
     * file, and setCamera leaves the camera where it is.
     */
    var dataChoice = 0
    /**
     * Replaced from preferences in onCreate before the map exists. onMapReady maps 0, 1 and 2 to
     * the normal, satellite and hybrid maps and every other value, this initial 3 included, to
     * terrain.
     */
    var myMapType = 3
    /**
     * Only the value 1 turns the traffic layer on in onMapReady.
     */
    var trafficEnabled = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        // The title starts blank and is filled with the data dates once a response arrives.
        super.setTitle("")

        mProgressBar = findViewById<View>(R.id.ctrlActivityIndicator) as ProgressBar

        // Get Map Type.
        val myPrefs2 = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        // Defaults when nothing is stored: map type 0 gives the normal map, and traffic 1 turns
        // the traffic layer on.
        myMapType = myPrefs2.getInt("mapType", 0)
        trafficEnabled = myPrefs2.getInt("trafficOn", 1)

        val index = intent.getStringExtra("MAP_INDEX")
        // The extra must be present and hold a decimal integer. The !! throws if it is missing,
        // and toInt throws NumberFormatException for text such as "3a".
        dataChoice = index!!.toInt()

        val today = Calendar.getInstance()
        val dayOfMonth = today[Calendar.DAY_OF_MONTH]
        // Calendar.getInstance uses the device's default time zone, so this is the local date.
        // MONTH is zero-based, hence the + 1: on 5 March the month is 2 + 1 = 3, and the string
        // built below is "03-05".
        val month = today[Calendar.MONTH] + 1
        var currentDate = dayOfMonth.toString()
        // Padding matches the two-digit MM-DD form of field 5 in the data lines. Without it 5
        // March would become "3-5" and would never equal a record's date.
        if (dayOfMonth <10) {
            currentDate = "0".plus(dayOfMonth)
        }
        var currentMonth = month.toString()
        if (month <10) {
            currentMonth = "0".plus(month)
        }
        currentDateToCompareTo = "$currentMonth-$currentDate"

        // getMapAsync returns immediately and onMapReady runs later on the main thread. That is
        // why camera restoration depends on flags shared with the layout listener below.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        val listener = mapFragment.requireView().viewTreeObserver
        // The camera is set only once the map is ready and the fragment has been laid out.
        // newLatLngBounds in setCamera() needs the map view's size, and the Maps SDK throws if it
        // is used before layout. setCamera() runs only on the first layout pass after
        // onMapReady(); later layout passes leave the camera alone.
        listener.addOnGlobalLayoutListener { // Need to call when onMapReady() and when onGlobalLayoutListener(), whichever is called last.
            calledGlobalLayoutListener = true
            if (calledOnMapReady && !cameraSet) {
                cameraSet = true
                setCamera()
            }
        }
    }

    /**
     * getDataComplex fills these three lists in step, so index i in myMarkers, myBrightnessValues
     * and isPink describes the same detection. All three have equal length after every load and
     * are cleared at the start of each successful response.
     */
    var myMarkers = ArrayList<MarkerOptions>()
    var myBrightnessValues = ArrayList<Double>()
    var isPink = ArrayList<Boolean>()
    /**
     * This initial value is the fallback for a dataChoice outside 0 to 11. onMapReady replaces it
     * with the region's default center before it first moves the camera.
     */
    var centerUSA = LatLng(42.5558, -114.4701)

    /**
     * Switches to MODIS and fetches again at once. The current markers stay until the new response
     * clears the map, and they remain if the request fails.
     */
    fun clickedMODIS(view: View) {
        viirsSelected = false
        modisSelected = true
        getDataComplex()
    }

    /**
     * Restores the view the camera listener in onMapReady saved for the current region, or centers
     * on the region's default at zoom 3 when nothing is saved. Keys are a region prefix plus lat
     * or lon plus FR (far right) or NL (near left). Only the latFR key is tested; the other three
     * would read 0F if absent, but the listener always writes all four together. It runs from the
     * layout listener in onCreate, after onMapReady.
     */
    fun setCamera() {
        val myPrefs4 = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        if (dataChoice == 0) {
            if (myPrefs4.contains("usalatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("usalatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("usalonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("usalatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("usalonNL", 0F)

                // Near-left is used as the southwest corner and far-right as the northeast corner,
                // with padding 0, so the saved area fills the view again. LatLngBounds throws
                // IllegalArgumentException if the southwest latitude is above the northeast one.
                // Values were stored as floats, so the restored edges differ slightly from the
                // original doubles.
                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(39.8283, -98.5795)
                // newLatLng keeps the current zoom, so a separate zoomTo(3f) follows to set the
                // first-visit zoom.
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        } else if (dataChoice == 1) {
            // Regions 1 to 11 repeat the region 0 pattern with their own key prefix and default
            // center. A dataChoice that matches no branch leaves the camera as onMapReady set it.
            if (myPrefs4.contains("canadalatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("canadalatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("canadalonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("canadalatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("canadalonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(56.1304, -106.3468)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        } else if (dataChoice == 2) {
            if (myPrefs4.contains("alaskalatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("alaskalatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("alaskalonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("alaskalatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("alaskalonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(64.2008, -149.4937)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
        else if (dataChoice == 3) {
            if (myPrefs4.contains("centralamericalatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("centralamericalatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("centralamericalonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("centralamericalatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("centralamericalonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(12.7690, -85.6024)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }

        else if (dataChoice == 4) {
            if (myPrefs4.contains("southamericalatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("southamericalatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("southamericalonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("southamericalatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("southamericalonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(-8.7832, -55.4915)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
        else if (dataChoice == 5) {
            if (myPrefs4.contains("europelatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("europelatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("europelonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("europelatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("europelonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(54.5260, 15.2551)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
        else if (dataChoice == 6) {
            if (myPrefs4.contains("northcentralafricalatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("northcentralafricalatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("northcentralafricalonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("northcentralafricalatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("northcentralafricalonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(26.3351, 17.2283)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
        else if (dataChoice == 7) {
            if (myPrefs4.contains("southafricalatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("southafricalatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("southafricalonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("southafricalatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("southafricalonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(-22.3285, 24.6849)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
        else if (dataChoice == 8) {
            if (myPrefs4.contains("russiaasialatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("russiaasialatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("russiaasialonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("russiaasialatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("russiaasialonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(61.5240, 105.3188)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
        else if (dataChoice == 9) {
            if (myPrefs4.contains("southasialatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("southasialatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("southasialonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("southasialatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("southasialonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(17.3850, 78.4867)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
        else if (dataChoice == 10) {
            if (myPrefs4.contains("southeastasialatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("southeastasialatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("southeastasialonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("southeastasialatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("southeastasialonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                // Negative latitudes are south of the equator. For this region the default center
                // is just south of it, and the same two-step move sets position then zoom 3.
                val custom = LatLng(-2.2180, 115.6628)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }
        else if (dataChoice == 11) {
            if (myPrefs4.contains("australialatFR")) { // Jump to last place usser was looking at.
                val decentBoundaryLatFarRight = myPrefs4.getFloat("australialatFR", 0F)
                val decentBoundaryLonFarRight = myPrefs4.getFloat("australialonFR", 0F)
                val decentBoundaryLatNearLeft = myPrefs4.getFloat("australialatNL", 0F)
                val decentBoundaryLonNearLeft = myPrefs4.getFloat("australialonNL", 0F)

                mMap!!.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds(
                            LatLng(decentBoundaryLatNearLeft.toDouble(), decentBoundaryLonNearLeft.toDouble()),
                            LatLng(decentBoundaryLatFarRight.toDouble(), decentBoundaryLonFarRight.toDouble())
                        ), 0
                    )
                )
            } else { // Default view for first time user opens app.
                val custom = LatLng(-25.2744, 133.7751)
                mMap!!.moveCamera(CameraUpdateFactory.newLatLng(custom))
                mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
            }
        }

    }

    /**
     * Opens a fixed help page through ACTION_VIEW. startActivity throws ActivityNotFoundException
     * if no installed app can handle the link.
     */
    fun clickedInfo(item: MenuItem) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app-maker.example/app-help/wildfire-info.html"))
        startActivity(browserIntent)
    }

    /**
     * Uses the camera target, which is where blueMarker sits, at zoom level 16. The coordinates
     * come from Double.toString, so the decimal separator is a dot in every locale.
     */
    fun clickedDirections(item: MenuItem) {
        val mapLatitude = mMap!!.cameraPosition.target.latitude
        val mapLongitude = mMap!!.cameraPosition.target.longitude
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/@$mapLatitude,$mapLongitude,16z"))
        startActivity(browserIntent)
    }

    /**
     * Mirror of clickedMODIS: switches to VIIRS and fetches again without clearing the current
     * markers first.
     */
    fun clickedVIIRS(view: View) {
        viirsSelected = true
        modisSelected = false
        getDataComplex()
    }

    /**
     * Runs onMapReady again on the existing map. It reapplies the map type and traffic, clears
     * every marker, recenters on the region default at zoom 3, replaces the camera listener and
     * fetches the data again. It needs the map to be ready, because !! throws while mMap is null.
     */
    fun clickedRefresh(item: MenuItem) {
        onMapReady(mMap!!)
    }

    /**
     * Only shows a short toast; nothing is composed or sent.
     */
    fun clickedEmail(item: MenuItem) {
        Toast.makeText(applicationContext, "Please email support@app-maker.example", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the camera target rounded to six decimals in a dialog. One button copies the same
     * "lat, lon" text to the clipboard and the other closes the dialog.
     */
    fun clickedLocationDetails(item: MenuItem) {
        var mapLatitude = mMap!!.cameraPosition.target.latitude.toString()
        // String.format uses the default locale, which may write a decimal comma. For example,
        // 45.7110234 can come out as "45,711023", and the replace calls below turn it back into
        // "45.711023". %.6f has no grouping separators, so the decimal comma is the only comma
        // replaced.
        mapLatitude = String.format("%.6f", mapLatitude.toDouble())
        var mapLongitude = mMap!!.cameraPosition.target.longitude.toString()
        mapLongitude = String.format("%.6f", mapLongitude.toDouble())

        mapLatitude = mapLatitude.replace(",".toRegex(), ".")
        mapLongitude = mapLongitude.replace(",".toRegex(), ".")

        // setCancelable(false) stops the back button and outside touches from dismissing the
        // dialog, so only its two buttons close it. A positive button also dismisses the dialog
        // after its handler runs.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Latitude/Longitude:\n$mapLatitude, $mapLongitude")
            .setCancelable(false)
            .setPositiveButton("Copy Lat/Lon") { dialog, id ->
                val clipboard =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is empty, and the clip text is exactly the pair shown in the
                // dialog message.
                val clip = ClipData.newPlainText(
                    "",
                    "$mapLatitude, $mapLongitude"
                )
                // This replaces whatever the clipboard held before.
                clipboard.setPrimaryClip(clip)
            }
            .setNegativeButton("Done") { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle("Map Tools Location Details")
        alert.show()
    }

    /**
     * Passes the camera target to WeatherActivity through shared preferences, not intent extras,
     * as Double strings under mapLatitude and mapLongitude. apply() updates the in-memory
     * preferences at once, so the values can be read as soon as the new activity starts, even
     * though the disk write is asynchronous.
     */
    fun clickedWeather2(item: MenuItem) {
        val myPrefs6 = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)
        val prefsEditor6 = myPrefs6.edit()
        prefsEditor6.putString("mapLatitude", mMap!!.cameraPosition.target.latitude.toString())
        prefsEditor6.putString("mapLongitude", mMap!!.cameraPosition.target.longitude.toString())
        prefsEditor6.apply()
        val intent = Intent(this, WeatherActivity::class.java)
        startActivity(intent)
    }

    /**
     * Opens an external forecast page with the camera target in the query string. Double.toString
     * always writes a dot, so the query looks the same in every locale.
     */
    fun clickedWeather(item: MenuItem) { // Get the current map center.
        val mapLatitude = mMap!!.cameraPosition.target.latitude.toString()
        val mapLongitude = mMap!!.cameraPosition.target.longitude.toString()
        val browserIntent = Intent(
            Intent.ACTION_VIEW, Uri.parse(
                "https://forecast.weather.gov/MapClick.php?lat=" + mapLatitude + "&lon=" + mapLongitude + "&unit=0&lg=english&FcstType=text&TextType=2"
            )
        )
        startActivity(browserIntent)
    }

    fun clickedLocationNews(item: MenuItem) {}
    fun clickedFAQ(item: MenuItem) {}

    /**
     * Splits after the second character and joins with a colon, so "0344" becomes "03:44". The
     * input needs at least two characters, because substring throws
     * StringIndexOutOfBoundsException otherwise; with exactly two, "03" becomes "03:".
     */
    private fun addChar(str: String): String { // Turns a time like 0344 into 03:44.
        val hours = str.substring(0, 2)
        val minutes = str.substring(2)
        return "$hours:$minutes"
    }

    /**
     * Downloads the detection file for the current region and source, then redraws everything. The
     * call only queues the request and returns. The success listener later clears the map,
     * rebuilds the three parallel lists, sets the title from the dates found and adds blueMarker
     * again. On error only the indicator is hidden and a toast shown, so the previous markers and
     * title stay.
     */
    private fun getDataComplex() {
        // The elvis operator creates the queue on the first call and stores it in mQueue, so later
        // calls reuse the same queue.
        val queue = mQueue ?: Volley.newRequestQueue(this).also { mQueue = it }

        // Remove previous markers.
        blueMarker?.remove()

        // The indicator is hidden again in the success and error listeners below.
        mProgressBar!!.visibility = View.VISIBLE

        // This first value is always replaced. Each branch below first assigns region 0's file for
        // its source and then overrides it for indices 1 to 11. Any other dataChoice therefore
        // loads region 0's file.
        var urlToUse = "https://fire-data.example/viirs_allmetadata_web_australia-new-zealand.txt"
        if (modisSelected)  { // MODIS checkbox is checked.
            urlToUse = "https://fire-data.example/modis_allmetadata_web_usa-contiguous-hawaii.txt"
            if (dataChoice == 1) urlToUse = "https://fire-data.example/modis_allmetadata_web_canada.txt"
            else if (dataChoice == 2) urlToUse = "https://fire-data.example/modis_allmetadata_web_alaska.txt"
            else if (dataChoice == 3) urlToUse = "https://fire-data.example/modis_allmetadata_web_central-america.txt"
            else if (dataChoice == 4) urlToUse = "https://fire-data.example/modis_allmetadata_web_south-america.txt"
            else if (dataChoice == 5) urlToUse = "https://fire-data.example/modis_allmetadata_web_europe.txt"
            else if (dataChoice == 6) urlToUse = "https://fire-data.example/modis_allmetadata_web_north-central-africa.txt"
            else if (dataChoice == 7) urlToUse = "https://fire-data.example/modis_allmetadata_web_southern-africa.txt"
            else if (dataChoice == 8) urlToUse = "https://fire-data.example/modis_allmetadata_web_russia-asia.txt"
            else if (dataChoice == 9) urlToUse = "https://fire-data.example/modis_allmetadata_web_south-asia.txt"
            else if (dataChoice == 10) urlToUse = "https://fire-data.example/modis_allmetadata_web_south-east-asia.txt"
            else if (dataChoice == 11) urlToUse = "https://fire-data.example/modis_allmetadata_web_australia-new-zealand.txt"
        }
        else {
            urlToUse = "https://fire-data.example/viirs_allmetadata_web_usa-contiguous-hawaii.txt"
            if (dataChoice == 1) urlToUse = "https://fire-data.example/viirs_allmetadata_web_canada.txt"
            else if (dataChoice == 2) urlToUse = "https://fire-data.example/viirs_allmetadata_web_alaska.txt"
            else if (dataChoice == 3) urlToUse = "https://fire-data.example/viirs_allmetadata_web_central-america.txt"
            else if (dataChoice == 4) urlToUse = "https://fire-data.example/viirs_allmetadata_web_south-america.txt"
            else if (dataChoice == 5) urlToUse = "https://fire-data.example/viirs_allmetadata_web_europe.txt"
            else if (dataChoice == 6) urlToUse = "https://fire-data.example/viirs_allmetadata_web_north-central-africa.txt"
            else if (dataChoice == 7) urlToUse = "https://fire-data.example/viirs_allmetadata_web_southern-africa.txt"
            else if (dataChoice == 8) urlToUse = "https://fire-data.example/viirs_allmetadata_web_russia-asia.txt"
            else if (dataChoice == 9) urlToUse = "https://fire-data.example/viirs_allmetadata_web_south-asia.txt"
            else if (dataChoice == 10) urlToUse = "https://fire-data.example/viirs_allmetadata_web_south-east-asia.txt"
            else if (dataChoice == 11) urlToUse = "https://fire-data.example/viirs_allmetadata_web_australia-new-zealand.txt"
        }
        // The whole body arrives as one String in the success listener. Nothing cancels an earlier
        // request, but each response clears the map first, so the last response delivered decides
        // what is shown.
        val stringRequest = StringRequest(
            Request.Method.GET, urlToUse,
            Response.Listener { response ->
                val regex = Regex("\n")
                // A body ending in a newline leaves an empty last element. That element has a
                // single field, so the size check below drops it. An empty body still gives one
                // empty element, so the loop body runs once.
                val tempArray2 = response.toString().split(regex).toTypedArray()

                // Add Markers.
                mMap!!.clear()
                // mMap.clear() just above removed every marker, including blueMarker, which is why
                // the center marker is added again after the loop. The lists are reset so they
                // describe only the markers from this response.
                myMarkers.clear()
                myBrightnessValues.clear()
                isPink.clear()

                // dateOne takes the first accepted record's date, and dateTwo takes the most
                // recent accepted date that differs from dateOne. For dates 01-29, 01-29, 01-30,
                // 01-31 in that order, dateOne ends as 01-29 and dateTwo as 01-31.
                var firstDateSet = false
                dateOne = ""
                dateTwo = ""

                // Example string:
                // 45.71102|-106.19630|306.32|79|38.29|01-30|0344|P|W|A|55.08|N|8|whatever
                // Indexes:
                // 0        1          2      3  4     5     6     7 8     9 10   11   12
                // Lat      Lon        Ti4    Co FRP   Date  Time        Sa   Ti5
                for (line in tempArray2) {
                    val infoArray =
                        line.split("\\|".toRegex()).toTypedArray()
                    // At least 13 fields are needed because index 12 is read; any fields after
                    // that are ignored. Shorter lines, blank ones included, are skipped without
                    // any effect.
                    if (infoArray.size >= 13) {
                        val latitude = infoArray[0]
                        val longitude = infoArray[1]
                        val brightnessTi4 = infoArray[2]
                        val confidence = infoArray[3]
                        val brightnessTi5 = infoArray[11]

                        val frp = infoArray[4]
                        var date = infoArray[5]
                        val time = infoArray[6]

                        val satelliteName2 = infoArray[9] // Found at index 9, see above.
                        var dayOrNightStr = infoArray[12] // D or N for satellite day/night pass.

                        if (latitude.toDoubleOrNull() == null) continue
                        if (longitude.toDoubleOrNull() == null) continue

                        // Any satellite code other than "A" is labelled Terra, and any day/night
                        // code other than "N" is labelled Day, so unexpected codes fall back to
                        // these two.
                        var satelliteName = "Terra"
                        if (satelliteName2 == "A") satelliteName = "Aqua"

                        var dayOrNight = "Day"
                        if (dayOrNightStr == "N") dayOrNight = "Night"

                        // The time field must have at least two characters, or addChar throws; see
                        // its rule above.
                        val myTime = addChar(time)

                        if (dateOne!=date) {
                            if (firstDateSet) {
                                dateTwo = date
                            }
                            else {
                               dateOne = date
                                firstDateSet = true
                            }
                        }

                        // For a record with date 01-30, time 0344, satellite "A" and day/night
                        // "N", the title reads "01-30 at 03:44 UTC, Aqua Sat, Night". The body
                        // joins the two brightness values, fire power and confidence as they
                        // appear in the file.
                        var title = "$date at $myTime UTC, $satelliteName Sat, $dayOrNight"
                        var body = "Ti4/Ti5 $brightnessTi4/$brightnessTi5 K, FP $frp MW, $confidence% Confidence"

                        val center = LatLng(latitude.toDouble(), longitude.toDouble())
                        // Exact string equality on "MM-DD": a record dated today gets the twenty
                        // drawable and isPink false, and any other date gets pinkdot and isPink
                        // true. The year is not part of either string.
                        if (date==currentDateToCompareTo) {
                            isPink.add(false)
                            // The icon is set on the Marker returned by addMarker. The
                            // MarkerOptions saved in myMarkers is a separate object without an
                            // icon, so isPink is the only record of which icon each saved entry
                            // used.
                            mMap!!.addMarker(
                                MarkerOptions().position(center).title(title).snippet(body)
                            )!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.twenty))
                            myMarkers.add(
                                MarkerOptions().position(center).title(title).snippet(body)
                            )

                            // Both branches append to myBrightnessValues here, which keeps it the
                            // same length as myMarkers and isPink.
                            myBrightnessValues.add(brightnessTi4.toDouble())
                        }
                        else {
                            isPink.add(true)
                            mMap!!.addMarker(
                                MarkerOptions().position(center).title(title).snippet(body)
                            )!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinkdot))

                            myMarkers.add(
                                MarkerOptions().position(center).title(title).snippet(body)
                            )
                            myBrightnessValues.add(brightnessTi4.toDouble())
                        }
                    }

                    // Set ActionBar title to first or first/last date of data.
                    if (dateOne == dateTwo) {
                        // This block is inside the for loop, so the title is recomputed after
                        // every line and the last pass sets it. Equal dates, including both empty
                        // when no record was accepted, show dateOne. A single date shows that
                        // date, and two dates show a range such as "01-29 to 01-31". With an empty
                        // body the title stays "".
                        super.setTitle(dateOne)
                    } else  {
                        if ((dateTwo == "")) {
                            super.setTitle(dateOne)
                        }
                        else if ((dateOne == "")) {
                            super.setTitle(dateTwo)
                        }
                        else {
                            super.setTitle("$dateOne to $dateTwo")
                        }
                    }

                } // Ends for loop.

                // Hidden only after every marker is on the map.
                mProgressBar!!.visibility = View.GONE

                if (blueMarker!=null) blueMarker!!.remove()
                // Placed at the current camera target with a rasterised vector icon. From then on
                // the camera listener installed in onMapReady moves it with the camera.
                blueMarker = mMap!!.addMarker(
                    MarkerOptions().position(mMap!!.getCameraPosition().target)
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
                // Runs for any network or HTTP failure. The map, the lists and the title keep
                // whatever the previous successful load left.
                mProgressBar!!.visibility = View.GONE
                Toast.makeText(applicationContext, "Unable to load fire data.", Toast.LENGTH_SHORT).show()
            })

        // Volley runs the request off the main thread and posts one of the two listeners back to
        // it.
        queue.add(stringRequest)
    }

    override fun onDestroy() {
        // Stops the queue's dispatcher threads before the activity is torn down. The queue is only
        // created on the first fetch, hence the safe call.
        mQueue?.stop()
        super.onDestroy()
    }

    /**
     * Draws a drawable at its intrinsic size into an ARGB_8888 bitmap so that a vector resource
     * can serve as a marker icon. setBounds must match the bitmap size for the whole drawable to
     * be drawn. The resource must exist, because !! throws otherwise, and it must report positive
     * intrinsic sizes, because createBitmap rejects zero or negative dimensions.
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

    /**
     * Makes the camera listener skip saving on its first callback. It turns false after that
     * callback and is never set true again, so the skip happens once per activity instance.
     */
    private var firstMove = true

    /**
     * Called by the Maps SDK once the map exists, and again by clickedRefresh. It applies the map
     * type, traffic and UI settings, recenters on the region default, installs the bounds-saving
     * camera listener and starts a data load. Setting calledOnMapReady lets the layout listener in
     * onCreate run setCamera afterwards.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        calledOnMapReady = true
        when(myMapType) {
            0 -> googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            1 -> googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
            2 -> googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID)
            else -> googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
        }

        // On a refresh, this removes the markers from the previous load before the new fetch.
        mMap!!.clear()


        // Traffic is only switched on here and never switched off, so any other value leaves the
        // map's own setting.
        if (trafficEnabled==1) mMap!!.isTrafficEnabled = true

        // These are the same default centers setCamera uses when nothing is saved for the region.
        centerUSA = when (dataChoice) {
            0 -> LatLng(39.8283, -98.5795)
            1 -> LatLng(56.1304, -106.3468)
            2 -> LatLng(64.2008, -149.4937)
            3 -> LatLng(12.7690, -85.6024)
            4 -> LatLng(-8.7832, -55.4915)
            5 -> LatLng(54.5260, 15.2551)
            6 -> LatLng(26.3351, 17.2283)
            7 -> LatLng(-22.3285, 24.6849)
            8 -> LatLng(61.5240, 105.3188)
            9 -> LatLng(17.3850, 78.4867)
            10 -> LatLng(-2.2180, 115.6628)
            11 -> LatLng(-25.2744, 133.7751)
            else -> LatLng(42.5558, -114.4701)
        }

        mMap!!.moveCamera(CameraUpdateFactory.newLatLng(centerUSA))
        mMap!!.moveCamera(CameraUpdateFactory.zoomTo(3f))
        // Hides the map toolbar that otherwise appears when a marker is tapped.
        mMap!!.getUiSettings().isMapToolbarEnabled = false

        // Read once here and captured by the camera listener below.
        val myPrefs3 = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE)

        // Zoom code.
        mMap!!.setOnCameraMoveListener {
            // The listener fires repeatedly while the camera moves. After the first callback, each
            // call writes the visible region's far-right and near-left corners under the current
            // region's prefix. These are the keys setCamera reads, so the last view is restored on
            // the next visit. Installing a listener again, through clickedRefresh, replaces the
            // previous one.
            if (!firstMove) {
                val prefsEditor3 = myPrefs3.edit()

                // Indices 0 to 11 each write four floats with their own prefix and reset
                // centerUSA. Any other index only resets centerUSA and writes nothing.
                when (dataChoice) {
                    0 -> {
                        centerUSA = LatLng(39.8283, -98.5795)
                        prefsEditor3.putFloat(
                            "usalatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "usalonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "usalatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "usalonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                    }

                    1 -> {
                        prefsEditor3.putFloat(
                            "canadalatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "canadalonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "canadalatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "canadalonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(56.1304, -106.3468)
                    }

                    2 -> {
                        prefsEditor3.putFloat(
                            "alaskalatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "alaskalonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "alaskalatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "alaskalonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(64.2008, -149.4937)
                    }

                    3 -> {
                        prefsEditor3.putFloat(
                            "centralamericalatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "centralamericalonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "centralamericalatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "centralamericalonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(12.7690, -85.6024)
                    }

                    4 -> {
                        prefsEditor3.putFloat(
                            "southamericalatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southamericalonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southamericalatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southamericalonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(-8.7832, -55.4915)
                    }

                    5 -> {
                        prefsEditor3.putFloat(
                            "europelatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "europelonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "europelatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "europelonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(54.5260, 15.2551)
                    }

                    6 -> {
                        prefsEditor3.putFloat(
                            "northcentralafricalatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "northcentralafricalonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "northcentralafricalatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "northcentralafricalonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(26.3351, 17.2283)
                    }

                    7 -> {
                        prefsEditor3.putFloat(
                            "southafricalatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southafricalonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southafricalatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southafricalonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(-22.3285, 24.6849)
                    }

                    8 -> {
                        prefsEditor3.putFloat(
                            "russiaasialatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "russiaasialonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "russiaasialatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "russiaasialonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(61.5240, 105.3188)
                    }

                    9 -> {
                        prefsEditor3.putFloat(
                            "southasialatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southasialonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southasialatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southasialonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(17.3850, 78.4867)
                    }

                    10 -> {
                        prefsEditor3.putFloat(
                            "southeastasialatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southeastasialonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southeastasialatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "southeastasialonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(-2.2180, 115.6628)
                    }

                    11 -> {
                        // The last region follows the same pattern: far-right latitude and
                        // longitude, then near-left latitude and longitude.
                        prefsEditor3.putFloat(
                            "australialatFR",
                            mMap!!.projection.getVisibleRegion().farRight.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "australialonFR",
                            mMap!!.projection.getVisibleRegion().farRight.longitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "australialatNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.latitude.toFloat()
                        )
                        prefsEditor3.putFloat(
                            "australialonNL",
                            mMap!!.projection.getVisibleRegion().nearLeft.longitude.toFloat()
                        )
                        centerUSA = LatLng(-25.2744, 133.7751)
                    }

                    else -> centerUSA = LatLng(42.5558, -114.4701)
                }
                // All four values of this callback go out in one apply(), which is asynchronous
                // and runs on every move callback after the first.
                prefsEditor3.apply()
            }
            firstMove = false

            // Keeps the center marker on the camera target, which is the point the side-menu
            // handlers read from cameraPosition.target.
            if (blueMarker!=null) blueMarker!!.position = mMap!!.getCameraPosition().target
        }

        // Called last because it relies on mMap, which is assigned at the top of this method.
        getDataComplex()
    }

    // Regions 0-2 get the menu with weather options.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Every other index, out-of-range values included, gets the second menu. Returning true
        // makes the menu show.
        if ((dataChoice == 0) || (dataChoice == 1) || (dataChoice == 2)) {
            menuInflater.inflate(R.menu.modisviirsmenu, menu)
        }
        else {
            menuInflater.inflate(R.menu.modisviirsmenunoweather, menu)
        }
        return true
    }

}
