// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
package com.fenriro.sdk.player;

import android.graphics.Bitmap;
import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.input.IInput;
import com.fenriro.sdk.output.IOutput;
import com.fenriro.sdk.types.FullImageData;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renders the input's frame, unchanged, to every output. In LOOP mode, while playing, it renders
 * whenever the input, the outputs or the mode change; in MANUAL mode only on render().
 */
public final class Player extends VerifyCloseable {
    public enum RenderMode {
        LOOP,
        MANUAL
    }

    private static final int DEFAULT_WIDTH = 720;
    private static final int DEFAULT_HEIGHT = 1280;

    private final EffectPlayer mEffectPlayer =
            EffectPlayer.create(EffectPlayerConfiguration.create(DEFAULT_WIDTH, DEFAULT_HEIGHT));
    private final CopyOnWriteArrayList<IOutput> mOutputs = new CopyOnWriteArrayList<>();
    private volatile IInput mInput;
    private volatile RenderMode mRenderMode = RenderMode.LOOP;
    private volatile boolean mPlaying;

    public Player() {
        super("Player");
    }

    public EffectPlayer getEffectPlayer() {
        return mEffectPlayer;
    }

    public Effect load(String path) {
        return mEffectPlayer.effectManager().load(path);
    }

    public void use(IInput input) {
        final IInput previous = mInput;
        if (previous != null && previous != input) {
            previous.setFrameListener(null);
        }
        mInput = input;
        input.setFrameListener(this::renderIfLooping);
        renderIfLooping();
    }

    /**
     * The output replaces all the outputs in use.
     */
    public void use(IOutput output) {
        mOutputs.clear();
        mOutputs.add(output);
        renderIfLooping();
    }

    public void addOutput(IOutput output) {
        mOutputs.addIfAbsent(output);
        renderIfLooping();
    }

    public void removeOutput(IOutput output) {
        mOutputs.remove(output);
    }

    public void setRenderMode(RenderMode renderMode) {
        mRenderMode = renderMode;
        renderIfLooping();
    }

    public void play() {
        mPlaying = true;
        renderIfLooping();
    }

    public void pause() {
        mPlaying = false;
    }

    /**
     * Renders one frame now; nothing happens while the input has no frame.
     */
    public synchronized void render() {
        final IInput input = mInput;
        final Bitmap frame = input != null ? input.frame() : null;
        if (frame == null) {
            return;
        }
        mEffectPlayer.pushFrame(new FullImageData(frame,
                new FullImageData.Orientation(CameraOrientation.DEG_0, false, 0)));
        for (IOutput output : mOutputs) {
            output.onFrame(frame);
        }
    }

    @Override
    public void close() {
        pause();
        final IInput input = mInput;
        if (input != null) {
            input.setFrameListener(null);
        }
        mInput = null;
        mOutputs.clear();
        super.close();
    }

    private void renderIfLooping() {
        if (mPlaying && mRenderMode == RenderMode.LOOP) {
            render();
        }
    }
}
