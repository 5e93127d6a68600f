package com.meldelix.basic.model;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings (e.g. to grant a permission denied for good).
 */
public class SettingsNavigator {

    private static Application app;

    public SettingsNavigator(Application application) {
        app = application;
    }

    public static void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", app.getPackageName(), null));
        // Started from the application context, outside any activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
