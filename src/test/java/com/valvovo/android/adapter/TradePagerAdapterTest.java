package com.valvovo.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valvovo.android.fragment.TradeFragment;
import com.valvovo.android.network.Urls;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A trade refresh (e.g. after publishing) reloads both the open and the past trade lists. */
@RunWith(RobolectricTestRunner.class)
public class TradePagerAdapterTest {
    private static final String OPEN = "/jpdr/jupaiPublish/list.action";
    private static final String PAST = "/jpdr/jupaiPublish/getFinishedList.action";

    private final Map<String, Integer> mHits = new HashMap<String, Integer>();
    private HttpServer mServer;
    private String mOldServer;

    @Before
    public void startServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                synchronized (mHits) {
                    mHits.put(path, hits(path) + 1);
                }
                byte[] body = "{\"code\":0,\"result\":{\"publishList\":[],\"hasMore\":false}}".getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        mServer.start();
        mOldServer = setServer("http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void stopServer() throws Exception {
        setServer(mOldServer);
        mServer.stop(0);
    }

    /** Urls reads valvovo.server once per class loader, so the test points it at its own server. */
    private static String setServer(String server) throws Exception {
        Field f = Urls.class.getDeclaredField("sServer");
        f.setAccessible(true);
        String old = (String) f.get(null);
        f.set(null, server);
        return old;
    }

    private void awaitHits(int each) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((hits(OPEN) < each || hits(PAST) < each) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(each, hits(OPEN));
        assertEquals(each, hits(PAST));
    }

    private int hits(String path) {
        synchronized (mHits) {
            Integer n = mHits.get(path);
            return n == null ? 0 : n;
        }
    }

    @Test
    public void refreshReloadsBothPages() throws Exception {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        TradeFragment trade = new TradeFragment();
        c.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, trade).commitNow();
        awaitHits(1);

        // What MainActivity does after a publish: the next resume refreshes the trade tab.
        trade.setRefresh();
        c.pause().resume();
        awaitHits(2);
    }
}
