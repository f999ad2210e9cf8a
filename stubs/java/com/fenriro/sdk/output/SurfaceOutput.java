// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.output;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Draws each frame on the holder's surface, fitted inside it, and draws the last frame again
 * whenever the surface changes.
 */
public final class SurfaceOutput implements IOutput, SurfaceHolder.Callback {
    private final SurfaceHolder mHolder;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ContentMode mContentMode = ContentMode.ASPECT_FIT;
    private Bitmap mFrame;
    private boolean mClosed;

    public SurfaceOutput(SurfaceHolder holder) {
        mHolder = holder;
        holder.addCallback(this);
    }

    public void setContentMode(ContentMode contentMode) {
        mContentMode = contentMode;
        draw();
    }

    @Override
    public void onFrame(Bitmap frame) {
        synchronized (this) {
            mFrame = frame;
        }
        draw();
    }

    public synchronized void close() {
        mClosed = true;
        mFrame = null;
        mHolder.removeCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        draw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private synchronized void draw() {
        final Bitmap frame = mFrame;
        final Surface surface = mHolder.getSurface();
        if (mClosed || frame == null || frame.isRecycled() || surface == null || !surface.isValid()) {
            return;
        }
        final Canvas canvas;
        try {
            canvas = mHolder.lockCanvas();
        } catch (RuntimeException e) {
            return;
        }
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            // ASPECT_FIT: the whole frame is shown, centred, at the largest scale that fits.
            final float scale = Math.min(canvas.getWidth() / (float) frame.getWidth(),
                    canvas.getHeight() / (float) frame.getHeight());
            final float w = frame.getWidth() * scale;
            final float h = frame.getHeight() * scale;
            final float left = (canvas.getWidth() - w) / 2f;
            final float top = (canvas.getHeight() - h) / 2f;
            canvas.drawBitmap(frame, null, new RectF(left, top, left + w, top + h), mPaint);
        } finally {
            mHolder.unlockCanvasAndPost(canvas);
        }
    }
}
