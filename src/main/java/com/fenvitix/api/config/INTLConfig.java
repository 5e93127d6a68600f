/*
 * Reads the SDK's switches from a properties file in the game's assets. The file is loaded on the
 * first lookup and cached in sConfig. getConfig trims the value and counts only "1" or a
 * case-insensitive "true" as on. Any other non-empty value, including one of only spaces, is off,
 * and a missing or empty key gives the default.
 */
package com.fenvitix.api.config;

import android.app.Activity;
import android.util.Log;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's switches, read once from the INTLConfig.ini file shipped in the game's assets
 * ("KEY = value" lines, # comments; 1 or true is on).
 */
public class INTLConfig {
    private static final String CONFIG_FILE = "INTLConfig.ini";
    private static Properties sConfig;

    public static boolean getConfig(String key, boolean defaultValue) {
        String value = load().getProperty(key);
        if (EmptyUtils.isEmpty(value)) {
            return defaultValue;
        }
        value = value.trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static synchronized Properties load() {
        if (sConfig != null) {
            return sConfig;
        }
        Properties config = new Properties();
        Activity activity = INTLSDK.getActivity();
        // Without an activity the empty Properties is returned but not cached, so a call after
        // INTLSDK.initialize reads the file again.
        if (activity == null) {
            INTLLog.w("INTLConfig: INTLSDK.getActivity() is null, defaults are used");
            return config;
        }
        try {
            InputStream in = activity.getAssets().open(CONFIG_FILE);
            try {
                config.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            INTLLog.w("INTLConfig: can't read " + CONFIG_FILE + ", defaults are used\n" + Log.getStackTraceString(e));
        }
        // Cached even when the read failed, so a missing file is tried only once and defaults hold
        // from then on.
        sConfig = config;
        return sConfig;
    }
}
