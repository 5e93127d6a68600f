/*
 * Thin wrappers over android.util.Log, all under the fixed tag "INTL".
 */
package com.fenvitix.foundation;

import android.util.Log;

/**
 * SDK log, written to android.util.Log under one tag.
 */
public class INTLLog {
    public static final String TAG = "INTL";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
