/*
 * Shows one incident's title and details, both passed in as intent extras, in a scrolling text
 * view, and uses the title as the screen title. The action bar's Home button closes the screen,
 * and clickedInfo opens a help page in the browser.
 */
package com.ixtara.wildfire

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class IncidentDetails : AppCompatActivity() {

    private var detailsString = ""
    private var titleString = ""

    fun clickedInfo(item: MenuItem) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wildfire-help.example/app-help/wildfire-info.html"))
        startActivity(browserIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incident_details)

        val incidentDetails = findViewById<TextView>(R.id.incident_details)

        // Both extras are required; a missing bundle or string throws here.
        val extras = intent.extras!!
        detailsString = extras.getString("detailsString")!!
        titleString = extras.getString("titleString")!!

        incidentDetails.text = "$titleString\n\n$detailsString"
        // Lets the text view scroll by itself when the details are longer than the screen.
        incidentDetails.movementMethod = ScrollingMovementMethod()

        title = titleString
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> { // Respond to the action bar's Up/Home button
                // Finishing returns to whichever screen started this one.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
