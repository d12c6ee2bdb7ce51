/*
 * Checks the U.S. air-quality screens under Robolectric: region lists open pickers, state and
 * county pickers label rows from a key file and open maps, and the state, county and ozone maps
 * draw station markers and act on the camera centre. Each test first puts the text of a key or
 * station file into the feeds rule. It then opens a screen through open, openMap or picker, which
 * wait until that text shows on screen. The station helper builds a line whose value also names
 * its site, so titles and snippets can be traced back to the input. The click helper taps a row
 * and returns the intent it started, or null when the row opens nothing.
 */
package com.ixtara.wildfire

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The U.S. air quality screens: region lists, state and county pickers, their maps, and ozone. */
@RunWith(RobolectricTestRunner::class)
class AirQualityTest {

    @get:Rule
    val feeds = Feeds()

    /**
     * dot marks rows whose key entry has stations, and ring marks rows with none.
     */
    private val dot = "\u25cf\ufe0e"
    private val ring = "\u25e6\ufe0e"

    /** A station line as the maps read it: id|date|value|category|site|lat|lon. */
    private fun station(value: String, letter: String, lat: Double, lon: Double) =
        "410510080|2026-08-01 18:00|$value|$letter|Site $value|$lat|$lon\n"

    /**
     * MAP_INDEX is added only when an index is given; the ozone map is also opened without one.
     */
    private fun <T : Activity> open(screen: Class<T>, index: String? = null): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        if (index != null) intent.putExtra("MAP_INDEX", index)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Opens the map screen and waits until its station file has been drawn. */
    private fun <T : AppCompatActivity> openMap(screen: Class<T>, index: String? = null): Pair<T, GoogleMap> {
        val activity = open(screen, index)
        val map = mapStandIn(activity)
        // A map with no usable station still draws its tools marker, so this wait can end on that
        // marker alone.
        waitUntil("stations of ${screen.simpleName}") { map.markers.isNotEmpty() }
        return activity to map
    }

    /**
     * The adapter is asked for the row with no convert view, so the text comes from its current
     * data.
     */
    private fun row(list: ListView, position: Int): String =
        list.adapter.getView(position, null, list).findViewById<TextView>(R.id.list_item_entry_title).text.toString()

    private fun picker(screen: Class<out Activity>): Pair<Activity, ListView> {
        val activity = open(screen)
        val list = activity.findViewById<ListView>(R.id.stateSelectListView)
        // The wait ends once row 0 shows a tab-separated label, the form that key-file labels
        // take.
        waitUntil("key file of ${screen.simpleName}") { row(list, 0).contains("\t") }
        return activity to list
    }

    private fun click(activity: Activity, list: ListView, position: Int): Intent? {
        // performItemClick runs the list's item-click handling, as a tap would.
        shadowOf(list).performItemClick(position)
        return nextStarted(activity)
    }

    @Test
    fun regionRowsOpenTheirPickers() {
        // In both region lists, rows 0 to 3 open the U.S. state, Canadian, Australian and country
        // pickers, in that order.
        val screens = mapOf(
            AQPlacesActivity::class.java to listOf(AQStateSelectActivity::class, AQCANSelectActivity::class,
                AQAUSSelectActivity::class, AQPM25CountrySelectActivity::class),
            AQPlacesPM10Activity::class.java to listOf(AQStateSelectPM10Activity::class, AQCANPM10SelectActivity::class,
                AQAUSPM10SelectActivity::class, AQPM10CountrySelectActivity::class))
        for ((screen, pickers) in screens) {
            val activity = open(screen)
            val list = activity.findViewById<ListView>(R.id.mainListView)
            pickers.forEachIndexed { i, picker ->
                tapRow(list, i)
                assertEquals(picker.java.name, nextStarted(activity)!!.component!!.className)
            }
        }
    }

