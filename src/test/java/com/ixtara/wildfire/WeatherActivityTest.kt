/*
 * Robolectric tests for the station list in WeatherActivity. Each test serves a stations.txt feed
 * through the Feeds rule, starts the activity and compares the rows as text. The first test
 * reaches the activity through the map's Weather2 menu after moving the camera. The second saves a
 * map position in shared preferences and starts the activity directly.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.widget.ListView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeatherActivityTest {
    @get:Rule val feeds = Feeds()

    /** stations.txt line: 1 lat, 2 lon, 4 gust, 5 wind, 6 direction, 7 text, 8 °F, 9 name, 10 weather. */
    private fun station(name: String, lat: String, lon: String, direction: String, gust: String = "", wind: String = "5") =
        "K|$lat|$lon|100|$gust|$wind|$direction|Observed 2:53 pm PDT|70|$name|Clear\n"

    private fun stationRows(intent: Intent, count: Int): List<String> {
        val activity = Robolectric.buildActivity(WeatherActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.stationListView)
        // Waiting for exactly count rows means a feed that yields more or fewer stations fails
        // here, not at a later assertion.
        waitUntil("the station rows") { list.adapter.count == count }
        assertEquals("Nearby NOAA Stations", activity.title)
        return entryRows(list)
    }

    @Test
    fun weather2OfAMapListsTheStationsNearItsCentreNearestFirst() {
        feeds.put("stations.txt", "KOVE|39.49|-121.62|58|18|9|225|Observed 2:53 pm PDT|91|Oroville Municipal Airport|Clear\n" +
            "KSTS|38.51|-122.81|38||4|310|Observed 2:53 pm PDT|78|Santa Rosa Sonoma County Airport|Smoke\n" +
            "KCIC|39.79|-121.85|73||6|310|Observed 2:47 pm PDT|94|Chico Municipal Airport|Haze\n")
        val map = Robolectric.buildActivity(IrwinSingleActivity::class.java).setup().get()
        // The centre is 39.76, -121.62. Chico is 12.4 mi away and Oroville 18.7 mi, so they come
        // in that order. Santa Rosa is more than a degree off on both axes, and the expected list
        // leaves it out, so there are two rows.
        mapStandIn(map).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(39.76, -121.62), 9f))
        clickMenu(map, "Weather2")
        assertEquals(listOf(
            "12.4 mi, Chico Municipal Airport\n94°F, Haze, NW @ 6 mph\nObserved 2:47 pm PDT",
            "18.7 mi, Oroville Municipal Airport\n91°F, Clear, Gust @ 18 mph, SW 9 mph\nObserved 2:53 pm PDT"),
            stationRows(nextStarted(map)!!, 2))
    }

    @Test
    fun windTurnsIntoSixteenSectorsAndStationsBeyond100MilesAreLeftOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
            .putString("mapLatitude", "40.0").putString("mapLongitude", "-120.0").apply()
        // Sectors are 22.5° wide and centred on each compass point, so N runs to just under 11.25°
        // and starts again at 348.75°. Each pair tests one side of a boundary, and 999 expects no
        // direction word.
        val directions = listOf("0" to "N", "11.2" to "N", "11.25" to "NNE", "200" to "SSW", "348.7" to "NNW", "348.75" to "N", "999" to "")
        // Station i sits at latitude 40.(i+1), so the rows keep this order. Each 0.1° north of
        // 40.0 adds about 6.9 mi.
        feeds.put("stations.txt", directions.mapIndexed { i, (degrees, _) -> station("S$i", "40.${i + 1}", "-120.0", degrees) }.joinToString("") +
            station("Near edge", "41.4", "-120.0", "90") + station("Past edge", "41.5", "-120.0", "90"))
        // There are eight rows. Near edge at 41.4 is 96.7 mi away, while Past edge at 41.5, about
        // 103.6 mi away, is not listed.
        val rows = stationRows(Intent(RuntimeEnvironment.getApplication(), WeatherActivity::class.java), directions.size + 1)
        assertEquals(directions.map { "${it.second} @ 5 mph" }, rows.take(directions.size).map { it.lines()[1].substringAfter("Clear, ") })
        assertEquals("6.9 mi, S0\n70°F, Clear, N @ 5 mph\nObserved 2:53 pm PDT", rows[0])
        assertEquals("96.7 mi, Near edge", rows.last().lines()[0])
    }
}
