/*
 * A Handler subclass whose constructor accepts a BridgeActivity but stores nothing from it.
 */
package com.meldelix.basic.activity;

import android.os.Handler;

class ActivityHandler extends Handler{

    ActivityHandler(BridgeActivity activity) {
    }
}
