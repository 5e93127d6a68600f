/*
 * Receives a game activity's result and destroy events, as forwarded by FacebookLifeCycleObserver.
 */
package com.fenvitix.core.interfaces;

import android.content.Intent;

public interface IActivityEventHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
