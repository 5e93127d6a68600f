/*
 * Application subclass that runs the parent's setup, then passes itself to SDKUtils.initApp.
 */
package com.utils.core;

import com.ano.gshell.AnoApplication;

public class SDKApplication extends AnoApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKUtils.initApp(this);
    }

}
