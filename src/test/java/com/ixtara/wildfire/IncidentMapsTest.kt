/*
 * Robolectric tests for the incident map screens: the fire map and table with its perimeter and
 * details screens, CALFIREActivity, InciWebMapActivity and CHPActivity. Each test puts feed text
 * into the Feeds rule, starts a screen, and waits on markers, list rows or the Requests rule
 * before checking anything. The checks cover titles, snippets, time and acreage filters, search,
 * and the intent that an info window, row, button or menu starts. The top-level incidents helper
 * leaves out the Map Tools marker, so counts see only incidents. Requests, installed as the
 * default cookie handler, counts the requests sent per path and can tell when every request sent
 * so far has been answered.
 */
package com.ixtara.wildfire

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.CookieHandler
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** The markers of incidents, without the Map Tools marker. */
private fun incidents(map: GoogleMap): List<Marker> = map.markers.filter { !it.title!!.startsWith("Map Tools") }

@RunWith(RobolectricTestRunner::class)
class IncidentMapsTest {
    /** Counts the app's requests per path: a cookie handler sees each go out and its answer come in. */
    class Requests : ExternalResource() {
        /**
         * Requests per URI path, such as /irwincurrent.txt; merge stores 1 for a first request and
         * adds 1 after that.
         */
        private val sent = ConcurrentHashMap<String, Int>()
        /**
         * asked counts cookie lookups for outgoing requests and answered counts cookie stores for
         * their replies. settled compares the two, so it is only true once every reply has come
         * in.
         */
        private val asked = AtomicInteger()
        private val answered = AtomicInteger()

        /**
         * Returns zero for a path that was never requested.
         */
        fun sent(path: String) = sent[path] ?: 0

        /** True when every request sent so far has had its answer. */
        fun settled() = asked.get() == answered.get()

        /**
         * Set as the process-wide default before each test. Connections that use the default
         * cookie handler look it up before sending and pass it the response headers afterwards.
         */
        override fun before() = CookieHandler.setDefault(object : CookieHandler() {
            override fun get(uri: URI, headers: Map<String, List<String>>): Map<String, List<String>> {
                sent.merge(uri.path, 1, Int::plus)
                asked.incrementAndGet()
                // It adds no cookies, so requests go out unchanged.
                return emptyMap()
            }

            override fun put(uri: URI, headers: Map<String, List<String>>) {
                answered.incrementAndGet()
            }
        })

        /**
         * Clearing the default stops one test's handler from counting another test's requests.
         */
        override fun after() = CookieHandler.setDefault(null)
    }

    @get:Rule val feeds = Feeds()
    @get:Rule val requests = Requests()

    /**
     * Fixed once per test, in milliseconds, so every record in a test is aged from the same
     * moment.
     */
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L
    /**
     * 72 hours in milliseconds, the boundary the 3 Day modes are tested against.
     */
    private val threeDays = 72 * hour

    /** irwincurrent.txt: 0 title, 1 id, 3 created ms, 4 updated ms, 7 acres, 8 method, 9 "lat,lon" (six decimals). */
    private fun irwin(title: String, id: String, updated: Long, acres: String, at: String) =
        "$title|$id|CA-BTU-1|${updated - hour}|$updated|Wildfire|WF|$acres|Infrared|$at\n"

    /** calfire_current_incidents_metadata.txt: name, fallback snippet, lat, lon, url, epoch s, acres, contained. */
    private fun calfire(name: String, lat: String, lon: String, updated: Long, acres: String = "", contained: String = "") =
        "$name Updated: today|$name snippet|$lat|$lon|https://calfire.example/$name|${updated / 1000}|$acres|$contained\n"

    /** inciweb_current_incidents_epoch.txt record: title, subtitle, lat, lon, id, url, epoch s. */
    private fun inciweb(title: String, lat: String, lon: String, updated: Long) =
        "$title|Wildfire|$lat|$lon|X|https://inciweb.example/$title|${updated / 1000}~~~~~"

    /** chpnew.txt line: type, epoch s, road, city, location, area, "lat lon", then the log after "|||". */
    private fun chp(type: String, added: Long, location: String, log: String, at: String = "39.7724 -121.8659") =
        "$type!!!${added / 1000}!!!SR99 N!!!Chico!!!$location!!!Chico CHP!!!$at!!!|||$log!!!\n"

