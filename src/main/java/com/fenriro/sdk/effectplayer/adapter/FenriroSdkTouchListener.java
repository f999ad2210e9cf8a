/*
 * Converts a view's touch events into pointer positions in normalized device coordinates and
 * forwards them to an EditorInputManager. onTouch picks the began, moved, ended or cancelled
 * callback from the masked action, and event2Touch builds the map of pointer id to TouchParams.
 * That map is one static instance, cleared and refilled on each event, so every listener shares it
 * and the next event overwrites a map already handed out.
 */
package com.fenriro.sdk.effectplayer.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.fenriro.sdk.core.EditorInputManager;
import com.fenriro.sdk.core.params.TouchParams;

import java.util.HashMap;

/**
 * On touch listeners that forwarding touch events to the {@link EditorInputManager}.
 */
public class FenriroSdkTouchListener implements View.OnTouchListener {

    private final EditorInputManager inputManager;
    private static HashMap<Long, TouchParams> map = new HashMap<>(1);

    public FenriroSdkTouchListener(EditorInputManager inputManager) {
        this.inputManager = inputManager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        final EditorInputManager im = inputManager;
        // With no manager the event is still consumed, but nothing is forwarded.
        if (im == null) {
            return true;
        }
        final HashMap<Long, TouchParams> t = event2Touch(v, e);
        final int maskedAction = e.getActionMasked();
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                inputManager.onTouchesBegan(t);
                return true;
            case MotionEvent.ACTION_MOVE:
                inputManager.onTouchesMoved(t);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                inputManager.onTouchesEnded(t);
                return true;
            case MotionEvent.ACTION_CANCEL:
                inputManager.onTouchesCancelled(t);
                return true;
            default:
                // Unlisted actions are left unconsumed. The shared map has already been refilled
                // by event2Touch by this point.
                return false;
        }

    }

    /**
     * Translate motion event to the NDC of rendering surface. If action is ACTION_MOVE perform
     * translation of all pointers.
     *
     * @param v the view specified the rendering surface.
     * @param e motion event
     */
    private static HashMap<Long, TouchParams> event2Touch(View v, MotionEvent e) {
        final int action = e.getActionMasked();
        int start, end;
        // A move event carries every active pointer, while the other actions concern only the
        // pointer at the action index.
        if (action == MotionEvent.ACTION_MOVE) {
            start = 0;
            end = e.getPointerCount();
        } else {
            start = e.getActionIndex();
            end = start + 1;
        }
        map.clear();
        for (int i = start; i < end; i++) {
            // X maps 0..width to -1..1, and Y is flipped so the bottom edge is -1. For example, a
            // width of 200 gives x = 2*(50/200)-1 = -0.5 at x 50, and a height of 400 gives y =
            // 2*(300/400)-1 = 0.5 at y 100.
            float x = 2f * (e.getX(i) / (float) v.getWidth()) - 1f,
                    y = 2f * (((float) v.getHeight() - e.getY(i)) / (float) v.getHeight()) - 1f;
            long id = (long) e.getPointerId(i);
            map.put(id, new TouchParams(x, y, id));
        }
        return map;
    }


}
