/*
 * Tests TwitterWebActivity as started by TwitterWrapper.startWebLogin. The page's result must
 * reach the listener given there, and close or back must finish the activity canceled with a
 * message. start builds the web activity from the intent the game started, so each call yields a
 * fresh activity and listener hookup.
 */
package com.fenvitix.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvitix.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class TwitterWebActivityTest {
    /**
     * A one-element array, so the lambda can store the status it receives.
     */
    String[] got = new String[1];

    TwitterWebActivity start() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterWrapper.startWebLogin(game, "https://login.test/tw", status -> got[0] = status);
        return Robolectric.buildActivity(TwitterWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    void assertCanceled(TwitterWebActivity web, String msg) {
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertEquals(msg, shadowOf(web).getResultIntent().getStringExtra("msg"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void loadsUrlAndHandsPageResultToListener() throws Exception {
        TwitterWebActivity web = start();
        // The WebView is the first child of twitter_web_view_layout and must have loaded the URL
        // passed to startWebLogin.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.twitter_web_view_layout)).getChildAt(0);
        assertEquals("https://login.test/tw", shadowOf(view).getLastLoadedUrl());
        Object page = shadowOf(view).getJavascriptInterface("TwitterWebLogin");
        // onResult on the interface registered as TwitterWebLogin is called by reflection, as the
        // page would call it; setAccessible lets the call go through even if the interface class
        // is not public.
        Method onResult = page.getClass().getMethod("onResult", String.class);
        onResult.setAccessible(true);
        onResult.invoke(page, "{\"loginStatus\":1}");
        // Idling runs any work onResult posted to the main looper before got[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"loginStatus\":1}", got[0]);
        assertTrue(web.isFinishing());
    }

    @Test
    public void closeAndBackCancel() {
        TwitterWebActivity web = start();
        web.findViewById(R.id.twitter_btn_close).performClick();
        assertCanceled(web, "user click close");
        web = start();
        web.onBackPressed();
        // A fresh activity is used because the first one is already finishing.
        assertCanceled(web, "user click back");
    }
}
