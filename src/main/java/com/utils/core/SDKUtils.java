/*
 * Static entry points for the game. Each call passes its arguments to BasicSDK or AssetPackTools
 * and forwards their results to static SDKCallbackPatch methods, which pass them on to the
 * SDKCallbacker stored by setSDKCallbacker. Calls that take NativeHelper.activity need
 * NativeHelper.init to run first, and the callbacker should be set before any results arrive.
 */
package com.utils.core;

import android.app.Application;

import com.meldelix.basic.core.BasicSDK;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the game calls; results reach its SDKCallbacker through SDKCallbackPatch. Calls that need
 * an activity use the one given to NativeHelper.init.
 */
public class SDKUtils {
    public static void initApp(Application application) {
        BasicSDK.getInstance().initApplication(application);
    }

    public static void setSDKCallbacker(SDKCallbacker callbacker) {
        // Kept in a static field of SDKCallbackPatch, and each later result uses the callbacker
        // stored at that moment.
        SDKCallbackPatch.gcb = callbacker;
    }

    public static void assetPackDownload(boolean isCover, String... packNames) {
        // The varargs become a JSON array, so ("a","b") is passed as ["a","b"]. Downloading,
        // success and error each go to their own SDKCallbackPatch method.
        AssetPackTools.getInstance().assetPackDownload(NativeHelper.activity, new JSONArray(Arrays.asList(packNames)), isCover, new AssetPackCallBack() {
            public void onAssetPackDownloading(String json) { SDKCallbackPatch.assetPackDownloading(json); }
            public void onAssetPackDownloadSuccess(String json) { SDKCallbackPatch.assetPackDownloadSuccess(json); }
            public void onAssetPackDownloadError(String json) { SDKCallbackPatch.assetPackDownloadError(json); }
        });
    }

    public static void monitorBattery() {
        // The method reference hands SDKCallbackPatch.batteryChange the callback's JSON string.
        BasicSDK.getInstance().monitorBattery(SDKCallbackPatch::batteryChange);
    }

    public static void requestPermissions(String... permissions) {
        // The result code is wrapped as JSON, so a code of 0 reaches the game as {"code":0}.
        BasicSDK.getInstance().requestNeedPermission(NativeHelper.activity, new ArrayList<>(Arrays.asList(permissions)),
                code -> SDKCallbackPatch.getPermissions("{\"code\":" + code + "}"));
    }

    public static void showDialog(String title, String message) {
        // The listener ignores which button was pressed and always reports dialogOK.
        BasicSDK.getInstance().showDialog(NativeHelper.activity, title, message, (dialog, which) -> SDKCallbackPatch.dialogOK());
    }
}
