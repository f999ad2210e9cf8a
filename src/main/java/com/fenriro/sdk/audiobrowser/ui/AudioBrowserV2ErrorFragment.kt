/*
 * Shows an unavailable-content screen. It replaces the layout's default message with the text of
 * an AudioContentAction.Error supplied through newInstance.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2ErrorBinding

internal class AudioBrowserV2ErrorFragment : Fragment(R.layout.fragment_audio_browser_v2_error) {

    /**
     * Stays null when the fragment has no arguments.
     */
    private var action: AudioContentAction? = null

    private val binding by viewBinding(FragmentAudioBrowserV2ErrorBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let { args ->
            action = args.getParcelable(ARG_ACTION)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the Error variant carries text. Other actions, null, or empty text leave the
        // layout's default message in place.
        val text = (action as? AudioContentAction.Error)?.text

        if (!text.isNullOrEmpty()) {
            binding.audioUnavailableText.text = text
        }
    }

    companion object {

        private const val TAG = "ErrorMusicLibraryFragm"

        private const val ARG_ACTION = "arg_action"

        fun newInstance(action: AudioContentAction): AudioBrowserV2ErrorFragment =
            AudioBrowserV2ErrorFragment().apply {
                arguments = Bundle().apply {
                    // The action must be Parcelable so it survives fragment recreation and can be
                    // read back in onCreate.
                    putParcelable(ARG_ACTION, action)
                }
            }
    }
}
