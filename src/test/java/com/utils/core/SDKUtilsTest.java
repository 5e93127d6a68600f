/*
 * Runs the SDK's game-facing utilities under Robolectric and checks what each one reports to the
 * game through the callback set with SDKUtils.setSDKCallbacker. The calls covered are asset pack
 * download and copy, back button, battery, permission requests and dialogs. setUp builds a resumed
 * activity, registers it with BasicSDK, and records each callback as "code json" in got.
 * Asynchronous results are awaited by polling got while draining the main looper. Asset pack tests
 * point AssetPackManager at a temporary folder through a system property, with one subfolder per
 * pack.
 */
package com.utils.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.meldelix.basic.activity.PermissionActivity;
import com.meldelix.basic.core.BasicSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilsTest {
    /**
     * Passes activity results on to BasicSDK, as a game activity would, so the permission flow can
     * complete.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            BasicSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Callbacks in arrival order, each as the code, a space, then the JSON text.
     */
    private final List<String> got = new ArrayList<>();
    private GameActivity game;

    @Before
    public void setUp() {
        // setup() drives the activity to resumed, so it can start other activities and show
        // dialogs.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        BasicSDK.getInstance().initNativeHelper(game);
        SDKUtils.setSDKCallbacker((code, json) -> got.add(code + " " + json));
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, and idles the main looper each round so
     * posted callbacks run. On timeout it returns quietly and leaves the failure to the assertions
     * that follow.
     */
    private void waitFor(String part) throws Exception {
        for (int i = 0; i < 500 && !got.toString().contains(part); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private String read(String path) throws Exception {
        // Copied pack files are expected under the files dir at their path inside the pack,
        // without the pack name.
        return new String(Files.readAllBytes(new File(game.getFilesDir(), path).toPath()));
    }

    @Test
    public void appStartsThroughInitApp() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SDKApplication);
        assertTrue(new JSONObject(BasicSDK.getInstance().getDeviceInfo()).getInt("screen_width") > 0);
    }

    @Test
    public void assetPacksDownloadOnceAndAreCopied() throws Exception {
        File store = tmp.newFolder();
        write(new File(store, "p1/a.txt"), "A");
        write(new File(store, "p2/img/b.txt"), "BB");
        System.setProperty(AssetPackManager.STORE_PROPERTY, store.getPath());
        SDKUtils.assetPackDownload(false, "p1", "p2");
        waitFor("isFinish\":true");
        // The first callback must be code 100 with status 2 for p1 at 100 percent.
        assertTrue(got.get(0), got.get(0).matches("100 \\{\"status\":2,\"name\":\"p1\",\"downloaded\":1,\"percent\":100,.*"));
        assertTrue(got.contains("101 {\"status\":4,\"name\":\"p1\",\"isFinish\":false}"));
        // The run ends with one finish callback that names no pack.
        assertEquals("101 {\"status\":4,\"isFinish\":true}", got.get(got.size() - 1));
        assertEquals("A", read("a.txt"));
        assertEquals("BB", read("img/b.txt"));

        got.clear();
        // Packs already fetched and copied produce only the finish callback, with no waiting.
        SDKUtils.assetPackDownload(false, "p1", "p2");
        shadowOf(getMainLooper()).idle();
        assertEquals("[101 {\"status\":4,\"isFinish\":true}]", got.toString());
    }

    @Test
    public void installedPackIsCopiedOnceAndAFailedCopyIsRetried() throws Exception {
        File store = tmp.newFolder();
        write(new File(store, "p2/b.txt"), "B");
        System.setProperty(AssetPackManager.STORE_PROPERTY, store.getPath());
        SDKUtils.assetPackDownload(false, "p2");
        waitFor("isFinish\":true");
        // p1 is installed by Play but not copied yet, and a folder stands where its file goes
        write(new File(game.getFilesDir(), "assetpacks/p1/assets/a.txt"), "A");
        // A directory at the target path makes the copy of a.txt fail.
        File blocker = new File(game.getFilesDir(), "a.txt");
        blocker.mkdirs();
        got.clear();
        SDKUtils.assetPackDownload(false, "p1", "p2");
        shadowOf(getMainLooper()).idle();
        // The failed copy is reported once, as code 102 for p1, and no finish follows.
        assertEquals(1, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("102 {\"status\":4,\"name\":\"p1\""));

        blocker.delete();
        got.clear();
        SDKUtils.assetPackDownload(false, "p1", "p2");
        waitFor("isFinish\":true");
        // The extra sleep and idle let late callbacks arrive, so the count below also catches
        // duplicates.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertEquals("101 {\"status\":4,\"isFinish\":true}", got.get(got.size() - 1));
        assertEquals(1, got.stream().filter(s -> s.startsWith("101 ")).count());
        assertEquals("A", read("a.txt"));
    }

    @Test
    public void packMissingFromStoreFails() throws Exception {
        System.setProperty(AssetPackManager.STORE_PROPERTY, tmp.getRoot().getPath());
        SDKUtils.assetPackDownload(false, "none");
        waitFor("102 ");
        assertEquals(1, got.size());
        // A missing pack gives a single callback: code 102, status 5, errorCode -2.
        assertTrue(got.get(0), got.get(0).startsWith("102 {\"status\":5,\"name\":\"none\",\"errorCode\":-2,"));
    }

    @Test
    public void backButtonReachesGame() {
        SDKCallbackPatch.backBtnPress();
        assertEquals("[99999 {}]", got.toString());
    }

    @Test
    public void batteryChangeReachesGame() {
        SDKUtils.monitorBattery();
        // Level 45 of scale 50 is reported as "90", which is 45 * 100 / 50. Charging is reported
        // as state "1".
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(getMainLooper()).idle();
        BasicSDK.getInstance().onDestroy();
        assertEquals("1001 {\"level\":\"90\",\"state\":\"1\"}", got.get(got.size() - 1));
    }

    @Test
    public void permissionAnswerReachesGame() {
        SDKUtils.requestPermissions("android.permission.ACCESS_FINE_LOCATION");
        // The request opens PermissionActivity for a result rather than asking directly.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        // RESULT_OK, whose value is -1, comes back through GameActivity as code 1003 with that raw
        // code.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("[1003 {\"code\":-1}]", got.toString());
    }

    @Test
    public void dialogOkReachesGame() {
        SDKUtils.showDialog("Title", "Message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button reports code 1004 once the main looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("[1004 {}]", got.toString());
    }
}
