package com.ixtara.wildfire

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import java.util.Locale

class StateSpecificTwitterList : AppCompatActivity(), SearchView.OnQueryTextListener {
	/**
	 * items and myURLs are parallel lists: the entry at index i is opened with the handle at index
	 * i. Every change must add to both together.
	 */
	private var items = ArrayList<Item>()
	private var originalItems = ArrayList<Item>()
	private var myURLs = ArrayList<String>()
	private var originalURLs = ArrayList<String>()
	private var adapter: EntryAdapter? = null
	private var mProgressBar: ProgressBar? = null
	private var stateAbbreviation = "usa"
	/**
	 * Returning false leaves submit handling to SearchView; filtering already happens as the text
	 * changes.
	 */
	override fun onQueryTextSubmit(query: String?): Boolean { return false }

	// This method is overridden to enable auto searching (searching as the user types).
	override fun onQueryTextChange(newText: String): Boolean {
		// Filtering always starts from the full loaded snapshot, so deleting characters brings
		// earlier matches back. An empty query matches every entry.
		val tempOriginalItems = ArrayList(originalItems)
		val tempOriginalURLs = ArrayList(originalURLs)
		items.clear()
		myURLs.clear()
		(0..tempOriginalItems.size-1).forEach{
			// Matching is a case-insensitive substring test. Locale.ROOT keeps lowercasing the
			// same on every device locale.
			if ((tempOriginalItems[it] as EntryItem).title.lowercase(Locale.ROOT).contains(newText.lowercase(Locale.ROOT))) {
				myURLs.add(tempOriginalURLs[it])
				items.add(tempOriginalItems[it])
			}
		}
		adapter!!.notifyDataSetChanged() // Notify listview adapter about data change so that it renders the search results
		return false
	}

	fun clickedInfo(item: MenuItem) { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://apps-maker.example/app-help/wildfire-info.html"))) }
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_state_specific_twitter_list)
		var searchView: SearchView = findViewById(R.id.simpleSearchView) as SearchView
		searchView.setOnQueryTextListener(this)
		mProgressBar = findViewById(R.id.ctrlActivityIndicator)
		// The adapter holds this same items list, so items is cleared and refilled in place, never
		// reassigned, or the list view would stop updating.
		adapter = EntryAdapter(this, items)
		val listView = findViewById<ListView>(R.id.specificStateTwitterListView)
		listView.adapter = adapter
		val sharedPref = applicationContext.getSharedPreferences("MyPreferences", MODE_PRIVATE) // Get user selected preferences from settings
		// With no saved choice, "0" selects the USA list. A non-numeric value makes toInt throw.
		val chosenStateIndexMapSettingStr = sharedPref.getString("chosenStateIndex", "0")!!
		// An index outside 0..46 matches no branch, so the title is unchanged and
		// stateAbbreviation keeps its initial "usa".
		if (chosenStateIndexMapSettingStr?.toInt() == 0) { title = "USA National Wildfire-Related Twitters"; stateAbbreviation = "usa" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 1) { title = "Canada Wildfire-Related Twitters"; stateAbbreviation = "canada" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 2) { title = "Mexico Wildfire-Related Twitters"; stateAbbreviation = "mexico" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 3) { title = "Alabama Wildfire-Related Twitters"; stateAbbreviation = "al" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 4) { title = "Alaska Wildfire-Related Twitters"; stateAbbreviation = "ak" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 5) { title = "Arkansas Wildfire-Related Twitters"; stateAbbreviation = "ar" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 6) { title = "Arizona Wildfire-Related Twitters"; stateAbbreviation = "az" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 7) { title = "California Wildfire-Related Twitters"; stateAbbreviation = "ca" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 8) { title = "Colorado Wildfire-Related Twitters"; stateAbbreviation = "co" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 9) { title = "Florida Wildfire-Related Twitters"; stateAbbreviation = "fl" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 10) { title = "Georgia Wildfire-Related Twitters"; stateAbbreviation = "ga" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 11) { title = "Hawaii Wildfire-Related Twitters"; stateAbbreviation = "hi" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 12) { title = "Idaho Wildfire-Related Twitters"; stateAbbreviation = "id" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 13) { title = "Illinois Wildfire-Related Twitters"; stateAbbreviation = "il" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 14) { title = "Indiana Wildfire-Related Twitters" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 15) { title = "Kansas Wildfire-Related Twitters"; stateAbbreviation = "ks" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 16) { title = "Louisiana Wildfire-Related Twitters"; stateAbbreviation = "la" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 17) { title = "Maine Wildfire-Related Twitters"; stateAbbreviation = "me" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 18) { title = "Maryland Wildfire-Related Twitters"; stateAbbreviation = "md" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 19) { title = "Michigan Wildfire-Related Twitters"; stateAbbreviation = "mi" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 20) { title = "Minnesota Wildfire-Related Twitters"; stateAbbreviation = "mn" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 21) { title = "Mississippi Wildfire-Related Twitters"; stateAbbreviation = "ms" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 22) { title = "Missouri Wildfire-Related Twitters"; stateAbbreviation = "mo" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 23) { title = "Montana Wildfire-Related Twitters"; stateAbbreviation = "mt" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 24) { title = "Nebraska Wildfire-Related Twitters"; stateAbbreviation = "ne" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 25) { title = "Nevada Wildfire-Related Twitters"; stateAbbreviation = "nv" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 26) { title = "New Jersey Wildfire-Related Twitters"; stateAbbreviation = "nj" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 27) { title = "New Mexico Wildfire-Related Twitters"; stateAbbreviation = "nm" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 28) { title = "New York Wildfire-Related Twitters"; stateAbbreviation = "ny" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 29) { title = "North Carolina Wildfire-Related Twitters"; stateAbbreviation = "nc" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 30) { title = "North Dakota Wildfire-Related Twitters"; stateAbbreviation = "nd" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 31) { title = "Oklahoma Wildfire-Related Twitters"; stateAbbreviation = "ok" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 32) { title = "Ohio Wildfire-Related Twitters"; stateAbbreviation = "oh" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 33) { title = "Oregon Wildfire-Related Twitters"; stateAbbreviation = "or" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 34) { title = "Pennsylvania Wildfire-Related Twitters"; stateAbbreviation = "pa" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 35) { title = "Puerto Rico Wildfire-Related Twitters"; stateAbbreviation = "pr" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 36) { title = "South Carolina Wildfire-Related Twitters"; stateAbbreviation = "sc" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 37) { title = "South Dakota Wildfire-Related Twitters"; stateAbbreviation = "sd" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 38) { title = "Tennessee Wildfire-Related Twitters"; stateAbbreviation = "tn" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 39) { title = "Texas Wildfire-Related Twitters"; stateAbbreviation = "tx" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 40) { title = "Utah Wildfire-Related Twitters"; stateAbbreviation = "ut" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 41) { title = "Vermont Wildfire-Related Twitters"; stateAbbreviation = "vt" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 42) { title = "Virginia Wildfire-Related Twitters"; stateAbbreviation = "va" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 43) { title = "Washington Wildfire-Related Twitters"; stateAbbreviation = "wa" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 44) { title = "West Virginia Wildfire-Related Twitters"; stateAbbreviation = "va" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 45) { title = "Wisconsin Wildfire-Related Twitters"; stateAbbreviation = "wi" }
		else if (chosenStateIndexMapSettingStr?.toInt() == 46) { title = "Wyoming Wildfire-Related Twitters"; stateAbbreviation = "wy" }

