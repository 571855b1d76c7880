/*
 * Drives the coin shop with Robolectric against the seeded backend. shop() clicks the Me tab's
 * shop button, keeps the started intent in mStart and builds CoinActivity from it. frames() and
 * shownFrames() wait for the frame list's adapter and lay the list out so its rows exist, and
 * cell() picks one frame from rows of three. One test buys and applies frames, then hands the
 * shop's result back to MainActivity through mStart, so shop() must run first. The others open the
 * exchange page, or page through a frame list that addFrames() enlarges on the server.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvovo.android.fragment.DecorListFragment;
import com.valvovo.android.fragment.ExampleFragment;
import com.valvovo.android.network.ParamsCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Coins and frames: the shop from the Me tab, buying and using frames, the coin exchange page. */
@RunWith(RobolectricTestRunner.class)
public class CoinTest {

    @Before
    public void setUp() {
        Backend.server();
        // Clears any uid left by an earlier test in the same class loader, so requests go out
        // signed out until a test signs in.
        ParamsCache.setUid(null);
    }

    @After
    public void tearDown() throws Exception {
        Ui.spinnerGone();
    }

    /** The shop as the Me tab's btn_shop opens it; the intent it was started with is kept in mStart. */
    private Intent mStart;

    private CoinActivity shop(MainActivity main) {
        main.findViewById(R.id.btn_shop).performClick();
        // receiveResult later matches the shop's result to this exact intent, so it is kept here
        // instead of being looked up again.
        mStart = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, so the views are inflated before the test looks
        // them up.
        return Robolectric.buildActivity(CoinActivity.class, mStart).setup().get();
    }

    /** The frame list of the shop, once loaded and laid out. */
    private static ListView frames(CoinActivity coin, int button) throws Exception {
        coin.findViewById(button).performClick();
        return shownFrames(coin);
    }

