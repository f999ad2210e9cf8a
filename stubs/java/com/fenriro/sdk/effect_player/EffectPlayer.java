// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.effect_player;

import android.graphics.Bitmap;
import android.media.FaceDetector;
import com.fenriro.sdk.types.Data;
import com.fenriro.sdk.types.FullImageData;
import com.fenriro.sdk.types.PixelFormat;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Applies no effect: frames pass through unchanged. Face numbers are counted on Bitmap frames
 * with android.media.FaceDetector; other frames count no face.
 */
public final class EffectPlayer {
    private final EffectManager mEffectManager = new EffectManager();
    private final InputManager mInputManager = new InputManager();
    private final CopyOnWriteArrayList<FaceNumberListener> mFaceNumberListeners = new CopyOnWriteArrayList<>();
    private int mMaxFaces = 1;
    private FullImageData mFrame;
    private long mFrameNumber = -1;
    private int mFaces = -1;

    private EffectPlayer() {
    }

    public static EffectPlayer create(EffectPlayerConfiguration configuration) {
        return new EffectPlayer();
    }

    public EffectManager effectManager() {
        return mEffectManager;
    }

    public InputManager getInputManager() {
        return mInputManager;
    }

    public void setMaxFaces(int maxFaces) {
        mMaxFaces = maxFaces;
    }

    public void setRenderConsistencyMode(ConsistencyMode mode) {
    }

    public void playbackPlay() {
    }

    public void playbackPause() {
    }

    public void playbackStop() {
    }

    public void surfaceCreated(int width, int height) {
    }

    public void surfaceChanged(int width, int height) {
    }

    public void surfaceDestroyed() {
    }

    public void captureBlit(int width, int height) {
    }

    public void setExternalCameraTexture(int textureId, int width, int height) {
    }

    public void setUseExtCamTex(boolean use) {
    }

    public void pushFrame(FullImageData image) {
        pushFrameWithNumber(image, mFrameNumber + 1);
    }

    public void pushFrameWithNumber(FullImageData image, long frameNumber) {
        synchronized (this) {
            mFrame = image;
            mFrameNumber = frameNumber;
            mFaces = -1;
        }
        for (FaceNumberListener listener : mFaceNumberListeners) {
            listener.onFaceNumberChanged(faces());
        }
    }

    /**
     * @return the number of the last pushed frame, or -1 before the first one
     */
    public synchronized long draw() {
        return mFrameNumber;
    }

    /**
     * A listener added after a frame was pushed is told that frame's face number at once.
     */
    public void addFaceNumberListener(FaceNumberListener listener) {
        if (mFaceNumberListeners.addIfAbsent(listener) && mFrame != null) {
            listener.onFaceNumberChanged(faces());
        }
    }

    public void removeFaceNumberListener(FaceNumberListener listener) {
        mFaceNumberListeners.remove(listener);
    }

    /**
     * Returns the image's pixels in the given format; a single plane is taken as RGBA (or RGB).
     */
    public Data processImage(FullImageData image, PixelFormat format) {
        final int w = image.size.getWidth();
        final int h = image.size.getHeight();
        final byte[] rgba = new byte[w * h * 4];
        if (image.bitmap != null) {
            final Bitmap bitmap = image.bitmap.getConfig() == Bitmap.Config.ARGB_8888
                    ? image.bitmap : image.bitmap.copy(Bitmap.Config.ARGB_8888, false);
            bitmap.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        } else if (image.planes.length == 1) {
            // Rows shorter than 4 bytes a pixel are taken as RGB.
            final int bpp = image.rowStrides[0] < w * 4 ? 3 : 4;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    for (int c = 0; c < 4; c++) {
                        rgba[(y * w + x) * 4 + c] = c < bpp
                                ? image.planes[0].get(y * image.rowStrides[0] + x * bpp + c) : (byte) 255;
                    }
                }
            }
        } else {
            yuvToRgba(image, w, h, rgba);
        }
        final int[] order = order(format);
        final ByteBuffer out = ByteBuffer.allocateDirect(w * h * order.length);
        for (int p = 0; p < w * h; p++) {
            for (int c : order) {
                out.put(rgba[p * 4 + c]);
            }
        }
        out.rewind();
        return new Data(out);
    }

    private static int[] order(PixelFormat format) {
        switch (format) {
            case RGB: return new int[]{0, 1, 2};
            case BGR: return new int[]{2, 1, 0};
            case BGRA: return new int[]{2, 1, 0, 3};
            case ARGB: return new int[]{3, 0, 1, 2};
            default: return new int[]{0, 1, 2, 3};
        }
    }

    private static void yuvToRgba(FullImageData image, int w, int h, byte[] rgba) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int lum = sample(image, 0, x, y);
                final int u = sample(image, 1, x / 2, y / 2) - 128;
                final int v = sample(image, 2, x / 2, y / 2) - 128;
                final int i = (y * w + x) * 4;
                rgba[i] = clamp(lum + 1.402f * v);
                rgba[i + 1] = clamp(lum - 0.344f * u - 0.714f * v);
                rgba[i + 2] = clamp(lum + 1.772f * u);
                rgba[i + 3] = (byte) 255;
            }
        }
    }

    private static int sample(FullImageData image, int plane, int x, int y) {
        return image.planes[plane].get(y * image.rowStrides[plane] + x * image.pixelStrides[plane]) & 0xFF;
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    private synchronized int faces() {
        if (mFaces < 0) {
            mFaces = mFrame != null && mFrame.bitmap != null ? countFaces(mFrame.bitmap, Math.max(1, mMaxFaces)) : 0;
        }
        return mFaces;
    }

    private static int countFaces(Bitmap bitmap, int maxFaces) {
        try {
            // FaceDetector takes RGB_565 images of even width.
            final Bitmap rgb = bitmap.copy(Bitmap.Config.RGB_565, false);
            final int width = rgb.getWidth() & ~1;
            if (width == 0) {
                return 0;
            }
            final Bitmap even = width == rgb.getWidth() ? rgb : Bitmap.createBitmap(rgb, 0, 0, width, rgb.getHeight());
            return new FaceDetector(width, even.getHeight(), maxFaces).findFaces(even, new FaceDetector.Face[maxFaces]);
        } catch (RuntimeException | LinkageError e) {
            return 0;
        }
    }
}
