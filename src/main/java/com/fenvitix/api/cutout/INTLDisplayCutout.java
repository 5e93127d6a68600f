/*
 * Measures the notch of the activity the SDK currently shows its UI from and reports it as JSON to
 * one registered observer. loadDisplayCutoutData reads the decor view's root window insets and
 * builds has_cutout plus four safe insets. It calls the observer on the caller's own thread. A
 * missing activity or observer ends the call after a log line.
 */
package com.fenvitix.api.cutout;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import org.json.JSONObject;

/**
 * Reads the display cutout (notch) of the current activity's window (Android 9 and above; none
 * below) and tells the observer set with setCutoutObserver.
 */
public class INTLDisplayCutout {
    /**
     * One observer at a time: setting another replaces it, and setting null stops reports.
     */
    private static INTLCutoutObserver sObserver;

    public static void setCutoutObserver(INTLCutoutObserver observer) {
        sObserver = observer;
    }

    public static void loadDisplayCutoutData() {
        Activity activity = INTLSDK.getActivityCur();
        if (activity == null) {
            INTLLog.e("loadDisplayCutoutData : INTLSDK.getActivityCur() is null");
            return;
        }
        DisplayCutout cutout = null;
        // Below Android 9 the cutout stays null, so the report has has_cutout false and all four
        // insets 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // null until the window is attached
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            cutout = insets == null ? null : insets.getDisplayCutout();
        }
        // Checked only after the insets are read; without an observer no JSON is built or sent.
        if (sObserver == null) {
            INTLLog.w("loadDisplayCutoutData : no cutout observer set");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("has_cutout", cutout != null);
            json.put("safe_inset_top", cutout == null ? 0 : cutout.getSafeInsetTop());
            json.put("safe_inset_bottom", cutout == null ? 0 : cutout.getSafeInsetBottom());
            json.put("safe_inset_left", cutout == null ? 0 : cutout.getSafeInsetLeft());
            json.put("safe_inset_right", cutout == null ? 0 : cutout.getSafeInsetRight());
            INTLLog.d("loadDisplayCutoutData : " + json);
            sObserver.onCutoutNotify(json.toString());
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }
}
