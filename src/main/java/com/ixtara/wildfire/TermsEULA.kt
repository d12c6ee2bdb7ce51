/*
 * Shows the terms page in a WebView and closes when the user presses the up arrow.
 */
package com.ixtara.wildfire

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class TermsEULA : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_eula)

        val webView = findViewById<WebView>(R.id.webview)
        // Clearing the cache first makes the WebView fetch the terms page again rather than show a
        // cached copy.
        webView.clearCache(true)
        webView.loadUrl("https://www.apps.example/terms/tos-wildfire-info-android.html")
        title = "EULA & Terms of Service"

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)//this shows the "up arrow"
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow only finishes this activity, returning to whatever screen launched it.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
