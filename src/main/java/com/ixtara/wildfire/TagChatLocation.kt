/*
 * Shows the activity_tag_chat_location layout only; it has no state, listeners or menu.
 */
package com.ixtara.wildfire

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class TagChatLocation : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tag_chat_location)

    }
}
