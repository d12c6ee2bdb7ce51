/*
 * Lets the user turn a traffic setting on or off by storing 1 or 0 under "trafficOn" in the
 * "MyPreferences" store. onCreate reads that key, with a default of 1, and checks the matching
 * radio button. Each click handler only writes its value; neither one changes the trafficOn field
 * or the radio group.
 */
package com.ixtara.wildfire

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity

class TrafficToggleActivity : AppCompatActivity() {
    var trafficOn = 1
    fun clickedOff(view: View) {
        val prefs = applicationContext.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        editor.putInt("trafficOn", 0)
        editor.apply()

    }

    fun clickedOn(view: View) {
        val prefs = applicationContext.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )

        val editor = prefs.edit()
        editor.putInt("trafficOn", 1)
        editor.apply()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traffic_toggle)
        val prefs = applicationContext.getSharedPreferences(
            "MyPreferences", Context.MODE_PRIVATE
        )

        // Retrieve the SharedPreferences
        trafficOn = prefs.getInt(
            "trafficOn", 1
        )
        title = "Toggle Traffic Layer"
        val group: RadioGroup = findViewById(R.id.groupRadioTraffic)

        // A stored value other than 1 or 0 leaves both buttons unchecked.
        when (trafficOn) {
            1 -> group.check(R.id.radio_id1_traffic)
            0 -> group.check(R.id.radio_id2_traffic)

        }
    }
}
