/*
 * Collects a fire report's title and description from two text fields, reads the tagged
 * coordinates from the "MyPreferences" shared preferences, and sends all four as query parameters
 * of one GET request. The location and picture buttons only open PlacePicker and PictureChooser.
 * When focus returns to this window, onWindowFocusChanged rereads the preferences so the
 * coordinate labels show what is stored now. The submit click copies the inputs into the four
 * incident fields before calling pressedSubmit, which reads only those fields, so that order is
 * required.
 */
package com.ixtara.wildfire

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import java.net.URLEncoder

class SubmitNewFire : AppCompatActivity(){

    /**
     * Set from the inputs on each submit click and read by pressedSubmit to build the request.
     */
    var incidentTitle = ""
    var incidentDesc = ""
    var incidentLatitude = ""
    var incidentLongitude = ""

    /**
     * Runs whenever window focus changes, including on return from PlacePicker, so the labels
     * always show the currently stored coordinates.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        val sharedPreferences = applicationContext
            .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

        val taggedLatLabel = findViewById(R.id.taggedLatitudeLabel) as TextView
        val taggedLonLabel = findViewById(R.id.taggedLongitudeLabel) as TextView

        val latPref = sharedPreferences.getString("placePickerLatitude","")
        val lonPref = sharedPreferences.getString("placePickerLongitude","")

        // Only when both stored values are exactly the string "0.0" do the labels show their
        // prefixes alone. Any other value, including the "" default for a missing key, is appended
        // as stored.
        if((latPref == "0.0") && (lonPref == "0.0")){

            taggedLatLabel.setText("Your Tagged Fire Latitude: ")
            taggedLonLabel.setText("Your Tagged Fire Longitude: ")

        } else{

            taggedLatLabel.setText("Your Tagged Fire Latitude: " +
                    sharedPreferences.getString("placePickerLatitude",""))
            taggedLonLabel.setText("Your Tagged Fire Longitude: " +
                    sharedPreferences.getString("placePickerLongitude",""))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_new_fire)
        title = "Submit a Fire to the Map"

        // Captured by the submit listener, which reads their text at click time rather than at
        // creation.
        var fireChatTitle = findViewById(R.id.fireChatTitle) as EditText
        var fireChatDesc = findViewById(R.id.fireChatDesc) as EditText

        val addPictureButton = findViewById(R.id.addPictureButton) as Button
        addPictureButton.setOnClickListener {

            val oIntent = Intent(this, PictureChooser::class.java)
            startActivity(oIntent)
        }

        val fireLocationButton = findViewById(R.id.fireLocationButton) as Button
        fireLocationButton.setOnClickListener {

            val oIntent = Intent(this, PlacePicker::class.java)
            startActivity(oIntent)
        }

        val addFireButton = findViewById(R.id.addFireButton) as Button
        addFireButton.setOnClickListener {

            val sharedPreferences = applicationContext
                .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

            incidentTitle = fireChatTitle.getText().toString()
            incidentDesc = fireChatDesc.getText().toString()
            // The "" default means a missing key yields an empty coordinate rather than null.
            incidentLatitude = sharedPreferences.getString("placePickerLatitude","")!!
            incidentLongitude = sharedPreferences.getString("placePickerLongitude","")!!

            // Must follow the four assignments above, because pressedSubmit builds its URL from
            // these fields.
            pressedSubmit()
        }
    }

    private fun pressedSubmit(){

        // Each submit creates its own request queue.
        val queue = Volley.newRequestQueue(this)

        // The single-argument URLEncoder.encode form-encodes with the platform default charset (a
        // space becomes '+', reserved characters are percent-escaped), so user text cannot split
        // the query string.
        val titleEncoded = URLEncoder.encode(incidentTitle)
        val descEncoded = URLEncoder.encode(incidentDesc)
        val latitudeEncoded = URLEncoder.encode(incidentLatitude)
        val longitudeEncoded = URLEncoder.encode(incidentLongitude)

        // The ts parameter is the current epoch time in milliseconds, taken when the URL is built.
        val url =
            "https://fireserver.example/wf.pl" +
                    "?t=" + titleEncoded +
                    "&d=" + descEncoded +
                    "&ts=" + System.currentTimeMillis() + "&id=YOUR_APP_ID" +
                    "&lat=" + latitudeEncoded +
                    "&lon=" + longitudeEncoded +
                    "&p="

        // Both listeners stop this submit's queue once a result arrives. On success, a non-empty
        // body is split into lines. On failure, a long toast asks the user to retry.
        val webRequest = StringRequest(Request.Method.GET, url,
            Response.Listener<String> { response ->

                queue.stop()
                if(response != "") {

                    val servedResponse = response.split("\n".toRegex()).toTypedArray()
                }
            },
            Response.ErrorListener {
                queue.stop()
                Toast.makeText(this, "Your fire could not be submitted. Please try again.",
                    Toast.LENGTH_LONG).show()
            })

        queue.add(webRequest)
    }

    /**
     * Takes a MenuItem so it can serve as a menu click handler. setCancelable(false) means back
     * and outside taps do not close the dialog; only Done does.
     */
    fun clickedHelp(item: MenuItem) {

        val builder = AlertDialog.Builder(this)

        builder.setMessage("Your post will be anonymous." +
                "\n\nOther anonymous users will be able to respond to your " +
                "submission on the map." +
                "\n\nPlease be as clear as possible in the little space provided." +
                "\n\nThe Title and Description can be max 140 characters " +
                "and cannot contain special characters." +
                "\n\nYou must tag a location." +
                "\n\nYou do not need to add a photo." +
                "\n\nAll posts are deleted automatically after two weeks " +
                "of inactivity including new replies." +
                "\n\nAny abusive post will be investigated and deleted.")
            .setCancelable(false)
            .setPositiveButton("Done") { dialog, id ->
                dialog.cancel()
            }
        val alert = builder.create()
        alert.setTitle("Incident Submission Help")
        alert.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.submitchatmenu, menu)
        // Returning true lets the inflated submitchatmenu appear.
        return true
    }
}
