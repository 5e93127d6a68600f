package com.fenvitix.common;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

/**
 * Initializes the Facebook SDK once, with the SDK's activity. The app id and client token come
 * from the com.facebook.sdk.ApplicationId / ClientToken meta-data of the manifest.
 */
public class FacebookUtil {

    public static synchronized void initialize(String tag) {
        if (FacebookSdk.isInitialized()) {
            INTLLog.d("[ " + tag + " ] Facebook SDK already initialized");
            return;
        }
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[ " + tag + " ] INTLSDK.getActivity() is null, Facebook SDK not initialized");
            return;
        }
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        INTLLog.i("[ " + tag + " ] Facebook SDK initialized, app id : " + FacebookSdk.getApplicationId());
    }
}
