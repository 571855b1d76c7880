/*
 * Builds a signed-in user's inbox and checks the unread badge, the message list and where a tap on
 * each message leads. The test drives the server with the app's own requests (a checked photo, a
 * beg, a comment, a like, a trade comment) and adds three service notices by reflection into the
 * server's message store. It then starts MainActivity, follows the Intent that btn_msg starts into
 * MsgActivity, and taps the newest row until the list is empty, matching each started Intent
 * against a table.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvovo.android.network.CheckPhotoRequest;
import com.valvovo.android.network.CommentRequest;
import com.valvovo.android.network.LikeRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PublishRequest;
import com.valvovo.android.network.TradeCommentRequest;
import com.valvovo.android.network.UploadRequest;
import com.valvovo.android.network.UserPhotosRequest;
import com.valvovo.android.network.UserPhotosResponse;
import com.valvovo.android.pojo.PhotoInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Messages: the badge, the list from btn_msg, and what a tap on each kind of message opens. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {

    @Before
    public void setUp() {
        Backend.server();
        // Clears the uid left by an earlier test, so the sign-in below decides who the requests
        // come from.
        ParamsCache.setUid(null);
    }

    @After
    public void tearDown() throws Exception {
        Ui.spinnerGone();
    }

    /** A photo of uid in a trade of other; returns its pid. */
    static String photo(String uid, String other) throws Exception {
        // The other user publishes a trade, and uid uploads one photo into that latest trade, so
        // the photo belongs to uid inside other's trade.
        MeTest.as(other, new PublishRequest("Photos please", "5", "10", "1"));
        MeTest.as(uid, new UploadRequest(MeTest.lastTrade(other), Ui.jpeg()));
        // Takes the first of uid's photos, which is the one just uploaded when uid has no other
        // photo, as in the one test that calls this.
        return ((UserPhotosResponse) new UserPhotosRequest(uid).executeSync()).photos.get(0).pid;
    }

    /** A field of the stand-in backend's state, for what no request of the app makes. */
    static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, private ones included, and
        // setAccessible lets the test read and write them.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A message from the service itself to uid (its operators send these): type 1, the page and its argument. */
    @SuppressWarnings("unchecked")
    static void notice(String uid, int pageType, String key, String value) throws Exception {
        StubServer s = Backend.server();
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("type", 1);
        json.put("title", "Notice");
        json.put("number", 1);
        json.put("pageType", pageType);
        json.put("pageArgs", Collections.singletonMap(key, value));
        // No request of the app makes such a message, so one is built by reflection: a Msg made
        // with its no-argument constructor and given a recipient and a JSON body.
        Class<?> c = Class.forName("server.StubServer$Msg");
        Constructor<?> make = c.getDeclaredConstructor();
        make.setAccessible(true);
        Object msg = make.newInstance();
        // The recipient is the user object that mUsers maps uid to; for a uid the map lacks,
        // Map.get returns null and the message gets no recipient.
        field(c, "to").set(msg, ((Map<String, Object>) field(StubServer.class, "mUsers").get(s)).get(uid));
        field(c, "json").set(msg, json);
        // The message is added while holding the server's monitor, so this list change does not
        // interleave with other code that locks the same object.
        synchronized (s) {
            ((List<Object>) field(StubServer.class, "mMsgs").get(s)).add(msg);
        }
    }

    @Test
    public void theBadgeCountsAndEachMessageOpensWhatItIsAbout() throws Exception {
        // These steps leave uid eight messages: the check of the photo, the beg, other's comment,
        // the like, the comment on uid's trade and three notices; uid's own comment "Mine" adds
        // none, as the count of 8 shows.
        String uid = MeTest.signIn("13400000030", "Msg30");
        String other = Ui.newUser("13400000031", "Msg31");
        String pid = photo(uid, other);
        MeTest.as(other, new CheckPhotoRequest(pid));
        MeTest.as(other, new PublishRequest(uid, "Your photo please", "1", "10", "1"));
        String beg = MeTest.lastTrade(other);
        MeTest.as(uid, new CommentRequest(pid, "Mine"));
        MeTest.as(other, new CommentRequest(pid, "Nice"));
        MeTest.as(other, new LikeRequest(pid));
        MeTest.as(uid, new PublishRequest("A street", "1", "10", "1"));
        String trade = MeTest.lastTrade(uid);
        MeTest.as(other, new TradeCommentRequest(trade, "Where?"));
        notice(uid, 5, "ur", "http://127.0.0.1/web/news");
        notice(uid, 4, "u", other);
        notice(uid, 6, "p", pid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(MeTest.shown(main, R.id.msg_new));
        // The badge counts all eight messages while none has been read.
        assertEquals("8", Ui.text(main, R.id.text_msg_num));
        main.findViewById(R.id.btn_msg).performClick();
        // Opening the messages hides the new-message mark right away, before MsgActivity has
        // loaded anything.
        assertFalse(main.findViewById(R.id.msg_new).isShown());
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), start.getComponent().getClassName());

        MsgActivity a = Robolectric.buildActivity(MsgActivity.class, start).setup().get();
        final ListView shown = (ListView) a.findViewById(R.id.list);
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.isShown() && shown.getCount() > 0; // the list request has answered
            }
        });
        ListView list = MeTest.layout(shown);
        // Every message stays in the list after the badge is cleared: 8 rows, the same count the
        // badge showed.
        assertEquals(8, list.getCount());
        // Row 7 is the oldest, the photo check, which shows the 10-coin award and the pass mark.
        View passed = list.getChildAt(7);
        assertEquals("+" + a.getString(R.string.award_coin, 10),
                ((TextView) passed.findViewById(R.id.award)).getText().toString());
        assertTrue(passed.findViewById(R.id.pass).isShown());
        // The newest row shows the sign view, which the assertion checks on row 0 only.
        assertTrue(list.getChildAt(0).findViewById(R.id.sign).isShown());

        Object[][] expected = { // newest first: the class opened, then its extras
                { LikeActivity.class, "pid", pid }, { UserActivity.class, "uid", other },
                { WebActivity.class, "url", "http://127.0.0.1/web/news" },
                { TradeDetailActivity.class, "tid", trade, "count", 0 },
                { PhotoActivity.class, "enlight_like", true, "count", 0 },
                { PhotoActivity.class, "enlight_like", false, "count", 1 },
                { TradeDetailActivity.class, "tid", beg, "count", null },
                { PhotoActivity.class, "enlight_like", false, "count", 0 } };
        for (Object[] e : expected) {
            MeTest.layout(list);
            // Row 0 is tapped every time because each tap takes the tapped message out of the
            // list, so the next row moves up; after eight taps the list is empty.
            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) e[0]).getName(), open.getComponent().getClassName());
            for (int i = 1; i < e.length; i += 2) {
                // A null in the table means the extra must be absent, because Bundle.get returns
                // null for a missing key; the beg row expects no count.
                assertEquals(e[i + 1], open.getExtras().get((String) e[i]));
            }
            // Every photo message carries the whole PhotoInfo as a serializable extra, so its pid
            // is checked on top of the listed extras.
            if (e[0] == PhotoActivity.class) {
                assertEquals(pid, ((PhotoInfo) open.getSerializableExtra("photo")).pid);
            }
        }
        // Once all eight have been opened the list has no rows left and the empty view takes its
        // place.
        assertEquals(0, list.getCount());
        assertTrue(a.findViewById(R.id.empty).isShown());
    }
}
