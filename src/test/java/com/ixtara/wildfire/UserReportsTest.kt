/*
 * Exercises the user-report screens under Robolectric: sending a fire report with a place picked
 * on a map, showing stored reports as markers, the chat screen for one report, and its menus and
 * dialogs. Screens hand state on through the MyPreferences shared preferences, which hold the
 * picked latitude and longitude, and through intents, so open checks each started intent's target
 * and builds the next activity from that same intent, letting a test walk from screen to screen as
 * a user would. What the server stored is read back over HTTP, and dialogs through Robolectric's
 * latest-dialog shadow.
 */
package com.ixtara.wildfire

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UserReportsTest {
    /**
     * Also serves places.txt, the list the place search looks names up in.
     */
    @get:Rule val feeds = Feeds()

    /**
     * The preferences file the app's screens share; mode 0 is private to the app.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0)

    /** The "0.0" pair MainActivity writes before any place is tagged. */
    private fun untagged() = prefs().edit().putString("placePickerLatitude", "0.0").putString("placePickerLongitude", "0.0").commit()

    /** Checks that the intent starts screen T, then starts it as the system would. */
    private inline fun <reified T : Activity> open(intent: Intent): ActivityController<T> {
        // Fails at once if the intent targets another screen; building from the intent passes its
        // extras on to the new activity.
        assertEquals(T::class.java.name, intent.component!!.className)
        // setup() runs the activity through onResume; the controller is returned so a caller can
        // later send windowFocusChanged.
        return Robolectric.buildActivity(T::class.java, intent).setup()
    }

    private fun map(activity: AppCompatActivity, id: Int): GoogleMap {
        // Runs pending main-looper tasks first, so markers and camera changes posted there are
        // already applied when the map is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return (activity.supportFragmentManager.findFragmentById(id) as SupportMapFragment).map
    }

    /**
     * The newest dialog shown in the test; the cast throws unless it is an AppCompat AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    private fun dialogTitle() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /** The texts of the view's TextViews, in layout order. */
    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else (0 until (view as ViewGroup).childCount).flatMap { texts(view.getChildAt(it)) }

    /**
     * Reads the stored reports one per line and drops empty lines, so a trailing newline never
     * counts as a report.
     */
    private fun storedReports() = URL("https://fireserver.example/wfq.pl").readText().lines().filter { it.isNotEmpty() }

    @Test
    fun reportSentWithASearchedPlaceAppearsOnTheMapAndOpensItsChat() {
        // One name|latitude|longitude line per place; the search below matches Boulder, CO by a
        // lower-case fragment.
        feeds.put("places.txt", "Paradise, CA|39.7596|-121.6219\nBoulder, CO|40.015|-105.2705\n")
        // Seeds one stored report through the server's submit address, so the fire map starts with
        // exactly one marker, titled Old fire.
        URL("https://fireserver.example/wf.pl?t=Old+fire&d=Out&lat=39.7596&lon=-121.6219&p=").readText()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).get()
        clickMenu(home, "User Reports")
        val fireMap = open<UserSubmittedFireMap>(nextStarted(home)!!).get()
        // A function rather than a list, so each call reads the markers afresh after refreshes.
        val markers = { map(fireMap, R.id.map).markers }
        waitUntil("the stored report") { markers().size == 1 }

        clickMenu(fireMap, "Add")
        // The controller is kept so the submit screen can be given window focus again after the
        // picker closes.
        val submitting = open<SubmitNewFire>(nextStarted(fireMap)!!)
        val submit = submitting.get()
        submit.findViewById<Button>(R.id.fireLocationButton).performClick()
        val picker = open<PlacePicker>(nextStarted(submit)!!).get()
        (optionsMenu(picker).findItem(R.id.search).actionView as SearchView).setQuery("boulder", true)
        // The query is submitted (second argument true); the picker keeps a single pin, and the
        // wait ends once the search has moved it to Boulder's coordinates from places.txt.
        waitUntil("the searched place") { map(picker, R.id.placepickermap).markers.single().position == LatLng(40.015, -105.2705) }
        clickMenu(picker, "Done")
        assertEquals("Use this location?", dialogTitle())
        // Confirming the dialog finishes the picker; the picked place reaches the submit screen
        // through the shared preferences.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(picker.isFinishing)

        // The submit screen fills its tagged-place labels when it gains window focus, so the label
        // shows 40.015 only after this call.
        submitting.windowFocusChanged(true)
        assertEquals("Your Tagged Fire Latitude: 40.015", submit.findViewById<TextView>(R.id.taggedLatitudeLabel).text.toString())
        // The ampersand must survive the trip to the server and back to become the marker title
        // unchanged.
        submit.findViewById<EditText>(R.id.fireChatTitle).setText("Smoke & ash")
        submit.findViewById<EditText>(R.id.fireChatDesc).setText("Seen from Main St")
        submit.findViewById<Button>(R.id.addFireButton).performClick()
        // Waits on the server rather than the app: two stored lines mean the seeded report plus
        // this one.
        waitUntil("the server to store the report") { storedReports().size == 2 }

        // Refresh reloads the fire map, which stayed open beneath the submit screen.
        clickMenu(fireMap, "Refresh")
        waitUntil("the new report on the map") { markers().size >= 2 && markers().last().title == "Smoke & ash" }
        assertEquals(listOf("Old fire", "Smoke & ash"), markers().map { it.title })
        val report = markers().last()
        assertEquals(LatLng(40.015, -105.2705), report.position)
        // The snippet is a time stamp of the form dd/dd dd:dd followed by the description, so any
        // time of sending matches.
        assertTrue(report.snippet, report.snippet.matches(Regex("\\d\\d/\\d\\d \\d\\d:\\d\\d Seen from Main St")))
        map(fireMap, R.id.map).clickMarker(report)
        val window = map(fireMap, R.id.map).infoWindowView
        // The info window shows the title and then the snippet, each in its own TextView.
        assertEquals(listOf("Smoke & ash", report.snippet), texts(window))
        map(fireMap, R.id.map).clickInfoWindow(report)
        val chat = nextStarted(fireMap)!!
        assertEquals(ChatMapIncident::class.java.name, chat.component!!.className)
        assertEquals("Smoke & ash", chat.getStringExtra("userTitle"))
        assertEquals(report.snippet, chat.getStringExtra("userSnippet"))
        // The new report, the second one the server stores, is given chat id "2".
        assertEquals("2", chat.getStringExtra("userChatID"))
    }

    @Test
    fun addPictureOpensTheImagePickerAndClosesWhenItReturns() {
        val submit = Robolectric.buildActivity(SubmitNewFire::class.java).setup().get()
        submit.findViewById<Button>(R.id.addPictureButton).performClick()
        val chooser = open<PictureChooser>(nextStarted(submit)!!).get()
        // Creating the chooser starts a picker for a result at once; the wanted GET_CONTENT
        // request for images sits in that intent's EXTRA_INTENT.
        val pick = shadowOf(chooser).nextStartedActivityForResult
        val wanted = pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.action)
        assertEquals("image/*", wanted.type)
        // Stays open while the picker is out; a cancelled result alone is enough to finish it.
        assertFalse(chooser.isFinishing)
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun helpMenuShowsTheSubmissionRules() {
        val submit = Robolectric.buildActivity(SubmitNewFire::class.java).setup().get()
        clickMenu(submit, "Help")
        assertEquals("Incident Submission Help", dialogTitle())
        // Only the location rule is checked, so the rest of the help text may change freely.
        assertTrue(dialog().findViewById<TextView>(android.R.id.message)!!.text.contains("You must tag a location."))
    }

    @Test
    fun submitScreenShowsNoCoordinatesWhileNoPlaceIsTagged() {
        // With the 0.0 pair stored, the labels show only their prefix, so 0.0 is taken as no place
        // tagged.
        untagged()
        // The labels are filled when the window gains focus, so focus is sent before reading them.
        val submit = Robolectric.buildActivity(SubmitNewFire::class.java).setup().windowFocusChanged(true).get()
        assertEquals("Your Tagged Fire Latitude: ", submit.findViewById<TextView>(R.id.taggedLatitudeLabel).text.toString())
        assertEquals("Your Tagged Fire Longitude: ", submit.findViewById<TextView>(R.id.taggedLongitudeLabel).text.toString())
    }

    @Test
    fun draggingThePinStoresWhereItWasDroppedAndDoneOffersIt() {
        untagged()
        val picker = Robolectric.buildActivity(PlacePicker::class.java).setup().get()
        val googleMap = map(picker, R.id.placepickermap)
        val pin = googleMap.markers.single()
        // With no place tagged, the pin starts at these coordinates.
        assertEquals(LatLng(37.0902, -95.7129), pin.position)
        // dragMarker returns whether the drag took place; the drop point is written to the
        // preferences as strings, and Done then asks to use it.
        assertTrue(googleMap.dragMarker(pin, LatLng(38.5, -121.25)))
        assertEquals("38.5", prefs().getString("placePickerLatitude", ""))
        assertEquals("-121.25", prefs().getString("placePickerLongitude", ""))
        clickMenu(picker, "Done")
        assertEquals("Use this location?", dialogTitle())
    }

    @Test
    fun doneBeforeAPlaceIsPickedSaysNoneIsSelected() {
        untagged()
        val picker = Robolectric.buildActivity(PlacePicker::class.java).setup().get()
        map(picker, R.id.placepickermap)
        clickMenu(picker, "Done")
        // With the 0.0 pair still stored, Done shows this title instead of the confirm question;
        // the negative button only closes the dialog and leaves the picker open.
        assertEquals("No location selected.", dialogTitle())
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(picker.isFinishing)
    }

    @Test
    fun radiosSetTheMapType() {
        untagged()
        val picker = Robolectric.buildActivity(PlacePicker::class.java).setup().get()
        val googleMap = map(picker, R.id.placepickermap)
        // Normal comes last, so the check also covers switching back from hybrid to the plain map.
        val types = listOf(R.id.satellite to GoogleMap.MAP_TYPE_SATELLITE, R.id.terrain to GoogleMap.MAP_TYPE_TERRAIN,
            R.id.hybrid to GoogleMap.MAP_TYPE_HYBRID, R.id.normal to GoogleMap.MAP_TYPE_NORMAL)
        for ((radio, type) in types) {
            picker.findViewById<RadioButton>(radio).performClick()
            assertEquals(type, googleMap.mapType)
        }
    }

    private fun chat(): ChatMapIncident {
        // Builds the chat screen with the three extras the fire map's info-window tap supplies:
        // title, snippet and chat id.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatMapIncident::class.java)
            .putExtra("userTitle", "Smoke").putExtra("userSnippet", "08/01 10:00 Near the ridge").putExtra("userChatID", "7")
        return Robolectric.buildActivity(ChatMapIncident::class.java, intent).setup().get()
    }

    @Test
    fun chatScreenShowsTheOriginalPostUnderItsSections() {
        val list = chat().findViewById<ListView>(R.id.chatListView)
        // Each row is built directly with getView, so rows are read even where the list has not
        // laid them out.
        val rows = (0 until list.adapter.count).flatMap { texts(list.adapter.getView(it, null, list)) }
        // The post sits between two section headers, its text being the title and snippet joined
        // by a newline.
        assertEquals(listOf("Original Post", "Smoke\n08/01 10:00 Near the ridge", "Replies"), rows)
    }

    @Test
    fun reportButtonEmailsTheIncidentIdToSupport() {
        val chat = chat()
        chat.findViewById<Button>(R.id.reportIncidentButton).performClick()
        val chooser = nextStarted(chat)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("support@wildfire-reports.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Bad Incident", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body carries the chat id from the userChatID extra, 7 here, with the app name.
        assertEquals("Reason: ID: 7 App: Wildfire Info", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun addReplyOpensTheReplyScreenWithThePostsTitle() {
        val chat = chat()
        clickMenu(chat, "Add Reply")
        val reply = open<SubmitFireReply>(nextStarted(chat)!!).get()
        // The reply screen builds its title from the post title passed on from the chat.
        assertEquals("Reply to Smoke", reply.title.toString())
    }

    @Test
    fun tagChatLocationOpensWhenStarted() {
        val tag = Robolectric.buildActivity(TagChatLocation::class.java).setup().get()
        // setup() drives the activity to onResume; reaching RESUMED shows the screen starts
        // without throwing.
        assertEquals(androidx.lifecycle.Lifecycle.State.RESUMED, tag.lifecycle.currentState)
    }
}
