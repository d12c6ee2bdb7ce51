/*
 * Lists weather stations near the map position stored in shared preferences. onCreate binds the
 * items list to an EntryAdapter, parses the saved "mapLatitude" and "mapLongitude" strings, and
 * calls getData. getData requests a pipe-delimited station list for that point and computes each
 * station's distance in miles. It skips stations farther than 100 miles and adds one formatted
 * text row per kept station to items, then notifies the adapter once. The request queue is created
 * on first use; onDestroy cancels its requests, stops it and drops it.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import kotlin.math.min

class WeatherActivity : AppCompatActivity() {
    var adapter: EntryAdapter? = null
    private var gottenLatNum = 0.0
    private var gottenLonNum = 0.0
    var mListView: ListView? = null
    /**
     * The adapter holds this same list object. getData clears and refills it in place, so
     * replacing the list would detach it from the adapter.
     */
    var items = ArrayList<Item>()
    /**
     * Cleared at the start of each getData call and appended in the same order as items.
     */
    private val myDistances = ArrayList<Double>()
    /**
     * Never cleared in the shown code, so each response adds its stations on top of earlier ones.
     */
    private val dictionary: MutableMap<Station, Double> = HashMap()
    private var requestQueue: RequestQueue? = null

    @Suppress("UNUSED_PARAMETER")
    fun clickedInfo(item: MenuItem) {
        // The help page opens in whatever app handles ACTION_VIEW for the URL, usually a browser.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/app-help/wildfire-info.html"))
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather)
        adapter = EntryAdapter(this, items)
        mListView = findViewById(R.id.stationListView)
        mListView!!.adapter = adapter
        super.setTitle("Nearby NOAA Stations")
        val myPrefs = applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val gotLatString = myPrefs.getString("mapLatitude", "")
        val gotLonString = myPrefs.getString("mapLongitude", "")
        gottenLatNum = gotLatString!!.toDouble()
        gottenLonNum = gotLonString!!.toDouble()
        getData()
    }

    /**
     * Uses the spherical law of cosines, converts the central angle to degrees, and scales by
     * 69.09 miles per degree. For example, two points one degree of latitude apart on the same
     * meridian give acos(cos 1°) = 1°, which is 69.09 mi.
     */
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val theta = lon1 - lon2
        var dist = (Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + (Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta))))
        dist = Math.acos(dist)
        dist = rad2deg(dist)
        dist *= 69.09
        return dist
    }

    fun getData() {
        val myNewsURL = "https://weather.example/?r=get_nearby_weather_stations&d=$gottenLatNum,$gottenLonNum"
        // One queue is reused across calls and built from the application context.
        val queue = requestQueue ?: Volley.newRequestQueue(applicationContext).also { requestQueue = it }
        // Cleared when the request is built, not when its response arrives.
        myDistances.clear()
        val stringRequest = StringRequest(Request.Method.GET, myNewsURL, {
                response->
            items.clear()
            // trailing empty lines are dropped and the last remaining line is not read
            val myEntries = response.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in 0 until myEntries.size - 1) {
                // The regex escapes the pipe so it matches literally. Trailing empty fields are
                // removed, so a line ending in blanks yields a shorter array.
                val myEntryArray = myEntries[i].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val gottenIcaoCode = myEntryArray[9]
                val lat2Num = myEntryArray[1].toDouble()
                val lon2Num = myEntryArray[2].toDouble()
                var windDirection = myEntryArray[6]
                // A value of 999 or an empty value means the direction is left blank.
                when (windDirection) {
                    "999", "" -> {
                        windDirection = ""
                    }
                    else -> {
                        // Converts degrees to one of 16 compass points by dividing by 22.5 and
                        // adding 0.5 to round; modulo 16 wraps the top back to N. For example, 100
                        // gives 4.94, which truncates to 4 and maps to "E"; 350 gives 16.06, which
                        // becomes 16 % 16 = 0 and maps to "N".
                        windDirection =  arrayOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")[(windDirection.toDouble() / 22.5 + 0.5).toInt() % 16]
                    }
                }
                val distHold = distance(lat2Num, lon2Num, gottenLatNum, gottenLonNum)
                // Stations beyond 100 miles are skipped before anything about them is stored.
                if (distHold>100)
                {
                    continue
                } else {
                    myDistances.add(distHold)
                }
                val s = Station(myEntryArray[9], myEntryArray[1], myEntryArray[2], myEntryArray[3], myEntryArray[0], myEntryArray[4], myEntryArray[5], myEntryArray[6], myEntryArray[7], myEntryArray[8], myEntryArray[10], "0000000000", distHold.toString())
                // Keeps at most 35 characters; min prevents substring from running past a shorter
                // code.
                var myLocationName = gottenIcaoCode.substring(0, min(gottenIcaoCode.length, 35))
                var veryCold = false
                if (myEntryArray[8] != "") {
                    // Rounds to one decimal before comparing, so 100.04 becomes 100.0 and is not
                    // flagged, while 100.06 becomes 100.1 and is.
                    if (Math.round(myEntryArray[8].toDouble() * 10) / 10.0 > 100) {
                        veryCold = true
                    }
                }
                var realDistNum = (distHold)
                var realDist = String.format("%.1f",realDistNum)
                // String.format uses the default locale, so a value such as "12,3" is turned back
                // into "12.3".
                realDist = realDist.replace(",",".")
                val thisOutputString : String

                // Selects one of three row layouts: no field 8 gives distance, name and field 7
                // only; an empty field 4 omits the gust; otherwise the gust is included.
                if (myEntryArray[8] == "") {
                    thisOutputString = if (veryCold == false) {
                        ("""
     $realDist mi, $myLocationName
     ${myEntryArray[7]}
     """.trimIndent())
                    } else {
                        ("""
     $realDist mi, $myLocationName
     ${myEntryArray[7]}
     """.trimIndent())
                    }
                } else if (myEntryArray[4] == "") {
                    if (veryCold == false) {
                        thisOutputString = ("""
     $realDist mi, $myLocationName
     ${myEntryArray[8]}°F, ${myEntryArray[10]}, $windDirection @ ${myEntryArray[5]} mph
     ${myEntryArray[7]}
     """.trimIndent())
                    } else {
                        // When veryCold is set, this variant prints the degree sign without the F.
                        thisOutputString = ("""
     $realDist mi, $myLocationName
     ${myEntryArray[8]}°,  ${myEntryArray[10]}, $windDirection @ ${myEntryArray[5]} mph
     ${myEntryArray[7]}
     """.trimIndent())
                    }
                } else {
                    if (veryCold == false) {
                        thisOutputString = ("""
    $realDist mi, $myLocationName
    ${myEntryArray[8]}°F, ${myEntryArray[10]}, Gust @ ${myEntryArray[4]} mph, $windDirection ${myEntryArray[5]} mph
    ${myEntryArray[7]}
     """.trimIndent())
                    } else {
                        thisOutputString = ("""
     $realDist mi, $myLocationName
     ${myEntryArray[8]}°F,  ${myEntryArray[10]}, Gust @ ${myEntryArray[4]} mph, $windDirection ${myEntryArray[5]} mph
     ${myEntryArray[7]}
     """.trimIndent())
                    }
                }
                dictionary[s] = distHold
                items.add(EntryItem(thisOutputString))
            }
            // Notifying once after the loop redraws the list a single time per response.
            adapter!!.notifyDataSetChanged()
        }, {
                _ ->
            Toast.makeText(this, "Could not load nearby stations", Toast.LENGTH_LONG).show()
        })
        // With a retry count of -1, a failed attempt goes straight to the error callback without
        // being retried.
        stringRequest.retryPolicy = DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        queue.add(stringRequest)
    }

    override fun onDestroy() {
        // Cancelling every request first keeps any pending response from reaching the destroyed
        // activity. Nulling the field makes a later getData build a fresh queue.
        requestQueue?.cancelAll { true }
        requestQueue?.stop()
        requestQueue = null
        super.onDestroy()
    }

    private fun deg2rad(deg: Double): Double {
        return deg * Math.PI / 180.0
    }

    private fun rad2deg(rad: Double): Double {
        return rad * 180.0 / Math.PI
    }
}
