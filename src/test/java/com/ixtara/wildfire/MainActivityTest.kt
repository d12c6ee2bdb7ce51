/*
 * Drives the app's screens under Robolectric, standing in for a user who taps list rows, menu
 * items, radio buttons and the Up item. After each tap it checks what the screen did: which
 * activity started next, which value landed in the "MyPreferences" shared preferences, or which
 * URL the web view loaded. Activities are built fresh through setup() for each case, so every
 * check starts from a resumed screen. The preference tests build a second instance after storing a
 * value, which shows the saved choice is read back when the screen is created again.
 */
package com.ixtara.wildfire

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.RadioGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its list and menu exist
     * before a test touches them.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun homeRowsOpenTheirScreens() {
        val activity = home()
        val list = activity.findViewById<ListView>(R.id.mainListView)
        val expected = listOf(
            IrwinSingleActivity::class, HotspotPlacesActivity::class, CALFIREActivity::class,
            CHPActivity::class, InciWebMapActivity::class, RSSActivity::class, FireWeatherTable::class,
            NESDISActivity::class, TwitterMapActivity::class, StateSelectActivity::class, ContactWeb::class)
        // The list has 12 rows but only 11 target screens: row 0 starts nothing, and row i + 1
        // opens expected[i]. For example, i = 0 clicks row 1 and expects IrwinSingleActivity, and
        // i = 10 clicks row 11 and expects ContactWeb.
        assertEquals(12, list.adapter.count)
        shadowOf(list).performItemClick(0)
        assertNull(nextStarted(activity))
        expected.forEachIndexed { i, screen ->
            shadowOf(list).performItemClick(i + 1)
            // Only the class name of the started intent's component is compared, so extras and
            // flags are not checked here.
            assertEquals(screen.java.name, nextStarted(activity)!!.component!!.className)
        }
    }

    @Test
    fun homeMenuItemsOpenTheirScreens() {
        val activity = home()
        // linkedMapOf keeps insertion order, so the items are clicked in the listed order. The
        // title is passed as the assertion message, so a failure names the menu item.
        val expected = linkedMapOf(
            "FAQ" to HelpFile::class, "Settings" to SettingsActivity::class,
            "Traffic" to TrafficToggleActivity::class, "Privacy Policy" to PrivacyPolicy::class,
            "Terms of Service" to TermsEULA::class, "User Reports" to UserSubmittedFireMap::class,
            "Contact" to ContactWeb::class)
        for ((title, screen) in expected) {
            clickMenu(activity, title)
            assertEquals(title, screen.java.name, nextStarted(activity)!!.component!!.className)
        }
    }

    @Test
    fun settingsRadiosStoreMapTypeAndShowItCheckedOnReturn() {
        // A radio's position in this list is the mapType it must store: radio_id1 stores 0 and
        // radio_id4 stores 3. The default of -1 makes a missing key fail the check instead of
        // passing as 0.
        val radios = listOf(R.id.radio_id1, R.id.radio_id2, R.id.radio_id3, R.id.radio_id4)
        radios.forEachIndexed { type, id ->
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            settings.findViewById<View>(id).performClick()
            assertEquals(type, settings.getSharedPreferences("MyPreferences", 0).getInt("mapType", -1))
            // A new instance has no state from the click, so a checked radio here can only come
            // from the stored preference.
            val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            assertEquals(id, again.findViewById<RadioGroup>(R.id.groupRadio).checkedRadioButtonId)
        }
    }

    @Test
    fun trafficRadiosStoreTrafficOnAndShowItCheckedOnReturn() {
        // The values run against the id names: radio_id2_traffic stores 0 and radio_id1_traffic
        // stores 1.
        for ((id, value) in listOf(R.id.radio_id2_traffic to 0, R.id.radio_id1_traffic to 1)) {
            val toggle = Robolectric.buildActivity(TrafficToggleActivity::class.java).setup().get()
            toggle.findViewById<View>(id).performClick()
            assertEquals(value, toggle.getSharedPreferences("MyPreferences", 0).getInt("trafficOn", -1))
            val again = Robolectric.buildActivity(TrafficToggleActivity::class.java).setup().get()
            assertEquals(id, again.findViewById<RadioGroup>(R.id.groupRadioTraffic).checkedRadioButtonId)
        }
    }

    @Test
    fun webPagesLoadTheirPageAndUpClosesThem() {
        val pages = mapOf(
            HelpFile::class.java to "https://www.wildfire-app.example/app-help/wildfire-info-android.html",
            TermsEULA::class.java to "https://www.apps.example/terms/tos-wildfire-info-android.html",
            ContactWeb::class.java to "https://www.developer.example/contact.html",
            PrivacyPolicy::class.java to "https://www.apps.example/privacy-policy/wildfire-info-android.html")
        // Each web screen must load exactly its URL into R.id.webview as soon as setup() returns.
        for ((screen, url) in pages) {
            val activity: Activity = Robolectric.buildActivity(screen).setup().get()
            assertEquals(url, shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
            // Checking isFinishing first shows that the finish comes from the Up item and not from
            // startup.
            assertFalse(activity.isFinishing)
            activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
            assertTrue(screen.simpleName, activity.isFinishing)
        }
    }

    @Test
    fun sectionRowOfEntryAdapterCannotBeClicked() {
        // ChatMapIncident reads its title, snippet and chat id from these extras, so the intent
        // carries all three.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatMapIncident::class.java)
            .putExtra("userTitle", "Smoke").putExtra("userSnippet", "08/01 10:00 Near the ridge").putExtra("userChatID", "7")
        val activity = Robolectric.buildActivity(ChatMapIncident::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.chatListView)
        var clicked = -1
        // The app's own listener is wrapped, not replaced, so a row tap still runs the app's
        // handling while the position is recorded.
        val appListener = list.onItemClickListener!!
        list.setOnItemClickListener { parent, view, position, id -> clicked = position; appListener.onItemClick(parent, view, position, id) }
        // Row 0 is the section row. Because clicked stays -1 after tapping it, the tap never
        // reaches the listener, while row 1 does.
        tapRow(list, 0)
        assertEquals(-1, clicked)
        tapRow(list, 1)
        assertEquals(1, clicked)
    }
}
