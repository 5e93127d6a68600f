/*
 * A process-wide singleton that gives a host app or Unity one set of methods for device info,
 * clipboard, vibration, settings, web pages, battery, key-value storage, local pushes, location
 * and permissions. initApplication must run first: it creates the helpers and the data store and
 * records the Application and the starting orientation, and the helper-backed methods dereference
 * those fields. Battery monitoring keeps one receiver at a time, and onDestroy unregisters it.
 * Permission requests go out through PermissionActivity and return only if the host's
 * onActivityResult calls this class's onActivityResult. Local pushes are parsed from JSON into
 * LocalPushModel objects and handed to LocalPushScheduler.
 */
package com.meldelix.basic.core;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.meldelix.basic.activity.PermissionActivity;
import com.meldelix.basic.activity.BridgeActivity;
import com.meldelix.basic.activity.WebActivity;
import com.meldelix.basic.interfaces.BasicSDKCallback;
import com.meldelix.basic.interfaces.BasicSDKLocationListener;
import com.meldelix.basic.interfaces.BasicSDKPermissionListener;
import com.meldelix.basic.model.MeldelixPackage;
import com.meldelix.basic.model.ClipboardHelper;
import com.meldelix.basic.model.DeviceInfoHelper;
import com.meldelix.basic.model.LocationService;
import com.meldelix.basic.model.PropertyFileStore;
import com.meldelix.basic.model.ScreenNotchHelper;
import com.meldelix.basic.model.SettingsNavigator;
import com.meldelix.basic.model.VibrationHelper;
import com.meldelix.basic.push.LocalPushModel;
import com.meldelix.basic.push.LocalPushScheduler;
import com.utils.core.NativeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicSDK {

    /**
     * Request code that links the PermissionActivity launch in requestNeedPermission to the check
     * in onActivityResult; both sides must use this same value.
     */
    private final static int PERMISSION_STATUS = 666;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares one instance and its fields.
     */
    private static BasicSDK instance = new BasicSDK();
    public static BasicSDK getInstance() {
        return instance;
    }

    private BasicSDK() {}

    private MeldelixPackage meldelixPackage;
    private ScreenNotchHelper screenNotchHelper;
    private DeviceInfoHelper deviceInfoHelper;
    private ClipboardHelper clipboardHelper;
    private VibrationHelper vibrationHelper;
    private SettingsNavigator settingsNavigator;
    private PropertyFileStore dataStore;
    private Application app;
    private BroadcastReceiver batteryReceiver;

    /**
     * Last battery level in percent, and 100 until the receiver from monitorBattery gets its first
     * broadcast; getBatteryPercent reads it.
     */
    int batteryPercent = 100;

    /**
     * In this class only initApplication writes it, and only to switch to landscape, so once
     * landscape it does not go back to portrait here.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Static, so the latest listener given to requestNeedPermission replaces any earlier one, even
     * if that earlier request has not answered yet.
     */
    private static BasicSDKPermissionListener permissionListener;

    public void initApplication(Application application){

        // Each helper is built only once, so later initApplication calls keep the first helpers,
        // which are bound to the first Application passed in.
        if(meldelixPackage == null)
            meldelixPackage = new MeldelixPackage(application);
        if(deviceInfoHelper == null)
            deviceInfoHelper = new DeviceInfoHelper(application);
        if(clipboardHelper == null)
            clipboardHelper = new ClipboardHelper(application);
        if(vibrationHelper == null)
            vibrationHelper = new VibrationHelper(application);
        if(screenNotchHelper == null)
            screenNotchHelper = new ScreenNotchHelper();
        if(settingsNavigator == null)
            settingsNavigator = new SettingsNavigator(application);

        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();

        // Unlike the helpers, the data store is replaced on every call.
        dataStore = new PropertyFileStore();

        // Example: 1080x2340 metrics leave orientation unchanged, while 2340x1080 sets landscape;
        // equal width and height also leave it unchanged.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        // Stored last; setLocalPush and cancelLocalPush treat a null app as not yet initialized.
        app = application;
    }

    //-----------Android 与 Unity 的分隔线-----------

    public void initApplication_Unity(Context context){
        // The context must be an Activity; any other Context makes the cast throw
        // ClassCastException.
        initApplication(((Activity) context).getApplication());
    }

    public void initNativeHelper(Context context){
        NativeHelper.init((Activity) context);
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onDestroy() {
        // Unregistering a receiver that is not registered, or a null app, throws; the catch logs
        // it, and batteryReceiver is cleared only when unregistering succeeds.
        try {
            if (batteryReceiver != null) {
                app.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
        } catch (Exception e) {
            BasicSDKLog.e("unregisterReceiver error");
        }
    }

    //----------工具方法----------

    public String monitorBattery(final BasicSDKCallback callback){

        // Calling again replaces the earlier receiver, so onDestroy unregisters the only one.
        if(batteryReceiver != null) app.unregisterReceiver(batteryReceiver);
        // Each battery broadcast becomes a JSON string such as {"level":"57","state":"1"} for the
        // callback; ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state
        // right away.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer math: level 57 with scale 100 gives 57, and level 120 with scale 255
                // gives 12000/255 = 47. A zero scale keeps the previous percentage.
                if(scale != 0) {
                    batteryPercent = (level * 100 / scale);
                }
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int flag;
                // Only BATTERY_STATUS_CHARGING maps to state 1; full, discharging, not charging
                // and unknown all map to 0.
                if(status == BatteryManager.BATTERY_STATUS_CHARGING){
                    flag = 1;
                }else{
                    flag = 0;
                }
                JSONObject object = new JSONObject();
                try {
                    // Both values go out as JSON strings, not numbers.
                    object.put("level",String.valueOf(batteryPercent));
                    object.put("state",String.valueOf(flag));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.callback(object.toString());
            }
        };
        IntentFilter batteryFilter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        app.registerReceiver(batteryReceiver,batteryFilter);
        // Always returns the fixed string "VOID"; the battery data arrives only through the
        // callback.
        return "VOID";
    }
    public String getIMEI(Context context){
        return deviceInfoHelper.getImei(context);
    }
    public MeldelixPackage getMeldelixPackage(){
        return meldelixPackage;
    }
    public DeviceInfoHelper getMeldelixDevice(){
        return deviceInfoHelper;
    }
    public String getDeviceID(){
        return deviceInfoHelper.getDeviceId();
    }
    public String getDeviceInfo(){
        return deviceInfoHelper.getDeviceInfo();
    }
    public String getScreenAspectRatios(Activity activity){
        // The notch and ratio methods call ScreenNotchHelper statically, so they do not need
        // initApplication.
        return ScreenNotchHelper.getScaleRatio(activity);
    }
    public int getNotchHeight(Activity activity){
        return ScreenNotchHelper.getNotchHalfHeight(activity);
    }
    public int getNotchWidth(Activity activity){
        return ScreenNotchHelper.getNotchHalfWidth(activity);
    }
    public String getCopyStr(){
        return clipboardHelper.getClipText();
    }
    public void setCopyStr(String text){
        clipboardHelper.setClipText(text);
    }
    public void setVibrator(JSONArray jsonArray){
        vibrationHelper.vibrate(jsonArray);
    }
    public void jumpToSetting(){
        // Static call; it does not use the settingsNavigator field built in initApplication.
        SettingsNavigator.openSettings();
    }
    public void showDialog(Context context,String title,String message, DialogInterface.OnClickListener onClickListener){
        clipboardHelper.showAlertDialog(context,title,message,onClickListener);
    }
    public void loadUrl(final Activity activity, final String url, final int type){
        // A null or empty URL is logged and nothing is opened.
        if (url == null || "".equals(url)){
            BasicSDKLog.e("url is empty");
            return;
        }
        // type 2：在外部浏览器中打开
        if(type == 2){
            // Started directly on the calling thread; if no app can handle ACTION_VIEW for the
            // URI, startActivity throws ActivityNotFoundException.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            activity.startActivity(intent);
        }else {
            // Any other type opens an in-app page from the UI thread: type 3 opens BridgeActivity,
            // and every other value, unknown ones included, opens WebActivity, which loads the
            // "url" extra.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    if (type == 3) {
                        intent = new Intent(activity, BridgeActivity.class);
                    } else {
                        intent = new Intent(activity, WebActivity.class);
                    }
                    intent.putExtra("type", type);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                }
            });
        }
    }
    public String getNetworkStatus(){
        // Returns the strings "1" and "0" rather than a boolean.
        if(deviceInfoHelper.isNetworkConnected()) {
            return "1";
        }else {
            return "0";
        }
    }
    public void saveDataInDevice(String key,String value){
        // A null key or value is ignored, so passing null cannot be used to clear a stored key.
        if(key != null && value != null)
            dataStore.saveProperty(key, value);
    }
    public String getDataFromDevice(String key){
        return dataStore.loadProperty(key);
    }

    //------------------------------------------
    //这部分是基于Android系统闹钟 (Alarm)的本地推送处理方式
    private List<PendingIntent> localPushIntents = new ArrayList<>();
    /**
     * Static counter for pushIds; it keeps rising across setLocalPush calls and only
     * cancelLocalPush sets it back to 0.
     */
    private static int localPushCount = 0;

    public void setLocalPush(Activity activity, String pushSettingListJson, String group, String tag, int pushType){
        if(app == null){
            BasicSDKLog.e("set local push failed");
            return;
        }
        Map<Integer, LocalPushModel> pushModelList = new HashMap<>();
        try {
            // Expects a JSON array of objects, each with "time", "title" and "content" string
            // fields.
            JSONArray jsonArray = new JSONArray(pushSettingListJson);
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject jsonObject =  jsonArray.getJSONObject(i);
                // The current time in whole seconds, which is what each entry's time is compared
                // against.
                Long time = System.currentTimeMillis()/1000;
                Long currentTime = time;
                // Only the first ten characters are parsed, so a 13-digit millisecond string
                // becomes seconds. A shorter string throws StringIndexOutOfBoundsException and a
                // non-numeric one throws NumberFormatException, and neither is caught here.
                time = Long.valueOf(jsonObject.getString("time") != null ? jsonObject.getString("time").substring(0,10) : String.valueOf(time));
                String title = jsonObject.getString("title") != null ? jsonObject.getString("title") : "";
                String content = jsonObject.getString("content") != null ? jsonObject.getString("content") : "";
                // The comparison is in seconds, so an entry equal to the current second is skipped
                // and does not use up a pushId.
                if (time > currentTime) {
                    // 只为未来的时间创建推送模型
                    LocalPushModel pushModel = new LocalPushModel();
                    // Post-increment: with the counter at 0 this push gets id 0 and the counter
                    // becomes 1. The id is also the map key.
                    pushModel.pushId = localPushCount++;
                    pushModel.pushType = pushType;
                    pushModel.title = title;
                    pushModel.content = content;
                    // Stored in milliseconds, as seconds times 1000, so the sub-second digits cut
                    // off above are lost.
                    pushModel.time = time * 1000;
                    pushModel.activityClass = activity.getClass();
                    pushModel.group = group;
                    pushModel.tag = tag;
                    pushModelList.put(pushModel.pushId, pushModel);
                }
            }
        } catch (JSONException e) {
            // A JSON error stops parsing at that entry, and the pushes already collected are still
            // scheduled below.
            e.printStackTrace();
        }
        // Called even when the map is empty, for example when every entry's time has passed.
        LocalPushScheduler.schedule(activity, pushModelList);
    }

    public void cancelLocalPush(Activity activity){
        if(app == null){
            BasicSDKLog.e("cancel local push failed");
            return;
        }
        // Resetting the counter lets the next setLocalPush reuse ids starting from 0.
        localPushCount = 0;
        LocalPushScheduler.cancel(activity);
    }
    //------------------------------------------

    public float getBatteryPercent(){
        // Widened from int to float, so the value is still a whole percentage such as 57.0.
        return batteryPercent;
    }

    /**
     * Static field that holds only the most recently started service; a new start stops the
     * previous one first.
     */
    private static LocationService location;
    public void startLocationService(Activity activity, BasicSDKLocationListener callback, long interval, long maxWait){
        if(location != null) location.stop();
        location = new LocationService();
        // maxWait is taken in seconds and passed on in milliseconds, so 30 becomes 30000; interval
        // is passed unchanged.
        location.start(activity,callback,interval,maxWait * 1000);
    }
    public void stopLocationService(){
        if(location == null)
            return;
        // The field is not cleared after stopping, so a later start calls stop on this same
        // service again before replacing it.
        location.stop();
    }

    //------------------------------------------
    public void requestNeedPermission(Activity activity, ArrayList<String>permissionList, BasicSDKPermissionListener listener){
        // Stored before launching so onActivityResult can reach it.
        permissionListener = listener;
        // Built on the Application context, so initApplication must have run first; the intent is
        // started from the given activity, so the result goes back to that activity.
        Intent intent = new Intent(app, PermissionActivity.class);
        // Below Android 6.0 no list is sent and needGrant is false, so PermissionActivity finishes
        // at once with RESULT_OK.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.putExtra("permissions", permissionList);
            intent.putExtra("needGrant",true);
        }else {
            intent.putExtra("needGrant",false);
        }
        activity.startActivityForResult(intent,PERMISSION_STATUS);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only PERMISSION_STATUS is handled; other request codes are ignored.
        if(requestCode==PERMISSION_STATUS){
            // Results other than RESULT_OK never reach the listener.
            if(resultCode == Activity.RESULT_OK) {
                if(permissionListener!=null){
                    // Passes resultCode, which is always RESULT_OK at this point, and no
                    // per-permission grant results.
                    permissionListener.finish(resultCode);
                }
            }

        }
    }
}
