package com.garnotia.shadows;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device's encoder input surface, which Robolectric's MediaCodec lacks: the
 * surface made by {@link #createInputSurface()} is bound to its codec, and each frame swapped onto
 * it through EGL ({@link ShadowEncoderEGL14}) is queued into the codec as one input buffer at the
 * frame's presentation time. Robolectric's codec then passes it on to the muxer as is.
 */
@Implements(MediaCodec.class)
public class ShadowEncoderMediaCodec extends ShadowMediaCodec {

    private static final long TIMEOUT_US = 100_000L;
    private static final Map<Surface, MediaCodec> INPUT_SURFACES =
        Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private MediaCodec codec;

    private long lastTimeUs;

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        INPUT_SURFACES.put(surface, codec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(new byte[0], lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * Queues a frame drawn on {@code surface}, when it is the input surface of an encoder.
     */
    static void onFrameSwapped(Surface surface, byte[] frame, long timeUs) {
        MediaCodec codec = INPUT_SURFACES.get(surface);
        if (codec != null) {
            ShadowEncoderMediaCodec shadow = Shadow.extract(codec);
            shadow.queue(frame, timeUs, 0);
        }
    }

    private void queue(byte[] data, long timeUs, int flags) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            throw new IllegalStateException("No free encoder input buffer");
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.put(data);
        codec.queueInputBuffer(index, 0, data.length, timeUs, flags);
        lastTimeUs = timeUs;
    }
}
