/*
 * Drives MainActivity's trade tab against the test backend, with accounts and trades made through
 * the app's own requests and the screen read back from the ViewPager's two lists (page 0 open
 * trades, page 1 finished ones). tradeTab opens the tab and waits until both pages exist and have
 * adapters; list, rows and top then read a page's ListView, where the trades start at position 1
 * because position 0 belongs to the list's header. detailAndBack taps a row, runs the detail
 * screen that tap starts and hands its result back to MainActivity, which is how server-side
 * changes reach the open list. Each test needs setUp's ParamsCache.init before it makes any
 * request.
 */
package com.valvovo.android;

import static com.valvovo.android.TradeDetailTest.publish;
import static com.valvovo.android.TradeDetailTest.text;
import static com.valvovo.android.TradeDetailTest.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvovo.android.network.FinishTradeRequest;
import com.valvovo.android.network.ModifyDemandRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PublishRequest;
import com.valvovo.android.pojo.TradeInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The trade tab of MainActivity: the open and the finished trades. */
@RunWith(RobolectricTestRunner.class)
public class TradeListTest {
    @Before
    public void setUp() {
        Backend.server();
        // ParamsCache is given a fully set-up Activity of its own before the test makes any
        // request.
        ParamsCache.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** MainActivity on its trade tab, both pages loaded. */
    static MainActivity tradeTab() throws Exception {
        final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTabByTag("trade");
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) m.findViewById(R.id.trade_pager);
                // Both pages must be children of the pager and the open list must hold at least
                // one trade, while the finished list only needs an adapter: rows gives -1 without
                // one and 0 for an empty list, so >= 0 accepts an empty finished page.
                return pager != null && pager.getChildCount() == 2 && rows(list(m, 0)) > 0 && rows(list(m, 1)) >= 0;
            }
        });
        return m;
    }

    /** The list of the pager's page (0 open, 1 finished). */
    static ListView list(Activity m, int page) {
        // getChildAt(page) picks the pager's child by index, so this relies on both pages having
        // been created in page order, as tradeTab waits for.
        return (ListView) ((ViewPager) m.findViewById(R.id.trade_pager)).getChildAt(page).findViewById(R.id.trade_list);
    }

    /** The trades in the list; -1 before it has any. */
    static int rows(ListView list) {
        // Counting the wrapped adapter leaves out the header and footer rows: with 20 trades
        // loaded the answer is 20, not 20 plus those rows.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The first trade's demand; null while the list is empty. */
    static String top(ListView list) {
        TradeInfo t = (TradeInfo) list.getItemAtPosition(1);
        return t == null ? null : t.content;
    }

    private static int color(Activity a, int id) {
        return a.getResources().getColor(id);
    }

    /** Taps the row, runs the detail screen it starts and hands its result back. */
    private static void detailAndBack(MainActivity m, ListView list, int position) throws Exception {
        // getChildAt counts from the first visible row, so child index and list position agree
        // only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, 0);
        ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(((TradeInfo) list.getItemAtPosition(position)).tid, r.intent.getStringExtra("tid"));
        TradeDetailActivity d = TradeDetailTest.open(r.intent);
        // The detail's result code and intent go back to MainActivity as if the detail had
        // finished; settle then lets the requests this starts answer.
        shadowOf(m).receiveResult(r.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        Ui.settle();
    }

    @Test
    public void rowsShowTheTradesAndTakeBackTheTradeTheDetailReturns() throws Exception {
        String owner = user("Own");
        String name = "Own" + TradeDetailTest.sNext;
        // The two numbers are the count wanted and the price per item, as the row checks show: the
        // lamps want 2 at 10 and read 0/2, the bikes want 1 at 50 and read "50 coins each".
        String lamps = publish(null, "Lamp posts", 2, 10);
        String bikes = publish(null, "Old bikes", 1, 50);
        String viewer = user("View");
        // One upload fills the bikes' single slot, so that row reads 1/1 and shows the involved
        // mark, while the lamps, with none, read 0/2 and hide it.
        TradeDetailTest.upload(bikes, 1);
        MainActivity m = tradeTab();
        ListView list = list(m, 0);

        // Row 1 is the bikes and row 2 the lamps; their prices give different colours, trade_4 for
        // 50 and trade_1 for 10.
        View row = list.getChildAt(1);
        assertEquals(name, text(row, R.id.name));
        assertEquals("Old bikes", text(row, R.id.content));
        assertEquals("50 coins each", text(row, R.id.price));
        assertEquals(color(m, R.color.trade_4), ((TextView) row.findViewById(R.id.price)).getCurrentTextColor());
        assertEquals("1/1", text(row, R.id.pbar_text));
        assertEquals("just now", text(row, R.id.time));
        assertEquals(View.VISIBLE, row.findViewById(R.id.involved).getVisibility());
        row = list.getChildAt(2);
        assertEquals("Lamp posts", text(row, R.id.content));
        assertEquals(color(m, R.color.trade_1), ((TextView) row.findViewById(R.id.price)).getCurrentTextColor());
        assertEquals("0/2", text(row, R.id.pbar_text));
        assertEquals(View.GONE, row.findViewById(R.id.involved).getVisibility());

        // The owner changes the lamps' demand and finishes the bikes on the server while the open
        // list still shows the old data; the viewer is made the current uid again before the taps.
        ParamsCache.setUid(owner);
        new ModifyDemandRequest(lamps, "Lamp posts at dusk").executeSync();
        new FinishTradeRequest(bikes).executeSync();
        ParamsCache.setUid(viewer);
        // Coming back from the lamps' detail replaces that row's trade with the changed demand.
        detailAndBack(m, list, 2);
        assertEquals("Lamp posts at dusk", ((TradeInfo) list.getItemAtPosition(2)).content);
        // Coming back from the finished bikes' detail drops them from the open list, so the lamps
        // move up to position 1.
        detailAndBack(m, list, 1);
        assertEquals("the finished trade leaves", "Lamp posts at dusk", top(list));
    }

    private static void pull(View v) {
        // All events share one timestamp; the drag runs at x 100 from y 20 in 5-pixel moves, 80 of
        // them up to 415, then releases at 420, 400 px below where it began.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 20; y < 420; y += 5) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
    }

    @Test
    public void pagesPullsAndKeepsTheTabsAndThePagerInStepSignedOutToo() throws Exception {
        String fill = user("Fill");
        // Twenty fillers plus the last one give this account 21 open trades, and the open list
        // shows 20 before its footer is tapped, so the footer has more to load.
        for (int i = 0; i < 20; i++) {
            new PublishRequest("Filler", "1", "1", "1").executeSync();
        }
        String last = publish(null, "Last filler", 1, 1);
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.MOBILE, "");
        final MainActivity m = tradeTab();
        final ListView open = list(m, 0);
        final ListView past = list(m, 1);
        assertEquals(20, rows(open));
        ((View) open.findViewById(R.id.footer_text).getParent()).performClick();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(open) > 20;
            }
        });
        Set<String> tids = new HashSet<String>();
        for (int i = 1; i <= rows(open); i++) {
            tids.add(((TradeInfo) open.getItemAtPosition(i)).tid);
        }
        // A tid seen twice across the two loaded pages would leave the set smaller than the row
        // count.
        assertEquals("no row twice", rows(open), tids.size());

        // With Prefs.MOBILE set as above, a tap on a trade must start SignupActivity for a result
        // instead of the detail screen.
        open.performItemClick(open.getChildAt(1), 1, 0);
        assertEquals("signed out, a tap asks to sign in", SignupActivity.class.getName(),
                shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The radio button moves the pager to page 1; setCurrentItem(0) further down checks the
        // other direction, the pager moving the radio check.
        m.findViewById(R.id.radio_past).performClick();
        ViewPager pager = (ViewPager) m.findViewById(R.id.trade_pager);
        assertEquals(1, pager.getCurrentItem());
        ParamsCache.setUid(fill);
        new FinishTradeRequest(last).executeSync();
        // The last trade was finished by its publisher, and this pull on the finished list makes
        // it reload until that trade is on top.
        pull(past);
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Last filler".equals(top(past));
            }
        });
        View row = past.getChildAt(1);
        // A finished trade's row gets the gray panel background and an INVISIBLE progress bar,
        // which keeps its space rather than going GONE.
        assertEquals(R.drawable.bg_panel_gray,
                shadowOf(row.findViewById(R.id.layout_trade_item).getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.pbar).getVisibility());

        pager.setCurrentItem(0);
        assertEquals(R.id.radio_new, ((RadioGroup) m.findViewById(R.id.pager_group)).getCheckedRadioButtonId());

        // Made anew from its saved state, each page comes back with its own list.
        final MainActivity again = Ui.restore(m);
        // After restoring, page 0 must again show a Filler on top, since the last filler is
        // finished, and page 1 the finished Last filler, so neither page took the other's list.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager p = (ViewPager) again.findViewById(R.id.trade_pager);
                return p != null && p.getChildCount() == 2 && "Filler".equals(top(list(again, 0)))
                        && "Last filler".equals(top(list(again, 1)));
            }
        });
    }
}
