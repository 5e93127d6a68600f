/*
 * A WebActivity that creates an ActivityHandler for itself whenever it is constructed.
 */
package com.meldelix.basic.activity;

public class BridgeActivity extends WebActivity {
    public BridgeActivity() {
        new ActivityHandler(this);
    }
}
