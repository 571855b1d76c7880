/*
 * Drives MainActivity's square screen under Robolectric: the hot, new and user-ranking pages of
 * the square pager, the banner, the tab bar with its first-run hints, and the feedback screen.
 * Most tests sign in through main(), which stores a mobile and password in Prefs before the
 * activity starts and then waits until ParamsCache holds a uid and no blocking spinner shows.
 * page() then switches the pager and waits for a loaded list. The list helpers take position 0 as
 * a header and the last position as a footer, so data rows run from 1 to count-2.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvovo.android.adapter.SquarePagerAdapter;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.UploadRequest;
import com.valvovo.android.network.Urls;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.widgets.WaitingSpinner;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The square tab: hot and new photos, the user ranking, the banner, its tabs and hints. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    /**
     * Runs PhotoTest.data() and clears the ParamsCache uid before each test, so main()'s wait for
     * a uid ends only once this start has signed in, not on a uid left over from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        PhotoTest.data();
        ParamsCache.setUid(null);
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        Ui.spinnerGone();
    }

    /** MainActivity with the account of mobile stored as the app keeps it, once it has signed in. */
    static MainActivity main(String mobile) throws Exception {
        return main(mobile, null);
    }

    /** The same, with banner (JSON) as the stored config, stored after this start's own config came. */
    private static MainActivity main(String mobile, String banner) throws Exception {
        // The account goes into Prefs before create(), so it is already stored when the activity's
        // first lifecycle step runs.
        final Context cx = RuntimeEnvironment.getApplication();
        Prefs.set(cx, Prefs.MOBILE, mobile);
        Prefs.set(cx, Prefs.PASSWORD, Ui.PASSWORD);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        // The test banner is written between create() and start(). The wait lets the config
        // fetched by this start store its BANNER first, so that config cannot replace the test's
        // value afterwards.
        if (banner != null) {
            Ui.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Prefs.getJSONObject(cx, Prefs.BANNER) != null;
                }
            });
            Prefs.set(cx, Prefs.BANNER, banner);
        }
        // Drives the rest of the lifecycle to a visible activity. It then waits for both a uid and
        // no blocking spinner, which together mark sign-in as finished.
        MainActivity m = c.start().postCreate(null).resume().visible().get();
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParamsCache.getUid() != null && !WaitingSpinner.isBlocking();
            }
        });
        // Drains every activity the start queued, so a later getNextStartedActivity() in a test
        // sees only what its own clicks started.
        while (shadowOf(m).getNextStartedActivity() != null) {
            // the welcome pages of a first start
        }
        return m;
    }

    /** The list of a square page (0 hot, 1 new, 2 users) once it shows its first page. */
    private static ListView page(MainActivity m, int index) throws Exception {
        // Selecting the item and settling lets the pager create that page's fragment; the list is
        // then read from the view of the adapter's fragment at the same index.
        ViewPager pager = (ViewPager) m.findViewById(R.id.square_pager);
        pager.setCurrentItem(index);
        Ui.settle();
        View root = ((SquarePagerAdapter) pager.getAdapter()).getItem(index).getView();
        // Page 2 lists users in square_user_list; pages 0 and 1 list photos in square_photo_list.
        final ListView list = (ListView) root.findViewById(index == 2 ? R.id.square_user_list : R.id.square_photo_list);
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than 2 adapter rows means at least one data row besides the header and
                // footer, so the first page of data has arrived.
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        return list;
    }

    /**
     * Each row between the header and the footer holds a list of PhotoInfo. Flattening them gives
     * the photos in display order; for example, a first page of 20 photos at two per row fills
     * rows 1 to 10.
     */
    private static List<PhotoInfo> photos(ListView list) {
        List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            for (Object p : (List<?>) list.getItemAtPosition(i)) {
                photos.add((PhotoInfo) p);
            }
        }
        return photos;
    }

    /**
     * Maps a photo index to its cell: row 1 + index/2, which skips the header, and then child
     * index%2. For example, photo 5 is the second child of row 3.
     */
    private static View cell(ListView list, int index) {
        return ((ViewGroup) PhotoTest.row(list, 1 + index / 2)).getChildAt(index % 2);
    }

    /**
     * Gives the resource id that the name's left compound drawable was created from, which the
     * tests compare with ic_male or ic_female.
     */
    private static int genderIcon(View v) {
        return shadowOf(((TextView) v.findViewById(R.id.name)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Returns only once the cell's frame_photo_bg image has a drawable set.
     */
    private static void framed(View v) throws Exception {
        final ImageView frame = (ImageView) v.findViewById(R.id.frame_photo_bg);
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return frame.getDrawable() != null;
            }
        });
    }

    /**
     * Sends a press at y=10, moves to 700 and then 1500 over 30 ms, and releases at 1500. This
     * long downward drag from the top is what the test expects to start a refresh of the list.
     */
    private static void pull(ListView list) throws Exception {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 1500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 1500, 0));
    }

    @Test
    public void showsHotAndNewPhotosPagedRefreshedAndOpensThem() throws Exception {
        MainActivity m = main("13600000001");
        ListView hot = page(m, 0);
        View top = cell(hot, 0);
        assertEquals("SqLens", ((TextView) top.findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.ic_male, genderIcon(top));
        framed(top);
        top.performClick();
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PhotoTest.sPids.get(0), ((PhotoInfo) intent.getSerializableExtra("photo")).pid);

        // The new page's first load holds 20 photos. loadAll pages through the rest, and the set
        // add fails on any pid shown twice across page boundaries.
        ListView fresh = page(m, 1);
        assertEquals(20, photos(fresh).size());
        PhotoTest.loadAll(fresh);
        List<PhotoInfo> all = photos(fresh);
        HashSet<String> pids = new HashSet<String>();
        for (PhotoInfo p : all) {
            assertTrue(pids.add(p.pid));
        }
        assertTrue(all.size() > 20);
        assertEquals("Lens", all.get(all.size() - 1).name);
        assertEquals(R.drawable.ic_female, genderIcon(cell(fresh, all.size() - 1)));

        // An upload as sLens adds a newer photo, and the uid then goes back to sOwner. After the
        // pull, the list must fall back to one page of 20 that starts with a pid never seen
        // before, so a refresh replaces the paged list rather than appending to it.
        ParamsCache.setUid(PhotoTest.sLens);
        new UploadRequest(PhotoTest.sTid, Ui.jpeg()).executeSync();
        ParamsCache.setUid(PhotoTest.sOwner);
        pull(fresh);
        final ListView pulled = fresh;
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos(pulled).size() == 20;
            }
        });
        assertFalse(pids.contains(photos(fresh).get(0).pid));
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorBarWhoseRetryReloads() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        // The server field is changed by reflection after create() but before start(), so the
        // first square load of this start is the one that fails.
        Field server = Urls.class.getDeclaredField("sServer");
        server.setAccessible(true);
        server.set(null, "http://127.0.0.1:1"); // nothing answers there: the network is down
        final MainActivity m = c.start().postCreate(null).resume().visible().get();
        try {
            Ui.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return m.findViewById(R.id.bar_error_network).getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            // Sits in finally so the server is restored even when the wait throws, and later tests
            // are not left without a reachable backend.
            Urls.updateServer(m); // the network is back
        }
        // While the error bar shows, the root content stays hidden. Retry must show the root at
        // once and then load the hot page.
        assertEquals(View.GONE, m.findViewById(R.id.root).getVisibility());
        m.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.root).getVisibility());
        assertTrue(photos(page(m, 0)).size() > 0);
    }

    @Test
    public void ranksUsersPageByPageAndOpensOtherUsersPages() throws Exception {
        MainActivity m = main("13600000002");
        ListView users = page(m, 2);
        // The own-rank text sits in the list's parent, outside the list rows.
        assertEquals("You rank No. 1", ((TextView) ((View) users.getParent()).findViewById(R.id.rank)).getText().toString());
        View mine = PhotoTest.row(users, 1);
        assertEquals("1", ((TextView) mine.findViewById(R.id.rank)).getText().toString());
        assertEquals("SqLens", ((TextView) mine.findViewById(R.id.name)).getText().toString());
        TextView popularity = (TextView) mine.findViewById(R.id.popularity);
        // The top user is expected to have a popularity of at least 21 and the first-rank small
        // icon above the count.
        assertTrue(Integer.parseInt(popularity.getText().toString()) >= 21);
        assertEquals(R.drawable.ic_user_popularity_small_1, shadowOf(popularity.getCompoundDrawables()[1]).getCreatedFromResId());
        framed(mine);
        assertEquals(22, users.getAdapter().getCount()); // header, 20 users, footer
        PhotoTest.loadAll(users);
        HashSet<String> uids = new HashSet<String>();
        // Positions 1 to count-2 skip the header and footer. Every uid must be new, so no user
        // repeats across loaded pages.
        for (int i = 1; i < users.getAdapter().getCount() - 1; i++) {
            assertTrue(uids.add(((UserInfo) users.getItemAtPosition(i)).uid));
        }
        assertTrue(uids.size() > 20);

        // Clicking one's own row at position 1 starts nothing. Clicking position 21 opens
        // UserActivity with that row's uid.
        users.performItemClick(mine, 1, 0);
        assertNull(shadowOf(m).getNextStartedActivity());
        users.performItemClick(PhotoTest.row(users, 21), 21, 20);
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((UserInfo) users.getItemAtPosition(21)).uid, intent.getStringExtra("uid"));
    }

    @Test
    public void theStoredWebBannerOpensItsPage() throws Exception {
        main("13600000001"); // stores the server's config for the next start
        final Context cx = RuntimeEnvironment.getApplication();
        // Waits until the first start has stored BANNER, so the second start works from that
        // stored config and shows its text.
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Prefs.getJSONObject(cx, Prefs.BANNER) != null;
            }
        });
        MainActivity m = main("13600000001");
        assertEquals("How coins work", ((TextView) m.findViewById(R.id.text_banner)).getText().toString());
        m.findViewById(R.id.banner).performClick();
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Backend.server().getUrl() + "/web/banner", intent.getStringExtra("url"));
    }

    /**
     * Starts MainActivity with a shown banner of type 1, stored after this start's own config
     * arrived. It then settles so the banner's views are up to date.
     */
    private static MainActivity feedbackBanner() throws Exception {
        MainActivity m = main("13600000001", "{\"bannerText\":\"Tell us\",\"bannerIsShown\":1,\"bannerType\":1}");
        Ui.settle();
        return m;
    }

    @Test
    public void aFeedbackBannerMarksRepliesNotYetSeenAndOpensFeedback() throws Exception {
        Context cx = RuntimeEnvironment.getApplication();
        Conversation talk = new FeedbackAgent(cx).getDefaultConversation();
        talk.addUserReply("Hello");
        talk.addDevReply("Hi, how can we help?");
        // A FEEDBACK_COUNT of 2 matches the conversation's two replies, so the new marker stays
        // gone. A third developer reply puts the conversation ahead of the stored count and the
        // marker shows, until tapping the banner opens feedback and hides it again.
        Prefs.set(cx, Prefs.FEEDBACK_COUNT, 2);
        assertEquals(View.GONE, feedbackBanner().findViewById(R.id.banner_new).getVisibility());
        talk.addDevReply("Anything else?");
        MainActivity m = feedbackBanner();
        assertEquals(View.VISIBLE, m.findViewById(R.id.banner_new).getVisibility());
        m.findViewById(R.id.banner).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, m.findViewById(R.id.banner_new).getVisibility());
    }

    @Test
    public void tabsAndPagerStayInStepAndTheHintsCloseOnTheFirstPageChange() throws Exception {
        // Built with setup() rather than main(), so no account is signed in. The two first-run
        // hints are found by their text.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) m.findViewById(R.id.square_pager);
        RadioGroup tabs = (RadioGroup) m.findViewById(R.id.pager_group);
        ArrayList<View> hints = new ArrayList<View>();
        m.getWindow().getDecorView().findViewsWithText(hints, "Tap here to publish a trade", View.FIND_VIEWS_WITH_TEXT);
        m.getWindow().getDecorView().findViewsWithText(hints, "Take photos for trades to earn coins", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, hints.size());
        // Tapping the user tab must move the pager to item 2 and hide both hints. Moving the pager
        // to item 1 must check radio_new, so tabs and pager follow each other both ways.
        m.findViewById(R.id.radio_user).performClick();
        assertEquals(2, pager.getCurrentItem());
        for (View hint : hints) {
            assertFalse(hint.isShown());
        }
        pager.setCurrentItem(1);
        assertEquals(R.id.radio_new, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void feedbackSendsRepliesShowsBothSidesAndStoresTheCount() throws Exception {
        ParamsCache.setUid(PhotoTest.sOwner);
        ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity fb = c.get();
        ListView list = (ListView) fb.findViewById(R.id.fb_reply_list);
        EditText edit = (EditText) fb.findViewById(R.id.comment_edit);
        // The first send has an empty edit box. The count of 2 after the two non-empty sends shows
        // that it added nothing.
        fb.findViewById(R.id.btn_send).performClick();
        edit.setText("The app is slow");
        fb.findViewById(R.id.btn_send).performClick();
        edit.setText("On the square");
        fb.findViewById(R.id.btn_send).performClick();
        Ui.settle();
        assertEquals(2, list.getAdapter().getCount());
        // A developer reply added straight to the conversation appears in the list only after a
        // refresh.
        new FeedbackAgent(fb).getDefaultConversation().addDevReply("We are on it");
        // The pull: Robolectric leaves the spinner's animation unfinished, which would then call the
        // layout's refresh listener, so it is called here.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(fb.findViewById(R.id.fb_reply_refresh))).onRefresh();
        Ui.settle();
        assertEquals(3, list.getAdapter().getCount());
        // The user's own reply shows on the right with '#' and the uid appended, and the
        // developer's reply shows on the left. In each row the other side's view is gone.
        View mine = PhotoTest.row(list, 0);
        assertEquals(View.GONE, mine.findViewById(R.id.reply_left).getVisibility());
        assertEquals("The app is slow#" + PhotoTest.sOwner, ((TextView) mine.findViewById(R.id.reply_right)).getText().toString());
        View theirs = PhotoTest.row(list, 2);
        assertEquals(View.GONE, theirs.findViewById(R.id.reply_right).getVisibility());
        assertEquals("We are on it", ((TextView) theirs.findViewById(R.id.reply_left)).getText().toString());
        // Pausing stores the reply count, 3, in FEEDBACK_COUNT, the value the feedback banner is
        // checked against in the test above.
        c.pause();
        assertEquals(3, Prefs.getInt(fb, Prefs.FEEDBACK_COUNT, -1));
    }
}
