/*
 * Sets the find module's main layout as this activity's content when it is created.
 */
package com.quarolix.find

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class FindMainActivity : AppCompatActivity(){

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.find_activity_main)
  }
}
