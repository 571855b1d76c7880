/*
 * Sends the broadcasts that the push service and the system would send, and checks what the
 * manifest's receivers do with them. The checks cover the notifications posted, the message badge
 * in a MainActivity in front, the push registration id kept in ParamsCache, and the network
 * parameter in request URLs. push() builds each broadcast with the app's package as its category
 * and one extra, then settles so the receiver's work is done before any check. mNotifications is
 * set in setUp and holds what was posted.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.valvovo.android.network.LikeRequest;
import com.valvovo.android.network.MsgRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.WebHttpCommonRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

/** The broadcast receivers of the manifest: push messages (JPush) and network changes. */
@RunWith(RobolectricTestRunner.class)
public class MsgPushTest {
    private Application mApp;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() {
        Backend.server();
        ParamsCache.setUid(null);
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        Ui.spinnerGone();
    }

    /** What the push service sends to the app. */
    private void push(String action, String extra, String value) throws Exception {
        mApp.sendBroadcast(new Intent(action).addCategory(mApp.getPackageName()).putExtra(extra, value));
        Ui.settle();
    }

    private void push(String json) throws Exception {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, json);
    }

    @Test
    public void aPushNotifiesAndItsNotificationOpensTheMessages() throws Exception {
        String uid = MeTest.signIn("13400000040", "Msg40");
        String other = Ui.newUser("13400000041", "Msg41");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Gives uid an unread message on the server before the push announces it.
        MeTest.as(other, new LikeRequest(MsgTest.photo(uid, other)));
        // In the payload, t is the type, c becomes the notification text, and ti becomes its
        // title.
        push("{\"t\":2,\"c\":\"Msg41 likes your photo\",\"ti\":\"Likes\"}");
        Notification n = mNotifications.getAllNotifications().get(0);
        assertEquals("Likes", shadowOf(n).getContentTitle());
        assertEquals("Msg41 likes your photo", shadowOf(n).getContentText());
        assertTrue("the badge follows while Main is in front", main.findViewById(R.id.msg_new).isShown());
        assertEquals("1", Ui.text(main, R.id.text_msg_num));
        // Fetching the messages marks them read; the type 1 push that follows posts no
        // notification, but it clears the badge.
        new MsgRequest().executeSync();
        push("{\"t\":1}");
        assertFalse("all read: no badge", main.findViewById(R.id.msg_new).isShown());

        // The notification's pending intent carries msg = true, and a MainActivity started with it
        // goes on to open MsgActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("msg", false));
        MainActivity tapped = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Ui.settle();
        assertEquals(MsgActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTypesTwoToNineOfTheCurrentServerNotifyAndTheRegistrationIdIsKept() throws Exception {
        // Type 1, type 10, a type 9 with te set, and text that is not JSON all post nothing. A
        // plain type 9 does post, and with no ti it takes the app name as its title.
        push("{\"t\":1,\"c\":\"quiet\"}");
        push("{\"t\":9,\"c\":\"for the test server\",\"te\":1}");
        push("{\"t\":10,\"c\":\"unknown\"}");
        push("not json");
        assertEquals(0, mNotifications.size());
        push("{\"t\":9}");
        assertEquals(mApp.getString(R.string.app_name), shadowOf(mNotifications.getAllNotifications().get(0)).getContentTitle());

        // The registration id from this broadcast is kept in ParamsCache and written to a saved
        // bundle under pushid.
        push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
        Bundle saved = new Bundle();
        ParamsCache.toBundle(saved);
        assertEquals("reg-1", saved.getString("pushid"));
    }

    @Test
    public void aNetworkChangeUpdatesTheParameterEveryRequestSends() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi pairs with network=1, and mobile LTE with network=4. The ampersands on both sides
        // show it is a whole parameter within the query, neither first nor last.
        int[][] nets = { { ConnectivityManager.TYPE_WIFI, 0 },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE } };
        String[] sent = { "network=1", "network=4" };
        for (int i = 0; i < 2; i++) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, nets[i][0],
                    nets[i][1], true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setActiveNetworkInfo(info);
            mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Ui.settle();
            // The URL is built with the common parameters after each broadcast, so its network
            // value follows the latest active network.
            String url = new WebHttpCommonRequest("http://127.0.0.1/x").makeUrl();
            assertTrue(url, url.contains("&" + sent[i] + "&"));
        }
    }
}
