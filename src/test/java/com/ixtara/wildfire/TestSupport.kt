package com.ixtara.wildfire

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.ixtara.wildfire.list.item.EntryItem
import org.junit.Assert.assertEquals
import androidx.appcompat.view.menu.MenuBuilder
import feedserver.FeedServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/** Inflates the activity's options menu as AppCompat does, so android:onClick handlers are wired. */
fun optionsMenu(activity: Activity): MenuBuilder {
    val menu = MenuBuilder(activity)
    activity.onCreateOptionsMenu(menu)
    return menu
}

/** Runs the menu item with the given title, as a user's tap on it would. */
fun clickMenu(activity: Activity, title: String) {
    val menu = optionsMenu(activity)
    val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title.toString() == title }
    menu.performItemAction(item, 0)
}

/** Taps the view's centre with a touch down and up, as a finger would. */
fun tap(view: View) {
    val location = IntArray(2)
    view.getLocationInWindow(location)
    val x = location[0] + view.width / 2f
    val y = location[1] + view.height / 2f
    val root = view.rootView
    val now = SystemClock.uptimeMillis()
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
    root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
}

/** Taps the list's row at the given position. */
fun tapRow(list: ListView, position: Int) {
    tap(list.getChildAt(position - list.firstVisiblePosition))
}

/** The class name of the next activity the given one started, or null. */
fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

/** The stub server, serving the files that a test puts in a folder of its own for that test. */
class Feeds : ExternalResource() {
    val folder: Path = Files.createTempDirectory("feeds")
    private var server: FeedServer? = null

    fun put(path: String, text: String) {
        val file = folder.resolve(path)
        Files.createDirectories(file.parent)
        Files.writeString(file, text)
    }

    override fun before() {
        server = FeedServer.start(folder)
    }

    override fun after() {
        server?.stop()
    }
}

/** Runs the main looper until the condition holds, while the app's requests go to the server. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** The titles of a list's rows, as its EntryAdapter shows them. */
fun entryRows(list: ListView): List<String> = (0 until list.adapter.count).map { (list.adapter.getItem(it) as EntryItem).title }

/** The screen's button with the given label (the layouts name their handlers by android:onClick). */
fun buttonLabelled(activity: Activity, label: String): Button {
    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
    return all(activity.window.decorView).filterIsInstance<Button>().first { it.text.toString() == label }
}

/** Lets the main looper run a frame, so lists lay out the rows of their adapter. */
fun layOut() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** Taps the list's row once the list is laid out, and gives the address of the page it opened. */
fun pageOfRow(activity: Activity, list: ListView, row: Int): String? {
    layOut()
    tapRow(list, row)
    return pageOpened(activity)
}

/** Types the query in the screen's search box and gives the rows that stay. */
fun searchRows(activity: Activity, list: ListView, query: String): List<String> {
    activity.findViewById<SearchView>(R.id.simpleSearchView).setQuery(query, false)
    return entryRows(list)
}

/** The map stand-in of the screen's R.id.map fragment. */
fun mapStandIn(activity: FragmentActivity): GoogleMap =
    (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map

/** The address of the page the activity opened next (ACTION_VIEW), or null. */
fun pageOpened(activity: Activity): String? =
    nextStarted(activity)?.also { assertEquals(Intent.ACTION_VIEW, it.action) }?.dataString
