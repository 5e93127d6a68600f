/*
 * Tests the BasicSDK singleton against Robolectric's shadows of Android services. Covered areas
 * are device ids, network, battery, screen, clipboard and dialogs, vibration, settings and web
 * pages. Stored values, local notifications, location and permissions are covered too. Each test
 * starts from a new instance written into the private static field instance by reflection and
 * bound to the application with initApplication, so listeners and state do not carry over.
 * Callback values are collected in got and read in order.
 */
package com.meldelix.basic.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;


import com.meldelix.basic.activity.BridgeActivity;
import com.meldelix.basic.activity.PermissionActivity;
import com.meldelix.basic.activity.WebActivity;
import com.meldelix.basic.push.LocalPushService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BasicSDKTest {
    private Application app;
    private BasicSDK sdk;
    private Activity act;
    /**
     * Holds whatever the SDK callbacks deliver, such as Strings, dialog button ids, Locations or
     * result codes, depending on the test.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a fresh singleton per test, as in a new process
        Constructor<BasicSDK> c = BasicSDK.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = BasicSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        // set gets null as its target, so instance must be a static field; the private constructor
        // is called directly.
        f.set(null, c.newInstance());
        app = RuntimeEnvironment.getApplication();
        sdk = BasicSDK.getInstance();
        sdk.initApplication(app);
        // act is a separate started Activity for calls that need one.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void deviceAndNetwork() throws Exception {
        // ANDROID_ID is set in secure settings so getDeviceID returns it; getIMEI needs
        // READ_PHONE_STATE granted first.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        assertEquals("a1b2", sdk.getDeviceID());
        assertEquals("356938035643809", sdk.getIMEI(app));
        JSONObject info = new JSONObject(sdk.getDeviceInfo());
        // screen_width and screen_height equal the display metrics in pixels.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, info.getInt("screen_width"));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, info.getInt("screen_height"));
        // The default shadow network gives "1"; clearing the active network gives "0".
        assertEquals("1", sdk.getNetworkStatus());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("0", sdk.getNetworkStatus());
    }

    private void battery(int level, int scale, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status));
        // Idling delivers the broadcast to the SDK's receiver before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryMonitor() {
        sdk.monitorBattery(got::add);
        // 45 out of a scale of 50 gives 90 percent. Level and state are reported as strings, and
        // state is "1" while charging.
        battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("{\"level\":\"90\",\"state\":\"1\"}", got.get(got.size() - 1));
        assertEquals(90f, sdk.getBatteryPercent(), 0);
        // scale 0 keeps the percent; FULL is not charging
        battery(10, 0, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("{\"level\":\"90\",\"state\":\"0\"}", got.get(got.size() - 1));
        int n = got.size();
        // After onDestroy, later broadcasts add nothing and the stored percent stays at 90.
        sdk.onDestroy();
        battery(20, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(n, got.size());
        assertEquals(90f, sdk.getBatteryPercent(), 0);
    }

    @Test
    public void screenRatioAndNotch() throws Exception {
        JSONObject info = new JSONObject(sdk.getDeviceInfo());
        // Width over height with two decimals, for example 480 by 800 pixels gives "0.60".
        String ratio = new DecimalFormat("0.00").format((float) info.getInt("screen_width") / info.getInt("screen_height"));
        assertEquals(ratio, sdk.getScreenAspectRatios(act));
        // The emulated screen has no notch, so both sizes are 0.
        assertEquals(0, sdk.getNotchHeight(act));
        assertEquals(0, sdk.getNotchWidth(act));
    }

    @Test
    public void clipboardAndDialog() {
        sdk.setCopyStr("copy me");
        assertEquals("copy me", sdk.getCopyStr());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://game/item")));
        // A clip that holds only a URI reads back as "", not as the URI text.
        assertEquals("", sdk.getCopyStr());
        sdk.showDialog(act, "Title", "Message", (d, which) -> got.add(which));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // got receives the BUTTON_POSITIVE id.
        assertEquals(Arrays.asList((Object) DialogInterface.BUTTON_POSITIVE), got);
    }

    @Test
    public void vibrator() throws Exception {
        ShadowVibrator v = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        sdk.setVibrator(new JSONArray("[{\"type\":4}]"));
        // Type 4 produces a single 1000 ms vibration.
        assertEquals(1000, v.getMilliseconds());
        sdk.setVibrator(new JSONArray("[{\"type\":0,\"milliseconds\":30},{\"type\":2}]"));
        // The two-entry array must leave the shadow vibrator with the pattern 30, 90, 10, 90.
        assertArrayEquals(new long[]{30, 90, 10, 90}, v.getPattern());
    }

    @Test
    public void jumpToSetting() {
        sdk.jumpToSetting();
        // The settings intent is started from the application, not from act, and points at this
        // package's details screen.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }

    private String shownUrl(Class<? extends Activity> cls) {
        // Idling first lets any start that loadUrl posted to the main looper run.
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        WebView web = (WebView) content.getChildAt(0);
        // JavaScript must be enabled on the page's WebView, the first child of the content view.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void loadUrl() {
        String url = "https://example.com/page";
        // Mode 2 opens the URL with ACTION_VIEW at once, mode 3 in BridgeActivity and mode 1 in
        // WebActivity.
        sdk.loadUrl(act, url, 2);
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        sdk.loadUrl(act, url, 3);
        assertEquals(url, shownUrl(BridgeActivity.class));
        sdk.loadUrl(act, url, 1);
        assertEquals(url, shownUrl(WebActivity.class));
        sdk.loadUrl(act, "", 1);
        // An empty URL starts nothing and logs "url is empty" under the tag BasicSDK.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("url is empty", ShadowLog.getLogsForTag("BasicSDK").get(ShadowLog.getLogsForTag("BasicSDK").size() - 1).msg);
    }

    @Test
    public void dataInDevice() {
        sdk.saveDataInDevice("token", "t-42");
        assertEquals("t-42", sdk.getDataFromDevice("token"));
        // Calling initApplication again keeps values saved earlier; an unknown key reads as "".
        sdk.initApplication(app);
        sdk.saveDataInDevice("nickname", "Al");
        assertEquals("t-42", sdk.getDataFromDevice("token"));
        assertEquals("", sdk.getDataFromDevice("other"));
    }

    @Test
    public void localPush() throws Exception {
        // One entry is an hour ahead and one an hour in the past; only the future entry is
        // scheduled.
        long future = System.currentTimeMillis() + 3_600_000L;
        sdk.setLocalPush(act, "[{\"time\":\"" + future + "\",\"title\":\"Come back\",\"content\":\"Energy full\"},"
                + "{\"time\":\"" + (future - 7_200_000L) + "\",\"title\":\"old\",\"content\":\"old\"}]", "g", "tag", 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The trigger time is cut to whole seconds, for example 1000123456 ms becomes 1000123000.
        assertEquals(future / 1000 * 1000, alarm.getTriggerAtMs());
        assertTrue(alarm.isAllowWhileIdle());
        // cancelLocalPush removes the scheduled alarm.
        sdk.cancelLocalPush(act);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        sdk.setLocalPush(act, "[{\"time\":\"" + future + "\",\"title\":\"Arena season\",\"content\":\"Join now\"}]", "g", "tag", 1);
        // Firing the alarm starts a service that resolves to LocalPushService; running it posts
        // one notification with the entry's title and content.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        Intent fired = shadowOf(app).getNextStartedService();
        assertEquals(LocalPushService.class.getName(), app.getPackageManager().resolveService(fired, 0).serviceInfo.name);
        Robolectric.buildService(LocalPushService.class, fired).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Arena season", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Join now", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void location() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fine location permission is granted first, and each delivered fix reaches got as a
        // Location.
        sdk.startLocationService(act, got::add, 1000, 5);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(48.85);
        loc.setLongitude(2.35);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(loc);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals(48.85, ((Location) got.get(0)).getLatitude(), 1e-9);
        // After stopLocationService, a new fix adds nothing.
        sdk.stopLocationService();
        shadowOf(lm).simulateLocation(loc);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
    }

    @Test
    public void permission() {
        // requestNeedPermission starts PermissionActivity for result, and that activity requests
        // exactly the listed permissions.
        sdk.requestNeedPermission(act, new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA)), got::add);
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        PermissionActivity pa = Robolectric.buildActivity(PermissionActivity.class, req.intent).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(pa).getLastRequestedPermission().requestedPermissions);
        assertFalse(pa.isFinishing());
        // -1 is PERMISSION_DENIED, yet the activity still finishes with RESULT_OK.
        pa.onRequestPermissionsResult(shadowOf(pa).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(pa.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pa).getResultCode());
        // A RESULT_CANCELED result does not reach the callback; the activity's RESULT_OK is passed
        // to got.
        sdk.onActivityResult(req.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(got.isEmpty());
        sdk.onActivityResult(req.requestCode, shadowOf(pa).getResultCode(), null);
        assertEquals(Arrays.asList((Object) Activity.RESULT_OK), got);
    }
}
