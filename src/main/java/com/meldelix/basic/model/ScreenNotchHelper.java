/*
 * Detects a display notch and reports the screen size with the notch area taken off, as a JSON
 * string holding screen_width and screen_height. getScreenInfo starts from the dimensions in the
 * SDK's device info JSON and asks hasNotch. It then subtracts a notch size, found through
 * DisplayCutout on Android 9 and later or through brand-specific system hooks below it. As a side
 * effect it stores half of the subtracted width and height in two static fields. getScaleRatio
 * formats the adjusted aspect ratio, and both notch getters rerun that whole chain before reading
 * the fields.
 */
package com.meldelix.basic.model;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;

import com.meldelix.basic.core.BasicSDK;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenNotchHelper {
    /**
     * Half of the width and height last subtracted by getScreenInfo. They are written only when a
     * notch branch runs.
     */
    private static int notchHalfWidth;
    private static int notchHalfHeight;

    // 检查是否有刘海屏
    public static boolean hasNotch(Activity activity) {
        // android  刘海屏使用
        boolean hasNotch = false;
        // The brand tests below check whether the uppercased brand is contained in the constant;
        // for example "Honor" becomes "HONOR" and matches the second test. Any brand that matches
        // none of them leaves the result false.
        String manufacturer = Build.BRAND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)//9.0
        {
            // On Android 9 and later, a notch means the cutout has at least one bounding
            // rectangle. The brand checks are not used there.
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout == null) {
                return  false;
            } else if (displayCutout.getBoundingRects() == null || displayCutout.getBoundingRects().size() == 0) {
                return false;
            } else {
                return true ;
            }
        } else {
            if ("HUAWEI".contains(manufacturer.toUpperCase()) || "HONOR".contains(manufacturer.toUpperCase())) {
                //检查 华为（huawei）刘海屏
                hasNotch = hasHuaweiNotch(activity);
            } else if ("OPPO".contains(manufacturer.toUpperCase())) {
                //检查 OPPO 刘海屏
                hasNotch = hasOppoNotch(activity);
            } else if ("VIVO".contains(manufacturer.toUpperCase())) {
                //检查 VIVO 刘海屏
                hasNotch = hasVivoNotch(activity);
            } else if ("XIAOMI".contains(manufacturer.toUpperCase())) {
                //检查 小米 刘海屏
                hasNotch = hasXiaomiNotch(activity);
            }
        }

        return hasNotch;
    }

    // 华为（huawei）刘海屏
    public static boolean hasHuaweiNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            // Loads the vendor utility class by name and calls its static hasNotchInScreen. Any
            // failure, including the class not existing, returns false.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            return false;
        }
        return ret;
    }

    //OPPO 刘海屏
    public static boolean hasOppoNotch(Activity activity) {
        // True only when the package manager reports this vendor screen feature string.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // VIVO 刘海屏
    public static boolean hasVivoNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            // Calls FtFeature.isFeatureSupport(int) reflectively with the flag shown. A missing
            // class or any exception gives false.
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Throwable e) {
            return false;
        }
        return ret;
    }

    // 小米 刘海屏
    public static boolean hasXiaomiNotch(Activity activity) {
        boolean ret = false;
        try {
            // Reads the system property ro.miui.notch through the hidden SystemProperties.getInt,
            // with default 0. Only a value of 1 counts as a notch, and any reflection failure
            // leaves false.
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = {String.class, int.class};
            Method get = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = {"ro.miui.notch", 0};
            int result = (int) get.invoke(SystemProperties, params);

            if (result == 1) {
                ret = true;
            }
        } catch (Throwable e) {
        }

        return ret;
    }

    public static String getScreenInfo(Activity activity) {
        // Starts from 1920x1080. These values stay if the device info is not valid JSON or lacks a
        // key; if only screen_height is missing, the width is already updated and the height keeps
        // its default.
        String deviceInfo = BasicSDK.getInstance().getDeviceInfo();
        int screenWidth = 1920;
        int screenHeight = 1080;
        JSONObject deviceInfoJson, jsonObject = new JSONObject();
        try {
            deviceInfoJson = new JSONObject(deviceInfo);
            screenWidth = deviceInfoJson.getInt("screen_width");
            screenHeight = deviceInfoJson.getInt("screen_height");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (hasNotch(activity)) {
            String manufacturer = Build.BRAND;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)//9.0
            {
                // The larger inset of each opposite pair is doubled, so the same amount comes off
                // both sides. Worked example, portrait with a top cutout: insets left 0, right 0,
                // top 80, bottom 0 give width 0 and height 160. A 1080x2340 screen becomes
                // 1080x2180, with half height 80.
                DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                int notchWidthInPixel = 1;
                notchWidthInPixel = (displayCutout.getSafeInsetLeft() > displayCutout.getSafeInsetRight()) ? displayCutout.getSafeInsetLeft() : displayCutout.getSafeInsetRight();
                notchWidthInPixel = notchWidthInPixel * 2;
                int notchHeightInPixel = 1;
                notchHeightInPixel = displayCutout.getSafeInsetTop() > displayCutout.getSafeInsetBottom() ? displayCutout.getSafeInsetTop() : displayCutout.getSafeInsetBottom();
                notchHeightInPixel = notchHeightInPixel * 2;

                // Halving the doubled values gives back the single-side inset, which the getters
                // report.
                notchHalfHeight = notchHeightInPixel / 2;
                notchHalfWidth = notchWidthInPixel / 2;

                try {
                    jsonObject.put("screen_width",screenWidth - notchWidthInPixel);
                    jsonObject.put("screen_height",screenHeight - notchHeightInPixel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if ("HUAWEI".contains(manufacturer.toUpperCase()) || "HONOR".contains(manufacturer.toUpperCase())) {
                    //检查 华为（huawei）刘海屏
                    //0代表刘海区宽度,1代表刘海区高度
                    int[] notchSize = {0, 0};
                    try {
                        ClassLoader classLoader = activity.getClassLoader();
                        Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                        Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                        // Index 1 of getNotchSize (the height, per the comment above) is used in
                        // both orientations. It is doubled and taken off width in landscape or
                        // height in portrait; for example 80 becomes 160. If reflection fails the
                        // array stays {0,0} and nothing is subtracted.
                        notchSize = (int[]) get.invoke(HwNotchSizeUtil);
                    } catch (Exception e) {
                    }

                    int notchWidthInPixel = 0;
                    int notchHeightInPixel = 0;
                    // Landscape is decided by comparing the device info width and height, not by
                    // the activity's current orientation.
                    if (screenWidth > screenHeight) {
                        notchWidthInPixel = notchSize[1] * 2;
                    } else {
                        notchHeightInPixel = notchSize[1] * 2;
                    }

                    notchHalfHeight = notchHeightInPixel / 2;
                    notchHalfWidth = notchWidthInPixel / 2;

                    try {
                        jsonObject.put("screen_width",screenWidth - notchWidthInPixel);
                        jsonObject.put("screen_height",screenHeight - notchHeightInPixel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("OPPO".contains(manufacturer.toUpperCase())) {
                    //检查 OPPO 刘海屏

                    int notchWidthInPixel = 0;
                    int notchHeightInPixel = 0;
                    if (screenWidth > screenHeight) {
                        // OPPO and VIVO use a fixed 160 pixels. For example, landscape 1920x1080
                        // becomes 1760x1080, with half width 80.
                        notchWidthInPixel = 160;
                    } else {
                        notchHeightInPixel = 160;
                    }

                    notchHalfHeight = notchHeightInPixel / 2;
                    notchHalfWidth = notchWidthInPixel / 2;

                    try {
                        jsonObject.put("screen_width",screenWidth - notchWidthInPixel);
                        jsonObject.put("screen_height",screenHeight - notchHeightInPixel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("VIVO".contains(manufacturer.toUpperCase())) {
                    //检查 VIVO 刘海屏
                    int notchWidthInPixel = 0;
                    int notchHeightInPixel = 0;
                    if (screenWidth > screenHeight) {
                        notchWidthInPixel = 160;
                    } else {
                        notchHeightInPixel = 160;
                    }

                    notchHalfHeight = notchHeightInPixel / 2;
                    notchHalfWidth = notchWidthInPixel / 2;

                    try {
                        jsonObject.put("screen_width",screenWidth - notchWidthInPixel);
                        jsonObject.put("screen_height",screenHeight - notchHeightInPixel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if ("XIAOMI".contains(manufacturer.toUpperCase())) {
                    //检查 小米 刘海屏
                    int notchWidthInPixel = 0;
                    int notchHeightInPixel = 0;

                    // Looks up the platform dimen notch_height. An identifier of 0 means it is not
                    // defined, and then nothing is subtracted.
                    int identifier = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                    if (identifier > 0) {
                        if (screenWidth > screenHeight) {
                            // As in the other branches, the pixel size is doubled and taken off
                            // width in landscape or height in portrait.
                            notchWidthInPixel = activity.getResources().getDimensionPixelSize(identifier) * 2;
                        } else
                            notchHeightInPixel = activity.getResources().getDimensionPixelSize(identifier) * 2;
                    }
                    notchHalfHeight = notchHeightInPixel / 2;
                    notchHalfWidth = notchWidthInPixel / 2;

                    try {
                        jsonObject.put("screen_width",screenWidth - notchWidthInPixel);
                        jsonObject.put("screen_height",screenHeight - notchHeightInPixel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                // Without a notch, the device info size is returned unchanged and the static
                // half-size fields are not written.
                jsonObject.put("screen_width",screenWidth);
                jsonObject.put("screen_height",screenHeight);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }


    public static String getScaleRatio(Activity activity) {
        int width = 1920;
        int height = 1080;
        try {
            // Reruns getScreenInfo, including notch detection and the static field updates. If
            // parsing fails, the defaults 1920x1080 stay.
            JSONObject jsonObject = new JSONObject(getScreenInfo(activity));
            width = jsonObject.getInt("screen_width");
            height = jsonObject.getInt("screen_height");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        float rate = (float) width / height;
        // Formats to two decimals; for example 1760/1080 ≈ 1.6296 becomes "1.63".
        String decimal = new DecimalFormat("0.00").format(rate);
        return decimal;
    }

    public static int getNotchHalfHeight(Activity activity) {
        // The ratio string is discarded. The call only refreshes notchHalfHeight through
        // getScreenInfo.
        getScaleRatio(activity);
        return notchHalfHeight;
    }

    public static int getNotchHalfWidth(Activity activity) {
        // Same refresh as getNotchHalfHeight, then returns the stored half width.
        getScaleRatio(activity);
        return notchHalfWidth;
    }
}
