package com.fenriro.sdk.core.effects

import com.fenriro.sdk.core.Copyable
import java.nio.FloatBuffer

/**
 * Parameters that place an object on the frame, e.g. its transform; set from the UI thread and
 * read on the render thread.
 */
class RectParams : RenderParamsProvider, Copyable<RectParams> {

    private var values = FloatArray(0)

    @Synchronized
    fun setValues(values: FloatArray) {
        this.values = values.copyOf()
    }

    @Synchronized
    fun getValues(): FloatArray = values.copyOf()

    @Synchronized
    override fun provide(): FloatBuffer = FloatBuffer.wrap(values.copyOf())

    override fun createCopy(): RectParams = RectParams().also { it.setValues(getValues()) }
}
