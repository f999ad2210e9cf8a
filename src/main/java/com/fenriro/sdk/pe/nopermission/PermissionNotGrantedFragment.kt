/*
 * Inflates a screen with two buttons: one calls the host activity's startApplicationSettings
 * extension and the other finishes the activity. The view binding exists only between onCreateView
 * and onDestroyView, so the click handlers and any other binding access must stay inside that
 * window.
 */
package com.fenriro.sdk.pe.nopermission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ext.startApplicationSettings
import com.fenriro.sdk.pe.databinding.FragmentPermissionNotGrantedBinding

class PermissionNotGrantedFragment : Fragment() {

    private var _binding: FragmentPermissionNotGrantedBinding? = null
    /**
     * Unwraps _binding with !!, so reading it before onCreateView or after onDestroyView throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPermissionNotGrantedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.openSettingsButton.setOnClickListener {
            requireActivity().startApplicationSettings()
        }

        binding.closeButton.setOnClickListener {
            requireActivity().finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference lets the old view hierarchy be collected, even though the
        // fragment object itself may outlive its view.
        _binding = null
    }
}
