package com.meldelix.basic.model;

import android.app.Application;

/**
 * Holds the application the SDK was initialized with.
 */
public class MeldelixPackage {
    private Application app;

    public MeldelixPackage(Application application) {
        app = application;
    }
}
