/*
 * Helpers open the help center from a blank game activity, move into the live chat and read the
 * chat list back as short strings, so a whole conversation is compared with one list equality.
 * Waiting mixes real sleeps with main-looper idling, because the stub server answers on other
 * threads while views update on the main looper. describe maps each row layout to a prefix: L for
 * left text, R for right text, R! when the resend icon shows, N for notices, IMG or IMG! for sent
 * images, AI for bot replies and STARS for the rating row.
 */
package com.fenvitix.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitix.Customer;
import com.fenvitix.CustomerMainActivity;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.customer.R;
import com.fenvitix.stub.CustomerServer;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Opens the live chat as a player does and reads its rows. */
final class ChatKit {
    static CustomerMainActivity helpCenter(String openId) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        INTLSDK.initialize(game);
        new Customer().showHelpCenter("en", "sign", openId, "nick", "1", "", "", "", "", "", "");
        // showHelpCenter only starts CustomerMainActivity from the game; the helper builds that
        // activity from the started intent itself and idles once so its first posted work runs.
        CustomerMainActivity a = Robolectric.buildActivity(CustomerMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    /** Picks a fresh picture of the format through the chat's image button. */
    static void pick(Activity a, String format) throws IOException {
        a.findViewById(R.id.sendimage).performClick();
        Intent picker;
        // Activities started for result before the picker are skipped; if no pick intent is
        // queued, the loop ends in a NullPointerException.
        do {
            picker = shadowOf(a).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(picker.getAction()));
        File f = new File(a.getCacheDir(), "pick." + format);
        // The 8x8 file really decodes in the given format; the content URI is only a key into the
        // fake resolver.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, f);
        Uri uri = Uri.parse("content://picker/" + format);
        RoboCursor c = new RoboCursor();
        // A query for the URI answers one row whose DATA column is the file path.
        c.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        c.setResults(new Object[][]{{f.getPath()}});
        shadowOf(a.getContentResolver()).setCursor(uri, c);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static CustomerMainActivity chat(CustomerMainActivity a) {
        a.transactionToChat();
        // The result of waitFor is not checked, so a connection that never comes shows up only in
        // later asserts.
        waitFor(CustomerServer::isConnected);
        return a;
    }

    static void idle() {
        // Only 20 ms of looper time per step, so delayed posts run without the clock jumping far
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static boolean waitFor(BooleanSupplier done) {
        // At most 120 tries of 50 ms, about six seconds of real time, each followed by 20 ms of
        // looper time. It returns false instead of failing, so callers decide whether to assert.
        for (int i = 0; i < 120; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        return false;
    }

    /** Waits until the chat shows n rows, then returns them described. */
    static List<String> rows(Activity a, int n) {
        // Whether the count reaches n or the wait times out, the rows are read again, so a timeout
        // surfaces as a list mismatch in the caller.
        waitFor(() -> rows(a).size() == n);
        return rows(a);
    }

    static View row(Activity a, int i) {
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(R.id.chatRecycler)).findViewHolderForAdapterPosition(i);
        // A row without a view holder, for example one off screen, yields null, which describe
        // turns into "?".
        return h == null ? null : h.itemView;
    }

    static List<String> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.chatRecycler);
        List<String> out = new ArrayList<>();
        // Without an adapter the loop never runs and the list is empty.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            out.add(describe(row(a, i)));
        }
        return out;
    }

    private static String describe(View v) {
        if (v == null) return "?";
        // The first listed id found in the row decides its kind; a row with none of them falls to
        // STARS, which then needs tvStatisDesc.
        if (v.findViewById(R.id.tvTextLeft) != null) return "L:" + text(v, R.id.tvTextLeft);
        if (v.findViewById(R.id.tvTextRight) != null) return (shown(v, R.id.ivResend) ? "R!:" : "R:") + text(v, R.id.tvTextRight);
        if (v.findViewById(R.id.tvAgent) != null) return "N:" + text(v, R.id.tvAgent);
        if (v.findViewById(R.id.ivImageRight) != null) return shown(v, R.id.ivpicResend) ? "IMG!" : "IMG";
        if (v.findViewById(R.id.tvAiTitle1) != null) return "AI:" + text(v, R.id.tvAiTitle1);
        return "STARS:" + text(v, R.id.tvStatisDesc);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