    @Test
    fun statePickersLabelRowsFromKeyFileAndOpenStateMapOrCountyPicker() {
        val pickers = mapOf(
            "pm25" to Triple(AQStateSelectActivity::class.java, AQMapsActivity::class, AQCaliSelectActivity::class),
            "pm10" to Triple(AQStateSelectPM10Activity::class.java, AQMapsPM10Activity::class, AQCaliSelectPM10Activity::class))
        for ((pollutant, screens) in pickers) {
            // The code after USA becomes the row label: USAAL shows as AL at row 0 and USAOR as OR
            // at row 36.
            feeds.put("$pollutant-key.txt", "USAAL_$pollutant|1|4\nUSACA_$pollutant|1|12\nUSAOR_$pollutant|1|9\n")
            val (activity, list) = picker(screens.first)
            assertEquals("AL\t\t$dot\t\t~4 stations", row(list, 0))
            assertEquals("OR\t\t$dot\t\t~9 stations", row(list, 36))
            val map = click(activity, list, 36)!!
            assertEquals(screens.second.java.name, map.component!!.className)
            assertEquals("36", map.getStringExtra("MAP_INDEX"))
            // Row 4 opens the county picker rather than a state map.
            assertEquals(screens.third.java.name, click(activity, list, 4)!!.component!!.className)
        }
    }

    @Test
    fun countyPickersLabelRowsFromKeyFileAndOpenCountyMap() {
        val pickers = mapOf(
            "pm25" to (AQCaliSelectActivity::class.java to AQCaliMapsActivity::class),
            "pm10" to (AQCaliSelectPM10Activity::class.java to AQCaliMapsPM10Activity::class))
        for ((pollutant, screens) in pickers) {
            // County rows come from a fixed list: Sonoma sits at row 48 though the file names only
            // three counties.
            feeds.put("$pollutant-key.txt", "USACA_$pollutant|1|12\nAlameda_$pollutant|1|2\nAlpine_$pollutant|1|1\nSonoma_$pollutant|1|3\n")
            val (activity, list) = picker(screens.first)
            assertEquals("Alameda\t\t$dot\t\t~2 stations", row(list, 0))
            // Counts above 1 get a tilde and a plural: 2 gives "~2 stations" and 1 gives "1
            // station".
            assertEquals("Alpine\t\t$dot\t\t1 station", row(list, 1))
            assertEquals("Sonoma\t\t$dot\t\t~3 stations", row(list, 48))
            val map = click(activity, list, 48)!!
            assertEquals(screens.second.java.name, map.component!!.className)
            assertEquals("48", map.getStringExtra("MAP_INDEX"))
        }
    }

    @Test
    fun rowWithNoStationsOpensNoMapInEitherPollutant() {
        val pickers = mapOf(
            AQStateSelectActivity::class.java to "pm25", AQStateSelectPM10Activity::class.java to "pm10",
            AQCaliSelectActivity::class.java to "pm25", AQCaliSelectPM10Activity::class.java to "pm10")
        for ((screen, pollutant) in pickers) {
            // One key text serves both kinds of picker. The state pickers read USAAL and USAAK at
            // rows 0 and 1, and the county pickers read Alameda and Alpine.
            feeds.put("$pollutant-key.txt", "USAAL_$pollutant|1|3\nUSAAK_$pollutant|0|0\nAlameda_$pollutant|1|3\nAlpine_$pollutant|0|0\n")
            val (activity, list) = picker(screen)
            assertTrue(row(list, 1), row(list, 1).endsWith("\t\t$ring\t\tNo stations"))
            // Row 1, with flag 0 and count 0, starts nothing. Row 0, with flag 1 and count 3,
            // opens with index "0".
            assertNull(screen.simpleName, click(activity, list, 1))
            assertEquals(screen.simpleName, "0", click(activity, list, 0)!!.getStringExtra("MAP_INDEX"))
        }
    }

    @Test
    fun aStateMissingFromTheKeyFileStillOpensItsMap() {
        for ((screen, pollutant) in mapOf(AQStateSelectActivity::class.java to "pm25", AQStateSelectPM10Activity::class.java to "pm10")) {
            // Oregon at row 36 is missing from this key file yet still opens, unlike a country
            // missing from the country picker's file.
            feeds.put("$pollutant-key.txt", "USAAL_$pollutant|1|4\n")
            val (activity, list) = picker(screen)
            assertEquals(screen.simpleName, "36", click(activity, list, 36)!!.getStringExtra("MAP_INDEX"))
        }
    }