    /** The extras IrwinSingleActivity hands on for a fire, and IrwinPerimeterActivity's Details passes on. */
    private fun ridge(screen: Class<out Activity>) = Intent(RuntimeEnvironment.getApplication(), screen)
        .putExtra("irwinTitle", "Ridge Fire").putExtra("irwinCreated", "12-14-26 09:30").putExtra("irwinUpdated", "12-16-26 18:05")
        .putExtra("irwinAcres", "1250.5").putExtra("irwinMethod", "Infrared").putExtra("irwinID", "R-1")
        .putExtra("irwinCenterCoord", "39.812300,-121.437500")

    /** Serves a new feed, taps Refresh and waits until the map shows just these incidents. */
    private fun refreshShows(activity: AppCompatActivity, file: String, feed: String, vararg titles: String) {
        feeds.put(file, feed)
        clickMenu(activity, "Refresh")
        // The titles must equal the given list in order, so a marker left over from the previous
        // load fails the wait.
        waitUntil("the refreshed markers") { incidents(mapStandIn(activity)).map { it.title } == titles.toList() }
    }

    /** Taps the screen's button with this text, then waits until its answer has come and the condition holds. */
    private fun press(activity: Activity, text: String, condition: () -> Boolean) {
        buttonLabelled(activity, text).performClick()
        // settled() means the request the button started has been answered, so markers still on
        // screen from before cannot meet the condition early.
        waitUntil("the screen after $text") { requests.settled() && condition() }
    }

    /**
     * Starts the fire screen, which begins loading its feed during setup.
     */
    private fun irwinScreen() = Robolectric.buildActivity(IrwinSingleActivity::class.java).setup().get()

