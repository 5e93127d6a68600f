/*
 * Drives FacebookAuth under Robolectric. A login call starts the Facebook login activity, and the
 * test reads the login request back out of the started intent. It then feeds a result back through
 * the game activity, so FacebookLifeCycleObserver passes it on. Outcomes are read from
 * INTLCore.pluginResults by numeric key and checked by sequence id and JSON fields. setUp
 * initializes INTLSDK and sets the current activity before FacebookAuth is built, because login
 * starts its activity from that current activity.
 */
package com.fenvitix.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.stub.INTLCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FacebookAuthTest {
    /**
     * Game forwards each activity result to the observer; without this override, results delivered
     * with receiveResult would never reach FacebookAuth.
     */
    public static class Game extends Activity {
        final FacebookLifeCycleObserver observer = new FacebookLifeCycleObserver();

        @Override
        protected void onActivityResult(int req, int res, Intent data) {
            observer.onActivityResult(req, res, data);
        }
    }

    Game game;
    FacebookAuth auth;
    IntentForResult started;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Game.class).setup().get();
        INTLSDK.initialize(game);
        INTLSDK.setActivityCur(game);
        auth = new FacebookAuth("test");
    }

    // Facebook adds "openid" to what it is asked for
    LoginClient.Request login(String seq, String perms) {
        auth.login(new INTLBaseParams(seq, 101, null), perms);
        // After login, the next activity started for result must be FacebookActivity; its bundle
        // extra carries the LoginClient.Request whose permissions and application id the answers
        // reuse.
        started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
    }

    void answer(int code, LoginClient.Result result) {
        // answer always replies to the most recent login, since it reuses the stored intent;
        // calling it before any login throws a NullPointerException on started.
        shadowOf(game).receiveResult(started.intent, code, new Intent().putExtra("com.facebook.LoginFragment:Result", result));
    }

    @Test
    public void loginHandsTokenToCore() throws Exception {
        LoginClient.Request req = login("s1", "email, user_friends");
        // The test expects "email, user_friends" to become email and user_friends with no leading
        // space, plus openid.
        assertEquals(new HashSet<>(Arrays.asList("email", "user_friends", "openid")), req.getPermissions());
        answer(Activity.RESULT_OK, LoginClient.Result.createTokenResult(req, new AccessToken("tok",
                req.getApplicationId(), "uid", req.getPermissions(), null, null, null, null, null, null)));
        // The token result is read under key 106 rather than 101. It carries the login's seq id,
        // the channel name, channel id 4 and the token inside the plugin_data JSON string.
        INTLCore.PluginResult r = INTLCore.pluginResults(106).get(0);
        assertEquals("s1", r.seqId);
        assertEquals("Facebook", r.result.getString("channel"));
        assertEquals(4, r.result.getInt("channelid"));
        assertEquals("tok", new JSONObject(r.result.getString("plugin_data")).getString("access_token"));
    }

    @Test
    public void defaultPermissionsCancelErrorLogout() throws Exception {
        LoginClient.Request req = login("s2", "");
        // An empty permission string falls back to email and public_profile.
        assertEquals(new HashSet<>(Arrays.asList("email", "public_profile", "openid")), req.getPermissions());
        answer(Activity.RESULT_CANCELED, LoginClient.Result.createCancelResult(req, null));
        // A null permission string must still reach FacebookActivity, since login asserts it. The
        // error is sent with RESULT_OK, so the failure comes from the result object, not the
        // result code.
        answer(Activity.RESULT_OK, LoginClient.Result.createErrorResult(login("s3", null), "boom", null));
        auth.logout(new INTLBaseParams("s4", 107, null));
        // Cancel and error both report under 101 in call order: the cancel first, the error
        // second.
        JSONObject cancel = INTLCore.pluginResults(101).get(0).result, error = INTLCore.pluginResults(101).get(1).result;
        assertEquals(2, cancel.getInt("ret_code"));
        assertEquals(9999, error.getInt("ret_code"));
        assertEquals("boom", error.getString("third_msg"));
        // logout is called with key 107, yet its answer is read under 105.
        assertEquals("s4", INTLCore.pluginResults(105).get(0).seqId);
    }
}
