/*
 * Turns a still picture into a video segment. The constructor creates a GL texture and loads the
 * picture into it through the loader and scaler. decode steps through the duration one frame
 * interval at a time, reports each position in milliseconds, and hands it to the inherited
 * process; drawFrame draws the picture texture with identity matrices. After the loop it logs
 * timing statistics and deletes the texture, and encoding errors are only logged.
 */
package com.fenriro.sdk.export.internal;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.ext.SdkLogger;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.media.RecordingParams;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;
import com.fenriro.sdk.ve.slideshow.Scaler;
import com.fenriro.sdk.ve.slideshow.TextureLoader;

import java.util.concurrent.TimeUnit;

class PictureExportWork extends BaseExportWork {
    private static final String TAG = "ExportTask";

    private final float[] mIdentity = new float[16];
    final long mDurationNs;
    private final int mTextureID;

    PictureExportWork(
        ExportParams params, int index,
        long position, long duration,
        GLEffectsDrawer drawer,
        EncodingBundle bundle,
        long[] fxList,
        float[] stMatrix,
        TextureLoader loader, Scaler scaler
    ) {
        super(params, index, position, drawer, bundle, fxList, stMatrix);

        Matrix.setIdentityM(mIdentity, 0);
        mDurationNs = duration;
        mTextureID = BnBGLUtils.makeTexture();
        loader.load(mTextureID, scaler);
    }

    @Override
    protected void stop() {
        SdkLogger.INSTANCE.debug(TAG, "Stop exporting picture");
    }

    @Override
    protected void decode(OnProcessedPositionListener listener) {
        long started = SystemClock.elapsedRealtimeNanos();
        // Frame interval in nanoseconds, for example 1_000_000_000 / 30 = 33_333_333 at 30 fps.
        long n_frame = TimeUnit.SECONDS.toNanos(1) / RecordingParams.getVideoFrameRate();
        // Integer division drops any partial frame: a 1 s duration at 30 fps gives 30 frames, and
        // a duration shorter than one interval gives 0, so the loop is skipped.
        long numFrames = mDurationNs / n_frame;

        for(int i = 0; i < numFrames; i++) {
            // Positions start at 0 within this segment.
            long pos = i * n_frame;
            listener.onProcess(CoreTimeUtils.nano2milli(pos));
            process(pos);
        }
        printDoneMessage(started, SystemClock.elapsedRealtimeNanos(), numFrames);
        // The texture is deleted only after every frame is drawn.
        GLES20.glDeleteTextures(1, new int[] { mTextureID }, 0);
    }

    @Override
    public void onEncodingErrorOccurred(Throwable e) {
        SdkLogger.INSTANCE.warning(TAG, "Failed to encode picture video frame", e);
    }

    private void printDoneMessage(long started, long finished, long numFrames) {
        long totalTimeNs = finished - started;
        String doneTimeStr = CoreTimeUtils.formatNsToMs(totalTimeNs);
        // Guards the division when no frames were produced.
        long avgFrameSpeedNs = numFrames > 0 ? totalTimeNs / numFrames : 0;

        String avgFrameSpeedMsg = "num frames = " + numFrames + ", AVG frame speed = "
            + avgFrameSpeedNs + " ms. "
            + "Time = " + doneTimeStr + " ms";
        SdkLogger.INSTANCE.debug(TAG, "Video processing stats: " + avgFrameSpeedMsg);
    }

    @Override
    protected void drawFrame(GLEffectsDrawer drawer, float pos, TimeBundle timeBundle, GlViewport rect) {
        // The same identity matrix is passed for both matrix arguments.
        drawer.drawTexture(pos, mTextureID, timeBundle, rect, mIdentity, mIdentity, 0, false);
    }
}
