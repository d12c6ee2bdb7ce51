/*
 * Drives the Twitter screens under Robolectric against the Feeds server. Each test writes a feed
 * of pipe-separated lines (state, account, latitude, longitude), starts an activity, and polls the
 * main looper with waitUntil until markers or rows appear before asserting. Map tests read markers
 * from the map fragment's GoogleMap. List tests choose their feed by storing a state index in the
 * MyPreferences shared preferences before the list activity is built. Refresh tests rewrite the
 * same feed file and then pick the Refresh menu item, so only a second load can see the new text.
 */
package com.ixtara.wildfire

import android.os.Looper
import android.widget.ListView
import android.widget.SearchView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.SectionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TwitterTest {
    /**
     * Starts the feed server before each test and stops it after; each test instance gets a new
     * temporary folder, so files put by one test never reach another.
     */
    @get:Rule val feeds = Feeds()

    /**
     * Feed file the map screen loads; startMap overwrites it, and the refresh test rewrites it in
     * place.
     */
    private val mapFeed = "wildfire_twitter_w_location_2.txt"

    private fun TwitterMapActivity.map(): GoogleMap = mapStandIn(this)

    /** Starts the map on the given feed and waits for its first marker. */
    private fun startMap(feed: String): TwitterMapActivity {
        // Written before the activity is built, so any load the activity starts during setup
        // already finds the file.
        feeds.put(mapFeed, feed)
        val activity = Robolectric.buildActivity(TwitterMapActivity::class.java).setup().get()
        // Markers arrive asynchronously, so this polls for up to waitUntil's 15 seconds; a feed
        // with no usable coordinates gives no marker and times out here.
        waitUntil("the markers") { activity.map().markers.isNotEmpty() }
        return activity
    }

    private fun startList(index: String): StateSpecificTwitterList {
        // The list activity picks its feed from chosenStateIndex, so the value is committed
        // synchronously before building it; eachStateIndexLoadsItsOwnFeed shows index "0" loads
        // usa.txt.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit()
            .putString("chosenStateIndex", index).commit()
        return Robolectric.buildActivity(StateSpecificTwitterList::class.java).setup().get()
    }

    private fun StateSpecificTwitterList.list() = findViewById<ListView>(R.id.specificStateTwitterListView)

    private fun StateSpecificTwitterList.rows() = entryRows(list())

    /**
     * Waits for an exact count, so a list still showing the old or a partial set of rows keeps the
     * wait going.
     */
    private fun waitForRows(activity: StateSpecificTwitterList, count: Int) =
        waitUntil("$count rows") { activity.list().adapter.count == count }

    /**
     * Runs the tasks already due on the main looper without moving the clock, unlike layOut's
     * one-second idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun mapShowsAnAzureMarkerForEachAccountWithCoordinates() {
        // Both lines carry coordinates, so both give a marker; index 1 is the Arizona line, the
        // second in the feed.
        val map = startMap("CA|calfire|38.5|-121.5\nAZ|azfire|33.45|-112.07\n").map()
        assertEquals(2, map.markers.size)
        val marker = map.markers[1]
        assertEquals("azfire", marker.title)
        assertEquals("Tap for more info", marker.snippet)
        assertEquals(LatLng(33.45, -112.07), marker.position)
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, marker.icon.hue)
    }

    @Test
    fun tapOnAMarkersInfoWindowOpensTheAccount() {
        val activity = startMap("CA|calfire|38.5|-121.5\n")
        val map = activity.map()
        // The marker is clicked to open its info window before the window itself is tapped; the
        // page opened is the account's Twitter address built from the feed's second field.
        map.clickMarker(map.markers[0])
        map.clickInfoWindow(map.markers[0])
        assertEquals("https://twitter.com/calfire", pageOpened(activity))
    }

    @Test
    fun mapSavesTheLastViewAndTheNextVisitRestoresIt() {
        val map = startMap("CA|calfire|38.5|-121.5\n").map()
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 2f)) // the map's own first placement
        // The user's own view; the second startMap builds a new activity on the same feed, which
        // must open on these bounds to within 1e-4 degrees, though the first activity is never
        // paused or destroyed.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds(LatLng(32.0, -124.0), LatLng(42.0, -114.0)), 0))
        val shown = startMap("CA|calfire|38.5|-121.5\n").map().projection.visibleRegion.latLngBounds
        assertEquals(32.0, shown.southwest.latitude, 1e-4)
        assertEquals(-124.0, shown.southwest.longitude, 1e-4)
        assertEquals(42.0, shown.northeast.latitude, 1e-4)
        assertEquals(-114.0, shown.northeast.longitude, 1e-4)
    }

    @Test
    fun mapRefreshReplacesTheMarkersWithTheNewFeed() {
        val activity = startMap("CA|calfire|38.5|-121.5\n")
        val map = activity.map()
        // Rewritten after the first load, so these markers can only come from a new request made
        // by Refresh; the titles must equal the new list exactly, so the old calfire marker must
        // also be gone.
        feeds.put(mapFeed, "AZ|azfire|33.45|-112.07\nOR|orfire|44.0|-120.5\n")
        clickMenu(activity, "Refresh")
        waitUntil("the new markers") { map.markers.map { it.title } == listOf("azfire", "orfire") }
    }

    @Test
    fun tappingAStateRowStoresItsIndexAndTheListShowsThatStatesFeed() {
        feeds.put("wildfire-twitter/az.txt", "AZ|azfire|NONE|NONE\nAZ|phxfire|NONE|NONE\n")
        val select = Robolectric.buildActivity(StateSelectActivity::class.java).setup().get()
        // Row 6 of the state list is Arizona: the row position is stored as the string index, and
        // the list started from the intent takes its title and its az.txt feed from it.
        tapRow(select.findViewById(R.id.stateSelectListView), 6)
        assertEquals("6", select.getSharedPreferences("MyPreferences", 0).getString("chosenStateIndex", null))
        val intent = nextStarted(select)!!
        assertEquals(StateSpecificTwitterList::class.java.name, intent.component!!.className)
        // The select screen's own intent is used, so the list starts as the system would start it.
        val list = Robolectric.buildActivity(StateSpecificTwitterList::class.java, intent).setup().get()
        assertEquals("Arizona Wildfire-Related Twitters", list.title)
        waitForRows(list, 2)
        assertEquals(listOf("azfire", "phxfire"), list.rows())
    }

    @Test
    fun aRowIsLabelledWithItsNearestCity() {
        feeds.put("wildfire-twitter/usa.txt", "CA|lafd|34.087|-118.27\n")
        val activity = startList("0")
        waitForRows(activity, 1)
        // A line with coordinates gives a title of the account name, a newline, then the nearest
        // city and its county.
        assertEquals("lafd\nSilver Lake, Los Angeles County", activity.rows()[0])
    }

    @Test
    fun typingInTheSearchBoxFiltersTheRowsAndDeletingBringsThemBack() {
        feeds.put("wildfire-twitter/usa.txt", "CA|CalFire|NONE|NONE\nAZ|azfire|NONE|NONE\nCA|lafd|NONE|NONE\n")
        val activity = startList("0")
        waitForRows(activity, 3)
        val search = activity.findViewById<SearchView>(R.id.simpleSearchView)
        // The query is upper case while the names are mixed case, so the match ignores case and
        // finds a substring: CalFire and azfire contain it, lafd does not.
        search.setQuery("FIRE", false)
        assertEquals(listOf("CalFire", "azfire"), activity.rows())
        search.setQuery("", false)
        // Clearing the query brings back all three rows from the unfiltered data.
        assertEquals(3, activity.rows().size)
    }

    @Test
    fun tappingAFilteredRowOpensThatAccount() {
        feeds.put("wildfire-twitter/usa.txt", "CA|calfire|NONE|NONE\nAZ|azfire|NONE|NONE\n")
        val activity = startList("0")
        waitForRows(activity, 2)
        activity.findViewById<SearchView>(R.id.simpleSearchView).setQuery("az", false)
        // Lets the list lay out its filtered rows, since tapRow taps a child view; position 0 then
        // holds azfire, not calfire.
        idle()
        tapRow(activity.list(), 0)
        assertEquals("https://twitter.com/azfire", nextStarted(activity)!!.dataString)
    }

    @Test
    fun listRefreshReloadsTheFeed() {
        feeds.put("wildfire-twitter/usa.txt", "CA|calfire|NONE|NONE\n")
        val activity = startList("0")
        waitForRows(activity, 1)
        feeds.put("wildfire-twitter/usa.txt", "AZ|azfire|NONE|NONE\nOR|orfire|NONE|NONE\n")
        clickMenu(activity, "Refresh")
        waitForRows(activity, 2)
        assertEquals(listOf("azfire", "orfire"), activity.rows())
    }

    @Test
    fun accountsAreListedByStateUnderSectionRowsAndATapOpensTheAccount() {
        feeds.put("wildfire_twitter_w_location.txt", "CA|calfire|38.5|-121.5\nAZ|azfire|NONE|NONE\nCA|lafd|34.05|-118.24\n")
        val activity = Robolectric.buildActivity(TwitterAccountsActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.mainListView)
        // Twelve items: six built-in national accounts under a National section, then one section
        // per feed state with its accounts in feed order; AZ comes before CA although CA is first
        // in the feed, and lafd joins calfire under CA.
        waitUntil("the accounts") { list.adapter.count == 12 }
        val titles = (0 until 12).map { list.adapter.getItem(it) }
            .map { if (it is SectionItem) "[${it.title}]" else (it as EntryItem).title }
        assertEquals(listOf("[National]", "inciweb", "wildfiretoday", "blmfire", "BLMNational", "NIFC_Fire",
            "forestservice", "[AZ]", "azfire", "[CA]", "calfire", "lafd"), titles)
        // Scrolls so items 7 and 8 become laid-out children, since tapRow indexes children from
        // firstVisiblePosition.
        list.setSelection(7)
        idle()
        tapRow(list, 7)
        // Item 7 is the [AZ] section row, which starts nothing; item 8 is azfire.
        assertNull(nextStarted(activity))
        tapRow(list, 8)
        assertEquals("https://twitter.com/azfire", nextStarted(activity)!!.dataString)
    }

    @Test
    fun timelineStartsWithItsListView() {
        val activity = Robolectric.buildActivity(TwitterTimelineActivity::class.java).setup().get()
        assertSame(activity.findViewById<ListView>(android.R.id.list), activity.listView)
    }

    @Test
    fun noneCoordinatesGiveNoMarkerAndNoneOrEmptyOnesGiveAPlainRow() {
        // NONE in either coordinate drops the marker, so only c, with both numbers, gets one.
        val map = startMap("CA|a|NONE|-118.0\nCA|b|34.0|NONE\nCA|c|34.5|-118.25\n").map()
        assertEquals(listOf("c"), map.markers.map { it.title })
        // For the list, NONE or empty coordinates still give a row, titled with the bare account
        // name and no newline.
        feeds.put("wildfire-twitter/usa.txt", "CA|a|NONE|-118.0\nCA|b|34.0|NONE\nCA|c||-118.0\nCA|d|34.0|\n")
        val activity = startList("0")
        waitForRows(activity, 4)
        assertEquals(listOf("a", "b", "c", "d"), activity.rows())
    }

    @Test
    fun onlyACityUnder1000KmAwayLabelsARow() {
        // Hilo is the nearest city to both points: about 983 km from the first, 1015 km from the second.
        feeds.put("wildfire-twitter/usa.txt", "HI|near|10.85|-155.09\nHI|far|10.55|-155.09\n")
        val activity = startList("0")
        waitForRows(activity, 2)
        // Within 1000 km the city follows the newline; beyond it the title still ends in a newline
        // with nothing after it, unlike rows whose coordinates are NONE.
        assertEquals(listOf("near\nHilo, Hawaii County", "far\n"), activity.rows())
    }

    @Test
    fun eachStateIndexLoadsItsOwnFeed() {
        for (abbr in listOf("usa", "in", "va", "wv")) feeds.put("wildfire-twitter/$abbr.txt", "X|from_$abbr|NONE|NONE\n")
        // Indexes 0 and 47 both load usa.txt, while 14, 42 and 44 load their state's file; each
        // file holds one distinct account, so the single row shows which file was read.
        for ((index, abbr) in listOf("0" to "usa", "14" to "in", "42" to "va", "44" to "wv", "47" to "usa")) {
            val activity = startList(index)
            waitForRows(activity, 1)
            // The index is the failure message, so a failure names the index that loaded the wrong
            // feed.
            assertEquals(index, listOf("from_$abbr"), activity.rows())
        }
    }
}