    @Test
    fun irwinMapShowsFiresAndAnInfoWindowTapOpensTheFiresPerimeter() {
        feeds.put("irwincurrent.txt", irwin("Ridge Fire", "R-1", now - hour, "1250.5", "39.812300,-121.437500") +
            irwin("Mill Fire", "M-2", now - 2 * hour, "8.2", "44.250000,-121.900000"))
        val activity = irwinScreen()
        val map = mapStandIn(activity)
        waitUntil("the fire markers") { incidents(map).size == 2 }
        val ridge = incidents(map)[0]
        // The title joins the name, the acres with "ac" and the measure method with the 𝄪 sign.
        assertEquals("Ridge Fire 𝄪 1250.5 ac 𝄪 Infrared", ridge.title)
        map.clickMarker(ridge)
        // The info window view wraps a group whose first two text views show the marker's title
        // and snippet.
        val window = (map.infoWindowView as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(ridge.title to ridge.snippet, (window.getChildAt(0) as TextView).text to (window.getChildAt(1) as TextView).text)
        // The one marker outside incidents is the Map Tools marker, and its window starts nothing.
        map.clickInfoWindow(map.markers.first { it !in incidents(map) })
        assertNull(nextStarted(activity))
        map.clickInfoWindow(ridge)
        // The perimeter intent carries the fire's id, title, acres, method and centre as strings,
        // with the centre kept at six decimals.
        val perimeter = nextStarted(activity)!!
        assertEquals(IrwinPerimeterActivity::class.java.name, perimeter.component!!.className)
        assertEquals("R-1", perimeter.getStringExtra("irwinID"))
        assertEquals("Ridge Fire", perimeter.getStringExtra("irwinTitle"))
        assertEquals("1250.5", perimeter.getStringExtra("irwinAcres"))
        assertEquals("Infrared", perimeter.getStringExtra("irwinMethod"))
        assertEquals("39.812300,-121.437500", perimeter.getStringExtra("irwinCenterCoord"))
    }

    @Test
    fun irwinTableRowTapOpensThatFiresPerimeter() {
        feeds.put("irwincurrent.txt", irwin("Ridge Fire", "R-1", now - hour, "1250.5", "39.812300,-121.437500") +
            irwin("Mill Fire", "M-2", now - 2 * hour, "8.2", "44.250000,-121.900000"))
        val activity = irwinScreen()
        // This waits for both the request count and the markers, so the first load is over before
        // a button starts another.
        waitUntil("the map's markers") { requests.settled() && incidents(mapStandIn(activity)).size == 2 }
        val list = activity.findViewById<ListView>(R.id.irwinListView)
        press(activity, "All Table") { list.adapter != null && list.adapter.count == 2 }
        // Table modes hide the map fragment's view.
        assertEquals(View.GONE, activity.supportFragmentManager.findFragmentById(R.id.map)!!.requireView().visibility)
        // A row starts with the name and ends with the acres line, here 8.2 ac.
        assertTrue(entryRows(list)[1].startsWith("Mill Fire\n") && entryRows(list)[1].endsWith("\n8.2 ac"))
        shadowOf(list).performItemClick(1)
        val perimeter = nextStarted(activity)!!
        assertEquals(IrwinPerimeterActivity::class.java.name, perimeter.component!!.className)
        assertEquals("M-2", perimeter.getStringExtra("irwinID"))
        assertEquals("44.250000,-121.900000", perimeter.getStringExtra("irwinCenterCoord"))
    }

    @Test
    fun irwinSearchKeepsTheRowsThatHoldTheText() {
        feeds.put("irwincurrent.txt", irwin("Ridge Fire", "R-1", now - hour, "1250.5", "39.812300,-121.437500") +
            irwin("Mill Fire", "M-2", now - 2 * hour, "8.2", "44.250000,-121.900000") +
            irwin("Millstone Fire", "M-3", now - 3 * hour, "40", "44.300000,-121.800000"))
        val activity = irwinScreen()
        waitUntil("the map's markers") { requests.settled() && incidents(mapStandIn(activity)).size == 3 }
        val list = activity.findViewById<ListView>(R.id.irwinListView)
        press(activity, "3 Day Table") { list.adapter != null && list.adapter.count == 3 }
        val search = activity.findViewById<SearchView>(R.id.irwinSearchView)
        // The list filters as the text changes, without submitting, and ignores case: MILL keeps
        // Mill Fire and Millstone Fire.
        search.setQuery("MILL", false)
        assertEquals(listOf("Mill Fire", "Millstone Fire"), entryRows(list).map { it.substringBefore("\n") })
        // The query is matched against the whole row, so "40 ac" finds only Millstone's acres
        // line.
        search.setQuery("40 ac", false)
        assertEquals(listOf("Millstone Fire"), entryRows(list).map { it.substringBefore("\n") })
        search.setQuery("", false)
        assertEquals(3, entryRows(list).size)
    }

    @Test
    fun irwinRefreshAndEachModeButtonLoadTheFeedOnceSoNoFireStandsTwice() {
        feeds.put("irwincurrent.txt", irwin("Ridge Fire", "R-1", now - hour, "1250.5", "39.812300,-121.437500") +
            irwin("Mill Fire", "M-2", now - 2 * hour, "8.2", "44.250000,-121.900000") +
            irwin("Old Fire", "O-3", now - threeDays - hour, "3", "33.600000,-111.250000"))
        val activity = irwinScreen()
        val map = mapStandIn(activity)
        val list = activity.findViewById<ListView>(R.id.irwinListView)
        waitUntil("the first load") { requests.settled() && incidents(map).size == 2 }
        // Each step with its expected fire count. The 3-day modes keep 2 because Old Fire was
        // updated three days and an hour ago, and the All modes keep all 3.
        val steps = listOf("Refresh" to 2, "All" to 3, "3 Day" to 2, "All Table" to 3, "3 Day Table" to 2, "Refresh" to 2)
        for ((i, step) in steps.withIndex()) {
            val (name, expected) = step
            // The count is read before each step, so every step can be held to exactly one new
            // fetch of the feed.
            val before = requests.sent("/irwincurrent.txt")
            if (name == "Refresh") clickMenu(activity, name) else buttonLabelled(activity, name).performClick()
            waitUntil("$name loaded") { requests.settled() && incidents(map).size == expected }
            assertEquals("requests of $name", before + 1, requests.sent("/irwincurrent.txt"))
            assertEquals(expected, incidents(map).size)
            // A table mode first runs at index 3, so from there on the list rows must match the
            // marker count as well.
            if (i >= 3) assertEquals(expected, entryRows(list).size)
        }
    }

    @Test
    fun irwinAcreageRadiosKeepTheirBandOfFires() {
        val acres = listOf("0.1", "0.25", "9.9", "10", "99", "100", "999.5", "1000", "4999", "5000", "12000")
        // Each fire is named F plus its acreage and given its own latitude, built from its index.
        feeds.put("irwincurrent.txt", acres.mapIndexed { i, a -> irwin("F$a", "I$i", now - hour, a, "40.${i}00000,-120.000000") }.joinToString(""))
        val activity = irwinScreen()
        waitUntil("the map's markers") { requests.settled() && incidents(mapStandIn(activity)).size == acres.size }
        val list = activity.findViewById<ListView>(R.id.irwinListView)
        press(activity, "All Table") { list.adapter != null && list.adapter.count == acres.size }
        // Each band takes its lower bound and leaves out its upper one: 0.25 falls in ¼-10, 10 and
        // 99 in 10-100, 100 and 999.5 in 100-1K, and 5000 in 5K+.
        val bands = linkedMapOf(
            "<¼ ac" to listOf("0.1"), "¼-10" to listOf("0.25", "9.9"), "10-100" to listOf("10", "99"),
            "100-1K" to listOf("100", "999.5"), "1K-5K" to listOf("1000", "4999"), "5K+" to listOf("5000", "12000"),
            "All" to acres)
        for ((radio, kept) in bands) {
            (activity.findViewById<ViewGroup>(R.id.groupRadioIRWINAcres)).let { group ->
                (0 until group.childCount).map { group.getChildAt(it) as TextView }.first { it.text == radio }.performClick()
            }
            // Compares the acres line of each row in order, so each band also keeps the feed
            // order.
            waitUntil("the $radio rows") { entryRows(list).map { it.substringAfterLast("\n") } == kept.map { "$it ac" } }
        }
    }

    @Test
    fun irwinFeedLineWithTooFewFieldsIsSkipped() {
        // The middle line has nine fields and no centre, so it is skipped while its neighbours
        // load.
        feeds.put("irwincurrent.txt", irwin("Ridge Fire", "R-1", now - hour, "1250.5", "39.812300,-121.437500") +
            "Short Fire|S-9|CA|1|${now - hour}|Wildfire|WF|7|Infrared\n" +
            irwin("Mill Fire", "M-2", now - 2 * hour, "8.2", "44.250000,-121.900000"))
        val activity = irwinScreen()
        waitUntil("the map's markers") { requests.settled() && incidents(mapStandIn(activity)).size == 2 }
        val list = activity.findViewById<ListView>(R.id.irwinListView)
        press(activity, "All Table") { list.adapter != null && list.adapter.count == 2 }
        assertEquals(listOf("Ridge Fire", "Mill Fire"), entryRows(list).map { it.substringBefore("\n") })
    }

    @Test
    fun threeDayModesDropIncidentsUpdatedMoreThanThreeDaysAgo() {
        // One hour inside and one hour outside the three-day window.
        val fresh = now - threeDays + hour
        val stale = now - threeDays - hour
        feeds.put("irwincurrent.txt", irwin("Fresh", "F", fresh, "1", "40.000000,-120.000000") + irwin("Stale", "S", stale, "1", "41.000000,-121.000000"))
        // This helper and the next write times in epoch seconds, while the fire feed above keeps
        // milliseconds.
        feeds.put("calfire_current_incidents_metadata.txt", calfire("Fresh", "36.5", "-119.5", fresh) + calfire("Stale", "37.5", "-120.5", stale))
        feeds.put("inciweb_current_incidents_epoch.txt", inciweb("Fresh", "43.5", "-122.5", fresh) + inciweb("Stale", "44.5", "-123.5", stale))
        val screens = listOf(IrwinSingleActivity::class.java, CALFIREActivity::class.java, InciWebMapActivity::class.java)
        for (screen in screens) {
            val activity = Robolectric.buildActivity(screen).setup().get() as AppCompatActivity
            val map = mapStandIn(activity)
            waitUntil("${screen.simpleName} 3-day markers") { requests.settled() && incidents(map).isNotEmpty() }
            // Only the first word of each title is compared, because the fire map adds acres and
            // method to its titles.
            assertEquals(screen.simpleName, listOf("Fresh"), incidents(map).map { it.title!!.substringBefore(" ") })
            press(activity, "All") { incidents(map).size == 2 }
            press(activity, "3 Day") { incidents(map).size == 1 }
        }
    }

    @Test
    fun perimeterDrawsTheFiresRingsAndDetailsOpensItsFullRecord() {
        // The file is named after the fire's id. Each line is one ring of lat,lon points joined by
        // backticks, and the first ring ends on its starting point.
        feeds.put("irwinrings/R-1.txt", "39.8,-121.4`39.9,-121.4`39.9,-121.5`39.8,-121.4\n39.85,-121.45`39.86,-121.45\n")
        val activity = Robolectric.buildActivity(IrwinPerimeterActivity::class.java, ridge(IrwinPerimeterActivity::class.java)).setup().get()
        val map = mapStandIn(activity)
        waitUntil("the rings") { requests.settled() && map.polylines.any { it.points.isNotEmpty() } }
        // Each layout pass after the map is ready loads the rings again, so a ring may be drawn more than once.
        val rings = map.polylines.filter { it.points.isNotEmpty() }.map { it.points }.distinct()
        // Points keep the file's order and its lat,lon order.
        assertEquals(listOf(listOf(LatLng(39.8, -121.4), LatLng(39.9, -121.4), LatLng(39.9, -121.5), LatLng(39.8, -121.4)),
            listOf(LatLng(39.85, -121.45), LatLng(39.86, -121.45))), rings)
        assertEquals("Ridge Fire", activity.title)
        // The details box is built from the intent extras: acres, updated, created and method.
        assertEquals("1250.5 Acres\nUpdated: 12-16-26 18:05\nCreated: 12-14-26 09:30\nMeasure Method: Infrared",
            activity.findViewById<TextView>(R.id.irwin_details).text.toString())
        buttonLabelled(activity, "Details").performClick()
        val details = nextStarted(activity)!!
        assertEquals(WFIGSDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("R-1", details.getStringExtra("irwinID"))
        assertEquals("1250.5", details.getStringExtra("irwinAcres"))
    }

    @Test
    fun wfigsDetailsShowsTheFiresRecordAndRefreshReloadsIt() {
        // Builds a 56-field record: id in field 0, name in 22, containment in 28, state in 48 and
        // personnel in 53. Fields 32 and 45 hold a value that must not appear, and every other
        // field is f plus its index, so shown labels can be traced to their fields.
        fun record(id: String, name: String, state: String) =
            (0..55).map { i -> when (i) { 0 -> id; 22 -> name; 28 -> "35"; 48 -> state; 53 -> "212"; 32, 45 -> "hidden"; else -> "f$i" } }.joinToString("|")
        // The R-1 record comes second, so matching it by irwinID has to skip the MILL record.
        feeds.put("irwincurrentmoredata.txt", record("M-2", "MILL", "US-OR") + "\n" + record("R-1", "RIDGE", "US-CA") + "\n")
        val activity = Robolectric.buildActivity(WFIGSDetailsActivity::class.java, ridge(WFIGSDetailsActivity::class.java)).setup().get()
        val text = activity.findViewById<TextView>(R.id.wfigsdetailtextview)
        waitUntil("the details") { text.text.isNotEmpty() }
        // The header takes the title and dates from the intent, and the name and containment from
        // the record.
        assertTrue(text.text.startsWith("Ridge Fire\nRIDGE\n\nModified: 12-16-26 18:05\nCreated: 12-14-26 09:30\n\nAcres: 1250.5\nContained: 35%\n"))
        assertTrue(text.text.contains("Dispatch Center ID: f2\n") && text.text.contains("Total Incident Personnel: 212\n"))
        // The text ends with field 47 and the state from field 48.
        assertTrue(text.text.endsWith("POO Protecting Unit: f47\nPOO State: US-CA\n"))
        assertFalse(text.text.contains("hidden"))
        feeds.put("irwincurrentmoredata.txt", record("R-1", "RIDGE COMPLEX", "US-CA") + "\n")
        clickMenu(activity, "Refresh")
        waitUntil("the new details") { text.text.startsWith("Ridge Fire\nRIDGE COMPLEX\n") }
        // Home finishes the screen.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun calfireMapMarkersOpenTheirPageAndRefreshReloads() {
        feeds.put("calfire_current_incidents_metadata.txt",
            calfire("Bear Fire", "39.7596", "-121.6219", now - hour, "3400", "45") + calfire("Oak Fire", "38.4404", "-122.0", now - hour))
        val activity = Robolectric.buildActivity(CALFIREActivity::class.java).setup().get()
        val map = mapStandIn(activity)
        waitUntil("the CAL FIRE markers") { incidents(map).size == 2 }
        val (bear, oak) = incidents(map)
        // With acres and containment present, the snippet is built from them. Without them, the
        // feed's second field is used, as for Oak Fire.
        assertEquals("Bear Fire" to "3400 acres burned\n45% contained", bear.title to bear.snippet)
        assertEquals("Oak Fire" to "Oak Fire snippet", oak.title to oak.snippet)
        map.clickInfoWindow(oak)
        // The page is the record's url as written, space included.
        assertEquals("https://calfire.example/Oak Fire", pageOpened(activity))
        refreshShows(activity, "calfire_current_incidents_metadata.txt", calfire("Pine Fire", "36.9", "-119.3", now - hour), "Pine Fire")
    }

    @Test
    fun calfireTableRowTapOpensItsPage() {
        feeds.put("calfire_current_incidents_metadata.txt",
            calfire("Bear Fire", "39.7596", "-121.6219", now - hour, "3400", "45") + calfire("Oak Fire", "38.4404", "-122.0", now - hour))
        val activity = Robolectric.buildActivity(CALFIREActivity::class.java).setup().get()
        waitUntil("the map's markers") { requests.settled() && incidents(mapStandIn(activity)).size == 2 }
        val list = activity.findViewById<ListView>(R.id.calfireListView)
        press(activity, "All Table") { list.adapter != null && list.adapter.count == 2 }
        // The first field's name and its update note go on separate lines. Acres and containment
        // lines are added only when the record has them.
        assertEquals(listOf("Bear Fire\nU: today\n3400 acres burned\n45% contained", "Oak Fire\nU: today"), entryRows(list))
        shadowOf(list).performItemClick(0)
        assertEquals("https://calfire.example/Bear Fire", pageOpened(activity))
    }

    @Test
    fun calfireSearchKeepsMatchingRowsAndEachStillOpensItsOwnPage() {
        feeds.put("calfire_current_incidents_metadata.txt", calfire("Bear Fire", "39.7596", "-121.6219", now - hour, "3400", "45") +
            calfire("Oak Fire", "38.4404", "-122.0", now - hour) + calfire("Oak Hill Fire", "38.5", "-122.5", now - hour, "20", "90"))
        val activity = Robolectric.buildActivity(CALFIREActivity::class.java).setup().get()
        waitUntil("the map's markers") { requests.settled() && incidents(mapStandIn(activity)).size == 3 }
        val list = activity.findViewById<ListView>(R.id.calfireListView)
        press(activity, "3 Day Table") { list.adapter != null && list.adapter.count == 3 }
        activity.findViewById<SearchView>(R.id.calfireSearchView).setQuery("oak", false)
        assertEquals(listOf("Oak Fire", "Oak Hill Fire"), entryRows(list).map { it.substringBefore("\n") })
        // Row 1 of the filtered list opens Oak Hill Fire's page, not the page of the unfiltered
        // row 1.
        shadowOf(list).performItemClick(1)
        assertEquals("https://calfire.example/Oak Hill Fire", pageOpened(activity))
    }

    @Test
    fun chpFireRelatedMarkerOpensItsIncidentDetails() {
        // Log entries after "|||" are separated by "!!!". Only the first record's log mentions a
        // fire.
        feeds.put("chpnew.txt", chp("1125-Traffic Hazard", now - 10 * 60_000, "SR99 N / Eaton Rd", "5:41 PM: Vegetation fire on the shoulder!!!5:44 PM: Lanes blocked") +
            chp("1183-Collision", now - 5 * 60_000, "I5 S / Antelope Blvd", "5:12 PM: Two vehicles"))
        val activity = Robolectric.buildActivity(CHPActivity::class.java).setup().get()
        val map = mapStandIn(activity)
        waitUntil("the CHP markers") { requests.settled() && incidents(map).isNotEmpty() }
        // By default only fire-related records are drawn, so just the hazard appears.
        val hazard = incidents(map).single()
        // The title joins the type, the road and the city.
        assertEquals("1125-Traffic Hazard SR99 N Chico", hazard.title)
        assertEquals(LatLng(39.7724, -121.8659), hazard.position)
        map.clickInfoWindow(hazard)
        val intent = nextStarted(activity)!!
        assertEquals(IncidentDetails::class.java.name, intent.component!!.className)
        val details = Robolectric.buildActivity(IncidentDetails::class.java, intent).setup().get()
        // The details are the title, two blank lines, the location, the area, and each log entry
        // on its own line.
        assertEquals("1125-Traffic Hazard SR99 N Chico\n\n\nSR99 N / Eaton Rd\nChico CHP\n5:41 PM: Vegetation fire on the shoulder\n5:44 PM: Lanes blocked",
            details.findViewById<TextView>(R.id.incident_details).text.toString())
        assertEquals("1125-Traffic Hazard SR99 N Chico", details.title)
        details.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(details.isFinishing)
    }

    @Test
    fun chpKeepsTheLastHourTheLastThreeHoursOrTheFireRelatedIncidents() {
        // Ages of 50, 70 and 200 minutes fall inside one hour, inside three hours, and outside
        // both.
        val recent = now - 50 * 60_000
        val older = now - 70 * 60_000
        val oldest = now - 200 * 60_000
        // The fire-related records are traced by where the mention appears: Vegetation Fire in the
        // type, "Controlled burn" in the location, and SMOKE in the log in any case. Collision
        // mentions none of these.
        feeds.put("chpnew.txt", chp("Vegetation Fire", older, "SR99 N", "Reported") + chp("Hazard", older, "Controlled burn near road", "Reported") +
            chp("Hazard", older, "SR99 N", "Heavy SMOKE over lanes") + chp("Collision", older, "SR99 N", "Two vehicles") +
            chp("Debris", recent, "SR99 N", "Tire in lane") + chp("Hazard", recent, "SR99 N", "Brush fire", at = "not-a-place") +
            chp("Stall", oldest, "SR99 N", "Stalled truck"))
        val activity = Robolectric.buildActivity(CHPActivity::class.java).setup().get()
        val map = mapStandIn(activity)
        // Cuts the title at the road to leave the type, then adds the snippet's last line, giving
        // for example HazardReported.
        fun shown() = incidents(map).map { "${it.title} ${it.snippet}".substringBefore(" SR99") + it.snippet!!.substringAfterLast("\n") }
        waitUntil("the fire-related markers") { requests.settled() && incidents(map).size == 3 }
        assertEquals(listOf("Vegetation FireReported", "HazardReported", "HazardHeavy SMOKE over lanes"), shown())
        press(activity, "1 Hour") { incidents(map).size == 1 }
        // Only Debris appears for the last hour. The Brush fire record is just as recent, but its
        // position "not-a-place" never gets a marker.
        assertEquals(listOf("DebrisTire in lane"), shown())
        // Three hours keeps the four 70-minute records and Debris, and leaves out the 200-minute
        // Stall.
        press(activity, "3 Hours") { incidents(map).size == 5 }
        press(activity, "Fire Related") { incidents(map).size == 3 }
    }

    @Test
    fun anInfoWindowOpensItsPageWhenTheFeedWritesTrailingZeros() {
        // Coordinates written with trailing zeros, such as 38.4400, must still lead to the right
        // page when the window is tapped.
        feeds.put("calfire_current_incidents_metadata.txt", calfire("Oak Fire", "38.4400", "-122.0", now - hour))
        feeds.put("inciweb_current_incidents_epoch.txt", inciweb("Sheep", "34.3670", "-117.0", now - hour))
        val pages = mapOf(CALFIREActivity::class.java to "https://calfire.example/Oak Fire", InciWebMapActivity::class.java to "https://inciweb.example/Sheep")
        for ((screen, page) in pages) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            val map = mapStandIn(activity)
            waitUntil("the marker of ${screen.simpleName}") { incidents(map).size == 1 }
            map.clickInfoWindow(incidents(map)[0])
            assertEquals(screen.simpleName, page, pageOpened(activity))
        }
    }

    @Test
    fun inciwebPinTapTogglesItsWindowWhoseTapOpensThePageAndRefreshReloads() {
        // Nowhere has empty coordinates and gets no pin.
        feeds.put("inciweb_current_incidents_epoch.txt", inciweb("Cedar", "43.7265", "-122.1689", now - hour) +
            inciweb("Nowhere", "", "", now - hour) + inciweb("Sheep", "34.3672", "-117.0", now - hour))
        val activity = Robolectric.buildActivity(InciWebMapActivity::class.java).setup().get()
        val map = mapStandIn(activity)
        waitUntil("the InciWeb pins") { incidents(map).size == 2 }
        val (cedar, sheep) = incidents(map)
        assertEquals("Cedar" to "Sheep", cedar.title to sheep.title)
        // Each tap on the same pin toggles its window: open, closed, then open again before the
        // window is tapped.
        map.clickMarker(sheep)
        assertEquals(sheep, map.infoWindowMarker)
        map.clickMarker(sheep)
        assertNull(map.infoWindowMarker)
        map.clickMarker(sheep)
        map.clickInfoWindow(sheep)
        assertEquals("https://inciweb.example/Sheep", pageOpened(activity))
        refreshShows(activity, "inciweb_current_incidents_epoch.txt", inciweb("Black Range", "33.0", "-107.85", now - hour), "Black Range")
    }

    @Test
    fun mapToolsMenuActsOnTheCameraCentre() {
        val activity = Robolectric.buildActivity(CALFIREActivity::class.java).setup().get()
        val map = mapStandIn(activity)
        // The feed is put after setup, so the Refresh below is what loads Bear Fire.
        feeds.put("calfire_current_incidents_metadata.txt", calfire("Bear Fire", "39.7596", "-121.6219", now - hour))
        clickMenu(activity, "Refresh")
        waitUntil("the Map Tools marker") { map.markers.size == 2 }
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(38.25, -121.5), 8f))
        // Moving the camera moves the Map Tools marker to the new centre.
        assertEquals(LatLng(38.25, -121.5), map.markers.first { it !in incidents(map) }.position)
        clickMenu(activity, "Directions")
        // The links write the centre in its shortest decimal form, 38.25 and -121.5.
        assertEquals("https://www.google.com/maps/@38.25,-121.5,16z", pageOpened(activity))
        clickMenu(activity, "Weather")
        assertEquals("https://forecast.weather.gov/MapClick.php?lat=38.25&lon=-121.5&unit=0&lg=english&FcstType=text&TextType=2", pageOpened(activity))
        clickMenu(activity, "Location Details")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Latitude/Longitude:\n38.250000, -121.500000", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button copies the centre, and the main looper is idled before the clipboard
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("38.250000, -121.500000", clipboard.primaryClip!!.getItemAt(0).text.toString())
        clickMenu(activity, "Weather2")
        assertEquals(WeatherActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        // Weather2 leaves the centre in shared preferences as strings for the weather screen.
        val prefs = activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        assertEquals("38.25" to "-121.5", prefs.getString("mapLatitude", null) to prefs.getString("mapLongitude", null))
    }

