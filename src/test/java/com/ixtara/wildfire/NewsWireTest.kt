/*
 * Checks the news screens against feed text that each test serves through the feeds rule, put
 * under a file name before or while a screen runs. NewsWireActivity reads "date|page|title" lines.
 * NewsWireActivity2 reads lines with an id, a location, a state, a source, a page and a title, and
 * shows them as a list, a map, state toggles and a state news list. Lists fill only after the feed
 * is read, so every test waits for a row count or for row text before it asserts. The state
 * toggles and the state news list share the "stateSelections" preference.
 */
package com.ixtara.wildfire

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.ToggleButton
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class NewsWireTest {
    @get:Rule val feeds = Feeds()

    /**
     * Each line is date|page|title, and rows are expected to read "title (date)".
     */
    private val headlines = "2024-08-01|https://news.example/one|Fire grows overnight\n" +
        "2024-08-02|https://news.example/two|Evacuation order lifted\n"

    /** Starts the screen and waits until its main list shows the given number of rows. */
    private fun <T : Activity> listing(screen: Class<T>, rows: Int): Pair<T, ListView> {
        val activity = Robolectric.buildActivity(screen).setup().get()
        val list = activity.findViewById<ListView>(R.id.mainListView)
        // Waiting for the count, rather than checking it once, allows for the list being filled
        // after setup() returns.
        waitUntil("$rows rows") { list.adapter.count == rows }
        return activity to list
    }

    /**
     * Two rows, one for each line of headlines.
     */
    private fun wire() = listing(NewsWireActivity::class.java, 2)

    @Test
    fun newsWireRowsShowHeadlineAndDateAndARowOpensItsPage() {
        feeds.put("app-wildfire.txt", headlines)
        val (activity, list) = wire()
        assertEquals(listOf("Fire grows overnight (2024-08-01)", "Evacuation order lifted (2024-08-02)"), entryRows(list))
        assertEquals("https://news.example/two", pageOfRow(activity, list, 1))
    }

    @Test
    fun newsWireSearchKeepsMatchingRowsWithTheirPages() {
        feeds.put("app-wildfire.txt", headlines)
        val (activity, list) = wire()
        // "EVACUATION" matches "Evacuation order lifted", so the search ignores case. Row 0 of the
        // filtered list then opens the page of the second story, which shows that pages follow the
        // filtered rows and not the original positions.
        assertEquals(listOf("Evacuation order lifted (2024-08-02)"), searchRows(activity, list, "EVACUATION"))
        assertEquals("https://news.example/two", pageOfRow(activity, list, 0))
    }

    @Test
    fun newsWireRefreshMenuFetchesTheFeedAgain() {
        feeds.put("app-wildfire.txt", headlines)
        val (activity, list) = wire()
        // The feed is replaced after the first load, so the list can only show the new row if
        // Refresh fetches the feed again.
        feeds.put("app-wildfire.txt", "2024-08-03|https://news.example/three|Rain helps crews\n")
        clickMenu(activity, "Refresh")
        waitUntil("the new headline") { entryRows(list) == listOf("Rain helps crews (2024-08-03)") }
    }

    // Fields: 0 id, 1 "lat^lon", 2 state (as the toggles store it, a code), 3 source, 4 page, 5 title.
    private val news = "1|34.05^-118.25|CA|LA Times|https://news.~~~example/la|Brush fire near Griffith Park\n" +
        "2|34.05^-118.25|CA||https://news.example/second|Second fire nearby\n" +
        "3||TX|Tribune|https://news.example/tx|Grass fire in Texas\n" +
        "4|||Wire|https://news.example/national|National outlook\n"

    private fun wire2(): Pair<NewsWireActivity2, ListView> {
        feeds.put("app-wildfire-new.txt", news)
        return listing(NewsWireActivity2::class.java, 4)
    }

    @Test
    fun allNewsRowsOpenTheirPagesAndTheAllNewsButtonFetchesAgain() {
        val (activity, list) = wire2()
        // The state comes before " - " and the source goes in parentheses. Each part is dropped
        // when its field is empty: story 2 has no source, and story 4 has neither state nor
        // source.
        assertEquals(listOf("CA - Brush fire near Griffith Park (LA Times)", "CA - Second fire nearby",
            "TX - Grass fire in Texas (Tribune)", "National outlook (Wire)"), entryRows(list))
        assertEquals("https://news.example/la", pageOfRow(activity, list, 0))
        // Map hides the list. All News below must reverse this, showing the list and hiding the
        // map fragment's view.
        buttonLabelled(activity, "Map").performClick()
        assertEquals(View.GONE, list.visibility)
        feeds.put("app-wildfire-new.txt", "5|||Wire|https://news.example/rain|Rain helps crews\n")
        // All News fetches the feed again as well as switching views, so only the replaced feed's
        // single story may remain.
        buttonLabelled(activity, "All News").performClick()
        waitUntil("the new news") { entryRows(list) == listOf("Rain helps crews (Wire)") }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, activity.supportFragmentManager.findFragmentById(R.id.map)!!.requireView().visibility)
    }

    @Test
    fun allNewsSearchKeepsMatchingRowsWithTheirPages() {
        val (activity, list) = wire2()
        // "fire n" matches "fire near" and "fire nearby" but not "fire in Texas", so the whole
        // phrase is matched and not separate words.
        assertEquals(listOf("CA - Brush fire near Griffith Park (LA Times)", "CA - Second fire nearby"), searchRows(activity, list, "fire n"))
        // "tribune" only appears as the source of story 3, in a different case, so the search also
        // looks at the source. The match becomes row 0.
        searchRows(activity, list, "tribune")
        assertEquals("https://news.example/tx", pageOfRow(activity, list, 0))
    }

    @Test
    fun mapShowsNewsAtTheSameSpotApartAndAnInfoWindowOpensItsPage() {
        val (activity, list) = wire2()
        buttonLabelled(activity, "Map").performClick()
        val mapView = activity.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
        assertEquals(View.VISIBLE, mapView.visibility)
        assertEquals(View.GONE, list.visibility)
        val map = mapStandIn(activity)
        // Stories 3 and 4 have an empty location, so only stories 1 and 2 get markers.
        assertEquals(2, map.markers.size)
        val (first, second) = map.markers
        assertEquals(LatLng(34.05, -118.25), first.position)
        assertEquals(34.05, second.position.latitude, 1e-9)
        // Both stories share 34.05^-118.25. The second keeps its latitude and moves east by PI / 2
        // * 0.1, about 0.157, to about -118.093, so the two markers do not overlap.
        assertEquals(-118.25 + PI / 2 * 0.1, second.position.longitude, 1e-9)
        map.clickMarker(first)
        // The info window's first child holds the title TextView, then the source TextView.
        val window = (map.infoWindowView as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals("Brush fire near Griffith Park", (window.getChildAt(0) as TextView).text.toString())
        assertEquals("LA Times", (window.getChildAt(1) as TextView).text.toString())
        // Each marker, including the shifted one, opens its own story's page.
        map.clickInfoWindow(first)
        assertEquals("https://news.example/la", pageOpened(activity))
        map.clickInfoWindow(second)
        assertEquals("https://news.example/second", pageOpened(activity))
    }

    @Test
    fun aRefetchLeavesOnlyTheNewFeedsStoriesOnTheMapEachAloneOnItsSpot() {
        val (activity, list) = wire2()
        // Story 2 comes back, and this time it is the only one at 34.05^-118.25. Story 100 is at a
        // new spot.
        feeds.put("app-wildfire-new.txt", "2|34.05^-118.25|CA||https://news.example/second|Second fire nearby\n" +
            "100|40.0^-105.0|CO||https://news.example/co|Fire in Colorado\n")
        buttonLabelled(activity, "All News").performClick()
        waitUntil("the new news") { list.adapter.count == 2 }
        // Exactly the new feed's two markers remain, in feed order, so markers from the earlier
        // load are removed.
        assertEquals(listOf("Second fire nearby", "Fire in Colorado"), mapStandIn(activity).markers.map { it.title })
        // Story 2 is alone at its spot now, so it sits at its exact coordinates with no shift.
        assertEquals(listOf(LatLng(34.05, -118.25), LatLng(40.0, -105.0)), mapStandIn(activity).markers.map { it.position })
    }

    /**
     * This is the same "MyPreferences" file the screens use, with mode 0 (private).
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0)

    @Test
    fun stateTogglesShowTheSavedStatesFromTheFirstRowAndStoreNewOnes() {
        // The selections are state codes, each followed by a comma. commit() writes them
        // synchronously, so the screen reads them when it is created.
        prefs().edit().putString("stateSelections", "AL,CA,").commit()
        val (activity, _) = wire2()
        buttonLabelled(activity, "States").performClick()
        // getChildAt only returns row views the ListView has built, so the list is laid out before
        // any rows are read.
        layOut()
        val toggles = activity.findViewById<ListView>(R.id.mainListView2)
        assertEquals(52, toggles.adapter.count)
        fun toggle(row: Int) = toggles.getChildAt(row).findViewById<ToggleButton>(R.id.simpleToggleButton)
        assertEquals("Alabama", toggles.getChildAt(0).findViewById<TextView>(R.id.list_item_entry_title).text.toString())
        // Alabama in row 0 and California in row 4 are checked because their codes are in the
        // saved string. Row 1, Alaska, is not.
        assertTrue(toggle(0).isChecked)
        assertFalse(toggle(1).isChecked)
        assertTrue(toggle(4).isChecked)
        // Switching a toggle on appends its code at the end: "AL,CA," becomes "AL,CA,AK,".
        tap(toggle(1))
        assertEquals("AL,CA,AK,", prefs().getString("stateSelections", null))
        // Switching a toggle off removes only that code with its comma, which leaves "CA,AK,".
        tap(toggle(0))
        assertEquals("CA,AK,", prefs().getString("stateSelections", null))
    }

    @Test
    fun stateNewsListsTheNewsOfTheSavedStates() {
        prefs().edit().putString("stateSelections", "CA,").commit()
        val (activity, _) = wire2()
        val stateList = activity.findViewById<ListView>(R.id.mainListView3)
        buttonLabelled(activity, "State News").performClick()
        // With only "CA," saved, the state list holds just the two CA stories of the four, in feed
        // order.
        waitUntil("the state news") { stateList.adapter.count == 2 }
        assertEquals(listOf("CA - Brush fire near Griffith Park (LA Times)", "CA - Second fire nearby"), entryRows(stateList))
        assertEquals(View.VISIBLE, stateList.visibility)
        assertEquals("https://news.example/la", pageOfRow(activity, stateList, 0))
    }

    @Test
    fun newsMenuItemsOpenTheirPagesAndScreens() {
        val (activity, list) = wire2()
        // The pages are opened in this insertion order, and each one is checked against the title
        // of the item that was clicked.
        val pages = linkedMapOf(
            "Info" to "https://apps.example/sources.html",
            "FAQ" to "https://www.apps.example/app-help/wildfire-info.html",
            "Privacy Policy" to "https://www.apps.example/privacy-policy/wildfire-info-android.html",
            "Terms of Service" to "https://www.apps.example/terms/tos-wildfire-info-android.html",
            "User Reports" to "https://www.apps.example/user-reports/wildfire-info.html")
        for ((title, page) in pages) {
            clickMenu(activity, title)
            assertEquals(title, page, pageOpened(activity))
        }
        clickMenu(activity, "Settings")
        assertEquals(SettingsActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        // Email starts ContactWeb, while Contact starts no activity at all.
        clickMenu(activity, "Email")
        assertEquals(ContactWeb::class.java.name, nextStarted(activity)!!.component!!.className)
        clickMenu(activity, "Contact")
        assertNull(nextStarted(activity))
        // Refresh here must fetch the replaced feed, in the same way as the All News button.
        feeds.put("app-wildfire-new.txt", "5|||Wire|https://news.example/rain|Rain helps crews\n")
        clickMenu(activity, "Refresh")
        waitUntil("the new news") { entryRows(list) == listOf("Rain helps crews (Wire)") }
    }
}
