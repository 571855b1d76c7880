/*
 * Builds MainActivity against the seeded backend and checks that its tab host has the square,
 * trade and me tabs and that switching tabs shows their fragments. It then compares the first
 * photo of the square list with the first photo a direct request returns, both before and after
 * the activity is restored.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.valvovo.android.fragment.SquareFragment;
import com.valvovo.android.fragment.TradeFragment;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PhotoSquareRequest;
import com.valvovo.android.network.PhotoSquareResponse;
import com.valvovo.android.network.Urls;
import com.valvovo.android.pojo.PhotoInfo;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity opens with its three tabs and the square lists the photos the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Backend.server();
        ParamsCache.setUid(null);
    }

    /** The pid of the square's first photo, once its list has rows. */
    private static String firstPid(MainActivity main) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.square_photo_list);
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2; // header, rows, footer
            }
        });
        // Position 0 is the header, so item 1 is the first row; each row item is a list of photos,
        // and its first PhotoInfo gives the pid.
        return ((PhotoInfo) ((List<?>) list.getAdapter().getItem(1)).get(0)).pid;
    }

    @Test
    public void startsOnTheSquareWithTheBackendsPhotos() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        for (String tag : new String[] { "square", "trade", "me" }) {
            assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
        }
        tabs.setCurrentTabByTag("trade");
        // Settling lets the tab change commit its fragment transaction before the fragment is
        // looked up by tag.
        Ui.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("trade") instanceof TradeFragment);
        tabs.setCurrentTabByTag("square");
        Ui.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("square") instanceof SquareFragment);
        // The expected pid comes from the server itself, so the assertion holds whatever photos
        // were seeded.
        PhotoSquareResponse hot = (PhotoSquareResponse) new PhotoSquareRequest(Urls.SQUARE_PHOTOS).executeSync();
        assertEquals(hot.photos.get(0).pid, firstPid(main));
        // Made anew from its saved state, the square lists the same photos.
        assertEquals(hot.photos.get(0).pid, firstPid(Ui.restore(main)));
    }
}
