// Stand-in for the engine's camera (device and encoder), which cannot run here: plain behaviour.
package com.fenriro.android.sdk.camera;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A camera that makes frames itself: solid RGBA frames on the main thread at 30 fps, whose
 * colour tells the lens apart and brightens with the zoom, the torch and the exposure point.
 * A recording writes every frame it makes, raw, into the given file, and reports the clip's
 * duration played at the recording speed.
 */
public class EngineCamera {
    public static final int FRAME_WIDTH = 90;
    public static final int FRAME_HEIGHT = 160;
    public static final float MAX_ZOOM = 4f;
    private static final long FRAME_INTERVAL_MS = 33;

    public interface Listener {
        void onFrame(ByteBuffer rgba, int width, int height, long frameNumber);

        void onRecordingFinished(File file, long durationMs);

        void onError(Exception error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Listener mListener;
    private final ByteBuffer mFrame = ByteBuffer.allocateDirect(FRAME_WIDTH * FRAME_HEIGHT * 4);
    private Facing mFacing = Facing.FRONT;
    private boolean mOpened;
    private boolean mTorch;
    private float mZoom = 1f;
    private float mExposure = 0.5f;
    private long mFrameNumber;
    private FileOutputStream mRecording;
    private File mRecordingFile;
    private long mRecordingStartMs;
    private float mRecordingSpeed = 1f;

    private final Runnable mFrameLoop = new Runnable() {
        @Override
        public void run() {
            if (!mOpened) return;
            emitFrame();
            mHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public EngineCamera(Listener listener) {
        mListener = listener;
    }

    public void open(Facing facing) {
        mFacing = facing;
        if (!mOpened) {
            mOpened = true;
            mHandler.post(mFrameLoop);
        }
    }

    public void close() {
        stopRecording();
        mOpened = false;
        mHandler.removeCallbacks(mFrameLoop);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public Facing getFacing() {
        return mFacing;
    }

    /** Switching the lens turns the torch off and resets the zoom, as a real lens change does. */
    public void setFacing(Facing facing) {
        if (facing != mFacing) {
            mTorch = false;
            mZoom = 1f;
        }
        mFacing = facing;
    }

    public void setTorch(boolean enabled) {
        mTorch = enabled;
    }

    public boolean isTorchEnabled() {
        return mTorch;
    }

    public void setZoom(float zoom) {
        mZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
    }

    public float getZoom() {
        return mZoom;
    }

    /** The point is given in fractions of the frame (0..1); the exposure follows its height. */
    public void setExposurePoint(float x, float y) {
        mExposure = Math.max(0f, Math.min(1f, y));
    }

    public boolean isRecording() {
        return mRecording != null;
    }

    public void startRecording(File file, float speed) throws IOException {
        stopRecording();
        mRecording = new FileOutputStream(file);
        mRecordingFile = file;
        mRecordingSpeed = speed;
        mRecordingStartMs = SystemClock.uptimeMillis();
    }

    public void stopRecording() {
        if (mRecording == null) return;
        final FileOutputStream stream = mRecording;
        mRecording = null;
        try {
            stream.close();
            final long realMs = SystemClock.uptimeMillis() - mRecordingStartMs;
            mListener.onRecordingFinished(mRecordingFile, (long) (realMs / mRecordingSpeed));
        } catch (IOException e) {
            mListener.onError(e);
        }
    }

    /** The frame shown now, as a picture. */
    public Bitmap takePhoto() {
        fillFrame();
        final Bitmap photo = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        mFrame.rewind();
        photo.copyPixelsFromBuffer(mFrame);
        mFrame.rewind();
        return photo;
    }

    private void fillFrame() {
        final int level = (int) Math.min(255, 80 + mZoom * 20 + (mTorch ? 60 : 0) + mExposure * 60);
        final byte r = (byte) (mFacing == Facing.FRONT ? level : 40);
        final byte g = (byte) 40;
        final byte b = (byte) (mFacing == Facing.BACK ? level : 40);
        mFrame.clear();
        while (mFrame.hasRemaining()) {
            mFrame.put(r).put(g).put(b).put((byte) 255);
        }
        mFrame.rewind();
    }

    private void emitFrame() {
        fillFrame();
        mFrameNumber++;
        if (mRecording != null) {
            try {
                final byte[] bytes = new byte[mFrame.remaining()];
                mFrame.get(bytes);
                mFrame.rewind();
                mRecording.write(bytes);
            } catch (IOException e) {
                mRecording = null;
                mListener.onError(e);
            }
        }
        mListener.onFrame(mFrame, FRAME_WIDTH, FRAME_HEIGHT, mFrameNumber);
    }
}
