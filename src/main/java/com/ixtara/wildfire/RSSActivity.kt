/*
 * Lists incidents parsed from a text feed, lets the user narrow them with a search box, and opens
 * either a per-fire map screen or the incident's link. getData splits the feed into records on
 * "~~~~~" and into fields on "|". It fills items and myURLs at matching indices and can keep only
 * records from the last three days. After each load, originalItems and originalURLs hold the full
 * set, and searching rebuilds the visible lists from them. dictionary maps each record's title to
 * its position in the whole feed.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import java.util.Date
import java.util.Locale

class RSSActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private var adapter: EntryAdapter? = null
    private val items = ArrayList<Item>()
    private var originalItems = ArrayList<Item>()

    var myMapType = 3

    private val myURLs = ArrayList<String>()

    private var originalURLs = ArrayList<String>()
    /**
     * The All and 3 Day buttons set these as a pair. limitSelected is checked when a response is
     * parsed, not when the request is sent.
     */
    private var allSelected = false
    private var limitSelected = true
    /**
     * Keyed by the displayed title text (first field, newline, second field), so a tap can recover
     * a record's feed index from the row's TextView. A repeated title keeps the index of its last
     * occurrence.
     */
    private val dictionary: MutableMap<String, Int> = HashMap()

    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    fun clickedInfo(item: MenuItem) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://example-apps.example/app-help/wildfire-info.html")))
    }

    fun clickedAll(view: View) {
        allSelected = true
        limitSelected = false
        getData()
    }

    fun clicked3Day(view: View) {
        allSelected = false
        limitSelected = true
        getData()
    }

    fun clickedRefresh(item: MenuItem) {
        items.clear()
        getData()
    }

    override fun onQueryTextChange(newText: String): Boolean {

        // Filtering always starts from the full snapshots, so deleting characters widens the
        // result again. An empty query matches every row, because every string contains the empty
        // string.
        val o = originalItems.clone() as ArrayList<Item>
        val s = originalURLs.clone() as ArrayList<String>
        items.clear()
        myURLs.clear()


        for (i in o.indices) {
            // Case-insensitive substring match on the title. The URL at the same index is copied
            // along with it, so myURLs stays aligned with items.
            if ((o[i] as EntryItem).title.toLowerCase(Locale.ROOT).contains(newText.toLowerCase(Locale.ROOT))) {
                myURLs.add(s[i])
                items.add(o[i])
            }
        }
        adapter!!.notifyDataSetChanged()
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    private fun getData() {
        val queue = requestQueue
        items.clear()
        myURLs.clear()
        originalItems.clear()
        originalURLs.clear()
        dictionary.clear()
        val url = "https://satellite-data.example/inciweb_current_incidents_epoch.txt"


        val date = Date()
        val curTime = date.time


        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    val t = response.toString()
                    items.clear()
                    myURLs.clear()
                    dictionary.clear()
                    // The piece after the last separator is not parsed.
                    val temp = t.split("~~~~~".toRegex()).toTypedArray()

                    for (i in 0 until temp.size - 1) {
                        val temp1 = temp[i].split("\\|".toRegex()).toTypedArray()

                        // i is the record's index in the whole feed, so it is stored even when the
                        // three-day filter drops the row.
                        dictionary[temp1[0] + "\n" + temp1[1]] = i

                        // Field 6 is read as epoch seconds and scaled to milliseconds, and
                        // 259200000 ms is 72 hours. For example, with now at 500,000,000 ms, a
                        // stamp of 300,000 s gives a gap of 200,000,000 and is kept. A stamp of
                        // 200,000 s gives a gap of 300,000,000 and is dropped.
                        if (limitSelected) {
                            // only incidents updated within the last three days
                            if (temp1.size > 6 && curTime - temp1[6].toDouble() * 1000 < 259200000) {
                                if (temp1.size >= 6) {
                                    items.add(EntryItem(temp1[0] + "\n" + temp1[1]))
                                    myURLs.add(temp1[5])
                                }
                            }
                        } else {
                            if (temp1.size >= 6) {
                                items.add(EntryItem(temp1[0] + "\n" + temp1[1]))
                                myURLs.add(temp1[5])
                            }
                        }
                    }

                    // These are the snapshots onQueryTextChange filters. Until this runs they are
                    // empty, because getData cleared them.
                    originalItems = items.clone() as ArrayList<Item>
                    originalURLs = myURLs.clone() as ArrayList<String>
                    adapter!!.notifyDataSetChanged()
                },
                Response.ErrorListener {
                    Toast.makeText(applicationContext, "Unable to load fire data.", Toast.LENGTH_SHORT).show()
                })
        // Add the request to the RequestQueue.
        queue.add(stringRequest)

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rss)

        val searchView = findViewById<SearchView>(R.id.simpleSearchView)
        searchView.setOnQueryTextListener(this)


        adapter = EntryAdapter(this, items)
        val listView1 = findViewById<ListView>(R.id.mainListView)
        listView1.adapter = adapter
        super.setTitle("InciWeb Incidents")
        // Titles containing " - " open SpecificFireMapActivity with the feed index and title as
        // string extras, and a title missing from dictionary sends the text "null". Other rows
        // open the link at the same position in the filtered myURLs.
        listView1.setOnItemClickListener { _, v, position, _ ->
            val temp4 = v.findViewById<View>(R.id.list_item_entry_title) as TextView
            val window = temp4.text.toString()
            val lower = window.toLowerCase(Locale.getDefault())
            if (lower.contains(" - ")) {
                val intent = Intent(this@RSSActivity, SpecificFireMapActivity::class.java)
                intent.putExtra("RSS_INDEX", dictionary[temp4.text.toString()].toString())
                intent.putExtra("RSS_TITLE", temp4.text.toString())
                startActivity(intent)
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(myURLs[position])))
            }
        }
        getData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.tablemenu, menu)
        return true
    }

    override fun onDestroy() {
        requestQueue.stop()
        super.onDestroy()
    }
}
