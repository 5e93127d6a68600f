/*
 * Gathers static helpers the app calls on the SDK: opening a link, checking whether a package is
 * installed, reading the channel ID stored in the running APK, and passing DNS and display-cutout
 * requests and observers unchanged to INTLDNS and INTLDisplayCutout. The link and channel helpers
 * depend on INTLSDK.getActivity() being set. Without an activity they fall back to an error log or
 * to the default channel string. getSDKVersion is answered by native code.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.cutout.INTLCutoutObserver;
import com.fenvitix.api.cutout.INTLDisplayCutout;
import com.fenvitix.api.dns.INTLDNS;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.IOException;

public class INTLTools {
    /**
     * @param uri : deeplink
     * @Description :打开intl uri
     *
     */
    public static void openDeepLink(String uri) {

        // The SDK's current activity starts the view intent. When none is set yet, the call only
        // logs an error and opens nothing.
        Activity activity = INTLSDK.getActivity();

        if (activity != null) {
            INTLLog.d("openDeepLink : " + uri);
            Intent openURL = new Intent(Intent.ACTION_VIEW);
            // Uri.parse does not validate its input, so any string is passed on and the system
            // chooses the app that handles it.
            openURL.setData(Uri.parse(uri));
            activity.startActivity(openURL);
        } else {
            INTLLog.e("INTLSDK.getActivity() is null");
        }
    }


    /**
     * @param context : Context实例
     * @param packageName : 要检测的包名
     * @Description :检查应用是否已安装
     * @Examples
     * Java api：INTLTools.isAppInstalled(this,"com.android.vending");
     *
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or package name returns false before the package manager is queried.
        if (null == context || null == packageName) {
            return false;
        }
        PackageInfo packageInfo = null;
        // For a package that is not installed, getPackageInfo throws NameNotFoundException, which
        // is only logged. packageInfo stays null and the method returns false.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.d("catch NameNotFoundException : " + e.getMessage());
        }
        return null != packageInfo;
    }


    /**
     * @Description :从apk读取渠道号，读取不到时返回"00000000"
     *
     */
    public static String getConfigChannelID(String TAG) {
        String comment = null;
        // Without an activity there is no APK path to read, so the default channel is returned at
        // once.
        if (INTLSDK.getActivity() == null) {
            return "00000000";
        }

        String apkFilePath = INTLSDK.getActivity().getPackageCodePath();

        try {
            // INTL_V2_SIGN_ENABLE defaults to true when it is unset, so ApkChannelTool reads the
            // channel unless config turns the flag off. With false, ApkExternalInfoTool reads it
            // from the same APK file instead.
            if (INTLConfig.getConfig("INTL_V2_SIGN_ENABLE", true)) {
                INTLLog.d("[ " + TAG + " V2SigningEnabled:true");
                comment = ApkChannelTool.readChannel(apkFilePath);
            } else {
                INTLLog.d("[ " + TAG + " V2SigningEnabled:false");
                File sourceAPK = new File(apkFilePath);
                comment = ApkExternalInfoTool.readChannelId(sourceAPK);
            }

            INTLLog.d("[ " + TAG + " Comment: " + comment);
        } catch (IOException e) {
            e.printStackTrace();
            INTLLog.d("[ " + TAG + " Read apk file for channelId Error");
        }

        // A comment that EmptyUtils does not count as non-empty is replaced by the default
        // 00000000, so a failed read and an empty read give callers the same answer.
        if (!EmptyUtils.isNonEmpty(comment)) {
            INTLLog.d("[ " + TAG + " nothing read from apk, so return 00000000");
            return "00000000";
        }

        return comment;

    }

    /**
     * @Description :通过host获取缓存ip
     * @Examples
     * Java api：INTLTools.getIpByHost("www.baidu.com");
     */
    public static String getIpByHost(String hostName) {
        // Passes the host straight to INTLDNS.getIpByHost and returns its answer unchanged.
        // Lookups are started separately through queryIpByHost.
        return INTLDNS.getIpByHost(hostName);
    }

    /**
     * @Description :触发查询ips dns
     * @Examples
     * Java api：INTLTools.queryIpByHost("www.baidu.com");
     *
     */
    public static void queryIpByHost(String hostName) {
        INTLDNS.queryIpByHost(hostName);
    }

    /**
     * @Description :设置dns监听
     * @Examples
     * Java api：INTLTools.setDNSObserver(dnsObserver);
     *
     */
    public static void setDNSObserver(INTLDNSObserver observer) {
        INTLDNS.setDNSObserver(observer);
    }



    /**
     * @Description :加载刘海屏数据
     * @Examples
     * Java api：INTLTools.loadDisplayCutoutData();
     *
     */
    public static void loadDisplayCutoutData() {
        INTLDisplayCutout.loadDisplayCutoutData();
    }


    /**
     * @Description :设置刘海屏监听
     * @Examples
     * Java api：INTLTools.setCutoutObserver(cutoutObserver);
     *
     */
    public static void setCutoutObserver(INTLCutoutObserver observer) {
        INTLDisplayCutout.setCutoutObserver(observer);
    }







    /**
     * Implemented in native code, so the SDK's native library must be loaded before this call or
     * the JVM throws UnsatisfiedLinkError.
     */
    public static native String getSDKVersion();

}
