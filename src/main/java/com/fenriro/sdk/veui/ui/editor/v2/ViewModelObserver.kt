/*
 * Wraps a lambda as a LiveData observer whose equality and hash come from the wrapped function.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

private class ViewModelObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Two wrappers of one function compare equal, and so can any other observer that is a function
     * adapter with an equal delegate.
     */
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode() = functionDelegate.hashCode()
}
