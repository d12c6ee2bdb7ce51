/*
 * Robolectric tests for the hotspot map screens, each run over seven screen and region pairs. A
 * test puts pipe-separated detection rows under a screen's MODIS file, and under its VIIRS file
 * where needed. It then opens the screen with a MAP_INDEX extra and waits until the progress bar
 * is gone. Each screen draws one marker per detection, plus a single Map Tools marker that follows
 * the camera centre. The tests cover marker titles, snippets and icons, the window title built
 * from the row dates, switching source and refreshing, restoring each region's camera, and the
 * menu tools that act on the centre.
 */
package com.ixtara.wildfire

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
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
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HotspotMapsTest {
    @get:Rule val feeds = Feeds()

    /** A map screen, the MAP_INDEX that opens it on one place, and that place's MODIS file. */
    private class Screen(val type: Class<out AppCompatActivity>, val index: String, val modis: String) {
        // The VIIRS file name is the MODIS name with "modis" replaced; for example,
        // modis-brazil.txt becomes viirs-brazil.txt.
        val viirs = modis.replace("modis", "viirs")
        // Clustered screens draw detections without a resource icon, so icon checks expect null
        // for them. These are the country screen and the Europe region.
        val clustered = type == BBCountryMapsActivity::class.java || modis.endsWith("europe.txt")
    }

    /**
     * MapsActivity appears twice, at indexes 0 and 10, because the index picks the region and with
     * it the file.
     */
    private val screens = listOf(
        Screen(MapsActivity::class.java, "0", "modis_allmetadata_web_usa-contiguous-hawaii.txt"),
        Screen(MapsActivity::class.java, "10", "modis_allmetadata_web_europe.txt"),
        Screen(RegionMapsActivity::class.java, "1", "modis_allmetadata_web_canada.txt"),
        Screen(BBMapsActivity::class.java, "4", "modis-usaca.txt"),
        Screen(BBCANMapsActivity::class.java, "5", "modis-british-columbia.txt"),
        Screen(BBAUSMapsActivity::class.java, "1", "modis-queensland.txt"),
        Screen(BBCountryMapsActivity::class.java, "4", "modis-brazil.txt"))

    /**
     * Formats as month-day in the US locale, the same form as a row's date field, so rows can be
     * dated today or yesterday.
     */
    private fun day(millisAgo: Long): String = SimpleDateFormat("MM-dd", Locale.US).format(Date(System.currentTimeMillis() - millisAgo))
    private val today = day(0)
    private val yesterday = day(86_400_000)

    /** A detection row with the 13 fields the screens read (Ti5 in field 11, day/night in 12). */
    private fun row(lat: Double, lon: Double, date: String, satellite: String = "A", dayNight: String = "N") =
        "$lat|$lon|331.5|84|12.7|$date|0415|x|x|$satellite|x|298.2|$dayNight"

    /**
     * Puts MAP_INDEX in the intent as a string, runs the full lifecycle, and returns only once the
     * first load has been drawn.
     */
    private fun <T : AppCompatActivity> open(type: Class<T>, index: String): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("MAP_INDEX", index)
        return loaded(Robolectric.buildActivity(type, intent).setup().get())
    }

    /** Waits until the screen's request has been answered and drawn (its progress bar is gone). */
    private fun <T : AppCompatActivity> loaded(activity: T): T {
        waitUntil("the detections") { activity.findViewById<ProgressBar>(R.id.ctrlActivityIndicator).visibility == View.GONE }
        return activity
    }

    /**
     * single fails the test unless there is exactly one Map Tools marker, so a leftover marker
     * after a reload would be caught.
     */
    private fun tools(activity: AppCompatActivity): Marker = mapStandIn(activity).markers.single { it.title.startsWith("Map Tools") }

    private fun detections(activity: AppCompatActivity) = mapStandIn(activity).markers.filter { !it.title.startsWith("Map Tools") }

    /**
     * A set ignores order, because the source checks compare only which points are drawn.
     */
    private fun positions(activity: AppCompatActivity) = detections(activity).map { it.position }.toSet()

    private fun tapButton(activity: AppCompatActivity, text: String) {
        // Each button starts a new load, so the helper waits for it before returning.
        tap(buttonLabelled(activity, text))
        loaded(activity)
    }

    /**
     * Panning also moves the Map Tools marker, and the menu tools read their position from there.
     */
    private fun pan(activity: AppCompatActivity, to: LatLng) = mapStandIn(activity).moveCamera(CameraUpdateFactory.newLatLng(to))

    @Test
    fun mapScreensDrawAMarkerPerDetectionTitledByDateWithTheToolsMarkerAtTheCentre() {
        for (s in screens) {
            // Yesterday's row is from satellite A at night and today's from T by day, and the
            // titles spell these out as Aqua and Night, Terra and Day.
            feeds.put(s.modis, row(38.5, -121.25, yesterday) + "\n" + row(39.75, -120.5, today, "T", "D") + "\n")
            val activity = open(s.type, s.index)
            val drawn = detections(activity)
            assertEquals(s.modis, listOf(LatLng(38.5, -121.25), LatLng(39.75, -120.5)), drawn.map { it.position })
            assertEquals(listOf("$yesterday at 04:15 UTC, Aqua Sat, Night", "$today at 04:15 UTC, Terra Sat, Day"), drawn.map { it.title })
            // Traced from row(): Ti4 comes from field 2 (331.5), Ti5 from field 11 (298.2), power
            // from field 4 (12.7) and confidence from field 3 (84). The 0415 in field 6 becomes
            // 04:15 UTC in the title.
            assertEquals("Ti4/Ti5 331.5/298.2 K, FP 12.7 MW, 84% Confidence", drawn[0].snippet)
            // Unclustered screens give today's detection the twenty icon and older ones pinkdot.
            val icons = if (s.clustered) listOf(null, null) else listOf(R.drawable.pinkdot, R.drawable.twenty)
            assertEquals(s.modis, icons, drawn.map { it.icon?.resourceId })
            // The window title runs from the first row's date to the last.
            assertEquals("$yesterday to $today", activity.title.toString())
            // The Map Tools marker sits exactly at the camera target.
            assertEquals(mapStandIn(activity).cameraPosition.target, tools(activity).position)
        }
    }

    @Test
    fun modisAndViirsButtonsAndRefreshReplaceTheDetectionsShown() {
        for (s in screens) {
            feeds.put(s.modis, row(10.5, 20.5, today) + "\n")
            feeds.put(s.viirs, row(11.5, 21.5, today) + "\n" + row(12.5, 22.5, yesterday) + "\n")
            val activity = open(s.type, s.index)
            assertEquals(s.modis, setOf(LatLng(10.5, 20.5)), positions(activity))
            tapButton(activity, "VIIRS")
            assertEquals(s.viirs, setOf(LatLng(11.5, 21.5), LatLng(12.5, 22.5)), positions(activity))
            tapButton(activity, "MODIS")
            assertEquals(s.modis, setOf(LatLng(10.5, 20.5)), positions(activity))
            clickMenu(activity, "Refresh")
            loaded(activity)
            assertEquals(s.modis, setOf(LatLng(10.5, 20.5)), positions(activity))
            // Button taps and the refresh each replace the Map Tools marker rather than adding
            // another.
            assertEquals(1, mapStandIn(activity).markers.count { it.title.startsWith("Map Tools") })
        }
    }

    @Test
    fun eachRegionReopensOnItsLastView() {
        // All four region files get a row, so any region opened below can finish loading.
        for (file in listOf("usa-contiguous-hawaii", "canada", "alaska", "central-america")) {
            feeds.put("modis_allmetadata_web_$file.txt", row(40.5, -100.5, today) + "\n")
        }
        // Each triple holds a screen, a region index paired with another region of the same
        // screen, and a view inside the first region.
        val regions = listOf(
            Triple(MapsActivity::class.java, "0" to "3", LatLngBounds(LatLng(30.5, -112.5), LatLng(34.5, -108.5))),
            Triple(RegionMapsActivity::class.java, "2" to "3", LatLngBounds(LatLng(60.5, -150.5), LatLng(64.5, -146.5))))
        for ((type, places, view) in regions) {
            val (region, other) = places
            // Moves the first region's camera to the given bounds with no padding.
            mapStandIn(open(type, region)).moveCamera(CameraUpdateFactory.newLatLngBounds(view, 0))
            // The other region must not open on that view, which shows the saved view is kept per
            // region.
            assertEquals(false, view.contains(mapStandIn(open(type, other)).cameraPosition.target))
            // Reopening the first region restores exactly the bounds it was left on.
            assertEquals(type.simpleName, view, mapStandIn(open(type, region)).projection.visibleRegion.latLngBounds)
        }
    }

    @Test
    fun menuToolsActAtTheMapCentreThatTheToolsMarkerFollows() {
        feeds.put("modis-usaca.txt", row(38.0, -121.0, today) + "\n")
        val activity = open(BBMapsActivity::class.java, "4")
        pan(activity, LatLng(38.5, -121.25))
        assertEquals(LatLng(38.5, -121.25), tools(activity).position)
        // linkedMapOf keeps insertion order, so the menu items are clicked in a fixed sequence.
        // Each link carries the panned centre as 38.5 and -121.25.
        val pages = linkedMapOf(
            "Info" to "https://apps.example/app-help/wildfire-info.html",
            "Directions" to "https://www.google.com/maps/@38.5,-121.25,16z",
            "Weather" to "https://forecast.weather.gov/MapClick.php?lat=38.5&lon=-121.25&unit=0&lg=english&FcstType=text&TextType=2")
        for ((title, url) in pages) {
            clickMenu(activity, title)
            assertEquals(title, url, nextStarted(activity)!!.dataString)
        }
        clickMenu(activity, "Location News")
        // Location News starts nothing on this screen.
        assertNull(nextStarted(activity))
        clickMenu(activity, "Weather2")
        assertEquals(WeatherActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        // Weather2 passes the centre to the weather screen through shared preferences, stored as
        // strings.
        val prefs = activity.getSharedPreferences("MyPreferences", 0)
        assertEquals("38.5" to "-121.25", prefs.getString("mapLatitude", null) to prefs.getString("mapLongitude", null))
    }

    @Test
    fun locationDetailsShowsTheCentreAndItsButtonCopiesIt() {
        feeds.put("modis-usaca.txt", row(38.0, -121.0, today) + "\n")
        val activity = open(BBMapsActivity::class.java, "4")
        pan(activity, LatLng(38.5, -121.25))
        clickMenu(activity, "Location Details")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The centre is printed with six decimals, so 38.5 becomes 38.500000.
        assertEquals("Latitude/Longitude:\n38.500000, -121.250000", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Pending main-thread work is run before the positive button is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("38.500000, -121.250000", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun canadianWeatherOpensTheNearestCitysPageAustralianTheBomSearchAndEmailShowsTheAddress() {
        feeds.put("modis-british-columbia.txt", row(49.0, -123.0, today) + "\n")
        feeds.put("modis-queensland.txt", row(-27.0, 153.0, today) + "\n")
        val canada = open(BBCANMapsActivity::class.java, "5")
        pan(canada, LatLng(49.26, -123.1))
        clickMenu(canada, "Weather")
        // The centre lies near a city, and the Canadian screen opens that city's weather page.
        assertEquals("https://weather.gc.ca/city/pages/bc-74_metric_e.html", nextStarted(canada)!!.dataString)
        clickMenu(canada, "Email")
        // Email on this screen shows a toast instead of starting an activity.
        assertEquals("Please email support@appmaker.example", ShadowToast.getTextOfLatestToast())
        val australia = open(BBAUSMapsActivity::class.java, "1")
        pan(australia, LatLng(-27.5, 153.0))
        clickMenu(australia, "Weather")
        // The Australian screen searches by the centre as written, -27.5,153.0.
        assertEquals("http://www.bom.gov.au/places/search/?q=-27.5,153.0", nextStarted(australia)!!.dataString)
    }

    @Test
    fun onlyRowsDatedTodayByMonthAndDayGetTheTodayIcon() {
        // today is in MM-dd form, so splitting it on the dash gives the month and the day as
        // numbers.
        val (month, dayOfMonth) = today.split("-").map { it.toInt() }
        // The same day one month on, wrapping December to January: month 12 gives 1, and the
        // result never equals the current month.
        val otherMonth = "%02d-%02d".format(month % 12 + 1, dayOfMonth)
        // The same month on another day. d % 28 + 1 never equals d: 5 gives 6, 28 gives 1 and 31
        // gives 4.
        val otherDay = "%02d-%02d".format(month, dayOfMonth % 28 + 1)
        feeds.put("modis-usaca.txt", listOf(today, otherMonth, otherDay, yesterday)
            .mapIndexed { i, date -> row(30.0 + i, -120.0, date) }.joinToString("\n"))
        val activity = open(BBMapsActivity::class.java, "4")
        // Only the first row matches both month and day, so only it gets the today icon.
        assertEquals(listOf(R.drawable.twenty, R.drawable.pinkdot, R.drawable.pinkdot, R.drawable.pinkdot),
            detections(activity).map { it.icon.resourceId })
    }

    @Test
    fun titleIsTheFirstDateToTheLastDifferingDateInFileOrder() {
        // Traced from these cases, the title is the first date, then " to " and the last date in
        // the file that differs from the first. In the second case the file ends on 08-03 again,
        // so 08-01 is the last differing date. Equal dates give one date, and no rows give an
        // empty title.
        val titles = linkedMapOf(
            listOf("08-01", "08-02", "08-01", "08-03") to "08-01 to 08-03",
            listOf("08-03", "08-01", "08-03") to "08-03 to 08-01",
            listOf("08-01", "08-01") to "08-01",
            listOf<String>() to "")
        // A first file with one row lets the initial load finish before the cases refresh.
        feeds.put("modis-usaca.txt", row(30.0, -120.0, "07-31"))
        val activity = open(BBMapsActivity::class.java, "4")
        for ((dates, title) in titles) {
            feeds.put("modis-usaca.txt", dates.joinToString("\n") { row(30.0, -120.0, it) })
            clickMenu(activity, "Refresh")
            loaded(activity)
            assertEquals(title, activity.title.toString())
        }
    }

    @Test
    fun rowsWithTooFewFieldsAreSkipped() {
        // Cutting the last field leaves twelve, one short of the thirteen the screens read.
        val short = row(31.0, -119.0, today).substringBeforeLast("|")
        // Blank lines before, between and after the rows are skipped, together with the short row.
        feeds.put("modis-usaca.txt", "\n" + row(30.0, -120.0, today) + "\n" + short + "\n\n")
        val activity = open(BBMapsActivity::class.java, "4")
        assertEquals(listOf(LatLng(30.0, -120.0)), detections(activity).map { it.position })
    }

    @Test
    fun aFileOfOnlyShortRowsLoadsWithNoDetectionOnEveryScreen() {
        for (screen in screens) {
            feeds.put(screen.modis, row(31.0, -119.0, today).substringBeforeLast("|") + "\n")
            // Loading still has to finish, with the progress bar gone, and no detection marker is
            // drawn.
            assertEquals(screen.type.simpleName, emptyList<Marker>(), detections(open(screen.type, screen.index)))
        }
    }
}
