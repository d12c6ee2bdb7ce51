/*
 * Checks that the satellite image list fills from a newline-separated file of name and link pairs,
 * shows each name as a row, and opens the link of the row clicked. Rows appear only after the file
 * has been fetched, so the test waits on the adapter count before clicking.
 */
package com.ixtara.wildfire

import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedServerTest {
    @get:Rule val feeds = Feeds()

    @Test
    fun nesdisListIsFilledFromTheServersFileAndARowOpensItsLink() {
        feeds.put("goes17.txt", "West Coast Fire|https://sat.example/west.gif\nGreat Plains|https://sat.example/plains.gif\n")
        val activity = Robolectric.buildActivity(NESDISActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.nesdisListView)
        waitUntil("the NESDIS rows") { list.adapter.count == 2 }
        assertEquals("Great Plains", entryRows(list)[1])
        shadowOf(list).performItemClick(1)
        assertEquals("https://sat.example/plains.gif", pageOpened(activity))
    }
}
