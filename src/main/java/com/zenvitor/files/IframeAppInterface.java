/*
 * Object given to a WebView's JavaScript; each postMessage call from the page is forwarded to an
 * IframeAppObserver.
 */
package com.zenvitor.files;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class IframeAppInterface {

    private final Activity activity;
    private final IframeAppObserver observer;

    public IframeAppInterface(Activity activity, IframeAppObserver observer) {
        this.activity = activity;
        this.observer = observer;
    }

    /**
     * Called by the page; the message reaches the observer on the main thread.
     */
    @JavascriptInterface
    public void postMessage(String message) {
        // JavaScript interface methods run on a WebView background thread, so the call moves to
        // the UI thread before any listener runs; if the caller is already on the UI thread,
        // runOnUiThread runs it at once.
        activity.runOnUiThread(() -> observer.onVastEvent(message));
    }
}
