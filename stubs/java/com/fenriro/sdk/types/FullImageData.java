// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.types;

import android.graphics.Bitmap;
import android.util.Size;
import com.fenriro.sdk.effect_player.CameraOrientation;
import java.nio.ByteBuffer;

/**
 * One input image: a Bitmap, one packed plane, or three YUV planes.
 */
public final class FullImageData {
    public static final class Orientation {
        public final CameraOrientation cameraOrientation;
        public final boolean requireMirroring;
        public final int faceOrientation;

        public Orientation(CameraOrientation cameraOrientation, boolean requireMirroring, int faceOrientation) {
            this.cameraOrientation = cameraOrientation;
            this.requireMirroring = requireMirroring;
            this.faceOrientation = faceOrientation;
        }
    }

    public final Size size;
    public final Bitmap bitmap;
    public final ByteBuffer[] planes;
    public final int[] rowStrides;
    public final int[] pixelStrides;
    public final Orientation orientation;

    public FullImageData(Bitmap bitmap, Orientation orientation) {
        this(new Size(bitmap.getWidth(), bitmap.getHeight()), bitmap, null, null, null, orientation);
    }

    public FullImageData(ByteBuffer plane, Size size, int rowStride, Orientation orientation) {
        this(size, null, new ByteBuffer[]{plane}, new int[]{rowStride}, new int[]{4}, orientation);
    }

    public FullImageData(Size size, ByteBuffer plane0, ByteBuffer plane1, ByteBuffer plane2,
                         int rowStride0, int rowStride1, int rowStride2,
                         int pixelStride0, int pixelStride1, int pixelStride2,
                         Orientation orientation) {
        this(size, null, new ByteBuffer[]{plane0, plane1, plane2},
                new int[]{rowStride0, rowStride1, rowStride2},
                new int[]{pixelStride0, pixelStride1, pixelStride2}, orientation);
    }

    private FullImageData(Size size, Bitmap bitmap, ByteBuffer[] planes, int[] rowStrides,
                          int[] pixelStrides, Orientation orientation) {
        this.size = size;
        this.bitmap = bitmap;
        this.planes = planes;
        this.rowStrides = rowStrides;
        this.pixelStrides = pixelStrides;
        this.orientation = orientation;
    }
}
