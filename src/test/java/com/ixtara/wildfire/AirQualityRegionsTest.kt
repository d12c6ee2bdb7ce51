/*
 * Drives the Canadian, Australian and country air-quality pickers and their map screens under
 * Robolectric. Each test first puts its key or station text into the feeds rule, then opens a
 * screen. Picker tests go through pickerOpens, which waits for a row label built from that text,
 * taps the row and checks the started map intent and its MAP_INDEX. Map tests go through map and
 * stations, which wait for the station markers plus one trailing tools marker and flatten each
 * marker for a single list comparison. Menu tests then use the camera centre to check the pages,
 * preferences, dialog and clipboard each item produces.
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Canadian, Australian and country air-quality pickers and maps, fed by the local server. */
@RunWith(RobolectricTestRunner::class)
class AirQualityRegionsTest {
    /**
     * Tests put file text here before opening a screen; putting new text under the same name and
     * then choosing Refresh shows whether the screen reads the file again.
     */
    @get:Rule val feeds = Feeds()

    private val app: Context get() = RuntimeEnvironment.getApplication()

    // ---- pickers ----

    private fun picker(screen: Class<out Activity>): Pair<Activity, ListView> {
        // setup() takes the activity through create, start and resume, so the list exists, but its
        // rows may still be waiting on the key file.
        val activity = Robolectric.buildActivity(screen).setup().get()
        return activity to activity.findViewById(R.id.stateSelectListView)
    }

