/*
 * Lists pixel buffer layouts and derives each constant's pixel format, color standard, color range
 * and component count from its I420 flag and from substrings of its own name. I420 constants get a
 * standard and range but no pixel format and zero components. The RGBA constant gets
 * PixelFormat.RGBA and 4 components, with null standard and range.
 */
package com.fenriro.sdk.frame;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.types.PixelFormat;

public enum FramePixelBufferFormat {
    BPC8_RGBA(false),
    I420_BT601_FULL(true),
    I420_BT601_VIDEO(true),
    I420_BT709_FULL(true),
    I420_BT709_VIDEO(true);

    private final int mPixelComponents;
    private final PixelFormat mPixelFmt;
    private final boolean mIsI420;
    private final ColorStd mStd;
    private final ColorRange mRng;

    /**
     * toString() returns the constant's name here: I420_BT709_VIDEO has no "BT601", so it gets
     * BT709, and contains "VIDEO", so it gets the VIDEO range.
     */
    FramePixelBufferFormat(boolean is_i420) {
        mIsI420 = is_i420;
        if (mIsI420) {
            mPixelFmt = null;
            mStd = (toString().contains("BT601")) ? ColorStd.BT601 : ColorStd.BT709;
            mRng = (toString().contains("VIDEO")) ? ColorRange.VIDEO : ColorRange.FULL;
            mPixelComponents = 0;
        } else {
            if (toString().contains("RGBA")) {
                mPixelFmt = PixelFormat.RGBA;
                mPixelComponents = 4;
            } else {
                mPixelFmt = null;
                mPixelComponents = 0;
            }
            mStd = null;
            mRng = null;
        }
    }

    public ColorRange getColorRange() {
        return mRng;
    }

    public ColorStd getColorStandard() {
        return mStd;
    }

    /**
     * Number of component per pixel.
     * Non-zero value for RGB formats only
     * @return number of components per pixel
     */
    public int getPixelComponents() {
        return mPixelComponents;
    }

    public PixelFormat getPixelFormat() {
        return mPixelFmt;
    }

    public boolean isBpc8() { return !mIsI420; }
    public boolean isI420() { return mIsI420; }
}
