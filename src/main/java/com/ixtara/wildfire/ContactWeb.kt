/*
 * Shows the developer contact page in a WebView in the layout, with an up button that closes the
 * screen.
 */
package com.ixtara.wildfire

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class ContactWeb : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_web)

        val browser: WebView = findViewById(R.id.webview)

        browser.loadUrl("https://www.developer.example/contact.html")

        super.setTitle("Contact the Developer")

        // Needs a theme with an action bar or the !! throws; the up button arrives below as
        // android.R.id.home.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // app icon in action bar clicked; go home
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
