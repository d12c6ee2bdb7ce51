/*
 * Shows a searchable list of articles loaded with Volley from a text file, and opens a tapped
 * article in the browser. items and myURLs are parallel lists: items feeds the adapter, and myURLs
 * gives the link for the row at the same index. getData fills both lists and copies them into
 * originalItems and originalURLs. onQueryTextChange filters from those copies, so clearing the
 * search restores the full list.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import android.view.MenuItem
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import android.widget.SearchView

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

import java.util.Locale

class RSSArticleActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private lateinit var adapter: EntryAdapter
    /**
     * Holds the rows being shown. The adapter holds this same list object, so it is only changed
     * in place and never reassigned after onCreate.
     */
    private lateinit var items: ArrayList<Item>
    /**
     * Full, unfiltered copy from the last load; filtering rebuilds items from it.
     */
    private lateinit var  originalItems: ArrayList<Item>
    private lateinit var myURLs: ArrayList<String>
    private lateinit var originalURLs: ArrayList<String>
    /**
     * Created on first use and stopped in onDestroy.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The lists are created before the adapter is built on items below.
        items = ArrayList<Item>()
        originalItems = ArrayList<Item>()
        myURLs = ArrayList<String>()
        originalURLs = ArrayList<String>()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_articlerss)
        val searchView = findViewById<SearchView>(R.id.simpleSearchView)
        searchView.setOnQueryTextListener(this)
        adapter = EntryAdapter(this, items)
        super.setTitle("InciWeb Articles")
        val listViewEntries : ListView  = findViewById(R.id.mainListView)
        listViewEntries.adapter = adapter
        // pos indexes myURLs, which gives the right link only while it stays in step with items.
        listViewEntries.onItemClickListener = OnItemClickListener{ _, _, pos, _ ->
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(myURLs[pos]))
            startActivity(browserIntent)
        }
        getData()
    }

    override fun onDestroy() {
        requestQueue.stop()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.tablemenu, menu)
        return true
    }

    fun clickedInfo(item: MenuItem) {
        val url = "https://apps.example/app-help/wildfire-info.html"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    fun clickedRefresh(item: MenuItem) {
        getData()
    }

    private fun getData() {
        val queue = requestQueue
        myURLs.clear()
        items.clear()
        originalURLs.clear()
        originalItems.clear()
        // The lists are emptied and the view refreshed before the request, so old rows disappear
        // while loading and stay gone if the request fails.
        adapter.notifyDataSetChanged()
        val url = "https://data.example/inciweb_current_articles.txt"
        val stringRequest = StringRequest(Request.Method.GET, url, 
        { response ->
            val thisStringArray = response.split(("~~~~~").toRegex()).toTypedArray()
            val thisLength = thisStringArray.size - 1 // ignore the last piece, after the final separator
            if (thisLength > 0) {
                var i = 0
                while (true) {
                    val thisEntry = thisStringArray[i].split(("\\|").toRegex()).toTypedArray()
                    // Records with fewer than four fields are skipped, and the third field is not
                    // used.
                    if (thisEntry.size >= 4) {
                        items.add(EntryItem(thisEntry[0] + "\n" + thisEntry[1]))
                        myURLs.add(thisEntry[3])
                    }
                    i++
                    if (i >= thisLength) {
                        break
                    }
                }
            }
            // Fresh copies, so later filtering of items and myURLs leaves them intact.
            originalItems = ArrayList(items)
            originalURLs = ArrayList(myURLs)
            adapter.notifyDataSetChanged()
        },
        { Toast.makeText(applicationContext, "Could not load the news.", Toast.LENGTH_SHORT).show() })
        queue.add(stringRequest)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Copies, so the loop reads fixed lists while items and myURLs are rebuilt.
        val nextItemsList = ArrayList(originalItems)
        val nextURLsList = ArrayList(originalURLs)
        items.clear()
        myURLs.clear()
        if (nextItemsList.size > 0) {
            var i = 0
            while (true) {
                // Case-insensitive substring match on the item's title, with Locale.ROOT so
                // lowercasing does not depend on the device locale. An empty query matches every
                // row and restores the full list.
                if ((nextItemsList[i] as EntryItem).title.lowercase(Locale.ROOT)
                        .contains(newText.lowercase(Locale.ROOT))) {
                    myURLs.add(nextURLsList[i])
                    items.add(nextItemsList[i])
                }
                i++
                if (i >= nextItemsList.size) {
                    break
                }
            }
        }
        adapter.notifyDataSetChanged()
        return false
    }
}