    @Test
    fun infoOpensEachScreensHelp() {
        // Screens differ in which help page Info opens.
        val help = mapOf(
            IrwinSingleActivity::class.java to "https://apps.example/app-help/wildfire-info.html",
            CALFIREActivity::class.java to "https://wildfire-help.example/app-help/wildfire-info.html",
            CHPActivity::class.java to "https://help.example/app-help/wildfire-info.html",
            InciWebMapActivity::class.java to "https://wildfire-help.example/app-help/wildfire-info.html")
        for ((screen, url) in help) {
            val activity = Robolectric.buildActivity(screen).setup().get()
            clickMenu(activity, "Info")
            assertEquals(screen.simpleName, url, pageOpened(activity))
        }
        val perimeter = Robolectric.buildActivity(IrwinPerimeterActivity::class.java, ridge(IrwinPerimeterActivity::class.java)).setup().get()
        clickMenu(perimeter, "Info")
        assertEquals("https://wildfire-help.example/app-help/wildfire-info.html", pageOpened(perimeter))
        val details = Robolectric.buildActivity(WFIGSDetailsActivity::class.java, ridge(WFIGSDetailsActivity::class.java)).setup().get()
        clickMenu(details, "Info")
        // The details screen opens the app's own help activity instead of a web page.
        assertEquals(HelpFile::class.java.name, nextStarted(details)!!.component!!.className)
    }
}
