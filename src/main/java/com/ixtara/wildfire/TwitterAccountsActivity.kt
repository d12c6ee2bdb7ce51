/*
 * Shows a sectioned list of account names: a fixed "National" section followed by one section per
 * state, loaded over HTTP with Volley. onCreate attaches an EntryAdapter over the shared items
 * list to the ListView. It then queues a GET whose success callback parses pipe-separated lines,
 * groups user names by state, adds sections and entries to items and tells the adapter to redraw.
 * Tapping a row opens a profile URL built from that row's title text, and the request queue is
 * stopped in onDestroy.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import com.ixtara.wildfire.list.item.SectionItem

class TwitterAccountsActivity : AppCompatActivity() {
    /**
     * The adapter's backing list is filled only in the response callback, so the list stays empty
     * until the request succeeds.
     */
    private val items: ArrayList<Item> = ArrayList<Item>()

    public fun clickedInfo(item: MenuItem) {
        var helpIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/app-help/wildfire-info.html"))
        startActivity(helpIntent)
    }

    /**
     * Created on first use; onCreate always touches it, so onDestroy stops the queue that was
     * built there.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onDestroy() {
        requestQueue.stop()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twitteraccounts)
        title = "Twitter Accounts by State"



        val adapter = EntryAdapter(this, items)
        val listView = findViewById<View>(R.id.mainListView) as ListView
        listView.adapter = adapter
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id -> // Open the clicked account
                val title = view.findViewById<View>(R.id.list_item_entry_title) as TextView
                val twitterintent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/" + title.text)
                )
                startActivity(twitterintent)
            }



        val queue = requestQueue
        val twitterAccounts = "https://data.example/wildfire_twitter_w_location.txt"


        var stateMap = HashMap<String, String>()

        // Request a string response from the provided URL.
        val stringRequest = StringRequest(
            Request.Method.GET, twitterAccounts,
            { response ->
                // Each line: state|user|lat|lon
                val split = response.toString().split("\n")

                for (text in split) {
                    var arr = text.split(Regex("\\|"))
                    // Lines without exactly four fields, such as an empty trailing line, are
                    // skipped; the lat and lon fields are ignored here.
                    if (arr.size == 4) {
                        val state = arr[0]
                        val user = arr[1]
                        if (stateMap.containsKey(state))
                            // Builds a comma-joined list for each state: the lines "CA|u1|…" and
                            // then "CA|u2|…" leave stateMap["CA"] = "u1,u2".
                            stateMap[state] = stateMap[state] + "," + user
                        else
                            stateMap.put(state, user)

                    }

                }
                items.add(SectionItem("National"))
                items.add(EntryItem("inciweb"))
                items.add(EntryItem("wildfiretoday"))
                items.add(EntryItem("blmfire"))
                items.add(EntryItem("BLMNational"))
                items.add(EntryItem("NIFC_Fire"))
                items.add(EntryItem("forestservice"))


                // Sorting by key puts the state sections in alphabetical order after the national
                // block; the keys "a" and "n" get no section.
                for ((k, v) in stateMap.toSortedMap()) {
                    if (k != "a" && k != "n") {
                        items.add(SectionItem(k))

                        for (user in v.split(",")) {
                            items.add(EntryItem(user))
                        }
                    }
                }


                // Required because items changed after the adapter was attached to the ListView.
                adapter.notifyDataSetChanged()
            },
            { error ->
                Toast.makeText(this@TwitterAccountsActivity, "Could not load the account list. Please try again later.", Toast.LENGTH_LONG).show()
            }
        )

// Add the request to the RequestQueue.
        queue.add(stringRequest)


    }
}
