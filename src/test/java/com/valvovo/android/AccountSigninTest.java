/*
 * Robolectric tests of signing in, of the automatic sign-in at start and of signing out. Each test
 * begins signed out, builds MainActivity with main() and works the sign-in screen that
 * MainActivity starts for result. signin fills and submits that screen and, if it finishes, passes
 * its result back to MainActivity by hand. The checks read the uid in ParamsCache, the mobile and
 * password kept in Prefs, the JPush alias, the latest toast and the selected tab.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.valvovo.android.fragment.TutorialFragment;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PublishRequest;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Sign-in gate, sign in, auto sign-in and sign out, from MainActivity, SignupActivity and Settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountSigninTest {

    @Before
    public void setUp() {
        Backend.server();
        // ParamsCache is set through static calls, so the uid is cleared here to keep one test's
        // sign-in out of the next.
        ParamsCache.setUid(null);
    }

    /** MainActivity as started, its first requests answered. */
    static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        return main;
    }

    /** The next activity main started for result must be the sign-in screen (1007). */
    static IntentForResult signinAsked(Activity main) {
        // Each call takes the next queued start-for-result, so the loop drops any other screens
        // main opened and stops at the first with request code 1007; entries taken here are gone
        // for the next call.
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        while (next != null && next.requestCode != 1007) {
            next = shadowOf(main).getNextStartedActivityForResult();
        }
        assertEquals(SignupActivity.class.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** Runs the sign-in screen main asked for; returns it with its result handed back to main. */
    static SignupActivity signin(MainActivity main, String mobile, String password) throws Exception {
        IntentForResult asked = signinAsked(main);
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class, asked.intent).setup().get();
        type(s, R.id.edit_mobile, mobile);
        type(s, R.id.edit_password, password);
        s.findViewById(R.id.btn_signin).performClick();
        Ui.settle();
        // A refused sign-in keeps the screen open, so there is no result for main; only a
        // finishing screen's result is delivered.
        if (s.isFinishing()) {
            // Robolectric does not pass results between activities on its own, so the result code
            // and intent are handed to main's shadow.
            shadowOf(main).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        }
        return s;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String prefs(String key) {
        return Prefs.get(RuntimeEnvironment.getApplication(), key);
    }

    static void waitForUid() throws Exception {
        // The condition holds once any uid is set, which is how the test detects a sign-in that
        // runs with no screen to watch.
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParamsCache.getUid() != null;
            }
        });
    }

    @Test
    public void withoutUidTheMeTabToolbarAndSquareCellsAskForSignin() throws Exception {
        MainActivity main = main();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Selecting the me tab while signed out must start the sign-in screen and leave the host
        // on the square tab.
        tabs.setCurrentTabByTag("me");
        signinAsked(main);
        assertEquals("square", tabs.getCurrentTabTag());

        main.findViewById(R.id.btn_plus).performClick();
        signinAsked(main);
        main.findViewById(R.id.btn_msg).performClick();
        signinAsked(main);

        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.square_photo_list)).getChildAt(1);
        row.getChildAt(0).performClick();
        signinAsked(main);
    }

    @Test
    public void signinStoresTheAccountAndMainRunsItsPostSigninSteps() throws Exception {
        String uid = Ui.newUser("13700000001", "AcIn");
        // A second user publishes a request to uid, and the uid is then cleared again. The user
        // therefore signs in with one unread message waiting, which is checked below as the badge
        // count 1.
        ParamsCache.setUid(Ui.newUser("13700000002", "AcAsker"));
        new PublishRequest(uid, "A portrait please", "1", "5", "3").executeSync();
        ParamsCache.setUid(null);
        MainActivity main = main();
        main.findViewById(R.id.btn_settings).performClick();

        // Opening settings while signed out leads to the sign-in screen that signin works through.
        SignupActivity s = signin(main, "13700000001", Ui.PASSWORD);
        assertTrue(s.isFinishing());
        assertEquals(uid, ParamsCache.getUid());
        assertEquals("13700000001", prefs(Prefs.MOBILE));
        assertEquals(Ui.PASSWORD, prefs(Prefs.PASSWORD));
        Ui.settle();
        // no coins granted today: no award dialog
        assertNull(main.getSupportFragmentManager().findFragmentByTag("award"));
        // After sign-in, main shows the tutorial over its content and sets the push alias to the
        // uid.
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TutorialFragment);
        assertEquals(uid, JPushInterface.getAlias());
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_new).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.text_msg_num)).getText().toString());
    }

    @Test
    public void signinRefusesShortInputBeforeAskingAndShowsTheServersReason() throws Exception {
        Ui.newUser("13700000003", "AcWrong");
        MainActivity main = main();
        main.findViewById(R.id.btn_plus).performClick();
        IntentForResult asked = signinAsked(main);
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class, asked.intent).setup().get();
        // Rows are mobile, password and expected toast. The first number is one digit short and
        // the second password has five characters; only the third row passes both checks, reaches
        // the server and gets its refusal.
        String[][] tries = { { "1370000000", Ui.PASSWORD, "Enter a valid mobile number" },
                { "13700000003", "12345", "The password must have at least 6 characters" },
                { "13700000003", "wrong1", "Wrong number or password" } };
        for (String[] t : tries) {
            type(s, R.id.edit_mobile, t[0]);
            type(s, R.id.edit_password, t[1]);
            s.findViewById(R.id.btn_signin).performClick();
            Ui.settle();
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(s.isFinishing());
        assertNull(ParamsCache.getUid());
        // The stored password still reads empty after three refused tries.
        assertEquals("", prefs(Prefs.PASSWORD));

        // The screen goes while the sign-in is asked: its answer finds no screen to finish.
        type(s, R.id.edit_password, Ui.PASSWORD);
        // The click and the destroy both run inside one block locked on the server object, so the
        // screen is gone before that lock is free again.
        synchronized (Backend.server()) {
            s.findViewById(R.id.btn_signin).performClick();
            Ui.destroy(s);
        }
        Ui.settle();
        assertNull(ParamsCache.getUid());
    }

    @Test
    public void startSignsInWithTheStoredAccount() throws Exception {
        String uid = Ui.newUser("13700000004", "AcAuto");
        // With a mobile and password already stored, main signs in by itself; the test waits for
        // the uid rather than reading it at once.
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.MOBILE, "13700000004");
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.PASSWORD, Ui.PASSWORD);
        main();
        waitForUid();
        assertEquals(uid, ParamsCache.getUid());
        assertEquals(uid, JPushInterface.getAlias());
    }

    @Test
    public void startWithAStalePasswordAsksForSignin() throws Exception {
        Ui.newUser("13700000005", "AcStale");
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.MOBILE, "13700000005");
        // The stored password does not match the user's, so the automatic sign-in is refused, its
        // reason is toasted and main asks for the sign-in screen.
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.PASSWORD, "old-password");
        MainActivity main = main();
        signinAsked(main);
        assertEquals("Wrong number or password", ShadowToast.getTextOfLatestToast());
        assertNull(ParamsCache.getUid());
    }

    @Test
    public void signoutFromSettingsTellsTheServerAndMainAsksForSigninOnTheSquare() throws Exception {
        String uid = Ui.newUser("13700000006", "AcOut");
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.MOBILE, "13700000006");
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.PASSWORD, Ui.PASSWORD);
        MainActivity main = main();
        waitForUid();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("me");
        Ui.settle();
        main.findViewById(R.id.btn_settings).performClick();
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // Settings is the screen started with request code 1000.
        assertEquals(1000, settings.requestCode);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();

        // Signing out clears the uid, the stored password and the push alias before main gets any
        // result.
        a.findViewById(R.id.signout).performClick();
        assertTrue(a.isFinishing());
        assertNull(ParamsCache.getUid());
        assertEquals("", prefs(Prefs.PASSWORD));
        assertEquals("", JPushInterface.getAlias());
        // Once main has the settings result, it asks for sign-in again and puts the host back on
        // the square tab.
        shadowOf(main).receiveResult(settings.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        signinAsked(main);
        assertEquals("square", tabs.getCurrentTabTag());
        Ui.settle();
        // The server side must also show the uid as signed out.
        assertTrue(Backend.server().isSignedOut(uid));
    }
}
