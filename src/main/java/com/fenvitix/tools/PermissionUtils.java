package com.fenvitix.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage read/write permission: asks for it, and once the user has refused it for good, lets the
 * caller offer the app's settings instead.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE_STORAGE = 1001;
    private static final String PREFS = "intl_permissions";
    private static final String KEY_ASKED = "storage_asked";
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionCallBackInterface {
        void onPopupPermissionDialog();
    }

    private static final PermissionUtils instance = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return instance;
    }

    /**
     * True when both are granted. Otherwise asks for them, or, when they were asked before and
     * Android will show no rationale (refused for good), calls onPopupPermissionDialog.
     */
    public boolean checkWRPermissionGranted(Activity activity, PermissionCallBackInterface callBack) {
        boolean granted = true;
        boolean rationale = false;
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            return true;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ASKED, false) && !rationale) {
            if (callBack != null) {
                callBack.onPopupPermissionDialog();
            }
        } else {
            prefs.edit().putBoolean(KEY_ASKED, true).apply();
            ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_CODE_STORAGE);
        }
        return false;
    }
}
