/*
 * The callback that IframeAppObserver calls with each message a page posts.
 */
package com.zenvitor.files;

public interface IframeAppListener {
    void onVastEvent(String message);
}
