package com.fenriro.sdk.core.ui;

import androidx.annotation.Nullable;

/**
 * A value posted through LiveData that is meant to be acted on once, such as a message or a
 * navigation step. getContentIfNotHandled hands the content out the first time and null after
 * that, so an observer that is attached again does not repeat the action; peekContent always
 * returns it.
 */
public class Event<T> {

    private final T content;

    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content and marks the event as handled, or null if it was already handled.
     */
    @Nullable
    public synchronized T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }

    /**
     * Returns the content whether or not the event was handled, and leaves it unhandled.
     */
    public T peekContent() {
        return content;
    }

    public boolean getHasBeenHandled() {
        return hasBeenHandled;
    }

    @Override
    public String toString() {
        return "Event(content=" + content + ", hasBeenHandled=" + hasBeenHandled + ")";
    }
}
