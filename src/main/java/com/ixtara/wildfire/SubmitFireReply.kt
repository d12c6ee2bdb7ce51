/*
 * Shows the reply screen with a title built from the "userTitle" string extra; the starting intent
 * must carry that extra or the !! in onCreate throws.
 */
package com.ixtara.wildfire

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class SubmitFireReply : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_fire_reply)
        val thisTitle = intent.getStringExtra("userTitle")!!
        setTitle("Reply to $thisTitle")

        val button = findViewById<Button>(R.id.addPictureButton)
        button.setOnClickListener {
        }
    }

}
