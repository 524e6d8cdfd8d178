/*
 * Shows the launch layout, starts MainActivity and finishes itself, so Back from MainActivity does
 * not return here.
 */
package com.dornerel

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/*
  启动的actity
 * */
class LanchActity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lanch_actity)
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
