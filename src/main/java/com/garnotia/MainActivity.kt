package com.garnotia

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fenriro.sdk.pe.PhotoCreationActivity
import com.fenriro.sdk.pe.PhotoExportResultContract
import com.fenriro.sdk.pe.data.PhotoEditorConfig

/** Launcher: one button per SDK start, each calling the SDK's own start method. */
class MainActivity : AppCompatActivity() {

    /** Buttons (label to start); a start joins when its activity is in the build. */
    private val starts: List<Pair<String, () -> Intent>> = listOf()

    /** The photo editor's answer: the Uri of the exported JPEG, or none. */
    private val photoResult by lazy { TextView(this) }

    private val photoEditor = registerForActivityResult(PhotoExportResultContract()) { uri ->
        photoResult.text = "Edited photo: ${uri ?: "none"}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        starts.forEach { (label, intent) ->
            column.addView(Button(this).apply {
                text = label
                setOnClickListener { startActivity(intent()) }
            })
        }
        column.addView(Button(this).apply {
            text = "Edit photo"
            setOnClickListener {
                val config = PhotoEditorConfig.Builder(this@MainActivity).enableShareScreen(true).build()
                photoEditor.launch(PhotoCreationActivity.startFromGallery(this@MainActivity, config))
            }
        })
        column.addView(photoResult)
        setContentView(column)
    }
}
