package com.meldelix.basic.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;
import java.util.Map;

/**
 * 为 Android 系统创建和取消 Alarm
 */
public class AlarmScheduler {
    /***
     * 调用 AlarmManager 创建 Alarm
     * @param pushId 消息编号，用作 PendingIntent 的请求码
     * @param triggerTime Alarm 激活的时间
     */
    public static void scheduleAlarm(Context appContext,
                                     int pushId,
                                     long triggerTime,
                                     String actionName,
                                     Map<String, Serializable> extraData) {

        // 创建 Alarm 激活后向其发送 ACTION 的 Pending Intent
        Intent alarmIntent = new Intent();
        alarmIntent.setAction(actionName);
        alarmIntent.setPackage(appContext.getPackageName());
        if (extraData != null) {
            for (String key : extraData.keySet()) {
                alarmIntent.putExtra(key, extraData.get(key));
            }
        }
        // The alarm starts a service with this intent. pushId as request code gives each push its
        // own PendingIntent, so alarms sharing an action don't replace each other; a reused pushId
        // gets this push's extras.
        PendingIntent pendingIntent = PendingIntent.getService(appContext, pushId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 获取 Alarm 管理器
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        // 根据 Android 的版本，使用不同的方法注册 Alarm
        int currentApiVersion = Build.VERSION.SDK_INT;
        // API 23+ uses the idle-allowed exact alarm so it can fire in Doze. API 21-22 registers it
        // as an alarm clock.
        if (currentApiVersion >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // The same PendingIntent serves as the alarm-clock show intent.
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(triggerTime, pendingIntent);
            alarmManager.setAlarmClock(info, pendingIntent);
        } else if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else {
            // Before API 19, set() was still delivered at the exact time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    /***
     * 调用 AlarmManager 取消 Alarm
     * @param pushId 消息编号，用作 PendingIntent 的请求码
     */
    public static void cancelAlarm(Context appContext, String actionName, int pushId) {
        // 创建 Alarm 激活后向其发送 ACTION 的 Pending Intent
        Intent alarmIntent = new Intent();
        alarmIntent.setAction(actionName);
        alarmIntent.setPackage(appContext.getPackageName());
        // Must match scheduleAlarm's action, package and pushId to cancel it. Extras are ignored when
        // PendingIntents are matched, so they aren't repeated here.
        PendingIntent pendingIntent = PendingIntent.getService(appContext, pushId, alarmIntent, 0);

        // 获取 Alarm 管理器
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        // 取消 Alarm
        alarmManager.cancel(pendingIntent);
    }

}
