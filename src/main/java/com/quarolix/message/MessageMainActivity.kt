/*
 * Activity whose only work is inflating the message_activity_main layout as its content view on
 * creation.
 */
package com.quarolix.message

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MessageMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_activity_main)
    }
}
