package com.fenriro.sdk.export.internal;

import android.opengl.GLES20;
import android.util.Size;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.processing.EncodingErrorListener;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;

import java.util.Arrays;

/**
 * Exports one range of the timeline: draws its frames with the effects onto the encoder's surface.
 * Positions handed to {@link #process(long)} are nanoseconds of output from the start of the range;
 * the range starts at {@code position} ns of the exported video.
 */
abstract class BaseExportWork implements EncodingErrorListener {

    /**
     * Told the position, in ms of output from the start of the range, of each frame about to be
     * drawn.
     */
    interface OnProcessedPositionListener {
        void onProcess(long positionMs);
    }

    protected final ExportParams mParams;
    protected final int mIndex;
    protected final long mPosition;
    private final GLEffectsDrawer mDrawer;
    private final EncodingBundle mBundle;
    /** Output time (ns, from the range start) at which each millisecond of the source begins. */
    protected final long[] mTimePointersNs;
    /** Speed of each millisecond of the source. */
    protected final float[] mSpeeds;
    private final GlViewport mViewport;

    BaseExportWork(
        ExportParams params, int index, long position,
        GLEffectsDrawer drawer, EncodingBundle bundle,
        long[] timePointersNs, float[] speeds
    ) {
        mParams = params;
        mIndex = index;
        mPosition = position;
        mDrawer = drawer;
        mBundle = bundle;
        mTimePointersNs = timePointersNs;
        mSpeeds = speeds;
        Size size = params.getSize();
        mViewport = new GlViewport(size.getWidth(), size.getHeight());
        bundle.setErrorListener(this);
    }

    protected abstract void stop();

    protected abstract void decode(OnProcessedPositionListener listener);

    protected abstract void drawFrame(GLEffectsDrawer drawer, float pos, TimeBundle timeBundle, GlViewport rect);

    /**
     * Draws the frame at [pos] ns of output from the range start and sends it to the encoder. The
     * effects see it at the source millisecond that [pos] falls in.
     */
    protected void process(long pos) {
        mBundle.makeSurfaceCurrent();
        GLES20.glViewport(0, 0, mViewport.getWidth(), mViewport.getHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        TimeBundle timeBundle = new TimeBundle(mIndex, sourceMsAt(pos));
        drawFrame(mDrawer, CoreTimeUtils.nano2milli(mPosition + pos), timeBundle, mViewport);
        mBundle.encodeFrame(mPosition + pos);
    }

    /**
     * The source millisecond whose output time span holds [pos]: the last one starting at or before
     * it.
     */
    protected int sourceMsAt(long pos) {
        int found = Arrays.binarySearch(mTimePointersNs, pos);
        int index = found >= 0 ? found : -found - 2;
        return Math.max(0, Math.min(index, mTimePointersNs.length - 1));
    }
}
