/*
 * Supplies a GestureDetector.OnGestureListener whose callbacks all do nothing and report every
 * event as not handled, so a subclass overrides only the gestures it needs; a detector using it
 * reports the first touch of a gesture as not handled unless onDown is overridden.
 */
package com.fenriro.sdk.veui.ui.widget.timeline;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener that ignores every gesture: subclasses override the ones they handle.
 */
public class OnGestureListenerWrapper implements GestureDetector.OnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
