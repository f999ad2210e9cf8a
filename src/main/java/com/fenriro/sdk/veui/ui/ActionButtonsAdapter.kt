package com.fenriro.sdk.veui.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction

/**
 * The buttons of a timeline effect editor. Source buttons add an effect; edit buttons act on the
 * selected one, and are shown only while there are effects and enabled only for a selection.
 */
class ActionButtonsAdapter(
    buttons: List<TimelineEffectEditorAction>,
    private val onClick: (TimelineEffectEditorAction) -> Unit
) : RecyclerView.Adapter<ActionButtonsAdapter.Holder>() {

    var buttons: List<TimelineEffectEditorAction> = buttons
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** While false, taps do nothing. */
    var clickable = true

    private var editButtonsVisible = false
    private var sourceButtonsEnabled = true

    /** Edit actions that are enabled; null enables none. */
    private var enabledEditButtons: List<TimelineEffectEditorAction> = emptyList()

    private val shown: List<TimelineEffectEditorAction>
        get() = buttons.filter { !it.isEditAction || editButtonsVisible }

    class Holder(val button: Button) : RecyclerView.ViewHolder(button)

    fun switchEditButtonsVisible(visible: Boolean) {
        editButtonsVisible = visible
        notifyDataSetChanged()
    }

    /** Enables every edit button, or none. */
    fun switchEditButtonsEnabled(enabled: Boolean) {
        setEnabledEditButtons(if (enabled) buttons.filter { it.isEditAction } else emptyList())
    }

    fun setEnabledEditButtons(actions: List<TimelineEffectEditorAction>) {
        enabledEditButtons = actions
        notifyDataSetChanged()
    }

    fun switchSourceButtonsEnabled(enabled: Boolean) {
        sourceButtonsEnabled = enabled
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_holder_action_button, parent, false) as Button
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val action = shown[position]
        with(holder.button) {
            setText(action.titleRes)
            isEnabled = if (action.isEditAction) action in enabledEditButtons else sourceButtonsEnabled
            setOnClickListener { if (clickable) onClick(action) }
        }
    }

    override fun getItemCount() = shown.size
}
