/*
 * Drives the help center page through its views in Robolectric. A fresh game activity opens a
 * CustomerMainActivity from the Intent that showHelpCenter starts, and every click runs the main
 * looper so posted page changes finish before the asserts. The CustomerServer stub is reset before
 * each test and can be told to fail the next query, offer self-help tools, or report the events
 * and pages it saw.
 */
package com.fenvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.customer.R;
import com.fenvitix.stub.CustomerServer;
import com.fenvitix.stub.INTLCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {
    private CustomerMainActivity a;

    @Before
    public void reset() {
        CustomerServer.reset();
    }

    private void open(String openID) {
        // A new game activity for every open, so a second open in the same test starts a second,
        // independent page.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        INTLSDK.initialize(game);
        new Customer().showHelpCenter("en", "sign", openID, "Al", "3", "", "", "", "", "", "");
        a = Robolectric.buildActivity(CustomerMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private void clickItem(int listId, int pos) {
        ((ListView) a.findViewById(listId)).performItemClick(null, pos, pos);
        idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // isShown requires the view and all of its ancestors to be visible, so a view inside a
        // hidden page counts as hidden.
        return a.findViewById(id).isShown();
    }

    @Test
    public void indexFaqPagesBackAndClose() {
        open("u1");
        assertEquals("Help Center", text(R.id.tvHeaderTitle));
        assertEquals("FAQ", text(R.id.tvIndexFaqs));
        click(R.id.tvIndexChat);
        assertEquals("Live Chat", text(R.id.tvHeaderTitle));
        // Back from Live Chat returns to the index, where the FAQ entry is clicked.
        click(R.id.btnHeaderBack);
        click(R.id.tvIndexFaqs);
        ListView faqs = a.findViewById(R.id.lvFaqs);
        assertTrue(faqs.getCount() > 2);
        clickItem(R.id.lvFaqs, 2);
        // The detail page's title must equal the list item that was clicked.
        assertEquals(faqs.getItemAtPosition(2), text(R.id.tvFaqTitle));
        assertFalse(text(R.id.tvFaqContent).isEmpty());
        click(R.id.btnHeaderBack);
        assertTrue(faqs.isShown());
        click(R.id.btnHeaderBack);
        assertTrue(shown(R.id.tvIndexFaqs));
        // No 1101 result is reported while back only moves between pages.
        assertTrue(INTLCore.pluginResults(1101).isEmpty());
        click(R.id.btnHeaderBack);
        // Back from the index finishes the page and reports exactly one 1101 result.
        assertTrue(a.isFinishing());
        assertEquals(1, INTLCore.pluginResults(1101).size());
    }

    @Test
    public void searchListsMatchingFaqs() {
        open("u2");
        click(R.id.tv_search);
        // Opening search hides hbMain, and the stub records one "search:" event.
        assertFalse(shown(R.id.hbMain));
        assertEquals(Arrays.asList("search:"), CustomerServer.events());
        ((EditText) a.findViewById(R.id.etSearch)).setText("game LANG");
        ListView found = a.findViewById(R.id.lvSearchResults);
        // Checked without running the looper, so typing must filter the list synchronously down to
        // one match.
        assertEquals(1, found.getCount());
        clickItem(R.id.lvSearchResults, 0);
        assertEquals(found.getItemAtPosition(0), text(R.id.tvFaqTitle));
    }

    @Test
    public void selfHelpEntranceOnlyWithTools() {
        open("u3");
        // Without self-help tools from the stub, the entrance stays hidden.
        assertFalse(shown(R.id.self_help_enter));
        CustomerServer.offerSelfHelpTools(true);
        // The stub now offers tools, so a newly opened page shows the entrance.
        open("u4");
        click(R.id.self_help_enter);
        assertEquals("Self-Service Tools", text(R.id.tvHeaderTitle));
        clickItem(R.id.lvSelfHelpTools, 1);
        // Picking the item at position 1 makes the stub record page 2 as opened.
        assertEquals(Arrays.asList(2), CustomerServer.selfHelpPagesOpened());
    }

    @Test
    public void failedQueriesShowRetryThatReloads() {
        // The failure covers only the next user_info call, so the page starts on the retry layout
        // with search hidden.
        CustomerServer.failNext("user_info", "");
        open("u5");
        assertTrue(shown(R.id.layoutRefresh));
        assertFalse(shown(R.id.tv_search));
        assertEquals("Retry", text(R.id.btnRefresh));
        // A reply carrying result 1019 also counts as a failure and keeps the retry layout up.
        CustomerServer.failNext("user_info", "{\"result\":1019}");
        click(R.id.btnRefresh);
        assertTrue(shown(R.id.layoutRefresh));
        // The third attempt, with no failure queued, reaches the index.
        click(R.id.btnRefresh);
        assertTrue(shown(R.id.tvIndexFaqs));
        // A failed FAQ query shows the same retry layout, and retrying loads the list.
        CustomerServer.failNext("faq_list", "");
        click(R.id.tvIndexFaqs);
        assertTrue(shown(R.id.layoutRefresh));
        click(R.id.btnRefresh);
        assertTrue(((ListView) a.findViewById(R.id.lvFaqs)).getCount() > 0);
        assertTrue(shown(R.id.lvFaqs));
    }
}
