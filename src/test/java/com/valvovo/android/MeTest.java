/*
 * Holds helpers that other test classes reuse, and tests of the Me tab and of UserActivity. signIn
 * creates an account and makes the app treat it as signed in. as() swaps the ParamsCache uid so
 * that one request is sent as another user. meTab opens MainActivity on the me tab. open clicks a
 * pager page's radio button and returns that page's loaded list, laid out by layout so its rows
 * exist. items and waitItems count what a list shows without its header and footer. The tests seed
 * data through synchronous requests, then check the screens and the activities they start.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvovo.android.adapter.GridListAdapter;
import com.valvovo.android.fragment.PortraitFragment;
import com.valvovo.android.network.HttpCommonRequest;
import com.valvovo.android.network.ModifyUserRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PublishRequest;
import com.valvovo.android.network.UploadRequest;
import com.valvovo.android.network.UserDetailRequest;
import com.valvovo.android.network.UserDetailResponse;
import com.valvovo.android.network.UserTradeRequest;
import com.valvovo.android.network.UserTradeResponse;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.UserInfo;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The Me tab and another user's page: profile, photos, trades, begs, portrait. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Before
    public void setUp() {
        Backend.server();
        ParamsCache.setUid(null);
    }

    @After
    public void tearDown() throws Exception {
        Ui.spinnerGone();
    }

    /** A new account signed in as the app keeps it (uid, stored mobile and password), tutorial seen. */
    static String signIn(String mobile, String name) {
        // Ui.newUser creates the account on the server; the stored prefs and the ParamsCache uid
        // make the app see it as signed in, and the uid is returned for use with as().
        String uid = Ui.newUser(mobile, name);
        Context cx = RuntimeEnvironment.getApplication();
        Prefs.set(cx, Prefs.MOBILE, mobile);
        Prefs.set(cx, Prefs.PASSWORD, Ui.PASSWORD);
        Prefs.set(cx, Prefs.TUTORIAL, true);
        ParamsCache.setUid(uid);
        return uid;
    }

    /** Sends the request as the user uid, then restores the signed-in uid. */
    static void as(String uid, HttpCommonRequest req) {
        // The swap covers only this one synchronous request; the previous uid, null included, is
        // put back afterwards.
        String me = ParamsCache.getUid();
        ParamsCache.setUid(uid);
        req.executeSync();
        ParamsCache.setUid(me);
    }


    /** MainActivity on the Me tab, once the profile has loaded. */
    static MainActivity meTab() throws Exception {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the activities started during setup, so later getNextStartedActivity calls see
        // only what the test itself triggers.
        shadowOf(a).clearNextStartedActivities();
        ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag("me");
        // The name view being shown is taken as the profile having loaded; settling then runs the
        // remaining queued work.
        Ui.waitFor(shown(a, R.id.name));
        Ui.settle();
        return a;
    }

    static String lastTrade(String uid) {
        // Callers use this right after publishing, taking the first trade the server lists for uid
        // as the one just made.
        return ((UserTradeResponse) new UserTradeRequest(uid).executeSync()).trades.get(0).tid;
    }


    static Callable<Boolean> shown(final Activity a, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check lets the condition be polled before the view has been inflated.
                View v = a.findViewById(id);
                return v != null && v.isShown();
            }
        };
    }

    static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = a.findViewById(id);
                // Exact text comparison, for example the coin count "80"; the view must be a
                // TextView or the cast fails.
                return v != null && text.equals(((TextView) v).getText().toString());
            }
        };
    }


    static ListView layout(ListView list) {
        // Exactly 480 by 2000 pixels, so the list creates child views for the rows that fit and
        // getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The list of the Me pager's page (0 photos, 1 trades, 2 begs) its radio button shows, loaded, laid out. */
    static ListView open(Activity a, final int index) throws Exception {
        // Index 0, 1 and 2 pick the photo, trade and beg radio buttons, in the same order as the
        // pager's pages.
        a.findViewById(new int[] { R.id.radio_photo, R.id.radio_trade, R.id.radio_beg }[index]).performClick();
        final FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.me_pager)).getAdapter();
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the page's fragment has a view whose list has an adapter.
                View page = pages.getItem(index).getView();
                return page != null && ((ListView) page.findViewById(R.id.list)).getAdapter() != null;
            }
        });
        return layout((ListView) pages.getItem(index).getView().findViewById(R.id.list));
    }

    /** Items (cells of grid pages) the list shows, without header and footer. */
    static int items(ListView list) {
        Object a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Grid pages count cells through getEntireCount, since one row holds several. Other lists
        // drop one header and one footer, so 23 rows mean 21 items.
        return a instanceof GridListAdapter ? ((GridListAdapter) a).getEntireCount() : list.getCount() - 2;
    }

    static void waitItems(final ListView list, final int n) throws Exception {
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(list) == n;
            }
        });
    }

    @Test
    public void ownPageShowsProfilePhotosTradesAndBegs() throws Exception {
        String uid = signIn("13400000001", "Me01");
        String other = Ui.newUser("13400000002", "Me02");
        ModifyUserRequest modify = new ModifyUserRequest();
        modify.setCity("Hangzhou");
        modify.setBirth("1990-01-05");
        modify.setSignature("Hello there");
        as(uid, modify);
        // uid publishes two trades of its own, and other sends two begs to uid; lastTrade(other)
        // then gives the tid of Beg 1, the last beg published.
        for (int i = 0; i < 2; i++) {
            as(uid, new PublishRequest("Trade " + i, "1", "10", "1"));
            as(other, new PublishRequest(uid, "Beg " + i, "1", "10", "1"));
        }
        String beg = lastTrade(other);
        as(other, new PublishRequest("Their trade", "5", "10", "1"));
        String tid = lastTrade(other);
        // uid uploads two photos to other's trade, so uid's photo page lists two.
        as(uid, new UploadRequest(tid, Ui.jpeg()));
        as(uid, new UploadRequest(tid, Ui.jpeg()));

        MainActivity a = meTab();
        assertEquals("Me01", Ui.text(a, R.id.name));
        assertEquals("80", Ui.text(a, R.id.coin));
        assertEquals("Hangzhou 1990-01-05 Hello there",
                Ui.text(a, R.id.city) + " " + Ui.text(a, R.id.birth) + " " + Ui.text(a, R.id.signature));
        assertEquals(a.getString(R.string.tab_me_beg, 2), Ui.text(a, R.id.radio_beg));
        assertEquals("the own page opens on the begs", 2, ((ViewPager) a.findViewById(R.id.me_pager)).getCurrentItem());
        ListView begs = open(a, 2);
        assertEquals(2, items(begs));
        ((ViewGroup) begs.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(beg, shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("tid"));

        ListView photos = open(a, 0);
        assertEquals(2, items(photos));
        ((ViewGroup) photos.getChildAt(1)).getChildAt(0).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(tid, ((PhotoInfo) photo.getSerializableExtra("photo")).tid);

        ListView trades = open(a, 1);
        assertEquals(2, items(trades));
        // Position 1 is the first trade row, after the header at 0.
        trades.performItemClick(trades.getChildAt(1), 1, 1);
        Intent trade = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TradeDetailActivity.class.getName(), trade.getComponent().getClassName());
        assertNotNull(trade.getStringExtra("tid"));
    }

    @Test
    public void ownEmptyPagesLeadToTheTradeTabAndThePublishScreen() throws Exception {
        signIn("13400000003", "Me03");
        MainActivity a = meTab();
        // A fresh account has nothing on any page, so each page shows its empty view; the empty
        // button sits beside the list in the list's parent.
        assertEquals("no button on begs", View.GONE, ((View) open(a, 2).getParent()).findViewById(R.id.btn_empty).getVisibility());

        ((View) open(a, 1).getParent()).findViewById(R.id.btn_empty).performClick();
        // The trade page's empty button starts PlusActivity for a result, while the photo page's
        // button switches MainActivity to the trade tab.
        assertEquals(PlusActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ((View) open(a, 0).getParent()).findViewById(R.id.btn_empty).performClick();
        assertEquals("trade", ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void otherUsersPageOffersABegAndTheirLargePortrait() throws Exception {
        signIn("13400000004", "Me04");
        String other = Ui.newUser("13400000005", "Me05");
        ModifyUserRequest modify = new ModifyUserRequest();
        modify.setPortrait(Ui.jpeg());
        as(other, modify);
        // Read after the portrait upload, so largePortrait is the URL the enlarged view must be
        // given.
        UserInfo user = ((UserDetailResponse) new UserDetailRequest(other).executeSync()).user;

        UserActivity a = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("uid", other)).setup().get();
        Ui.waitFor(shown(a, R.id.name));
        assertEquals("Me05", Ui.text(a, R.id.name));
        assertTrue(a.findViewById(R.id.btn_beg).isShown());
        // On another user's page the beg button shows, and the shop button is gone.
        assertEquals(View.GONE, a.findViewById(R.id.btn_shop).getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEquals("no empty button on their pages", View.GONE,
                    ((View) open(a, i).getParent()).findViewById(R.id.btn_empty).getVisibility());
        }

        // Tapping the portrait adds a PortraitFragment over the content; tapping that fragment
        // removes it again and leaves the content container empty.
        a.findViewById(R.id.portrait).performClick();
        Ui.settle();
        PortraitFragment large = (PortraitFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(user.largePortrait, large.getArguments().getString("url"));
        large.getView().performClick();
        Ui.settle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void tappingTheOwnPortraitUploadsTheCroppedPicture() throws Exception {
        String uid = signIn("13400000006", "Me06");
        MainActivity a = meTab();
        File pic = Ui.jpeg();

        // First a cancelled pick, then a confirmed one; child 1 of the sheet is the entry that
        // starts the gallery pick.
        for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
            a.findViewById(R.id.portrait).performClick();
            Ui.settle();
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet)).getChildAt(1).performClick();
            Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            shadowOf(a).receiveResult(gallery, result, new Intent().setData(Uri.fromFile(pic)));
        }
        // Only the confirmed pick starts a crop of the chosen file; the check after it shows that
        // the cancelled pick started nothing.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(pic), crop.getData());
        assertEquals("a cancelled pick crops nothing", null, shadowOf(a).getNextStartedActivityForResult());
        // The crop result names the output file; the app uploads it and shows the toast, and the
        // server then holds a portrait.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output_file_path", pic.getPath()));
        Ui.toast(a.getString(R.string.modify_portrait_ok));
        assertNotNull(((UserDetailResponse) new UserDetailRequest(uid).executeSync()).user.portrait);
        a.onBackPressed();
        assertTrue("one Back leaves the screen, no picker stays behind", a.isFinishing());
    }

    /** Scrolled to its top, the list pulled down far enough to refresh. */
    static void pull(ListView list) {
        list.setSelection(0);
        layout(list);
        // All three events share the down time t and come 50 ms apart, dragging from y = 10 to y =
        // 900 on the 2000 pixel list.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void eachPageLoadsMoreAtItsFooterAndReloadsWhenPulled() throws Exception {
        String uid = signIn("13400000007", "Me07");
        String other = Ui.newUser("13400000008", "Me08");
        as(other, new PublishRequest("Many photos", "25", "1", "1"));
        String tid = lastTrade(other);
        File pic = Ui.jpeg();
        // 21 of each kind: one more than the 20 a page shows at first, as the assertions below
        // require.
        for (int i = 0; i < 21; i++) {
            as(uid, new UploadRequest(tid, pic));
            as(uid, new PublishRequest("Trade " + i, "1", "1", "1"));
            as(other, new PublishRequest(uid, "Beg " + i, "1", "1", "1"));
        }
        MainActivity a = meTab();
        // The same holds for photos, trades and begs: the first page holds 20, the footer loads
        // the 21st, and pulling reloads only the first page, so the count goes back to 20.
        for (int i = 0; i < 3; i++) {
            ListView list = open(a, i);
            assertEquals(20, items(list));
            ((View) list.findViewById(R.id.footer_text).getParent()).performClick();
            waitItems(list, 21);
            pull(list);
            waitItems(list, 20);
        }
    }
}