    /** The text each row shows, through the screen's own adapter. */
    private fun rows(list: ListView): List<String> =
        (0 until list.adapter.count).map {
            // Passing null as the convert view asks the adapter for a fresh row, so the text comes
            // from the adapter's current data, not from rows already laid out.
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.list_item_entry_title).text.toString()
        }

    /** Waits until row [position] shows [label], lets the list lay out, then taps the row. */
    private fun tapWhenLabelled(list: ListView, position: Int, label: String) {
        // The adapter can be null, or shorter than position, until the key file is read, so both
        // are checked before the label is compared.
        waitUntil("row $position labelled") { list.adapter != null && list.adapter.count > position && rows(list)[position] == label }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tapRow(list, position)
    }

    /** Serves [key], opens the picker, taps row [position] once it shows [label], and checks the map it opened. */
    private fun pickerOpens(screen: Class<out Activity>, keyFile: String, key: String, position: Int, label: String,
                            map: Class<out Activity>): Pair<Activity, ListView> {
        feeds.put(keyFile, key)
        val (activity, list) = picker(screen)
        tapWhenLabelled(list, position, label)
        // The !! fails the test if the tap started nothing.
        val opened = nextStarted(activity)!!
        assertEquals(map.name, opened.component!!.className)
        // MAP_INDEX carries the tapped row position as a string, so row 1 sends "1".
        assertEquals(position.toString(), opened.getStringExtra("MAP_INDEX"))
        return activity to list
    }

    @Test
    fun canadianPm25PickerLabelsProvincesFromTheKeyFileAndOpensTheMap() {
        // Worked labels: a count of 12 gives "~12 stations", a count of 1 gives "1 station" with
        // no tilde, and a count of 0 gives a different mark and "No stations". Province names are
        // shortened to their two-letter codes.
        val (_, list) = pickerOpens(AQCANSelectActivity::class.java, "pm25-key.txt",
            "Ontario_pm25|1|12\nQuebec_pm25|1|1\nNova Scotia_pm25|1|0\n", 1, "QC\t\t●︎\t\t1 station", AQCANMapActivity::class.java)
        assertEquals(listOf("ON\t\t●︎\t\t~12 stations", "QC\t\t●︎\t\t1 station", "NS\t\t◦︎\t\tNo stations"), rows(list).take(3))
    }

    @Test
    fun canadianPm10PickerLabelsProvincesOpensTheMapAndRefreshes() {
        val (activity, list) = pickerOpens(AQCANPM10SelectActivity::class.java, "pm10-key.txt",
            "Ontario_pm10|1|4\n", 0, "ON\t\t●︎\t\t~4 stations", AQCANMapPM10Activity::class.java)
        // The new key text lowers Ontario's count from 4 to 1 and adds British Columbia, whose row
        // is 5.
        feeds.put("pm10-key.txt", "Ontario_pm10|1|1\nBritish Columbia_pm10|1|7\n")
        clickMenu(activity, "Refresh")
        // Waiting on row 5 shows that the refresh rebuilt the labels, and row 0 then shows that
        // the old Ontario label was replaced, not kept.
        waitUntil("refreshed rows") { rows(list)[5] == "BC\t\t●︎\t\t~7 stations" }
        assertEquals("ON\t\t●︎\t\t1 station", rows(list)[0])
    }

    @Test
    fun australianPm25PickerLabelsStatesFromTheKeyFileAndOpensTheMap() {
        // State names become abbreviations, with NSW at row 0 and QLD at row 1.
        val (_, list) = pickerOpens(AQAUSSelectActivity::class.java, "pm25-key.txt",
            "New South Wales_pm25|1|9\nQueensland_pm25|1|1\n", 0, "NSW\t\t●︎\t\t~9 stations", AQAUSMapActivity::class.java)
        assertEquals("QLD\t\t●︎\t\t1 station", rows(list)[1])
    }

    @Test
    fun australianPm10PickerLabelsStatesFromTheKeyFileAndOpensTheMap() {
        pickerOpens(AQAUSPM10SelectActivity::class.java, "pm10-key.txt",
            "Victoria_pm10|1|3\n", 4, "VIC\t\t●︎\t\t~3 stations", AQAUSPM10MapActivity::class.java)
    }

    @Test
    fun countryPm25PickerLabelsCountriesFromTheKeyFileAndOpensTheMap() {
        // Countries missing from the key file, here Afghanistan and Algeria at rows 0 and 1, show
        // an empty label, while Bolivia keeps its row 3.
        val (_, list) = pickerOpens(AQPM25CountrySelectActivity::class.java, "pm25-key.txt",
            "Bolivia_pm25|1|5\nAngola_pm25|1|1\n", 3, "Bolivia\t\t●\t\t~5 stations", AQCountryMapActivity::class.java)
        assertEquals(listOf("", "", "Angola\t\t●︎\t\t1 station"), rows(list).take(3))
    }

    @Test
    fun countryPm10PickerLabelsCountriesFromTheKeyFileAndOpensTheMap() {
        pickerOpens(AQPM10CountrySelectActivity::class.java, "pm10-key.txt",
            "Angola_pm10|1|6\n", 2, "Angola\t\t●︎\t\t~6 stations", AQCountryMapPM10Activity::class.java)
    }

    @Test
    fun countryRowOpensOnlyWhenItsFlagIsOne() {
        // The entries end in _x rather than the pollutant, and Bolivia still opens, so the pickers
        // match on the name before the underscore. The same text serves both pollutants.
        val key = "Algeria_x|0|4\nAngola_x|yes|4\nBolivia_x|1|4\n"
        for ((screen, path) in listOf(AQPM25CountrySelectActivity::class.java to "pm25-key.txt",
                AQPM10CountrySelectActivity::class.java to "pm10-key.txt")) {
            feeds.put(path, key)
            val (activity, list) = picker(screen)
            // The country picker has 100 rows; waiting for all of them keeps the taps from landing
            // on a list that is still filling.
            waitUntil("the country rows") { list.adapter != null && list.adapter.count == 100 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            tapRow(list, 0)                       // Afghanistan: not in the file
            tapRow(list, 1)                       // Algeria: flag 0
            tapRow(list, 2)                       // Angola: flag "yes"
            // One check covers all three earlier taps: a country absent from the file, flag 0, and
            // the non-numeric flag "yes" each start nothing. Only flag "1" opens a map.
            assertNull(screen.simpleName, nextStarted(activity))
            tapRow(list, 3)                       // Bolivia: flag 1
            assertEquals(screen.simpleName, "3", nextStarted(activity)!!.getStringExtra("MAP_INDEX"))
        }
    }

    @Test
    fun countryRowWithNoStationsDoesNotOpenItsMapInEitherPollutant() {
        for ((screen, path) in listOf(AQPM25CountrySelectActivity::class.java to "pm25-key.txt",
                AQPM10CountrySelectActivity::class.java to "pm10-key.txt")) {
            // Flag 1 with a count of 0 still opens nothing, so the count gates the tap as well as
            // the flag.
            feeds.put(path, "Algeria_x|1|0\n")
            val (activity, list) = picker(screen)
            tapWhenLabelled(list, 1, "Algeria\t\t◦︎\t\tNo stations")
            assertNull(screen.simpleName, nextStarted(activity))
        }
    }

    // ---- maps ----

    private fun map(screen: Class<out AppCompatActivity>, index: String): Pair<Activity, GoogleMap> {
        // MAP_INDEX is passed as a string extra, the same form the pickers send.
        val intent = Intent(app, screen).putExtra("MAP_INDEX", index)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // Idling the main looper runs the work queued during setup before the map is read.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to mapStandIn(activity)
    }

    /** Waits for [count] station markers plus the Map Tools marker, and returns the stations. */
    private fun stations(map: GoogleMap, count: Int): List<String> {
        // Exact equality means markers from an earlier draw must be gone. After a Refresh from one
        // station to two, three markers are expected, not five.
        waitUntil("$count stations drawn") { map.markers.size == count + 1 }
        val tools = map.markers.last()
        assertEquals("Map Tools for the ⋮ Side Menu", tools.title)
        // The tools marker is placed at the camera target, so it follows the fit to the stations.
        assertEquals(map.cameraPosition.target, tools.position)
        // Each marker becomes position|title|snippet|hue, with the tools marker dropped first, so
        // one list comparison checks all four values.
        return map.markers.dropLast(1).map { "${it.position}|${it.title}|${it.snippet}|${it.icon.hue}" }
    }

    /**
     * The visible region must equal the box spanned by the stations exactly, with no padding.
     */
    private fun assertFitted(map: GoogleMap, southwest: LatLng, northeast: LatLng) =
        assertEquals(LatLngBounds(southwest, northeast), map.projection.visibleRegion.latLngBounds)


    @Test
    fun canadianPm25MapDrawsStationsAndItsWeatherOpensTheNearestCity() {
        // Station lines read id|time|value|category letter|site|lat|lon. The title comes from the
        // value and the letter; the snippet is the time, " UTC", then the site.
        feeds.put("pm25-ontario.txt", "1|2024-08-01 12:00|8.5|G|Toronto East|43.64|-79.27\n" +
                "2|2024-08-01 12:00|40.2|S|Toronto North|43.84|-79.47\n")
        val (activity, map) = map(AQCANMapActivity::class.java, "0")
        // Worked: 8.5 with G gives Good, AQI 0-50 and hue 120; 40.2 with S gives
        // UnhealthySensitiveGroups, AQI 101-150 and hue 30.
        assertEquals(listOf(
            "${LatLng(43.64, -79.27)}|8.5 μg/㎥, Good, AQI ~ 0-50|2024-08-01 12:00 UTC, Toronto East|120.0",
            "${LatLng(43.84, -79.47)}|40.2 μg/㎥, UnhealthySensitiveGroups, AQI ~ 101-150|2024-08-01 12:00 UTC, Toronto North|30.0"),
            stations(map, 2))
        // The south-west corner takes the smaller latitude and longitude and the north-east the
        // larger. Latitudes 43.64 and 43.84 with longitudes -79.27 and -79.47 give (43.64, -79.47)
        // and (43.84, -79.27).
        assertFitted(map, LatLng(43.64, -79.47), LatLng(43.84, -79.27))
        clickMenu(activity, "Weather")
        // The Canadian Weather item opens a fixed city page, not an address built from the camera
        // coordinates as the Australian and country items do.
        assertEquals("https://weather.gc.ca/city/pages/on-143_metric_e.html", pageOpened(activity))
    }

    @Test
    fun canadianPm10MapDrawsStationsForItsProvince() {
        feeds.put("pm10-british-columbia.txt", "1|08/01 12:00|55|U|Vancouver|49.25|-123.12\n")
        // Index 5 selects British Columbia, whose file is served here. With a single station, both
        // corners of the fit are the same point.
        val (_, map) = map(AQCANMapPM10Activity::class.java, "5")
        assertEquals(listOf("${LatLng(49.25, -123.12)}|55 μg/㎥, Unhealthy, AQI ~ 151-200|08/01 12:00 UTC, Vancouver|0.0"),
            stations(map, 1))
        assertFitted(map, LatLng(49.25, -123.12), LatLng(49.25, -123.12))
    }

    @Test
    fun australianPm25MapDrawsStationsAndItsWeatherSearchesTheCentre() {
        feeds.put("pm25-new-south-wales.txt", "1|08/01 02:00|22|M|Sydney|-33.8|151.0\n" +
                "2|08/01 02:00|160|V|Penrith|-34.0|151.4\n")
        val (activity, map) = map(AQAUSMapActivity::class.java, "0")
        assertEquals(listOf(
            "${LatLng(-33.8, 151.0)}|22 μg/㎥, Moderate, AQI ~ 51-100|08/01 02:00 UTC, Sydney|60.0",
            "${LatLng(-34.0, 151.4)}|160 μg/㎥, VeryUnhealthy, AQI ~ 201-300|08/01 02:00 UTC, Penrith|270.0"),
            stations(map, 2))
        // Southern latitudes are negative, so -34.0 is the south edge and -33.8 the north edge.
        assertFitted(map, LatLng(-34.0, 151.0), LatLng(-33.8, 151.4))
        clickMenu(activity, "Weather")
        val centre = map.cameraPosition.target
        // The Australian Weather item puts the camera centre's latitude and longitude into a
        // search query.
        assertEquals("http://www.bom.gov.au/places/search/?q=${centre.latitude},${centre.longitude}", pageOpened(activity))
    }

    @Test
    fun australianPm10MapDrawsStationsForItsState() {
        feeds.put("pm10-victoria.txt", "1|08/01 02:00|400|H|Melbourne|-37.81|144.96\n")
        val (_, map) = map(AQAUSPM10MapActivity::class.java, "4")
        // Value 400 with H gives Hazardous and hue 270, the same hue that V gets.
        assertEquals(listOf("${LatLng(-37.81, 144.96)}|400 μg/㎥, Hazardous, AQI ~ 301-500|08/01 02:00 UTC, Melbourne|270.0"),
            stations(map, 1))
        assertFitted(map, LatLng(-37.81, 144.96), LatLng(-37.81, 144.96))
    }

    @Test
    fun countryPm25MapDrawsStationsForItsCountry() {
        feeds.put("pm25-chile.txt", "1|08/01 15:00|9|G|Santiago|-33.45|-70.66\n2|08/01 15:00|70|U|Temuco|-38.74|-72.6\n")
        // Index 8 selects the Chile file served here.
        val (_, map) = map(AQCountryMapActivity::class.java, "8")
        assertEquals(listOf(
            "${LatLng(-33.45, -70.66)}|9 μg/㎥, Good, AQI ~ 0-50|08/01 15:00 UTC, Santiago|120.0",
            "${LatLng(-38.74, -72.6)}|70 μg/㎥, Unhealthy, AQI ~ 151-200|08/01 15:00 UTC, Temuco|0.0"),
            stations(map, 2))
        assertFitted(map, LatLng(-38.74, -72.6), LatLng(-33.45, -70.66))
    }

    @Test
    fun countryPm10MapDrawsStationsForItsCountry() {
        // This line has a bare date in field 1 and the time in field 4. The snippet shows "08/01
        // UTC, 14:00", so field 4 sits where other files put the site.
        feeds.put("pm10-united-kingdom.txt", "1|08/01|31|M|14:00|51.5|-0.12\n")
        val (_, map) = map(AQCountryMapPM10Activity::class.java, "92")
        assertEquals(listOf("${LatLng(51.5, -0.12)}|31 μg/㎥, Moderate, AQI ~ 51-100|08/01 UTC, 14:00|60.0"), stations(map, 1))
        assertFitted(map, LatLng(51.5, -0.12), LatLng(51.5, -0.12))
    }

    @Test
    fun mapMenuActsOnTheCameraCentre() {
        feeds.put("pm25-chile.txt", "1|08/01 15:00|9|G|Santiago|-33.45|-70.66\n")
        val (activity, map) = map(AQCountryMapActivity::class.java, "8")
        // Waiting for the station first means the camera fit is done, so the centre read next
        // stays valid.
        stations(map, 1)
        val centre = map.cameraPosition.target

        clickMenu(activity, "Info")
        // Info opens a fixed help page that does not depend on the map.
        assertEquals("https://appmaker.example/app-help/wildfire-info.html", pageOpened(activity))
        clickMenu(activity, "Directions")
        // Directions puts the centre into a map address at zoom 16.
        assertEquals("https://www.google.com/maps/@${centre.latitude},${centre.longitude},16z", pageOpened(activity))
        clickMenu(activity, "Weather")
        assertEquals("https://forecast.weather.gov/MapClick.php?lat=${centre.latitude}&lon=${centre.longitude}" +
                "&unit=0&lg=english&FcstType=text&TextType=2", pageOpened(activity))

        // Weather2 stores the centre as strings in MyPreferences under mapLatitude and
        // mapLongitude, and starts WeatherActivity.
        clickMenu(activity, "Weather2")
        assertEquals(WeatherActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        val prefs = activity.getSharedPreferences("MyPreferences", 0)
        assertEquals(centre.latitude.toString(), prefs.getString("mapLatitude", null))
        assertEquals(centre.longitude.toString(), prefs.getString("mapLongitude", null))

        clickMenu(activity, "Location Details")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Both coordinates are shown with six decimals, so -33.45 appears as -33.450000.
        assertEquals("Latitude/Longitude:\n-33.450000, -70.660000",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button copies the coordinates, without the label line. Idling lets the
        // click's work finish before the clipboard is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("-33.450000, -70.660000", clipboard.primaryClip!!.getItemAt(0).text.toString())

        feeds.put("pm25-chile.txt", "1|08/01 16:00|12|G|Santiago|-33.45|-70.66\n2|08/01 16:00|30|M|Arica|-18.48|-70.31\n")
        clickMenu(activity, "Refresh")
        // Refresh redraws from the new text: Santiago's value 12 replaces 9, and the fit widens
        // north to Arica at -18.48.
        assertEquals("12 μg/㎥, Good, AQI ~ 0-50", stations(map, 2)[0].split("|")[1])
        assertFitted(map, LatLng(-33.45, -70.66), LatLng(-18.48, -70.31))
    }

    @Test
    fun canadianPm25MapShowsTheStoredMapTypeAsSettingsDefinesIt() {
        feeds.put("pm25-ontario.txt", "1|t|8.5|G|Toronto|43.74|-79.37\n")
        val expected = listOf(GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN)
        // commit() writes synchronously, so the map opened next reads the new value. Stored values
        // 0 to 3 give normal, satellite, hybrid and terrain, in that order.
        expected.forEachIndexed { stored, type ->
            app.getSharedPreferences("MyPreferences", 0).edit().putInt("mapType", stored).commit()
            val (_, map) = map(AQCANMapActivity::class.java, "0")
            assertEquals("stored mapType $stored", type, map.mapType)
        }
    }
}
