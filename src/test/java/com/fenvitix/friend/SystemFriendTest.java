/*
 * Tests SystemFriend sharing through the system chooser. The share helper sends a request and
 * polls until a new result appears under key 201. It checks that the result succeeded, then
 * unwraps the target intent from the ACTION_CHOOSER intent started on the current activity. The
 * JSON type field decides the target intent's text, MIME type and stream. The error test reads
 * each result's ret_code in call order.
 */
package com.fenvitix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.stub.INTLCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemFriendTest {
    Activity act;
    SystemFriend friend;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        INTLSDK.initialize(act);
        INTLSDK.setActivityCur(act);
        // The constructor's "s0" is not what results carry; each result holds the seq id passed
        // with its call.
        friend = new SystemFriend("s0");
    }

    // shares, waits for the answer, checks it and returns the intent inside the chooser
    Intent share(String seq, String json) throws Exception {
        // Counting existing results first lets the helper find the one this call adds, even after
        // earlier shares in the same test.
        int before = INTLCore.pluginResults(201).size();
        friend.share(new INTLBaseParams(seq, 201, null), new INTLFriendReqInfo(json));
        // Up to 200 polls of 10 ms with looper idling, about two seconds; if nothing arrives,
        // get(before) throws IndexOutOfBoundsException.
        for (int i = 0; i < 200 && INTLCore.pluginResults(201).size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        INTLCore.PluginResult r = INTLCore.pluginResults(201).get(before);
        assertEquals(seq, r.seqId);
        assertEquals(0, r.result.getInt("ret_code"));
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Every share here uses description "Hi", which the chooser's title must match.
        assertEquals("Hi", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTextAndLink() throws Exception {
        Intent text = share("s1", "{\"type\":10000,\"description\":\"Hi\"}");
        // Type 10000 yields a text/plain intent whose text is the description.
        assertEquals("Hi", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", text.getType());
        Intent link = share("s2", "{\"type\":10001,\"description\":\"Hi\",\"link\":\"http://x.test/a\"}");
        assertEquals("Hi\nhttp://x.test/a", link.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("*/*", link.getType());
    }

    @Test
    public void sharesImageThroughFileProvider() throws Exception {
        File png = new File(act.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // image_path names a real PNG in the cache dir. The shared stream is a content URI from
        // the app's file provider, not the file path, and carries read permission. The image still
        // decodes through the content resolver.
        Intent send = share("s3", "{\"type\":10002,\"description\":\"Hi\",\"image_path\":\"" + png + "\"}");
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.fenvitix.customer.system.provider/files/system_share/image", uri.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNotNull(BitmapFactory.decodeStream(act.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void reportsErrors() throws Exception {
        INTLBaseParams p = new INTLBaseParams("e", 201, null);
        friend.share(p, new INTLFriendReqInfo("{\"type\":10000}"));
        friend.share(p, new INTLFriendReqInfo("{\"type\":3,\"description\":\"Hi\"}"));
        friend.sendMessage(p, new INTLFriendReqInfo("{}"));
        // With no current activity set, the next share cannot start a chooser.
        INTLSDK.setActivityCur(null);
        friend.share(p, new INTLFriendReqInfo("{\"type\":10000,\"description\":\"Hi\"}"));
        friend.queryFriends(p, 0, 10, false);
        List<INTLCore.PluginResult> r = INTLCore.pluginResults(201);
        // Expected codes for the four results under 201, in call order: 11 for the share missing a
        // description, 7 for type 3, 7 for sendMessage with an empty JSON, and -1 for the share
        // with no activity.
        int[] codes = {11, 7, 7, -1};
        for (int i = 0; i < 4; i++) assertEquals(codes[i], r.get(i).result.getInt("ret_code"));
        // queryFriends answers under 202 with code 7.
        assertEquals(7, INTLCore.pluginResults(202).get(0).result.getInt("ret_code"));
        // None of these calls started an activity.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }
}
