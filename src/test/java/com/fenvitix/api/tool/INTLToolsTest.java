/*
 * Robolectric tests of INTLTools: deep links, installed-app checks, channel ids read from the
 * APK's signing block or zip comment, DNS lookup into a cache, cutout data, and the SDK version.
 * Game lets each test choose the file returned as its package code path. V2Off forces every
 * INTLConfig boolean to false, so the channel is read from the zip comment instead.
 */
package com.fenvitix.api.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.stub.INTLCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class INTLToolsTest {
    public static class Game extends Activity {
        /**
         * Static, so the helpers can set the path before INTLTools reads it from the activity.
         */
        static String apk;

        @Override
        public String getPackageCodePath() {
            return apk;
        }
    }

    @Implements(INTLConfig.class)
    public static class V2Off {
        @Implementation
        protected static boolean getConfig(String key, boolean def) {
            // Returns false for every key and default; used only by the test annotated with this
            // shadow.
            return false;
        }
    }

    Game game;
    /**
     * An array, so the observer lambdas can store the JSON they receive.
     */
    String[] got = new String[1];

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Game.class).setup().get();
        INTLSDK.initialize(game);
        INTLSDK.setActivityCur(game);
    }

    @Test
    public void openDeepLink() {
        INTLTools.openDeepLink("myapp://open?x=1");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("myapp://open?x=1", view.getDataString());
        // With no activity, openDeepLink starts nothing.
        INTLSDK.initialize(null);
        INTLTools.openDeepLink("myapp://open");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void isAppInstalled() {
        assertTrue(INTLTools.isAppInstalled(game, game.getPackageName()));
        assertFalse(INTLTools.isAppInstalled(game, "com.absent.app"));
        // A null package name counts as not installed.
        assertFalse(INTLTools.isAppInstalled(game, null));
    }

    // a zip with one entry and this comment, as an APK file
    static byte[] zip(String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        // One byte of entry data is enough to make a valid archive with a central directory.
        zip.write(1);
        zip.setComment(comment);
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Writes the bytes to a temporary .apk and makes Game report its path.
     */
    static void apk(byte[] bytes) throws Exception {
        File f = File.createTempFile("game", ".apk");
        Files.write(f.toPath(), bytes);
        Game.apk = f.getPath();
    }

    @Test
    public void channelFromSigningBlock() throws Exception {
        byte[] z = zip(null), ch = "CH2".getBytes();
        // With no comment, the end-of-central-directory record is the last 22 bytes, and the
        // central directory offset occupies its final 6 bytes apart from the 2-byte comment
        // length. This reads where the central directory starts.
        int cd = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN).getInt(z.length - 6);
        // A signing block is 8 bytes of size, an 8-byte pair length, a 4-byte id, the value, 8
        // more bytes of size and a 16-byte magic, which is 44 + value bytes. For "CH2" that is 47
        // bytes.
        ByteBuffer block = ByteBuffer.allocate(44 + ch.length).order(ByteOrder.LITTLE_ENDIAN);
        // Both size fields count everything after the first size field, 36 + 3 = 39 here. The pair
        // length covers the id plus the value, 4 + 3 = 7.
        block.putLong(36 + ch.length).putLong(4 + ch.length).putInt(0x494e544c).put(ch)
                .putLong(36 + ch.length).put("APK Sig Block 42".getBytes());
        ByteBuffer out = ByteBuffer.allocate(z.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block is placed just before the central directory, and the stored offset is moved
        // forward by the block's length so the archive still points at its directory.
        out.put(z, 0, cd).put(block.array()).put(z, cd, z.length - cd).putInt(out.capacity() - 6, cd + block.capacity());
        apk(out.array());
        assertEquals("CH2", INTLTools.getConfigChannelID("t"));
        // Without a signing-block entry, a channel in the zip comment is ignored and the default
        // "00000000" is returned.
        apk(zip("CH1"));
        assertEquals("00000000", INTLTools.getConfigChannelID("t"));
        Game.apk = "/no/such.apk";
        assertEquals("00000000", INTLTools.getConfigChannelID("t"));
        // The default is also returned for a missing file and when no activity is set.
        INTLSDK.initialize(null);
        assertEquals("00000000", INTLTools.getConfigChannelID("t"));
    }

    @Test
    @Config(shadows = V2Off.class)
    public void channelFromZipCommentWhenV2Off() throws Exception {
        apk(zip("CH1"));
        // With the config off, the zip comment is used as the channel, and an archive with no
        // comment gives the default.
        assertEquals("CH1", INTLTools.getConfigChannelID("t"));
        apk(zip(null));
        assertEquals("00000000", INTLTools.getConfigChannelID("t"));
    }

    @Test
    public void resolvesHostOffUiThreadIntoCache() throws Exception {
        INTLTools.setDNSObserver(json -> got[0] = json);
        INTLTools.queryIpByHost("localhost");
        // Resolution happens off the UI thread and the result is posted back, so the loop sleeps
        // and runs the main looper for up to about 2 seconds.
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONObject answer = new JSONObject(got[0]);
        assertEquals("localhost", answer.getString("host"));
        JSONArray ips = answer.getJSONArray("ips");
        assertTrue(ips.length() > 0);
        // The cached value joins the addresses with ";", and its first part must equal the first
        // address reported.
        assertEquals(ips.getString(0), INTLTools.getIpByHost("localhost").split(";")[0]);
        // A host that was never resolved gives "".
        assertEquals("", INTLTools.getIpByHost("unknown.invalid"));
    }

    @Test
    public void cutoutOfPlainScreen() throws Exception {
        INTLTools.setCutoutObserver(json -> got[0] = json);
        INTLTools.loadDisplayCutoutData();
        // Read right after the call without running the looper, so the observer must already have
        // been called. A plain Robolectric screen reports no cutout.
        assertFalse(new JSONObject(got[0]).getBoolean("has_cutout"));
    }

    @Test
    public void sdkVersionFromCore() {
        // The version comes straight from the core's constant.
        assertEquals(INTLCore.VERSION, INTLTools.getSDKVersion());
    }
}
