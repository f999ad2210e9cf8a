package com.fenriro.sdk.core.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A view holder that shows one item of type [T]; adapters call [onBind] from onBindViewHolder.
 */
abstract class AbstractViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun onBind(data: T)
}
