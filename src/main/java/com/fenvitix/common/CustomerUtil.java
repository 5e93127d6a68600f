package com.fenvitix.common;

import android.content.Context;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

/**
 * Setup of the customer service. The context may be null: the SDK's activity is used then.
 */
public class CustomerUtil {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        INTLLog.i("CustomerUtil initialize, activity : " + INTLSDK.getActivity());
    }
}