    @Test
    fun aStationFileWithNoUsableLineLeavesOnlyTheToolsMarker() {
        val maps = mapOf(AQCaliMapsActivity::class.java to "pm25-sonoma.txt", AQCaliMapsPM10Activity::class.java to "pm10-sonoma.txt",
            OzoneMapActivity::class.java to "ozone.txt")
        for ((screen, file) in maps) {
            // A two-field line is not drawn, so only the tools marker remains.
            feeds.put(file, "short|line\n")
            // Index 48 selects Sonoma on the county maps; the ozone map gets it too, but its text
            // comes from ozone.txt.
            val (_, map) = openMap(screen, "48")
            assertEquals(screen.simpleName, listOf("Map Tools for the \u22ee Side Menu"), map.markers.map { it.title })
        }
    }

    @Test
    fun stateAndCountyMapsDrawTheirStationsAndFitTheCamera() {
        val maps = listOf(Triple(AQMapsActivity::class.java, "36", "pm25-usaor.txt" to "PM2.5 Air Quality Map"),
            Triple(AQMapsPM10Activity::class.java, "36", "pm10-usaor.txt" to "PM10 Air Quality Map"),
            Triple(AQCaliMapsActivity::class.java, "48", "pm25-sonoma.txt" to "PM2.5 Sonoma Co"),
            Triple(AQCaliMapsPM10Activity::class.java, "48", "pm10-sonoma.txt" to "PM10 Sonoma Co"))
        for ((screen, index, fileAndTitle) in maps) {
            // Every map gets the same two stations, so each must produce the same markers, hues
            // and fit.
            feeds.put(fileAndTitle.first, station("8.2", "G", 45.496641, -122.602877) + station("62", "U", 42.312806, -121.313611))
            val (activity, map) = openMap(screen, index)
            assertEquals(fileAndTitle.second, activity.title.toString())
            // Station markers keep the order of the file, with the tools marker last.
            assertEquals(listOf(LatLng(45.496641, -122.602877), LatLng(42.312806, -121.313611)), map.markers.take(2).map { it.position })
            assertEquals("62 \u03bcg/\u33a5, Unhealthy, AQI ~ 151-200", map.markers[1].title)
            // The snippet joins the time, " UTC" and the site name that station() built from the
            // value.
            assertEquals("2026-08-01 18:00 UTC, Site 8.2", map.markers[0].snippet)
            assertEquals(listOf(120f, 0f), map.markers.take(2).map { it.icon.hue })
            // South-west takes latitude 42.312806 with the more westerly longitude -122.602877;
            // north-east takes the other pair.
            assertEquals(LatLngBounds(LatLng(42.312806, -122.602877), LatLng(45.496641, -121.313611)),
                map.projection.visibleRegion.latLngBounds)
            assertEquals(map.cameraPosition.target, map.markers.last().position)
        }
    }

    @Test
    fun ozoneMapDrawsOzoneStationsAndFitsTheCamera() {
        // Ozone values are shown in ppb. 48 with G gives Good, and 82 with S gives
        // UnhealthySensitiveGroups.
        feeds.put("ozone.txt", station("48", "G", 38.613778, -121.368017) + station("82", "S", 34.243176, -117.272235))
        val (activity, map) = openMap(OzoneMapActivity::class.java)
        assertEquals("Ozone Air Quality Map", activity.title.toString())
        assertEquals(listOf("48 ppb, Good, AQI ~ 0-50", "82 ppb, UnhealthySensitiveGroups, AQI ~ 101-150"),
            map.markers.take(2).map { it.title })
        assertEquals(listOf(120f, 30f), map.markers.take(2).map { it.icon.hue })
        assertEquals(LatLngBounds(LatLng(34.243176, -121.368017), LatLng(38.613778, -117.272235)),
            map.projection.visibleRegion.latLngBounds)
    }

