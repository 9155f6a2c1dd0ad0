/*
 * Passes each page message to every registered listener, in the order they registered.
 */
package com.zenvitor.files;

import java.util.ArrayList;
import java.util.List;

public class IframeAppObserver {

    private final List<IframeAppListener> listeners = new ArrayList<>();

    public void register(IframeAppListener listener) {
        // Nothing checks for duplicates, so a listener registered twice hears each message twice.
        listeners.add(listener);
    }

    public void onVastEvent(String message) {
        for (IframeAppListener listener : listeners) {
            listener.onVastEvent(message);
        }
    }
}
