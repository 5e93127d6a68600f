/*
 * Scenario tests for the live chat against the CustomerServer stub. Each test opens the help
 * center for its own player id, queues server behavior and checks the chat through ChatKit's row
 * strings. That behavior covers agent texts, one-shot failures, pushes, surveys and bot replies.
 * CustomerServer is reset before each test, so queued messages and failures do not leak into the
 * next one. The tall screen qualifier keeps these short conversations on screen, which matters
 * because a row without a view is described as "?".
 */
package com.fenvitix.chat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.fenvitix.chat.ChatKit.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.Customer;
import com.fenvitix.CustomerMainActivity;
import com.fenvitix.MsgCacheManager;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.customer.R;
import com.fenvitix.stub.CustomerServer;
import com.fenvitix.tools.PermissionUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ChatTest {
    @Before
    public void reset() {
        CustomerServer.reset();
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.msgContent)).setText(text);
        a.findViewById(R.id.send).performClick();
    }

    @Test
    public void texts() {
        CustomerMainActivity a = helpCenter("p1");
        // Texts queued before the chat opens are shown once the connection is up.
        CustomerServer.agentText("one");
        CustomerServer.agentText("two");
        chat(a);
        assertEquals(asList("L:one", "L:two"), rows(a, 2));
        send(a, "hello");
        assertEquals(asList("L:one", "L:two", "R:hello"), rows(a, 3));
        EditText in = a.findViewById(R.id.msgContent);
        in.setText("again");
        // The keyboard's send action must behave like the send button.
        in.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(asList("L:one", "L:two", "R:hello", "R:again"), rows(a, 4));
        ImageView avatar = row(a, 0).findViewById(R.id.ivAvatar);
        // The agent avatar loads later, so the drawable is polled rather than read once.
        assertTrue(waitFor(() -> avatar.getDrawable() != null));
    }

    @Test
    public void failedSendsShowBubblesThatResend() {
        CustomerMainActivity a = chat(helpCenter("p2"));
        // An empty message adds no row: the next assert expects only the "lost" bubble.
        send(a, "");
        // failNext fails the next send_text once. Both an empty body and a body with result 1019
        // leave a bubble marked for resend.
        CustomerServer.failNext("send_text", "");
        send(a, "lost");
        assertEquals(asList("R!:lost"), rows(a, 1));
        CustomerServer.failNext("send_text", "{\"result\":1019}");
        send(a, "busy");
        assertEquals(asList("R!:lost", "R!:busy"), rows(a, 2));
        // Resending the first bubble moves it to the end as sent. sentTexts then holds only
        // "lost", so neither failed attempt was recorded there.
        row(a, 0).findViewById(R.id.ivResend).performClick();
        // The wait's result is ignored and the same list is asserted next, so a timeout fails with
        // a readable diff.
        waitFor(() -> rows(a).equals(asList("R!:busy", "R:lost")));
        assertEquals(asList("R!:busy", "R:lost"), rows(a));
        assertEquals(asList("lost"), CustomerServer.sentTexts());
    }

    @Test
    public void reopenShowsEncryptedCacheAndReconnectFetchesHistory() throws Exception {
        CustomerMainActivity a = helpCenter("p3");
        CustomerServer.agentText("kept");
        chat(a);
        assertEquals(asList("L:kept"), rows(a, 1));
        // Leaving and reopening while the history fetch is set to fail shows only what the cache
        // holds, "kept", not the newer agent text.
        a.onBackPressed();
        idle();
        CustomerServer.agentText("newer");
        CustomerServer.failNext("history", "");
        chat(a);
        assertEquals(asList("L:kept"), rows(a, 1));
        String user = Customer.getLoginResultInfo().userid;
        // The cache lives at chathistory/<userid>/<userid>.txt under the files dir and must not
        // contain the message as plain text.
        File cache = new File(a.getFilesDir(), "chathistory/" + user + "/" + user + ".txt");
        assertFalse(new String(Files.readAllBytes(cache.toPath())).contains("kept"));
        // dropConnection is retried until it reports true; after the reconnect, "newer" appears
        // after "kept".
        assertTrue(waitFor(CustomerServer::dropConnection));
        assertEquals(asList("L:kept", "L:newer"), rows(a, 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsSentAndOpensPreview() throws Exception {
        CustomerMainActivity a = chat(helpCenter("p4"));
        // Storage permissions are granted first; without them the image button asks for permission
        // instead of opening the picker.
        shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        pick(a, "jpg");
        assertEquals(asList("IMG"), rows(a, 1));
        // A jpg pick is uploaded under a .jpeg name.
        assertTrue(CustomerServer.uploads().get(0).endsWith(".jpeg"));
        View image = row(a, 0).findViewById(R.id.ivImageRight);
        // The click is repeated on each try until a dialog exists, so a click made before the row
        // is ready is retried.
        assertTrue(waitFor(() -> {
            image.performClick();
            return ShadowDialog.getLatestDialog() != null;
        }));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(((ImageView) preview.findViewById(R.id.iverHolder)).getDrawable());
        // an agent picture that can't be fetched stops its spinner
        CustomerServer.push("image", CustomerServer.baseUrl() + "/files/lost.png");
        assertTrue(waitFor(() -> row(a, 1) != null));
        View lost = row(a, 1).findViewById(R.id.ivImageLeft);
        // Width is checked first so centre never builds a zero-width bitmap; a fully transparent
        // centre pixel means nothing is drawn there after the failed fetch.
        assertTrue(waitFor(() -> lost.getWidth() > 0 && Color.alpha(centre(lost)) == 0));
    }

    private static int centre(View v) {
        // The view is drawn into an ARGB bitmap of its own size and the middle pixel is read; a
        // zero width or height would make createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    @Test
    public void imageWithoutPermissionOrFailedUpload() throws Exception {
        CustomerMainActivity a = chat(helpCenter("p5"));
        // The first click only requests storage with its request code. The second shows a dialog
        // whose positive button opens the app details settings for this package.
        a.findViewById(R.id.sendimage).performClick();
        assertEquals(PermissionUtils.REQUEST_CODE_STORAGE, shadowOf(a).getLastRequestedPermission().requestCode);
        a.findViewById(R.id.sendimage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permissionDialogPositiveButton).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // With permission granted and the upload set to fail once, the picked png stays as an
        // image row marked for resend.
        CustomerServer.failNext("upload", "");
        pick(a, "png");
        assertEquals(asList("IMG!"), rows(a, 1));
    }

    @Test
    public void ratingIsReportedAndKept() throws Exception {
        CustomerMainActivity a = chat(helpCenter("p6"));
        // survey pushes a rating row that shows no chosen text yet.
        CustomerServer.survey();
        assertEquals(asList("STARS:"), rows(a, 1));
        View r = row(a, 0);
        ViewGroup stars = r.findViewById(R.id.layoutStatisStars);
        assertEquals(5, stars.getChildCount());
        // Confirming before any star is chosen reports nothing; only one satisfaction is recorded
        // by the end.
        r.findViewById(R.id.btnStatisConfirm).performClick();
        // The fourth star, index 3, shows the "satisfied" text and is later reported as DegreeType
        // "4".
        stars.getChildAt(3).performClick();
        assertEquals(INTLCustomer.getLanguageWithKey("satisfied"), text(r, R.id.tvStatisDesc));
        r.findViewById(R.id.btnStatisConfirm).performClick();
        // Once confirmed, the button hides and further star clicks no longer change the text.
        assertTrue(waitFor(() -> !shown(r, R.id.btnStatisConfirm)));
        stars.getChildAt(0).performClick();
        assertEquals(INTLCustomer.getLanguageWithKey("satisfied"), text(r, R.id.tvStatisDesc));
        a.onBackPressed();
        idle();
        // Reopening rebuilds the row from the cache with the chosen text and no confirm button;
        // the cached message's Content JSON holds result "4".
        chat(a);
        assertEquals(asList("STARS:" + INTLCustomer.getLanguageWithKey("satisfied")), rows(a, 1));
        assertFalse(shown(row(a, 0), R.id.btnStatisConfirm));
        assertEquals(1, CustomerServer.satisfactions().size());
        assertEquals("4", CustomerServer.satisfactions().get(0).getString("DegreeType"));
        String user = Customer.getLoginResultInfo().userid;
        INTLCustomerMessage kept = MsgCacheManager.getOrCreateCache(
                new File(a.getFilesDir(), "chathistory/" + user).getPath()).getMsgs(user).get(0);
        assertEquals("4", ((JSONObject) kept.Content).getString("result"));
    }

    @Test
    public void botRepliesWithSuggestionsThatSend() {
        CustomerMainActivity a = chat(helpCenter("p7"));
        // The first string becomes the AI title and the second tvAiTitle2; each further string
        // becomes a child of layoutAiResults, and clicking one sends its text as a player message.
        CustomerServer.botReply("Try these", "Did you mean", "Reset password", "Refund");
        assertEquals(asList("AI:Try these"), rows(a, 1));
        assertEquals("Did you mean", text(row(a, 0), R.id.tvAiTitle2));
        ViewGroup list = row(a, 0).findViewById(R.id.layoutAiResults);
        assertEquals("Reset password", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(asList("AI:Try these", "R:Refund"), rows(a, 2));
    }

    @Test
    public void noticesShowLanguageTexts() {
        CustomerMainActivity a = chat(helpCenter("p8"));
        // Each notice type is pushed with an empty body and shows a language text, in push order.
        for (String type : asList("agent", "transfer", "finish", "EnterAI")) {
            CustomerServer.push(type, "");
        }
        assertEquals(asList("N:" + INTLCustomer.getLanguageWithKey("acquireHelpFromAgent"),
                "N:" + INTLCustomer.getLanguageWithKey("transferringToAgent"),
                "N:" + INTLCustomer.getLanguageWithKey("sessionEnded"),
                "N:" + INTLCustomer.getLanguageWithKey("acquireHelpFromBots")), rows(a, 4));
        // Only the agent notice has a left compound drawable; the transfer notice has none.
        assertNotNull(((TextView) row(a, 0).findViewById(R.id.tvAgent)).getCompoundDrawables()[0]);
        assertNull(((TextView) row(a, 1).findViewById(R.id.tvAgent)).getCompoundDrawables()[0]);
    }
}
