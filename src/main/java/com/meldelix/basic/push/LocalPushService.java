/*
 * Runs when a LocalPushScheduler alarm starts it. It reads the serialized LocalPushModel from the
 * intent, posts one notification, and stops itself. Any error while parsing or posting is logged,
 * and the service still stops.
 */
package com.meldelix.basic.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.meldelix.basic.core.BasicSDKLog;

/**
 * Started by a LocalPushScheduler alarm: posts the notification of the LocalPushModel in its extras.
 */
public class LocalPushService extends Service {

    private static final String CHANNEL_ID = "local_push";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or a missing extra posts nothing and falls through to stopSelf.
            String data = intent == null ? null : intent.getStringExtra(LocalPushScheduler.EXTRA_MODEL);
            if (data != null) {
                notify(LocalPushModel.deserialize(data));
            }
        } catch (Exception e) {
            BasicSDKLog.e("local push error: " + Log.getStackTraceString(e));
        }
        // stopSelf(startId) stops the service only if no newer start has arrived, so overlapping
        // alarms are each handled.
        stopSelf(startId);
        // If the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    private void notify(LocalPushModel model) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26. Creating the same id again does not add a second
            // channel. The channel is named after the app label.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Tapping the notification opens the activity that set the push.
        Intent open = new Intent(this, model.activityClass);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using pushId as the request code gives each push its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, model.pushId, open, PendingIntent.FLAG_UPDATE_CURRENT);
        // Falls back to a system icon when the application declares none, because a notification
        // without a small icon cannot be posted.
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(model.title)
                .setContentText(model.content)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Grouping is optional; with a null group the notification stands alone.
        if (model.group != null) {
            builder.setGroup(model.group);
        }
        // Tag and pushId together identify the notification, so a later push with the same pair
        // replaces it.
        manager.notify(model.tag, model.pushId, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
