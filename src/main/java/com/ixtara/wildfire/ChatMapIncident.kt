/*
 * Shows one user-submitted fire post as a short list and lets the user report it by email or start
 * a reply. onCreate must run first: it reads the title, snippet and ID from the launching intent
 * into the three public fields, and the email button and clickedAddReply both read those fields
 * later. The list is built from three rows: a header, the post text and a "Replies" header.
 */
package com.ixtara.wildfire

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixtara.wildfire.list.item.EntryAdapter
import com.ixtara.wildfire.list.item.EntryItem
import com.ixtara.wildfire.list.item.Item
import com.ixtara.wildfire.list.item.SectionItem

class ChatMapIncident : AppCompatActivity() {
    /**
     * These three stay empty until onCreate copies them from the intent extras "userTitle",
     * "userSnippet" and "userChatID".
     */
    var chatTitle = ""
    var chatSnippet = ""
    var chatID = ""

    /**
     * Rows in display order: index 0 is the "Original Post" header, 1 is the post, and 2 is the
     * "Replies" header.
     */
    private val items = ArrayList<Item>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_map_incident)
        val button: Button = findViewById<View>(R.id.reportIncidentButton) as Button
        button.setOnClickListener {
            // ACTION_SEND with the message/rfc822 type asks for apps that handle email, and the
            // chooser below lets the user pick one.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@wildfire-reports.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Bad Incident")
            // The body reads chatID when the button is clicked, so it carries the value that
            // onCreate sets after this listener is registered.
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Reason: ID: " + chatID + " App: Wildfire Info"
            )
            // If no installed app accepts the intent, startActivity throws
            // ActivityNotFoundException, and a toast asks the user to email about the ID instead.
            try {
                startActivity(Intent.createChooser(intent, "Bad Incident"))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                        this,
                        "Please email support@wildfire-reports.example about Incident ID $chatID",
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
        title = "Not official, user-submitted fire"
        // The !! operator throws if an extra is missing, so the launching intent must supply all
        // three keys.
        chatTitle = intent.getStringExtra("userTitle")!!
        chatSnippet = intent.getStringExtra("userSnippet")!!
        chatID = intent.getStringExtra("userChatID")!!
        // For example, title "Ridge fire" and snippet "Smoke near road" become one two-line entry.
        val postToDisplay = "$chatTitle\n$chatSnippet"
        val adapter = EntryAdapter(
                this,
                items
        )
        val listView = findViewById<View>(R.id.chatListView) as ListView
        listView.adapter = adapter
        items.add(SectionItem("Original Post"))
        items.add(EntryItem(postToDisplay))
        items.add(SectionItem("Replies"))
        listView.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view1, position, id ->
                    val txtTitle = view1.findViewById<View>(R.id.list_item_entry_title) as TextView
                }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.userincidentmenu, menu)
        return true
    }

    fun clickedAddReply(item: MenuItem) {
        // Only the title is passed on; the snippet and ID are not sent to SubmitFireReply.
        val myIntent = Intent(this, SubmitFireReply::class.java)
        myIntent.putExtra("userTitle", chatTitle)
        startActivity(myIntent)
    }

    fun clickedRefresh(item: MenuItem) {
    }
}
