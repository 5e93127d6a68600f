/*
 * Robolectric tests of the help center and customer service against the CustomerServer and
 * INTLCore stubs. Each test starts from a reset stub and cleared static Customer state. It drives
 * the UI or CustomerManager, then runs the main looper so posted callbacks are delivered. The
 * tests cover login from the open id, the close report, retry after a failed user query, message
 * echo over the socket with increasing ids, and network-change delivery to a device-info observer.
 */
package com.fenvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.core.device_info.DeviceInfoHolder;
import com.fenvitix.core.device_info.IDeviceInfoObserver;
import com.fenvitix.customer.R;
import com.fenvitix.listener.IMessageListener;
import com.fenvitix.stub.CustomerServer;
import com.fenvitix.stub.INTLCore;
import com.fenvitix.tools.IT;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private Activity game;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // The stub and Customer's static fields outlive a single test, so they are cleared first.
        CustomerServer.reset();
        Customer.cfg = null;
        Customer.setLoginResultInfo(null);
        game = Robolectric.setupActivity(Activity.class);
        INTLSDK.initialize(game);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * showHelpCenter only asks the game activity to start the page. The started Intent is taken
     * back and used to build the real CustomerMainActivity.
     */
    private CustomerMainActivity open(String openId) {
        new Customer().showHelpCenter("en", "s", openId, "Ann", "3", "", "", "", "", "", "");
        CustomerMainActivity page = Robolectric.buildActivity(CustomerMainActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Runs the work the page posted while loading, such as the user query, before the test
        // reads its state.
        idle();
        return page;
    }

    @Test
    public void helpCenterLogsInTheOpenIdUserInEnglishAndReportsClose() {
        CustomerMainActivity page = open("player-7");
        assertEquals("player-7", Customer.getLoginResultInfo().userid);
        assertEquals("Help Center", ((TextView) page.findViewById(R.id.tvHeaderTitle)).getText().toString());
        // An unknown key comes back unchanged as its own text.
        assertEquals("noSuchKey", INTLCustomer.getLanguageWithKey("noSuchKey"));

        // Closing the page is expected to finish it and record a result under 1101 whose msg_type
        // is 100.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(100, INTLCore.pluginResults(1101).get(0).result.optInt("msg_type"));
        // Two ids created back to back must differ.
        assertNotEquals(IT.createSequenceId(), IT.createSequenceId());
    }

    @Test
    public void failedUserQueryShowsRetryThatLogsIn() {
        // The next user_info query fails with an empty body, so the page shows its retry layout.
        CustomerServer.failNext("user_info", "");
        CustomerMainActivity page = open("p3");
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutRefresh).getVisibility());
        page.findViewById(R.id.btnRefresh).performClick();
        // The retry is posted, so the looper must run before the login is checked.
        idle();
        assertEquals("p3", Customer.getLoginResultInfo().userid);
        assertEquals(View.GONE, page.findViewById(R.id.layoutRefresh).getVisibility());
    }

    @Test
    public void sentTextComesBackOverTheSocketWithNewIds() throws Exception {
        // No page is opened here, so the config is filled in by hand with the open id that
        // CustomerManager uses.
        Customer.cfg = new Setting();
        Customer.cfg.openID = "p2";
        CustomerManager cm = CustomerManager.getInstance();
        cm.queryUserInfo(answers::add);
        final List<String> socket = new ArrayList<>();
        cm.initWebSocket(new IMessageListener() {
            public void OnCustomerReceiveText(String m) { socket.add(m); }
            public void onMessageConnect() { socket.add("connect"); }
            public void onClose() { }
        });
        cm.sendTextMsg("hello", answers::add);
        cm.sendTextMsg("again", answers::add);
        // No reply arrives before the looper runs, which shows replies are posted rather than
        // returned synchronously.
        assertTrue(answers.isEmpty());
        idle();
        // The socket reports "connect" first, then one echoed message for each send in the order
        // sent.
        assertEquals("connect", socket.get(0));
        INTLCustomerMessage first = new INTLCustomerMessage(socket.get(1));
        INTLCustomerMessage second = new INTLCustomerMessage(socket.get(2));
        assertEquals("hello", first.Content);
        assertEquals("user", second.FromType);
        // Compared as strings, so the later message must have the greater id, for example "0002"
        // after "0001".
        assertTrue(second.MsgId.compareTo(first.MsgId) > 0);
        // answers holds the user query's reply, then one reply for each send. Index 2 is therefore
        // the reply to "again", carrying that message's id.
        assertEquals(second.MsgId, new JSONObject(answers.get(2)).getString("MsgId"));
    }

    @Test
    public void networkChangeReachesObserverOnce() throws Exception {
        ConnectivityManager cm = game.getApplicationContext().getSystemService(ConnectivityManager.class);
        // Starting with no active network makes the later Wi-Fi connection a real change.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<Integer> seen = new Vector<>();
        // -1 is recorded when the callback runs on a thread with a Looper, so only a delivery off
        // the UI thread adds the value itself.
        IDeviceInfoObserver observer = i -> seen.add(Looper.myLooper() == null ? i : -1); // off the UI thread
        DeviceInfoHolder.GetInstance().addSustainableDeviceInfoObserver(observer, "network_type", false);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Two identical broadcasts test that a repeated state is reported only once.
        for (int i = 0; i < 2; i++) {
            game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        idle();
        // Delivery happens on another thread, so the test polls for up to about 2 seconds (100
        // tries of 20 ms).
        for (int i = 0; i < 100 && seen.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Removed before the asserts so the singleton keeps no observer from this test, even when
        // an assert fails.
        DeviceInfoHolder.GetInstance().removeDeviceInfoObserver(observer, "network_type");
        // Exactly one delivery, off the UI thread, with value 1.
        assertEquals("[1]", seen.toString());
        assertEquals(1L, (long) DeviceInfoHolder.GetInstance().getLongDeviceInfo("network_type").value);
    }
}
