package com.fenvitix;

/**
 * Widths measured on screen: the page frame and the chat window, in pixels (0 until measured).
 */
public class ChatConfig {
    public static int frameLayoutWidth;
    public static int chatWindowWidth;
}
