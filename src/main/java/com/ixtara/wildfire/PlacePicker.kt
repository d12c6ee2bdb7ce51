/*
 * Lets the user choose a point on a map and stores it as two string preferences,
 * placePickerLatitude and placePickerLongitude, in the "MyPreferences" file. onCreate asks for the
 * map asynchronously. onMapReady then shows the stored point, or a wide view when none is stored,
 * and listens for the marker being dragged. A search submitted from the options menu goes through
 * getData, which geocodes the text with Volley and moves the marker. A finished drag and a found
 * place both write the preferences and set didSearch, which clickedPlaceDone checks before
 * offering to close the screen.
 */
package com.ixtara.wildfire

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.SearchView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.net.URLEncoder

import org.json.JSONObject

class PlacePicker : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Set only in onMapReady, so anything that uses it, such as the radio buttons or a geocode
     * reply, needs the map to be ready first.
     */
    private lateinit var mMap: GoogleMap
    var searchItem: MenuItem? = null
    var searchView: SearchView? = null
    /**
     * Holds the last submitted query, which getData reads. An empty value makes getData return
     * without sending a request.
     */
    var searchString: String = ""
    /**
     * False until a search result is placed or the marker is dragged. It decides which dialog
     * clickedPlaceDone shows, and nothing in this class sets it back to false.
     */
    var didSearch: Boolean = false
    var myDialog: AlertDialog? = null
    private var requestQueue: RequestQueue? = null

    /**
     * Looks up the typed place and moves the camera and the single marker there. It saves the
     * coordinates and marks a location as chosen. A failed request shows a short message; the
     * marker, saved coordinates and didSearch keep their values.
     */
    private fun getData() {
        // The queue is made on first use and kept in requestQueue, so later searches reuse it and
        // onDestroy can stop it.
        val queue = requestQueue ?: Volley.newRequestQueue(this).also { requestQueue = it }
        if (searchString == "") return
        // The query is URL-encoded as UTF-8 so that spaces and symbols stay inside the address
        // parameter. For example, "Big Sur, CA" becomes Big+Sur%2C+CA.
        val url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(
            searchString,
            "UTF-8"
        ) + "&key=YOUR_API_KEY"
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            found@{ response ->
                val json = JSONObject(response)
                // Only the first entry of results is used. An empty array returns without moving
                // the map or changing any state, and no message is shown.
                val thisJSONArray = json.getJSONArray("results")
                if (thisJSONArray.length() == 0) return@found
                val thisJSONObject = thisJSONArray.get(0) as JSONObject
                val thisGeometry = thisJSONObject.getJSONObject("geometry")
                val thisLocation = thisGeometry.getJSONObject("location")
                val thisLatitude = thisLocation.getDouble("lat")
                val thisLongitude = thisLocation.getDouble("lng")
                val newCameraPos = LatLng(thisLatitude, thisLongitude)
                // Zoom 15 is the same zoom onMapReady uses for a stored point.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newCameraPos, 15F))
                val markerOptions = MarkerOptions().position(LatLng(thisLatitude, thisLongitude)).draggable(true)
                // Clearing first keeps a single marker on the map. The drag listener set in
                // onMapReady is attached to the map, so the new marker can still be dragged and
                // saved.
                mMap.clear()
                mMap.addMarker(markerOptions)
                // Uses the same file and keys as onMapReady and the drag listener, so the found
                // place is the point shown the next time the map opens.
                val sharedPreferences = this.applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                val thisEditor = sharedPreferences.edit()
                thisEditor.putString("placePickerLatitude", thisLatitude.toString())
                thisEditor.putString("placePickerLongitude", thisLongitude.toString())
                thisEditor.apply()
                // Set only after the preferences are written, so the Yes dialog offers a point
                // that is already stored.
                didSearch = true
            },
            { Toast.makeText(applicationContext, "Could not find that place.", Toast.LENGTH_SHORT).show() })
        // Volley runs the request in the background and later calls one of the two listeners on
        // the main thread, after getData has returned.
        queue.add(stringRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_picker)
        title = "Drag or search"
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.placepickermap) as SupportMapFragment
        // onMapReady is called on this activity once the fragment's map is available.
        mapFragment.getMapAsync(this)
    }

    override fun onDestroy() {
        // Stops the queue only if a search has created one.
        requestQueue?.stop()
        super.onDestroy()
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Places a draggable marker at the saved location, or over the US when none is saved.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.clear()
        // Both keys default to "0.0", so missing preferences read as that pair. A stored point
        // exactly at 0.0, 0.0 is also treated as nothing stored.
        val sharedPreferences = this.applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val thisPlacePickerLatitudeText = sharedPreferences.getString("placePickerLatitude", "0.0")
        val thisPlacePickerLongitudeText = sharedPreferences.getString("placePickerLongitude", "0.0")
        if (thisPlacePickerLatitudeText == "0.0" && thisPlacePickerLongitudeText == "0.0") {
            // Zoom 3 with a draggable marker gives a wide starting view from which the user can
            // drag instead of searching.
            val thisBoundsCenter = LatLng(37.0902, -95.7129)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(thisBoundsCenter))
            mMap.moveCamera(CameraUpdateFactory.zoomTo(3F))
            mMap.addMarker(MarkerOptions().position(thisBoundsCenter).draggable(true))
        } else {
            val thisDoubleLatitude = thisPlacePickerLatitudeText!!.toDouble()
            val thisDoubleLongitude = thisPlacePickerLongitudeText!!.toDouble()
            val thisCurrentLocation = LatLng(thisDoubleLatitude, thisDoubleLongitude)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(thisCurrentLocation))
            mMap.moveCamera(CameraUpdateFactory.zoomTo(15F))
            mMap.addMarker(MarkerOptions().position(thisCurrentLocation).draggable(true))
        }
        // Hides the map toolbar buttons that otherwise appear when a marker is tapped.
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            // Only the drop position is saved; onMarkerDrag and onMarkerDragStart do nothing.
            // After a drop, the stored point and didSearch are in the same state as after a found
            // search.
            override fun onMarkerDragEnd(marker: Marker) {
                val sharedPreferences = this@PlacePicker.applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                val thisEditor = sharedPreferences.edit()
                thisEditor.putString("placePickerLatitude", marker.position.latitude.toString())
                thisEditor.putString("placePickerLongitude", marker.position.longitude.toString())
                thisEditor.apply()
                didSearch = true
            }
            override fun onMarkerDrag(marker: Marker){
            }
            override fun onMarkerDragStart(marker: Marker) {
            }
        })
    }

    /**
     * The view must be a RadioButton. Its id picks the map type, an unchecked button changes
     * nothing, and mMap must already be set.
     */
    fun onRadioButtonClicked(view: View) {
        val checked = (view as RadioButton).isChecked
        when (view.getId()) {
            R.id.normal ->
                if (checked) { mMap.mapType = GoogleMap.MAP_TYPE_NORMAL }
            R.id.satellite ->
                if (checked) { mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE }
            R.id.terrain ->
                if (checked) { mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN }
            R.id.hybrid ->
                if (checked) { mMap.mapType = GoogleMap.MAP_TYPE_HYBRID }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.placepickermenu, menu)
        // searchItem and searchView are kept in fields so that the query listener below can reach
        // the view.
        searchItem = menu.findItem(R.id.search)
        searchView = searchItem?.actionView as SearchView?
        searchView!!.queryHint = "Address or place of interest"
        // Expanded and focused at once so the user can type a query as soon as the screen opens.
        searchView!!.isIconified = false
        searchView!!.isFocusable = true
        searchView!!.requestFocusFromTouch()
        searchView!!.setOnQueryTextListener (object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Takes focus off the search field before the query is stored and geocoded.
                searchView!!.clearFocus()
                searchString = query
                getData()
                // Returning false leaves the submit to the SearchView's own default handling as
                // well.
                return false
            }
            // Typing alone sends nothing; only a submitted query is geocoded.
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Chooses between two dialogs based on didSearch alone.
     */
    fun clickedPlaceDone(item: MenuItem) {
        if (didSearch) {
            // Yes closes the screen without returning a result, leaving the chosen point in the
            // preferences where getData or the drag listener wrote it. Because the dialog is not
            // cancelable, only its buttons close it.
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setMessage("Use the pinned location for the fire incident you are about to submit?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                    DialogInterface.OnClickListener { dialog, id ->
                        finish()
                    })
                .setNegativeButton("No",
                    DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
            val alert = builder.create()
            alert.setTitle("Use this location?")
            alert.show()
        } else {
            // Shown when neither a search nor a drag has set a point since this activity was
            // created.
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setMessage("Enter a location in the search bar or drag the pin somewhere to try again.")
                .setCancelable(false)
                .setNegativeButton("Dismiss",
                    DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
            val alert = builder.create()
            alert.setTitle("No location selected.")
            alert.show()
        }
    }

    fun clickedSearchChatPlace(item: MenuItem) {

    }
}
