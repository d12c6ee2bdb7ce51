/*
 * Robolectric tests for list screens filled from text feeds: current incidents, articles, two news
 * wires, a fixed report table and a perimeter listing. Each test first puts a feed's text under
 * the file name the screen requests. It then builds the activity and waits until the list adapter
 * reaches the expected count. Only then does it check row texts, search filtering, menu refresh
 * and what a tapped row opens. Records hold pipe-separated fields and are ended either by five
 * tildes or by a newline, and a record with too few fields is dropped while the others still load.
 */
package com.ixtara.wildfire

import android.widget.ListView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedListsTest {
    /**
     * Feed texts are read when a screen asks for them, so text put after a screen has loaded is
     * only seen once it asks again, as the Refresh tests do.
     */
    @get:Rule val feeds = Feeds()

    /**
     * A getter, so it is recomputed in epoch seconds on each read and every record is aged from
     * the moment it is built.
     */
    private val now get() = System.currentTimeMillis() / 1000

    /** An InciWeb record: 0 title, 1 subtitle, 2 lat, 3 lon, 5 page, 6 epoch seconds. */
    private fun incident(title: String, sub: String, lat: String, lon: String, page: String, ageSeconds: Long) =
        "$title|$sub|$lat|$lon|0|$page|${now - ageSeconds}~~~~~"

    /**
     * Joins the records into one incident file, runs the incident list through its full lifecycle
     * and returns it with its main list. The list can still be empty when this returns, so callers
     * wait on the adapter count.
     */
    private fun rss(vararg records: String): Pair<RSSActivity, ListView> {
        feeds.put("inciweb_current_incidents_epoch.txt", records.joinToString(""))
        val activity = Robolectric.buildActivity(RSSActivity::class.java).setup().get()
        return activity to activity.findViewById(R.id.mainListView)
    }

    @Test
    fun rssKeepsTheLastThreeDaysAndTheAllAnd3DayButtonsSwitchTheRange() {
        // The two ages straddle the three-day cutoff of 259200 s. Old Fire is 259260 s old and New
        // Fire 259140 s, so only New Fire is listed by default.
        val (activity, list) = rss(
            incident("Old Fire", "Lassen", "40.5", "-121.0", "https://inciweb.example/old", 3 * 86400 + 60),
            incident("New Fire", "Plumas", "39.9", "-120.9", "https://inciweb.example/new", 3 * 86400 - 60))
        waitUntil("the recent incident") { list.adapter.count == 1 }
        assertEquals(listOf("New Fire\nPlumas"), entryRows(list))
        // All lists every record in file order, and 3 Day afterwards brings the cutoff back.
        buttonLabelled(activity, "All").performClick()
        waitUntil("all incidents") { list.adapter.count == 2 }
        assertEquals(listOf("Old Fire\nLassen", "New Fire\nPlumas"), entryRows(list))
        buttonLabelled(activity, "3 Day").performClick()
        waitUntil("the recent incident again") { list.adapter.count == 1 }
        assertEquals(listOf("New Fire\nPlumas"), entryRows(list))
    }

    @Test
    fun rssRowOpensTheIncidentPage() {
        val (activity, list) = rss(
            incident("Alder Fire", "Shasta", "40.6", "-122.4", "https://inciweb.example/alder", 3600),
            incident("Birch Fire", "Tehama", "40.1", "-122.2", "https://inciweb.example/birch", 3600))
        waitUntil("the incidents") { list.adapter.count == 2 }
        // Row 1 must open Birch's page rather than row 0's, so each row keeps its own link.
        assertEquals("https://inciweb.example/birch", pageOfRow(activity, list, 1))
    }

    @Test
    fun rssRowWithADashOpensTheFireMapWhoseInfoWindowOpensThePage() {
        // Hidden Fire is five days old and falls out of the default list. That leaves two rows,
        // with Creek Fire on row 1 but at record 2 in the file.
        val records = arrayOf(
            incident("Hidden Fire - Old", "Inyo", "36.5", "-118.1", "https://inciweb.example/hidden", 5 * 86400),
            incident("Alder Fire", "Shasta", "40.6", "-122.4", "https://inciweb.example/alder", 3600),
            incident("Creek Fire - Sierra NF", "Fresno", "37.25", "-119.5", "https://inciweb.example/creek", 3600))
        val (activity, list) = rss(*records)
        waitUntil("the incidents") { list.adapter.count == 2 }
        layOut()
        // Creek Fire's title holds a dash, so its row opens the incident map instead of a page;
        // the titles in the test above have no dash.
        tapRow(list, 1)
        val intent = nextStarted(activity)!!
        assertEquals(SpecificFireMapActivity::class.java.name, intent.component!!.className)
        // The map gets the file index, 2, not the row position, 1. Skipping an old record
        // therefore does not change which incident opens.
        assertEquals("2", intent.getStringExtra("RSS_INDEX"))

        val fireMap = Robolectric.buildActivity(SpecificFireMapActivity::class.java, intent).setup().get()
        val map = mapStandIn(fireMap)
        // Two markers are expected: the incident and a second marker at the same point.
        waitUntil("the incident marker") { map.markers.size == 2 }
        assertEquals("Creek Fire - Sierra NF\nFresno", fireMap.title.toString())
        val (fire, tools) = map.markers
        assertEquals("InciWeb Location", fire.title)
        assertEquals(LatLng(37.25, -119.5), fire.position)
        // The incident's info window is already open once the map has drawn.
        assertEquals(fire, map.infoWindowMarker)
        assertEquals(LatLng(37.25, -119.5), tools.position)
        map.clickInfoWindow(tools)
        // A tap on the second marker's window starts nothing; only the incident's window opens the
        // page.
        assertNull(nextStarted(fireMap))
        map.clickInfoWindow(fire)
        assertEquals("https://inciweb.example/creek", pageOpened(fireMap))
    }

    @Test
    fun rssSearchKeepsMatchingRowsWithTheirPages() {
        val (activity, list) = rss(
            incident("Alder Fire", "Shasta", "40.6", "-122.4", "https://inciweb.example/alder", 3600),
            incident("Birch Fire", "Tehama", "40.1", "-122.2", "https://inciweb.example/birch", 3600),
            incident("Cedar Fire", "Tehama", "40.2", "-122.3", "https://inciweb.example/cedar", 3600))
        waitUntil("the incidents") { list.adapter.count == 3 }
        // Matching ignores case: TEHAMA finds the two rows whose subtitle is Tehama and drops
        // Alder.
        assertEquals(listOf("Birch Fire\nTehama", "Cedar Fire\nTehama"), searchRows(activity, list, "TEHAMA"))
        searchRows(activity, list, "cedar")
        // After filtering to Cedar alone, row 0 opens Cedar's page, so pages follow the filtered
        // rows and not the original positions.
        assertEquals("https://inciweb.example/cedar", pageOfRow(activity, list, 0))
        // An empty query brings back all three rows.
        assertEquals(3, searchRows(activity, list, "").size)
    }

    @Test
    fun rssRefreshMenuFetchesTheFeedAgain() {
        val (activity, list) = rss(incident("Alder Fire", "Shasta", "40.6", "-122.4", "https://inciweb.example/alder", 3600))
        waitUntil("the incident") { list.adapter.count == 1 }
        // The second text holds two records, so a list of two proves the menu fetched the file
        // again rather than reusing the first text.
        feeds.put("inciweb_current_incidents_epoch.txt",
            incident("Alder Fire", "Shasta", "40.6", "-122.4", "https://inciweb.example/alder", 3600) +
                incident("Birch Fire", "Tehama", "40.1", "-122.2", "https://inciweb.example/birch", 3600))
        clickMenu(activity, "Refresh")
        waitUntil("the new incident") { list.adapter.count == 2 }
        assertEquals("Birch Fire\nTehama", entryRows(list)[1])
    }

    /**
     * Same as rss, but for the article file, whose records are title, date, a third field not
     * shown in the row, and the page.
     */
    private fun articles(text: String): Pair<RSSArticleActivity, ListView> {
        feeds.put("inciweb_current_articles.txt", text)
        val activity = Robolectric.buildActivity(RSSArticleActivity::class.java).setup().get()
        return activity to activity.findViewById(R.id.mainListView)
    }

    @Test
    fun articleRowsShowTitleAndDateAndARowOpensItsPage() {
        val (activity, list) = articles(
            "Evacuations lifted|Aug 2|x|https://inciweb.example/a1~~~~~Crews gain ground|Aug 3|x|https://inciweb.example/a2~~~~~")
        waitUntil("the articles") { list.adapter.count == 2 }
        // Each row is the title and the date on two lines, in file order.
        assertEquals(listOf("Evacuations lifted\nAug 2", "Crews gain ground\nAug 3"), entryRows(list))
        assertEquals("https://inciweb.example/a2", pageOfRow(activity, list, 1))
    }

    @Test
    fun articleSearchKeepsMatchingRowsWithTheirPages() {
        val (activity, list) = articles(
            "Evacuations lifted|Aug 2|x|https://inciweb.example/a1~~~~~Crews gain ground|Aug 3|x|https://inciweb.example/a2~~~~~")
        waitUntil("the articles") { list.adapter.count == 2 }
        // The query is also matched against the date line and ignores case, so "aug 3" keeps the
        // Aug 3 article.
        assertEquals(listOf("Crews gain ground\nAug 3"), searchRows(activity, list, "aug 3"))
        assertEquals("https://inciweb.example/a2", pageOfRow(activity, list, 0))
    }

    @Test
    fun articleRefreshMenuFetchesTheFeedAgain() {
        val (activity, list) = articles("Evacuations lifted|Aug 2|x|https://inciweb.example/a1~~~~~")
        waitUntil("the article") { list.adapter.count == 1 }
        feeds.put("inciweb_current_articles.txt", "Crews gain ground|Aug 3|x|https://inciweb.example/a2~~~~~")
        clickMenu(activity, "Refresh")
        // The count stays at one across the refresh, so the wait compares the row text instead.
        waitUntil("the new article") { entryRows(list) == listOf("Crews gain ground\nAug 3") }
    }

    @Test
    fun feedRecordsWithTooFewFieldsAreSkipped() {
        // The first record has three fields, one short of the page field. It is skipped and the
        // record after it still loads.
        val (_, articleList) = articles("Too short|Aug 1|x~~~~~Crews gain ground|Aug 3|x|https://inciweb.example/a2~~~~~")
        waitUntil("the article") { articleList.adapter.count == 1 }
        assertEquals(listOf("Crews gain ground\nAug 3"), entryRows(articleList))

        // Lines of the first wire are date, link and headline separated by pipes. The line with no
        // headline is dropped, and the kept one is shown as the headline followed by its date in
        // parentheses.
        feeds.put("app-wildfire.txt", "2024-08-01|https://news.example/short\n2024-08-02|https://news.example/ok|Containment grows\n")
        val wire = Robolectric.buildActivity(NewsWireActivity::class.java).setup().get()
        val wireList = wire.findViewById<ListView>(R.id.mainListView)
        waitUntil("the headline") { wireList.adapter.count == 1 }
        assertEquals(listOf("Containment grows (2024-08-02)"), entryRows(wireList))

        // In the second wire, field 3 is shown in parentheses after the headline in field 5, and
        // the line without a headline is dropped.
        feeds.put("app-wildfire-new.txt", "1|||Wire|https://news.example/short\n2|||Wire|https://news.example/ok|Red flag warning\n")
        val wire2 = Robolectric.buildActivity(NewsWireActivity2::class.java).setup().get()
        val wire2List = wire2.findViewById<ListView>(R.id.mainListView)
        waitUntil("the news") { wire2List.adapter.count == 1 }
        assertEquals(listOf("Red flag warning (Wire)"), entryRows(wire2List))
    }

    @Test
    fun fireWeatherRowsOpenTheirReports() {
        // This table needs no feed: its two rows are fixed and present right after setup, so there
        // is no wait.
        val activity = Robolectric.buildActivity(FireWeatherTable::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.mainListView)
        assertEquals(listOf("Incident Management Situation Report", "NIFC National Fire News"), entryRows(list))
        assertEquals("https://reports.example/sitreprt.pdf", pageOfRow(activity, list, 0))
        assertEquals("https://www.nifc.gov/fireInfo/nfn.htm", pageOfRow(activity, list, 1))
    }

    /**
     * Each line is a title ending in a date and time, five tildes, one more character, and then
     * points written as lon,lat with a pipe after each. Creek Fire's points include an empty pair
     * and a non-numeric pair between its two good ones.
     */
    private val perimeters = "CA Creek Fire 2020-09-10 0600~~~~~X-119.5,37.2|,|abc,def|-119.7,37.4|\n" +
        "OR Holiday Farm 2020-09-08 1200~~~~~X-122.4,44.1|\n"

    @Test
    fun geoMacRowsSplitAtTheDateAndOpenThePerimeterMap() {
        feeds.put("geomacs_fire_perimeters.txt", perimeters)
        val activity = Robolectric.buildActivity(GeoMacListingActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.mainListView)
        waitUntil("the perimeters") { list.adapter.count == 2 }
        // Rows split the title from the date and time onto two lines, and both lines keep a
        // trailing space.
        assertEquals(listOf("CA Creek Fire \n2020-09-10 0600 ", "OR Holiday Farm \n2020-09-08 1200 "), entryRows(list))
        layOut()
        tapRow(list, 1)
        val intent = nextStarted(activity)!!
        assertEquals(GeoMacMapActivity::class.java.name, intent.component!!.className)
        // The title keeps its trailing space, and the point data loses the character that followed
        // the tildes.
        assertEquals("OR Holiday Farm ", intent.getStringExtra("GEOMAC_PERIMETER_TITLE"))
        assertEquals("-122.4,44.1|", intent.getStringExtra("GEOMAC_PERIMETER_DATA"))
    }

    /** The perimeter map that the listing's row opens. */
    private fun geoMacMapOfRow(listing: GeoMacListingActivity, row: Int): GeoMacMapActivity {
        val list = listing.findViewById<ListView>(R.id.mainListView)
        // The count of 2 matches the shared perimeters text.
        waitUntil("the perimeters") { list.adapter.count == 2 }
        layOut()
        tapRow(list, row)
        // The intent the listing started is handed straight to a new map activity, so the map
        // reads the same extras the listing sent.
        return Robolectric.buildActivity(GeoMacMapActivity::class.java, nextStarted(listing)).setup().get()
    }

    @Test
    fun geoMacMapShowsTheValidPointsAndAMarkerTapTogglesItsInfoWindow() {
        feeds.put("geomacs_fire_perimeters.txt", perimeters)
        val listing = Robolectric.buildActivity(GeoMacListingActivity::class.java).setup().get()
        val activity = geoMacMapOfRow(listing, 0)
        val map = mapStandIn(activity)
        assertEquals("CA Creek Fire ", activity.title.toString())
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        // Only the two numeric pairs become markers, swapped from lon,lat into LatLng(lat, lon).
        // The empty pair and the non-numeric pair are skipped.
        assertEquals(listOf(LatLng(37.2, -119.5), LatLng(37.4, -119.7)), map.markers.map { it.position })
        assertEquals(R.drawable.twenty, map.markers[0].icon.resourceId)
        // The camera centres halfway between the points: latitudes 37.2 and 37.4 give 37.3, and
        // longitudes -119.5 and -119.7 give -119.6.
        assertEquals(37.3, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(-119.6, map.cameraPosition.target.longitude, 1e-9)
        assertEquals(12f, map.cameraPosition.zoom)
        // A first tap on the marker opens its window, and a second tap on the same marker closes
        // it.
        map.clickMarker(map.markers[1])
        assertEquals(map.markers[1], map.infoWindowMarker)
        map.clickMarker(map.markers[1])
        assertNull(map.infoWindowMarker)
    }

    @Test
    fun geoMacInfoMenusOpenTheirHelpPages() {
        feeds.put("geomacs_fire_perimeters.txt", perimeters)
        val listing = Robolectric.buildActivity(GeoMacListingActivity::class.java).setup().get()
        // The listing and the map each open their own help page.
        clickMenu(listing, "Info")
        assertEquals("https://developer.example/app-help/wildfire-info.html", pageOpened(listing))
        val map = geoMacMapOfRow(listing, 1)
        clickMenu(map, "Info")
        assertEquals("https://wildfire-app.example/app-help/wildfire-info.html", pageOpened(map))
    }
}
