/*
 * Schedules one alarm for each LocalPushModel, serialized into the extras under EXTRA_MODEL for
 * LocalPushService to read. Every pushId that schedules without error is added to a string set in
 * private SharedPreferences. cancel walks that stored set, so it also reaches alarms set in an
 * earlier process, and then clears the set.
 */
package com.meldelix.basic.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meldelix.basic.core.BasicSDKLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sets one alarm per LocalPushModel; LocalPushService posts its notification when it fires.
 * The ids set are kept in SharedPreferences, so cancel also reaches alarms set before a restart.
 */
public class LocalPushScheduler {

    public static final String ACTION_LOCAL_PUSH = "com.meldelix.basic.push.LOCAL_PUSH";
    public static final String EXTRA_MODEL = "model";
    private static final String PREFS = "meldelix_local_push";
    private static final String KEY_IDS = "push_ids";

    public static void schedule(Activity activity, Map<Integer, LocalPushModel> pushModels) {
        Context appContext = activity.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied, because the set returned by getStringSet must not be modified in place.
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
        for (LocalPushModel model : pushModels.values()) {
            try {
                Map<String, Serializable> extras = new HashMap<>();
                // Stored as the serialized string; LocalPushService reads it back with
                // getStringExtra.
                extras.put(EXTRA_MODEL, LocalPushModel.serialize(model));
                AlarmScheduler.scheduleAlarm(appContext, model.pushId, model.time, ACTION_LOCAL_PUSH, extras);
                // Added only after scheduleAlarm returns, so a model whose alarm fails is not
                // recorded.
                ids.add(String.valueOf(model.pushId));
                BasicSDKLog.d("local push " + model.pushId + " at " + model.time);
            } catch (Exception e) {
                BasicSDKLog.e("schedule local push error: " + Log.getStackTraceString(e));
            }
        }
        // Written once after the loop. If ids {"3"} are stored and models 3 and 5 are scheduled,
        // the result is {"3","5"}.
        prefs.edit().putStringSet(KEY_IDS, ids).apply();
    }

    public static void cancel(Activity activity) {
        Context appContext = activity.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String id : prefs.getStringSet(KEY_IDS, new HashSet<String>())) {
            // Each id was stored with String.valueOf, so parseInt recovers the pushId used when it
            // was scheduled.
            AlarmScheduler.cancelAlarm(appContext, ACTION_LOCAL_PUSH, Integer.parseInt(id));
        }
        // The whole set is removed after every stored alarm has been cancelled.
        prefs.edit().remove(KEY_IDS).apply();
    }
}
