/*
 * Shows a list of titled links fetched as plain text and opens the chosen link in whatever app
 * handles it. getData empties the rows and sends one GET through a Volley queue created lazily for
 * this activity. On success it parses each line as a title and a URL split by a vertical bar,
 * adding both at matching indices. onCreate must create the adapter before calling getData,
 * because getData dereferences it with !!. The refresh menu item runs the same load again.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import android.view.MenuItem
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item

class NESDISActivity : AppCompatActivity() {
    private var adapter: EntryAdapter? = null
    private val items = ArrayList<Item>()

    /**
     * Runs in parallel to items: myURLs[i] is the link for row i, and the click listener relies on
     * this.
     */
    private val myURLs = ArrayList<String>()

    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    fun clickedRefresh(item: MenuItem) {
        getData()
    }

    private fun getData() {
        val queue = requestQueue

        myURLs.clear()
        items.clear()
        // Notifying right after clearing empties the visible list at once, so old rows are not
        // shown while the request is in flight.
        adapter!!.notifyDataSetChanged()

        val url = "https://satellite-data.example/goes17.txt"

        // A failed request shows a short message and leaves the list empty.
        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    val t = response.toString()
                    val temp = t.split("\n".toRegex()).toTypedArray()

                    // The piece after the final newline is skipped. For example, "a|x\nb|y\n"
                    // splits into three pieces, the last one empty, and yields two rows.
                    for (i in 0 until temp.size - 1) {
                        val temp1 = temp[i].split("\\|".toRegex()).toTypedArray()

                        // Lines with no bar are skipped, and any fields after the second are
                        // ignored.
                        if (temp1.size >= 2) {
                            items.add(EntryItem(temp1[0]))
                            myURLs.add(temp1[1])
                        }
                    }
                    adapter!!.notifyDataSetChanged()
                },
                Response.ErrorListener {
                    Toast.makeText(applicationContext, "Unable to load fire data.", Toast.LENGTH_SHORT).show()
                })
        queue.add(stringRequest)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nesdisactivity)

        adapter = EntryAdapter(this, items)

        super.setTitle("NESDIS GOES 16/17 Satellite Animations")
        val listView1 = findViewById<ListView>(R.id.nesdisListView)
        listView1.adapter = adapter

        listView1.setOnItemClickListener { _, _, position, _ -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(myURLs[position])))

        }

        getData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.nesdis, menu)
        return true
    }

    override fun onDestroy() {
        // Stops the queue's dispatchers when the activity is destroyed.
        requestQueue.stop()
        super.onDestroy()
    }

}
