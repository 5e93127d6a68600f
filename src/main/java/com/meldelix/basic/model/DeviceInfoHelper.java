/*
 * Collects device identity, screen and network facts from the Application passed to the
 * constructor. getImei reads from a Context it is handed, while the other methods use the stored
 * application. The id getters return "" rather than null, and getDeviceInfo returns its fields as
 * one JSON string.
 */
package com.meldelix.basic.model;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.meldelix.basic.core.BasicSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHelper {

    /**
     * Shared by getDeviceId, getDeviceInfo and isNetworkConnected, so those methods need a
     * non-null application from the constructor.
     */
    private Application app;

    public DeviceInfoHelper(Application application) {
        app = application;
    }

    /**
     * "" when the IMEI can't be read (no READ_PHONE_STATE, no phone, or API 29+ without privilege).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // TelephonyManager.getImei exists only from API 26, so older devices fall back to
            // getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei();
            } else {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            BasicSDKLog.e("getImei error: " + Log.getStackTraceString(e));
        }
        return imei == null ? "" : imei;
    }

    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        // ANDROID_ID can come back null, and that case is mapped to "".
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Device and full screen size in pixels (screen_width, screen_height), as a JSON object.
     */
    public String getDeviceInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics gives the whole display, system bars included, so on a 1080x2400 panel it
        // reports 1080 and 2400 even when the bars are showing.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", getDeviceId());
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("os_version", Build.VERSION.RELEASE);
            jsonObject.put("sdk_int", Build.VERSION.SDK_INT);
            jsonObject.put("screen_width", metrics.widthPixels);
            jsonObject.put("screen_height", metrics.heightPixels);
            jsonObject.put("density", metrics.densityDpi);
        } catch (JSONException e) {
            // If a put fails, the fields added before it are still returned.
            BasicSDKLog.e(Log.getStackTraceString(e));
        }
        return jsonObject.toString();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When no network is active this is null, and the method returns false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
