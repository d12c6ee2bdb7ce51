/*
 * Loads the privacy policy page into the layout's WebView and sets the title. The home menu item
 * finishes the activity, and any other item goes to the default handling.
 */
package com.ixtara.wildfire

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class PrivacyPolicy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        val webView = findViewById<WebView>(R.id.webview)
        // Clearing the cache, disk files included, makes each opening fetch the page again rather
        // than show a stored copy.
        webView.clearCache(true)
        webView.loadUrl("https://www.apps.example/privacy-policy/wildfire-info-android.html")
        title = "Privacy Policy"

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)//this shows the "up arrow"
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
