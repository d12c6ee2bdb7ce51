/*
 * ListActivity that shows the activity_twittertimeline layout. clickedInfo, a menu click handler,
 * opens the wildfire info page in whichever app handles a web ACTION_VIEW intent.
 */
package com.ixtara.wildfire

import android.app.ListActivity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem

class TwitterTimelineActivity : ListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twittertimeline)
    }

    fun clickedInfo(item: MenuItem) {

        val browse = Intent(

            Intent.ACTION_VIEW,
            Uri.parse("https://appmaker.example/app-help/wildfire-info.html")
        )
        startActivity(browse)
    }
}
