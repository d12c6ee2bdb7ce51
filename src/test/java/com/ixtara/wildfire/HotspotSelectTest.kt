/*
 * Tests the hotspot place list and the select screens that lead to the hotspot maps. The place
 * list has sixteen rows. Four of them open a select screen and the rest open the map directly,
 * each passing its row number as MAP_INDEX. A select screen labels each row from a key file of
 * pipe-separated lines whose last field is a hotspot count. A row with a zero count opens nothing
 * until a Refresh brings a non-zero count.
 */
package com.ixtara.wildfire

import android.app.Activity
import android.widget.ListView
import com.ixtara.wildfire.list.item.EntryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HotspotSelectTest {
    @get:Rule val feeds = Feeds()

    private fun list(activity: Activity) = activity.findViewById<ListView>(R.id.stateSelectListView)

    private fun label(activity: Activity, row: Int) = (list(activity).adapter.getItem(row) as EntryItem).title

    /** Starts the select screen and waits until its rows carry the key file's counts. */
    private fun <T : Activity> select(screen: Class<T>, row: Int): T {
        val activity = Robolectric.buildActivity(screen).setup().get()
        // Tabs appear in a row's label only once the counts are applied, so the wait checks the
        // given row for them.
        waitUntil("the hotspot counts") { label(activity, row)?.contains("\t\t") == true }
        return activity
    }

    @Test
    fun placesRowsOpenTheirScreensWithTheirIndex() {
        val activity = Robolectric.buildActivity(HotspotPlacesActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.mainListView)
        // Rows 2, 4, 6 and 7 lead to select screens; every other row opens MapsActivity.
        val subLists = mapOf(2 to HotspotStateSelectActivity::class.java, 4 to HotspotCANSelectActivity::class.java,
            6 to HotspotAUSSelectActivity::class.java, 7 to HotspotCountrySelectActivity::class.java)
        assertEquals(16, list.adapter.count)
        for (row in 0 until 16) {
            shadowOf(list).performItemClick(row)
            val opened = nextStarted(activity)!!
            assertEquals("row $row", (subLists[row] ?: MapsActivity::class.java).name, opened.component!!.className)
            assertEquals(row.toString(), opened.getStringExtra("MAP_INDEX"))
        }
    }

    @Test
    fun selectScreensLabelRowsFromTheKeyFileAndOpenTheirMap() {
        // Every key line has a count of 12, which is labelled with a filled dot as "~12 VIIRS
        // hotspots".
        feeds.put("viirs-key.txt", "USACA_x|1|12\nBritish Columbia_x|1|12\nQueensland_x|1|12\nBrazil_x|1|12\n")
        val screens = listOf(
            Triple(HotspotStateSelectActivity::class.java, 4, "CA" to BBMapsActivity::class.java),
            Triple(HotspotCANSelectActivity::class.java, 5, "BC" to BBCANMapsActivity::class.java),
            Triple(HotspotAUSSelectActivity::class.java, 1, "QLD" to BBAUSMapsActivity::class.java),
            Triple(HotspotCountrySelectActivity::class.java, 4, "Brazil" to BBCountryMapsActivity::class.java))
        for ((screen, row, target) in screens) {
            val activity = select(screen, row)
            assertEquals("${target.first}\t\t●︎\t\t~12 VIIRS hotspots", label(activity, row))
            tapRow(list(activity), row)
            val opened = nextStarted(activity)!!
            assertEquals(target.second.name, opened.component!!.className)
            assertEquals(row.toString(), opened.getStringExtra("MAP_INDEX"))
            // The chosen row is also saved as chosenStateIndex in shared preferences.
            assertEquals(row.toString(), activity.getSharedPreferences("MyPreferences", 0).getString("chosenStateIndex", null))
        }
    }

    @Test
    fun countsAreLabelledNoneOneOrAboutNAndARowWithNoneOpensNothingUntilRefreshFindsSome() {
        // Counts of 0, 1 and 37 cover the three labels: a hollow dot with "No", the singular for
        // exactly one, and "~" with the plural for more.
        feeds.put("viirs-key.txt", "USAAL_a|1|0\nUSAAK_b|1|1\nUSAAR_c|1|37\n")
        val activity = select(HotspotStateSelectActivity::class.java, 0)
        assertEquals("AL\t\t◦︎\t\tNo VIIRS hotspots", label(activity, 0))
        assertEquals("AK\t\t●︎\t\t1 VIIRS hotspot", label(activity, 1))
        assertEquals("AR\t\t●︎\t\t~37 VIIRS hotspots", label(activity, 2))
        tapRow(list(activity), 0)
        // The zero-count row starts nothing.
        assertNull(nextStarted(activity))
        tapRow(list(activity), 1)
        assertEquals("1", nextStarted(activity)!!.getStringExtra("MAP_INDEX"))

        // After Refresh rows 0 and 1 swap counts, so they also swap which of them opens a map.
        feeds.put("viirs-key.txt", "USAAL_a|1|3\nUSAAK_b|1|0\nUSAAR_c|1|37\n")
        clickMenu(activity, "Refresh")
        waitUntil("the refreshed counts") { label(activity, 0) == "AL\t\t●︎\t\t~3 VIIRS hotspots" }
        tapRow(list(activity), 0)
        assertEquals("0", nextStarted(activity)!!.getStringExtra("MAP_INDEX"))
        tapRow(list(activity), 1)
        assertNull(nextStarted(activity))
    }
}
