/*
 * Turns a Unix timestamp in seconds into a date-time string, with or without the year, using the
 * device's default time zone and locale.
 */
package com.fenvitix;

import android.util.Log;

import com.fenvitix.foundation.INTLLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * 格式化
     *
     * @param time     秒数时间戳
     * @param showYear 是否显示年
     * @return 返回对应格式： 2017-09-12 12:01
     */
    public static String format(int time, Boolean showYear) {
        // Returned as an empty string if formatting throws.
        String result = "";
        try {
            // Multiplying by the long 1000L avoids int overflow: 1,700,000,000 seconds times 1000
            // is past the int range but fits in a long.
            Date date = new Date(time * 1000L);
            SimpleDateFormat format = new SimpleDateFormat(showYear ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm");
            result = format.format(date);
        } catch (Throwable e) {
            INTLLog.e(Log.getStackTraceString(e));
        }

        return result;
    }

    /**
     * 格式化时间默认显示年
     *
     * @param time 秒数时间戳，精确到秒
     * @return 具体时间
     */
    public static String format(int time) {
        return format(time, true);
    }
}