    @Test
    fun categoryLetterGivesMarkerColourOnEveryMap() {
        val letters = listOf("G", "M", "S", "U", "V", "H", "X")
        // Station i has value i and latitude 40 + i, so the letters G through X sit at latitudes
        // 40 to 46.
        val file = letters.mapIndexed { i, letter -> station("$i", letter, 40.0 + i, -120.0) }.joinToString("")
        val maps = listOf(Triple(AQMapsActivity::class.java, "pm25-usaor.txt", "36"),
            Triple(AQMapsPM10Activity::class.java, "pm10-usaor.txt", "36"), Triple(AQCaliMapsActivity::class.java, "pm25-sonoma.txt", "48"),
            Triple(AQCaliMapsPM10Activity::class.java, "pm10-sonoma.txt", "48"), Triple(OzoneMapActivity::class.java, "ozone.txt", null))
        for ((screen, path, index) in maps) {
            feeds.put(path, file)
            val (_, map) = openMap(screen, index)
            val stations = map.markers.dropLast(1)
            assertEquals(screen.simpleName, listOf(120f, 60f, 30f, 0f, 270f, 270f), stations.map { it.icon.hue })
            // the unknown letter X gets no marker, but its station still counts in the camera fit
            assertEquals(screen.simpleName, 46.0, map.projection.visibleRegion.latLngBounds.northeast.latitude, 0.0)
        }
    }

    @Test
    fun stationLinesWithBadCoordinatesOrTooFewFieldsAreSkipped() {
        // The first line has n/a as its latitude and the second has too few fields, so only the
        // third becomes a marker.
        feeds.put("pm25-usaor.txt", "410510080|2026-08-01 18:00|8.2|G|Site|n/a|-122.6\nshort|line\n" +
            station("31.5", "M", 44.026312, -123.083737))
        val (_, map) = openMap(AQMapsActivity::class.java, "36")
        assertEquals(listOf(LatLng(44.026312, -123.083737)), map.markers.dropLast(1).map { it.position })
        // With one usable station the camera centres on it, so the skipped lines add nothing to
        // the fit.
        assertEquals(LatLng(44.026312, -123.083737), map.cameraPosition.target)
    }

    @Test
    fun mapMenuActsOnTheCameraCentre() {
        feeds.put("pm25-usaor.txt", station("8.2", "G", 45.0, -122.0) + station("62.0", "U", 43.0, -120.0))
        val (activity, map) = openMap(AQMapsActivity::class.java, "36")
        // The centre is the middle of the fitted box: (45 + 43) / 2 = 44.0 and (-122 + -120) / 2 =
        // -121.0.
        assertEquals(LatLng(44.0, -121.0), map.cameraPosition.target)
        clickMenu(activity, "Info")
        assertEquals("https://apphelp.example/app-help/wildfire-info.html", nextStarted(activity)!!.dataString)
        clickMenu(activity, "Directions")
        assertEquals("https://www.google.com/maps/@44.0,-121.0,16z", nextStarted(activity)!!.dataString)
        clickMenu(activity, "Weather")
        assertEquals("https://forecast.weather.gov/MapClick.php?lat=44.0&lon=-121.0&unit=0&lg=english&FcstType=text&TextType=2",
            nextStarted(activity)!!.dataString)
        clickMenu(activity, "Weather2")
        assertEquals(WeatherActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        val prefs = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // The centre is stored as strings in their default form, such as "44.0".
        assertEquals("44.0" to "-121.0", prefs.getString("mapLatitude", null) to prefs.getString("mapLongitude", null))

        clickMenu(activity, "Location Details")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Six decimals are shown, so 44.0 appears as 44.000000.
        assertEquals("Latitude/Longitude:\n44.000000, -121.000000", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("44.000000, -121.000000", clipboard.primaryClip!!.getItemAt(0).text.toString())

        feeds.put("pm25-usaor.txt", station("90.1", "H", 41.0, -119.0))
        clickMenu(activity, "Refresh")
        // Exactly two markers means the two old stations were removed, leaving one new station
        // plus the tools marker.
        waitUntil("refreshed stations") { map.markers.size == 2 }
        assertEquals("90.1 \u03bcg/\u33a5, Hazardous, AQI ~ 301-500", map.markers[0].title)
        // The camera refits to the single new station.
        assertEquals(LatLng(41.0, -119.0), map.cameraPosition.target)
    }
}
