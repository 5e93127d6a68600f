/*
 * Callback for when a chat view's scrolling ends.
 */
package com.fenvitix.listener;

public interface ChatViewScrollListener {
    void onScrollEnd();
}