    /** The frame list on the screen, once loaded and laid out. */
    private static ListView shownFrames(final CoinActivity coin) throws Exception {
        // The list loads asynchronously; the view must exist and have an adapter before layout can
        // create any rows.
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = coin.findViewById(R.id.list);
                return v != null && ((ListView) v).getAdapter() != null;
            }
        });
        return MeTest.layout((ListView) coin.findViewById(R.id.list));
    }

    private static View cell(ListView list, int index) {
        // Each list row holds three frames, so index 0 is child 0, cell 0, and index 2 is child 0,
        // cell 2. getChildAt only sees rows created by the last layout.
        return ((ViewGroup) list.getChildAt(index / 3)).getChildAt(index % 3);
    }

    private static void confirm(CoinActivity coin) throws Exception {
        // Settling first lets the confirmation dialog fragment tagged decor be added; looking it
        // up any earlier would find nothing.
        Ui.settle();
        ((DialogFragment) coin.getSupportFragmentManager().findFragmentByTag("decor")).getDialog()
                .findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void framesArePreviewedBoughtWithCoinsAndUsedThenTheMeTabReloads() throws Exception {
        MeTest.signIn("13400000020", "Coin20");
        MainActivity main = MeTest.meTab();
        CoinActivity coin = shop(main);
        ListView list = frames(coin, R.id.btn_photo);
        assertEquals(coin.getString(R.string.title_photo_frame), Ui.text(coin, R.id.decor_title));

        // Tapping a frame's image replaces the content with an ExampleFragment preview, and
        // tapping the preview brings back the DecorListFragment.
        cell(list, 0).findViewById(R.id.image).performClick();
        Ui.settle();
        ExampleFragment example = (ExampleFragment) coin.getSupportFragmentManager().findFragmentById(android.R.id.content);
        example.getView().performClick();
        Ui.settle();
        assertTrue(coin.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DecorListFragment);

        // The third frame costs more than the new account holds, so confirming ends in the
        // not-enough-coins toast instead of a purchase.
        cell(list, 2).findViewById(R.id.btn_buy).performClick();
        confirm(coin);
        Ui.toast("Not enough coins: it costs 200");

        TextView buy = (TextView) cell(list, 0).findViewById(R.id.btn_buy);
        buy.performClick();
        confirm(coin);
        Ui.toast(coin.getString(R.string.decor_buy_ok));
        // Laying the list out again rebinds its rows, so the button text and the bought marker
        // show the new state.
        MeTest.layout(list);
        assertEquals(coin.getString(R.string.bought), buy.getText().toString());
        // Once a frame is bought, its button applies it without a confirmation dialog.
        buy.performClick();
        Ui.toast(coin.getString(R.string.decor_set_ok));
        MeTest.layout(list);
        assertTrue(cell(list, 0).findViewById(R.id.bought).isShown());

        // Delivers the shop's result to MainActivity as RESULT_OK, as when the shop finishes; the
        // Me tab then reloads and shows 80 coins.
        shadowOf(main).receiveResult(mStart, Activity.RESULT_OK, shadowOf(coin).getResultIntent());
        Ui.waitFor(MeTest.shows(main, R.id.coin, "80"));
    }

    @Test
    public void theExchangeOpensTheConfiguredPageWithTheCommonParameters() throws Exception {
        String uid = MeTest.signIn("13400000021", "Coin21");
        CoinActivity coin = shop(MeTest.meTab());
        coin.findViewById(R.id.btn_exchange).performClick();
        // The exchange button starts WebActivity with the bare page URL in the url extra.
        Intent web = shadowOf(coin).getNextStartedActivity();
        assertEquals(Backend.server().getUrl() + "/web/coins", web.getStringExtra("url"));

        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
        // WebActivity adds the common parameters when loading: uid comes first, and network
        // appears later, after an ampersand.
        assertTrue(url, url.startsWith(Backend.server().getUrl() + "/web/coins?uid=" + uid + "&"));
        assertTrue(url, url.contains("&network="));
    }

    /** The server's first portrait frame copied under new ids (the stand-in has only three of each kind). */
    @SuppressWarnings("unchecked")
    private static void addFrames(int n) throws Exception {
        // The reflected field gives the server's own list, so frames added to it stay for as long
        // as this server runs.
        List<Object> decors = (List<Object>) MsgTest.field(StubServer.class, "mDecors").get(Backend.server());
        Object first = decors.get(3);
        Constructor<?> make = first.getClass().getDeclaredConstructor();
        make.setAccessible(true);
        for (int i = 0; i < n; i++) {
            Object d = make.newInstance();
            // Copies each field declared on the entry's own class into the new object, then sets
            // the id to frame0, frame1 and so on, so no two frames share an id.
            for (Field field : first.getClass().getDeclaredFields()) {
                Field f = MsgTest.field(first.getClass(), field.getName());
                f.set(d, f.get(first));
            }
            MsgTest.field(first.getClass().getSuperclass(), "id").set(d, "frame" + i);
            decors.add(d);
        }
    }

    @Test
    public void theFrameListLoadsPageAfterPage() throws Exception {
        addFrames(40);
        MeTest.signIn("13400000022", "Coin22");
        CoinActivity coin = shop(MeTest.meTab());
        final ListView list = frames(coin, R.id.btn_portrait);
        assertEquals(coin.getString(R.string.title_portrait_frame), Ui.text(coin, R.id.decor_title));
        // Each footer click loads the next page. The wait counts rows, not frames: rows of three
        // rounded up, plus one footer row. So 40 frames give (40 + 2) / 3 + 1 = 15 rows, and 43
        // give 16.
        for (final int n : new int[] { 40, 43 }) {
            ((View) list.findViewById(R.id.footer_text).getParent()).performClick();
            Ui.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getCount() == (n + 2) / 3 + 1;
                }
            });
        }
        // Ui.restore recreates the shop from its saved state; the frame kind must survive, which
        // shows in the title once the list has loaded again.
        CoinActivity again = Ui.restore(coin);
        shownFrames(again);
        assertEquals("made anew from its saved state", coin.getString(R.string.title_portrait_frame),
                Ui.text(again, R.id.decor_title));
    }
}
