/*
 * Tests PlusActivity, the screen that publishes a trade, reached by startActivityForResult from
 * the Me tab's empty trade list or from a user's page. Each test follows the Intent the caller
 * started, builds PlusActivity from it, waits for the coin balance, fills the form through its
 * number-picker dialogs and publishes. The result is then handed back to the caller, which must
 * reload what it shows. One test checks that the waiting spinner does not outlive a screen
 * destroyed while its balance request is pending.
 */
package com.valvovo.android;

import static com.valvovo.android.TradeDetailTest.text;
import static com.valvovo.android.TradeDetailTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.valvovo.android.fragment.TradeMeFragment;
import com.valvovo.android.network.BegListRequest;
import com.valvovo.android.network.BegListResponse;
import com.valvovo.android.network.FinishTradeRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.UserTradeRequest;
import com.valvovo.android.network.UserTradeResponse;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.widgets.WaitingSpinner;

import java.util.concurrent.Callable;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Publishing a trade, and begging a photo from a user. */
@RunWith(RobolectricTestRunner.class)
public class PlusTest {
    @Before
    public void setUp() {
        Backend.server();
        // ParamsCache is given a plain Activity as its context before any request runs.
        ParamsCache.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static void waitForText(final Activity a, final int id, final String text) throws Exception {
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View v = a.findViewById(id);
                // The view must exist, be shown and hold exactly the text, so a hidden or stale
                // view does not pass.
                return v != null && v.isShown() && text.equals(((TextView) v).getText().toString());
            }
        });
    }

    private static FragmentManager plusFragments(PlusActivity p) {
        // The form's dialogs are shown in the child fragment manager of the activity's first
        // fragment.
        return p.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
    }

    /** Taps the field and sets its number picker dialog to the position. */
    private static void pick(PlusActivity p, int field, String tag, int position) throws Exception {
        p.findViewById(field).performClick();
        Ui.settle();
        View d = ((DialogFragment) plusFragments(p).findFragmentByTag(tag)).getView();
        ((NumberPicker) d.findViewById(R.id.picker_number)).setValue(position);
        d.findViewById(R.id.btn_ok).performClick();
    }

    private static PlusActivity plus(ShadowActivity.IntentForResult r) throws Exception {
        PlusActivity p = Robolectric.buildActivity(PlusActivity.class, r.intent).setup().get();
        // The screen counts as ready once the balance shows 100, the coins of a new user in these
        // tests.
        waitForText(p, R.id.sum, "Your coins\n100");
        return p;
    }

    @Test
    public void publishesFromTheEmptyOwnTradesAndRefreshesTheMeAndTradeTabs() throws Exception {
        String other = user("Old");
        // A trade by another user published before the publishing user is made.
        String old = TradeDetailTest.publish(null, "Old trade", 1, 10);
        String uid = user("Pub");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        FragmentTabHost tabs = (FragmentTabHost) m.findViewById(android.R.id.tabhost);
        // The trade tab is shown once before publishing, so the final wait checks lists that must
        // reload rather than ones loaded for the first time.
        tabs.setCurrentTabByTag("trade");
        Ui.settle();
        tabs.setCurrentTabByTag("me");
        waitForText(m, R.id.coin, "100");
        Ui.settle();
        for (Fragment f : m.getSupportFragmentManager().findFragmentByTag("me").getChildFragmentManager().getFragments()) {
            if (f instanceof TradeMeFragment) {
                // Only the TradeMeFragment of the Me tab has the button for an empty own-trade
                // list, which starts PlusActivity for a result.
                f.getView().findViewById(R.id.btn_empty).performClick();
            }
        }
        ShadowActivity.IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        // Main is paused and stopped while PlusActivity is in front, then restarted after the
        // result.
        c.pause().stop();

        PlusActivity p = plus(r);
        pick(p, R.id.detail_cnt, "count", 1);
        pick(p, R.id.detail_price, "price", 2);
        pick(p, R.id.expire, "expire", 1);
        assertEquals("2 photos", text(p, R.id.detail_cnt));
        assertEquals("20 coins each", text(p, R.id.detail_price));
        assertEquals("2 days", text(p, R.id.expire));
        // Cost is count times price, 2 × 20 = 40; what is left is the balance minus it, 100 − 40 =
        // 60.
        assertEquals("Cost\n40", text(p, R.id.cost));
        assertEquals("Left after\n60", text(p, R.id.reminder));
        p.findViewById(R.id.btn_publish).performClick();
        // Publishing with no demand shows the empty-demand error at once, before any request.
        assertEquals("refused before any request", p.getString(R.string.error_empty_demand),
                ShadowToast.getTextOfLatestToast());
        ((TextView) p.findViewById(R.id.demand)).setText("Night trains");
        p.findViewById(R.id.btn_publish).performClick();
        Ui.toast("Trade published");
        assertTrue(p.isFinishing());
        TradeInfo t = ((UserTradeResponse) new UserTradeRequest(uid).executeSync()).trades.get(0);
        assertEquals(2, t.entire);
        assertEquals(20, t.price);
        // Two days is 2 × 24 × 3600 × 1000 = 172,800,000 ms between creation and expiry.
        assertEquals(2 * 24 * 3600 * 1000L, t.expireTime.getTime() - t.createTime.getTime());

        ParamsCache.setUid(other);
        // The old trade is finished before Main comes back, so the trade tab's second list must
        // show it on top once reloaded.
        new FinishTradeRequest(old).executeSync();
        ParamsCache.setUid(uid);
        // PlusActivity's result goes back to Main under the request Intent it was started with.
        shadowOf(m).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        c.restart().start().resume();
        // The Me tab reloads to 60 coins, the balance after the 40-coin trade.
        waitForText(m, R.id.coin, "60");
        tabs.setCurrentTabByTag("trade");
        final MainActivity main = m;
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Night trains".equals(TradeListTest.top(TradeListTest.list(main, 0)))
                        && "Old trade".equals(TradeListTest.top(TradeListTest.list(main, 1)));
            }
        });
    }

    @Test
    public void theScreenGoingWhileItsRefusedBalanceLoadsTakesItsSpinnerAlong() throws Exception {
        // No user has this uid, so the balance request is refused.
        ParamsCache.setUid("nobody");
        // The screen is built and destroyed while this test holds the server object's monitor; the
        // spinner blocks right after setup and must be gone as soon as the screen is destroyed.
        synchronized (Backend.server()) {
            PlusActivity p = Robolectric.buildActivity(PlusActivity.class).setup().get();
            assertTrue(WaitingSpinner.isBlocking());
            Ui.destroy(p);
            assertFalse("no spinner outlives its screen", WaitingSpinner.isBlocking());
        }
        // After the monitor is released the refusal still gives its toast.
        Ui.toast("No such user");
    }

    @Test
    public void begsAPhotoFromAUsersPageOnce() throws Exception {
        String lens = user("Lens");
        user("Fan");
        UserActivity u = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("uid", lens)).setup().get();
        // The beg tab label carries the number of begs to lens, 0 before any.
        waitForText(u, R.id.radio_beg, u.getString(R.string.tab_me_beg, 0));
        u.findViewById(R.id.btn_beg).performClick();
        Ui.settle();
        ShadowActivity.IntentForResult r = shadowOf(u).getNextStartedActivityForResult();
        // The beg button passes the user's uid to PlusActivity, which makes the trade a beg to
        // that user.
        assertEquals(lens, r.intent.getStringExtra("uid"));

        PlusActivity p = plus(r);
        p.findViewById(R.id.detail_cnt).performClick();
        Ui.settle();
        // For a beg the count field opens no picker dialog, so the count stays 1.
        assertTrue("the count stays 1", plusFragments(p).getFragments().isEmpty());
        ((TextView) p.findViewById(R.id.demand)).setText("Your cat");
        p.findViewById(R.id.btn_publish).performClick();
        Ui.toast("Trade published");
        TradeInfo beg = ((BegListResponse) new BegListRequest(lens).executeSync()).trades.get(0);
        assertEquals(TradeInfo.Type.BEG, beg.type);
        assertEquals(1, beg.entire);
        assertEquals("Your cat", beg.content);

        shadowOf(u).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // With the result back, the page reloads and the beg count reads 1.
        waitForText(u, R.id.radio_beg, u.getString(R.string.tab_me_beg, 1));
        u.findViewById(R.id.btn_beg).performClick();
        Ui.toast("You asked this user already");
        // A second beg to the same user is refused with a toast, and nothing is started.
        assertNull(shadowOf(u).getNextStartedActivityForResult());
    }
}
