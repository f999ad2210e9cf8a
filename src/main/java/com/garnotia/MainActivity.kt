package com.garnotia

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity

/** Launcher: one button per SDK start, each calling the SDK's own start method. */
class MainActivity : AppCompatActivity() {

    /** Buttons (label to start); a start joins when its activity is in the build. */
    private val starts: List<Pair<String, () -> Intent>> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        starts.forEach { (label, intent) ->
            column.addView(Button(this).apply {
                text = label
                setOnClickListener { startActivity(intent()) }
            })
        }
        setContentView(column)
    }
}
