/*
 * Lists the national, country and state choices for wildfire Twitter tables. When the user taps a
 * row, its position is saved to shared preferences and StateSpecificTwitterList is started. The
 * order of the entries is the contract between the two screens.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import java.util.ArrayList

class StateSelectActivity : AppCompatActivity() {
    /**
     * Holds the last tapped list position, 0 for "USA National".
     */
    private var chosenIndex: Int = 0
    private val items: ArrayList<Item> = ArrayList()
    private lateinit var adapter: EntryAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_state_select)
        title = "Wildfire-Related Twitter Tables"

        // The saved index is the row position, so inserting or reordering an entry shifts the
        // index stored for every entry after it. For example, 0 is USA National, 3 is Alabama, and
        // Arkansas sits before Arizona at 5.
        items.add(EntryItem("USA National"))
        items.add(EntryItem("Canada"))
        items.add(EntryItem("Mexico"))
        items.add(EntryItem("Alabama"))
        items.add(EntryItem("Alaska"))
        items.add(EntryItem("Arkansas"))
        items.add(EntryItem("Arizona"))
        items.add(EntryItem("California"))
        items.add(EntryItem("Colorado"))
        items.add(EntryItem("Florida"))
        items.add(EntryItem("Georgia"))
        items.add(EntryItem("Hawaii"))
        items.add(EntryItem("Idaho"))
        items.add(EntryItem("Illinois"))
        items.add(EntryItem("Indiana"))
        items.add(EntryItem("Kansas"))
        items.add(EntryItem("Louisiana"))
        items.add(EntryItem("Maine"))
        items.add(EntryItem("Maryland"))
        items.add(EntryItem("Michigan"))
        items.add(EntryItem("Minnesota"))
        items.add(EntryItem("Mississippi"))
        items.add(EntryItem("Missouri"))
        items.add(EntryItem("Montana"))
        items.add(EntryItem("Nebraska"))
        items.add(EntryItem("Nevada"))
        items.add(EntryItem("New Jersey"))
        items.add(EntryItem("New Mexico"))
        items.add(EntryItem("New York"))
        items.add(EntryItem("North Carolina"))
        items.add(EntryItem("North Dakota"))
        items.add(EntryItem("Oklahoma"))
        items.add(EntryItem("Ohio"))
        items.add(EntryItem("Oregon"))
        items.add(EntryItem("Pennsylvania"))
        items.add(EntryItem("Puerto Rico"))
        items.add(EntryItem("South Carolina"))
        items.add(EntryItem("South Dakota"))
        items.add(EntryItem("Tennessee"))
        items.add(EntryItem("Texas"))
        items.add(EntryItem("Utah"))
        items.add(EntryItem("Vermont"))
        items.add(EntryItem("Virginia"))
        items.add(EntryItem("Washington"))
        items.add(EntryItem("West Virginia"))
        items.add(EntryItem("Wisconsin"))
        items.add(EntryItem("Wyoming"))
        adapter = EntryAdapter(this, items)

        val lv: ListView = findViewById(R.id.stateSelectListView)
        lv.adapter = adapter
        lv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            chosenIndex = position
            val prefs = applicationContext.getSharedPreferences(
                "MyPreferences", MODE_PRIVATE
            )
            val editor = prefs.edit()
            // The index is stored as a String under chosenStateIndex, not as an int.
            editor.putString("chosenStateIndex", chosenIndex.toString())
            editor.apply()

            startActivity(Intent(this, StateSpecificTwitterList::class.java))

        }


    }
}
