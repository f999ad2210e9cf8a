/*
 * Builds a video encoder for an export and an EGL window surface over the encoder's input surface,
 * then starts recording and makes that surface current. Callers draw each frame with GL and call
 * encodeFrame with its presentation time; finish waits for audio, stops recording and waits for
 * the muxer to end. Encoding errors reported through the muxer callback or by frameAvailableSoon
 * go to the listener set by setErrorListener, which finish clears first.
 */
package com.fenriro.sdk.export.internal;

import android.media.MediaFormat;

import com.fenriro.sdk.core.MediaEncodingCompletedListener;
import com.fenriro.sdk.core.encoding.AudioEncodeData;
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory;
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.export.data.ExportParams;
import com.fenriro.sdk.ve.processing.EncodingErrorListener;

import java.io.IOException;

class EncodingBundle {
    private final WindowSurface mInputSurface;
    private final MediaMuxerWrapper mMedia;
    private EncodingErrorListener mErrorListener;

    EncodingBundle(
        String mOutputPath,
        AudioEncoderThreadFactory audioEncoderThreadFactory,
        AudioEncodeData audioEncodeData,
        EglCore glContext,
        MediaFormat mMediaFormat,
        ExportParams mParams,
        MediaEncodingCompletedListener listener
    ) throws Exception {

        // A successful completion is forwarded only when the finished file's absolute path equals
        // the path of the extra audio source URI; other completions are dropped.
        MediaEncodingCompletedListener completedListener = (file, duration, e) -> {
            if (e == null) {
                if (file.getAbsolutePath().equals(audioEncodeData.getExtraAudioSourceUri().getPath()))
                    listener.onMediaEncodingCompleted(file, duration, null);
            } else {
                // Read into a local so the null check and the call see the same listener even if
                // finish() clears the field meanwhile.
                EncodingErrorListener errorListener = mErrorListener;
                if (errorListener != null)
                    errorListener.onEncodingErrorOccurred(e);
            }
        };

        try {
            mMedia = new MediaMuxerWrapper(
                completedListener,
                audioEncoderThreadFactory,
                mOutputPath,
                audioEncodeData,
                null,
                0L,
                1.f,
                mMediaFormat,
                mParams.getSize(),
                mParams.getUseHevcIfPossible()
            );
            mMedia.prepare();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            glContext.release();
            throw new IOException();
        }

        // Recording starts before the surface is made current, so GL drawing on this thread lands
        // in the encoder's input.
        mInputSurface = new WindowSurface(glContext, mMedia.getInputSurface(), true);
        mMedia.startRecording();
        mInputSurface.makeCurrent();
    }

    void setErrorListener(EncodingErrorListener listener) {
        mErrorListener = listener;
    }

    void makeSurfaceCurrent() {
        mInputSurface.makeCurrent();
    }

    void encodeFrame(long timeNs) {
        // The timestamp is set before swapBuffers so the submitted frame carries timeNs.
        mInputSurface.setPresentationTime(timeNs);
        mInputSurface.swapBuffers();
        try {
            mMedia.frameAvailableSoon();
        } catch (IllegalStateException e) {
            mMedia.onVideoEncodingFailed();
            EncodingErrorListener errorListener = mErrorListener;
            if (errorListener != null)
                errorListener.onEncodingErrorOccurred(e);
        }
    }

    public void finish() {
        // Cleared first so errors raised while shutting down are not reported.
        mErrorListener = null;
        mMedia.waitForAudioFinished();
        mMedia.stopRecording();
        mMedia.waitForFinish();
    }
}
