package com.meldelix.basic.activity;

import android.app.Activity;

/**
 * Target of loadUrl when type is 3; receives "type" and "url" extras.
 */
public class BridgeActivity extends Activity {
    public BridgeActivity() {
        new ActivityHandler(this);
    }
}
