/*
 * Builds a screen of buttons that open the SDK's video and photo editors and shows what they
 * return. Each video button builds its Intent only when tapped and sends it through one shared
 * result launcher; the photo button goes through a second launcher. Both launchers write into the
 * same TextView at the bottom of the column, so it always shows the answer from the most recent
 * editor to return.
 */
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
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import com.fenriro.sdk.ve.flow.VideoExportResultContract

/** Launcher: one button per SDK start, each calling the SDK's own start method. */
class MainActivity : AppCompatActivity() {

    /** Buttons (label to start); a start joins when its activity is in the build. */
    private val starts: List<Pair<String, () -> Intent>> = listOf(
        "Record video" to { VideoCreationActivity.startFromCamera(this) },
        "Video from gallery" to { VideoCreationActivity.startFromGallery(this) },
        "Drafts" to { VideoCreationActivity.startFromDrafts(this) },
    )

    /** The editors' answer in one line: the exported JPEG's or videos' Uris, or what came back. */
    private val result by lazy { TextView(this) }

    /**
     * Registered as a property initializer because an activity result launcher must be registered
     * before the activity starts. A null Uri shows as "none".
     */
    private val photoEditor = registerForActivityResult(PhotoExportResultContract()) { uri ->
        result.text = "Edited photo: ${uri ?: "none"}"
    }

    /**
     * A Success lists the file Uris of its videos; any other result shows its class name, and a
     * null result shows "none".
     */
    private val videoEditor = registerForActivityResult(VideoExportResultContract()) { exportResult ->
        result.text = "Exported video: ${(exportResult as? ExportResult.Success)?.videoList?.map { it.fileUri } ?: exportResult?.javaClass?.simpleName ?: "none"}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // The lambda runs at click time, so each tap builds a fresh Intent from this activity.
        starts.forEach { (label, intent) ->
            column.addView(Button(this).apply {
                text = label
                setOnClickListener { videoEditor.launch(intent()) }
            })
        }
        column.addView(Button(this).apply {
            text = "Edit photo"
            setOnClickListener {
                // Inside apply, `this` is the Button, so the activity is named explicitly; the
                // config is rebuilt on every tap.
                val config = PhotoEditorConfig.Builder(this@MainActivity).enableShareScreen(true).build()
                photoEditor.launch(PhotoCreationActivity.startFromGallery(this@MainActivity, config))
            }
        })
        // Added after all the buttons, so the result line sits below them.
        column.addView(result)
        setContentView(column)
    }
}
