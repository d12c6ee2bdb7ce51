/*
 * Shows a help web page in a WebView, reusing the privacy policy layout, and closes itself when
 * the action bar's up button is tapped.
 */
package com.ixtara.wildfire

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

class HelpFile : AppCompatActivity() {

    lateinit var myWebView: WebView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_privacy_policy)

        myWebView = findViewById(R.id.webview)
        myWebView.clearCache(true)
        super.setTitle("App Help")
        // Show back button
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onResume() {
        super.onResume()

        // Loading here rather than in onCreate reloads the page every time the activity comes back
        // to the foreground.
        myWebView.loadUrl("https://www.wildfire-app.example/app-help/wildfire-info-android.html")
}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
