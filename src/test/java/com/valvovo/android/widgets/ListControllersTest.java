/*
 * Places a JListView in a real activity filled with ArrayAdapter rows, then drives
 * FooterController and HeaderController with clicks and synthetic touch drags, counting their
 * callbacks in mLoads and mRefreshes. Each helper idles the main looper so posted layout and
 * scroll work has run before a test asserts. Controllers are always attached before show sets the
 * adapter.
 */
package com.valvovo.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging and pull-to-refresh, which every list screen's loading rests on. */
@RunWith(RobolectricTestRunner.class)
public class ListControllersTest {
    private Activity mActivity;
    private JListView mList;
    private int mLoads;
    private int mRefreshes;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new JListView(mActivity, null);
    }

    private void show(int rows) {
        String[] items = new String[rows];
        for (int i = 0; i < rows; i++) {
            items[i] = "row " + i;
        }
        mList.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, items));
        mActivity.setContentView(mList);
        // Idling lets layout run, so rows and the footer exist before they are touched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FooterController footer() {
        FooterController footer = new FooterController(mList, R.layout.footer);
        footer.setOnLoadMoreListener(new FooterController.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mLoads++;
            }
        });
        return footer;
    }

    /**
     * Clicks the parent of the footer text rather than the text view itself.
     */
    private void tapFooter() {
        ((android.view.View) mList.findViewById(R.id.footer_text).getParent()).performClick();
    }

    /** A finger moving slowly by dy, a pixel per event as on a device, then lifted. */
    private void drag(int fromY, int dy) {
        long t = SystemClock.uptimeMillis();
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        int y = fromY;
        // One move per pixel: a dy of -300 sends 300 moves, each 20 ms after the last.
        for (int i = 1; i <= Math.abs(dy); i++) {
            y = fromY + Integer.signum(dy) * i;
            t += 20;
            mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            // Idling after every move delivers scroll callbacks step by step, as a device would.
            shadowOf(Looper.getMainLooper()).idle();
        }
        t += 100;
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void footerAsksForOnePageUntilDoneAndNoneOnceDisabled() {
        FooterController footer = footer();
        show(3);
        footer.enable(true);

        tapFooter();
        // The second tap comes before done(), while the first load is still pending.
        tapFooter();
        assertEquals("a second tap while loading asks for nothing", 1, mLoads);

        footer.done();
        tapFooter();
        assertEquals(2, mLoads);

        footer.done();
        // After done() and enable(false), taps must stop asking for pages.
        footer.enable(false);
        tapFooter();
        assertEquals("no more pages", 2, mLoads);
    }

    @Test
    public void scrollingToTheEndLoadsOnePage() {
        FooterController footer = footer();
        show(60);
        footer.enable(true);

        // A single 300-pixel drag up from y=400 does not bring the last of 60 rows into view.
        drag(400, -300);
        assertEquals("the end is not in view yet", 0, mLoads);
        // Up to 20 more drags, stopping once a load is asked for, so the test does not depend on
        // the exact row height.
        for (int i = 0; i < 20 && mLoads == 0; i++) {
            drag(400, -300);
        }
        assertEquals(1, mLoads);
        // Without done(), reaching the end again asks for nothing.
        drag(400, -300);
        assertEquals(1, mLoads);
    }

    @Test
    public void headerRefreshesOncePerPullPastTheThreshold() {
        HeaderController header = new HeaderController(mList, R.layout.header);
        header.setOnRefreshListener(new HeaderController.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshes++;
            }
        });
        show(30);

        // Ten pixels stays under the refresh threshold.
        drag(50, 10);
        assertEquals("a short pull does not refresh", 0, mRefreshes);

        drag(50, 400);
        assertEquals(1, mRefreshes);
        drag(50, 400);
        assertEquals("no second refresh before done()", 1, mRefreshes);

        header.done();
        // A second done() changes nothing; the next pull still refreshes exactly once.
        header.done();
        drag(50, 400);
        assertEquals(2, mRefreshes);
    }
}
