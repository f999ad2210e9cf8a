/*
 * Wraps a plain function as a LiveData Observer that forwards each value to it, with equality and
 * hashing tied to the wrapped function so two wrappers of the same lambda compare equal.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        // Matches any Observer that also implements FunctionAdapter with an equal delegate, not
        // only another instance of this class.
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hashes the delegate so that equal wrappers share a hash code, as the equals contract
     * requires.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