		// position indexes myURLs, which holds the same entries as the filtered items currently
		// shown.
		listView.setOnItemClickListener { _, _, position, _ -> // Handle item selections
			val uri = Uri.parse("https://twitter.com/" + myURLs[position])
			startActivity(Intent(Intent.ACTION_VIEW, uri))
		}
		// This must run after the branches above, because the feed URL is built from
		// stateAbbreviation.
		getData()
	}

	private fun getData() {
		// Both the shown lists and the snapshots are emptied, so the list is blank until the
		// response arrives.
		myURLs.clear()
		items.clear()
		originalItems.clear()
		originalURLs.clear()
		mProgressBar!!.setVisibility(View.VISIBLE)
		val queue = Volley.newRequestQueue(this)
		val url = "https://wildfire-feed.example/wildfire-twitter/$stateAbbreviation.txt"
		val stringRequest = StringRequest(Request.Method.GET, url, { response ->
			if (response != "") {
				myURLs.clear()
				(response.split("\n").toTypedArray()).forEach {
					// Each line must split into exactly four pipe-separated fields: an unused
					// first field, handle, latitude and longitude, e.g.
					// "x|someuser|34.05|-118.24". Other lines are dropped.
					val linePiece = it.split("\\|".toRegex()).toTypedArray()
					if (linePiece.size == 4) {
						val twitterHandle = linePiece[1]; val twitterLatitude = linePiece[2]; val twitterLongitude = linePiece[3]
						// Missing or "NONE" coordinates skip the city search, and the entry shows
						// only the handle.
						if (twitterLatitude == "" || twitterLongitude == "" || twitterLatitude == "NONE" || twitterLongitude == "NONE") {
							items.add(EntryItem(twitterHandle))
							myURLs.add(twitterHandle)
						}
						else {
							// Label the entry with the nearest known city
							var closestCity = ""
							// Location.distanceBetween reports metres, so a city must be under
							// 1,000 km away to replace this start value; otherwise closestCity
							// stays empty and the second line of the title is blank.
							var closestDistance = 1000000.0 // Handy large value
							(cities.indices).forEach iii@{
								// City lines must have four fields (state, latitude, longitude,
								// county); anything else is skipped.
								val cityLine = cities[it].split("|"); if (cityLine.size != 4) return@iii
								val (state, cityLatitude, cityLongitude, county) = cityLine // Destructuring declaration
								// A zero or empty coordinate counts as unknown, so those cities
								// never win.
								if (cityLatitude != "" && cityLongitude != "" && cityLatitude.toDouble() != 0.0 && cityLongitude.toDouble() != 0.0) {
									val distanceArr = FloatArray(3)
									Location.distanceBetween(twitterLatitude.toDouble(), twitterLongitude.toDouble(), cityLatitude.toDouble(), cityLongitude.toDouble(), distanceArr)
									// Strict less-than means that with equal distances the first
									// city in the list is kept.
									if (distanceArr[0] < closestDistance) {
										closestDistance = distanceArr[0].toDouble()
										closestCity = "$state, $county County"
									}
								}
							}
							items.add(EntryItem("$twitterHandle\n$closestCity"))
							myURLs.add(twitterHandle)
						}
					}
				}
			}
			// The snapshot is taken only after parsing finishes, and search filters against it. An
			// empty response leaves both snapshots empty.
			originalItems = ArrayList(items)
			originalURLs = ArrayList(myURLs)
			adapter!!.notifyDataSetChanged() // Notify listview adapter about data change so that it renders the loaded entries
			mProgressBar!!.setVisibility(View.GONE)
		}) { _ -> }
		queue.add(stringRequest)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean { menuInflater.inflate(R.menu.twittermapmenu, menu); return true }
	/**
	 * Reloads the feed, replacing both the shown entries and the search snapshots.
	 */
	fun clickedRefresh(item: MenuItem) { getData() }
}
