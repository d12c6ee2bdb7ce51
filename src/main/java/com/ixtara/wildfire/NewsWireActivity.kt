/*
 * Downloads a plain-text news feed with Volley, lists each headline with its date, opens the
 * matching link when a row is tapped, and filters the list as the user types in a search box. It
 * keeps two pairs of parallel lists. items and myURLs are what is shown and tapped, while
 * originalItems and originalURLs hold the full feed from the last load, which the filter rebuilds
 * from. getData clears all four lists, queues a GET request, and on success parses each line,
 * snapshots the result as the originals and refreshes the adapter.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.Toast
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import java.util.Locale

class NewsWireActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    /**
     * items and myURLs are index-aligned: row n opens myURLs[n], so every change must add to or
     * clear both together.
     */
    private var items = ArrayList<Item>()
    /**
     * Full feed from the last load; the filter only copies these lists and never edits them.
     */
    private var originalItems = ArrayList<Item>()
    private var myURLs = ArrayList<String>()
    private var originalURLs = ArrayList<String>()
    /**
     * Null until onCreate sets it; getData and onQueryTextChange dereference it with !!, so they
     * must run after that.
     */
    private var adapter: EntryAdapter? = null
    /**
     * Created on the first getData call, reused by refreshes, then stopped and nulled in
     * onDestroy.
     */
    private var queue: RequestQueue? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_wire)
        super.setTitle("Wildfire-Related News Wire")
        val searchView = findViewById<View>(R.id.simpleSearchView) as SearchView
        searchView.setOnQueryTextListener(this)
        adapter = EntryAdapter(
            this,
            items
        )
        val listView = findViewById<View>(R.id.mainListView) as ListView
        listView.adapter = adapter
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(myURLs[position]))
                startActivity(i)
            }
        val noNews = findViewById<View>(R.id.nonews) as TextView
        noNews.visibility = View.VISIBLE
        getData()
    }

    private fun getData() {
        // Clearing all four lists first removes stale rows while the new request is in flight.
        myURLs.clear()
        items.clear()
        originalURLs.clear()
        originalItems.clear()
        adapter!!.notifyDataSetChanged()
        if (queue == null) queue = Volley.newRequestQueue(this)
        val url = "https://wirefeed.example/app-wildfire.txt"
        val stringRequest = StringRequest(
            Request.Method.GET, url,
            { s1 ->
                if (s1 != "") {
                    myURLs.clear()
                    items.clear()
                    // Each line is "date|url|headline"
                    val strarr = s1.split("\n".toRegex()).toTypedArray()
                    var g = 0
                    while (g < strarr.size) {
                        // split takes a regex, so the pipe is escaped. Lines without exactly three
                        // fields, such as blank lines, are skipped. For example, "D|U|Fire
                        // spreads" becomes the row "Fire spreads (D)" with link U.
                        val subarr = strarr[g].split("\\|".toRegex()).toTypedArray()
                        if (subarr.size == 3) {
                            val doo = subarr[0]
                            val roo = subarr[1]
                            val suu = subarr[2]
                            items.add(EntryItem("$suu ($doo)"))
                            myURLs.add(roo)
                        }
                        g++
                    }
                }
                // This snapshot also runs for an empty response, leaving the originals empty.
                // ArrayList.clone makes a new list, so later clears of items do not empty
                // originalItems.
                originalItems = items.clone() as ArrayList<Item>
                originalURLs = myURLs.clone() as ArrayList<String>
                adapter!!.notifyDataSetChanged()
            }
        ) { Toast.makeText(applicationContext, "Could not load the news.", Toast.LENGTH_SHORT).show() }
        queue!!.add(stringRequest)
    }

    override fun onDestroy() {
        // Stopping and nulling the queue means a later getData would build a new one.
        queue?.stop()
        queue = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.tablemenu, menu)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit handling to the SearchView; filtering is done in
        // onQueryTextChange.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        Log.d("ONQUERYTEXTCHANGE", newText)
        // The lists are rebuilt from the originals on every change, so deleting characters widens
        // the result again. An empty query matches every title because contains("") is true.
        val itemCopy = originalItems.clone() as ArrayList<Item>
        val lorlCopy = originalURLs.clone() as ArrayList<String>
        items.clear()
        myURLs.clear()
        if (itemCopy.size > 0) {
            var j = 0
            while (j < itemCopy.size) {
                // The cast holds because getData adds only EntryItem objects.
                val check = (itemCopy[j] as EntryItem).title
                // Both sides are lowercased, so typing "FIRE" keeps "Fire near town (D)" and drops
                // "Rain (D)".
                if (check.lowercase(Locale.ROOT).contains(newText.lowercase(Locale.ROOT))) {
                    // The URL and the item at the same index j are added together, keeping both
                    // lists aligned.
                    myURLs.add(lorlCopy[j])
                    items.add(itemCopy[j])
                }
                j++
            }
        }
        adapter!!.notifyDataSetChanged()
        return false
    }

    fun clickedRefresh(item: MenuItem) {
        // A refresh reloads the full feed; any text in the search box is not reapplied to the new
        // rows.
        getData()
    }
}
