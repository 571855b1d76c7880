/*
 * Checks the welcome pager shown on a version's first start, the tutorial fragment after the first
 * sign-in, and the same tutorial reached from Settings' Help. setUp signs out before each test and
 * tearDown waits until no waiting spinner blocks, since one left over would block the next test's
 * clicks. closeTutorial finds the tutorial in the activity's content frame, checks its three
 * pictures and taps the first one to close it.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.valvovo.android.fragment.TutorialFragment;
import com.valvovo.android.network.ParamsCache;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The welcome pager of a version's first start, and the tutorial after the first sign-in and from Help. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() {
        Backend.server();
        ParamsCache.setUid(null);
    }

    @After
    public void tearDown() throws Exception {
        Ui.spinnerGone();
    }

    @Test
    public void aVersionsFirstStartShowsTheWelcomePages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first MainActivity built starts WelcomeActivity; a second one built right after
        // starts nothing, so the first start is remembered from one activity to the next.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull("once per version", shadowOf(main).getNextStartedActivity());

        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.welcome_pager);
        RadioGroup dots = (RadioGroup) a.findViewById(R.id.pager_group);
        // Dots and pager follow each other both ways: moving the pager to page 2 checks the third
        // dot, and tapping the fourth dot shows page 3.
        assertEquals(R.id.first, dots.getCheckedRadioButtonId());
        pager.setCurrentItem(2);
        assertEquals(R.id.third, dots.getCheckedRadioButtonId());
        a.findViewById(R.id.fourth).performClick();
        assertEquals(3, pager.getCurrentItem());
        Ui.settle();
        // Reaching the last page does not close the screen even after settling; btn_enter does.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_enter).performClick();
        assertTrue(a.isFinishing());
    }

    /** Taps the tutorial shown over the activity's content (it closes on a tap). */
    private static void closeTutorial(FragmentActivity a) throws Exception {
        Fragment tutorial = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(tutorial instanceof TutorialFragment);
        ListView list = MeTest.layout((ListView) tutorial.getView().findViewById(R.id.list));
        assertEquals("the tutorial's pictures", 3, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Ui.settle();
    }

    @Test
    public void theTutorialShowsOnceAfterTheFirstSignIn() throws Exception {
        MeTest.signIn("13400000060", "Wel60");
        // With the tutorial flag set false this sign-in counts as the first, and the test waits
        // for the fragment instead of expecting it right after setup.
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.TUTORIAL, false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(android.R.id.content) != null;
            }
        });
        closeTutorial(main);
        // Closing it after a sign-in shows the toast saying where to find the tutorial again and
        // removes the fragment.
        assertEquals(main.getString(R.string.where_tutorial), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentById(android.R.id.content));

        // A later MainActivity shows no tutorial, even after settling.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        assertNull(again.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void helpShowsTheTutorialAgain() throws Exception {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.help).performClick();
        Ui.settle();
        a.findViewById(R.id.tutorial).performClick();
        Ui.settle();
        // Toasts are reset just before closing, so the null check below sees only what closing
        // shows: from Help there is no hint, and Settings' tutorial entry is visible again.
        ShadowToast.reset();
        closeTutorial(a);
        assertNull("no hint where to find it", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.tutorial).isShown());
    }
}
