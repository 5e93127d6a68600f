package com.utils.core;

import android.app.Activity;

/**
 * Keeps the game activity that SDKUtils' calls use.
 */
public class NativeHelper {
    static Activity activity;

    public static void init(Activity activity) {
        NativeHelper.activity = activity;
    }
}
