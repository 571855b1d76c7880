/*
 * Tests SettingsActivity as started for a result from the Me tab's settings button. settings()
 * opens the Me tab, follows the started Intent and keeps Main and that Intent in fields, so a test
 * can hand a result back to Main afterwards. The tests cover editing the profile and its refusals,
 * the push switch with its stored preference, and the share, review, feedback, about and help
 * rows.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.valvovo.android.network.ModifyUserRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.UserDetailRequest;
import com.valvovo.android.network.UserDetailResponse;
import com.valvovo.android.pojo.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings, from the Me tab's btn_settings: its rows, and modifying the profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Main and the Intent it started, kept so a test can return SettingsActivity's result to Main.
     */
    private MainActivity mMain;
    private Intent mStart;

    @Before
    public void setUp() {
        Backend.server();
        // Clears any uid left by an earlier test before signing in.
        ParamsCache.setUid(null);
    }

    @After
    public void tearDown() throws Exception {
        Ui.spinnerGone();
    }

    private ActivityController<SettingsActivity> settings() throws Exception {
        mMain = MeTest.meTab();
        mMain.findViewById(R.id.btn_settings).performClick();
        // Settings is started for a result, so Main can reload after a change.
        mStart = shadowOf(mMain).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, mStart).setup();
    }

    /** The modify screen of the settings, its fields loaded. */
    private SettingsActivity modify(String name) throws Exception {
        SettingsActivity a = settings().get();
        a.findViewById(R.id.modify).performClick();
        // The fields count as loaded once the name field shows the user's current name.
        Ui.waitFor(MeTest.shows(a, R.id.edit_name, name));
        return a;
    }

    private static void submitAndWaitFor(Activity a, String toast) throws Exception {
        // Submit answers only with a toast, which the call after the click waits for.
        a.findViewById(R.id.btn_submit).performClick();
        Ui.toast(toast);
    }

    @Test
    public void modifySendsTheChangedFieldsAndTheMeTabReloads() throws Exception {
        String uid = MeTest.signIn("13400000050", "Set50");
        ModifyUserRequest before = new ModifyUserRequest();
        before.setCity("Old town");
        // The city is set to "Old town" before the form loads, so the form holds that value.
        MeTest.as(uid, before);
        SettingsActivity a = modify("Set50");
        ModifyUserRequest meanwhile = new ModifyUserRequest();
        // The city changes on the server after the form loaded; if the form sent every field, the
        // stale "Old town" would overwrite this.
        meanwhile.setCity("Changed elsewhere");
        MeTest.as(uid, meanwhile);

        ((EditText) a.findViewById(R.id.edit_name)).setText("Set50b");
        ((EditText) a.findViewById(R.id.edit_signature)).setText("Hello");
        a.findViewById(R.id.birth).performClick();
        Ui.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so month 0 is January and the field reads
        // 1990-01-05.
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();
        assertEquals("1990-01-05", Ui.text(a, R.id.text_birth));
        submitAndWaitFor(a, a.getString(R.string.modify_ok));

        UserInfo user = ((UserDetailResponse) new UserDetailRequest(uid).executeSync()).user;
        assertEquals("Set50b", user.name);
        assertEquals("1990-01-05", user.birth);
        assertEquals("Hello", user.signature);
        // The city keeps the value set elsewhere, so only the name, signature and birth date went
        // to the server.
        assertEquals("an unchanged field is not sent", "Changed elsewhere", user.city);
        shadowOf(mMain).receiveResult(mStart, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // Given RESULT_OK, Main reloads and shows the new name.
        Ui.waitFor(MeTest.shows(mMain, R.id.name, "Set50b"));
    }

    @Test
    public void modifyRefusesNoChangeAShortNameAndATakenOne() throws Exception {
        String uid = MeTest.signIn("13400000051", "Set51");
        SettingsActivity a = modify("Set51");
        // Submitting with nothing changed is refused before any request.
        submitAndWaitFor(a, a.getString(R.string.error_no_modification));
        ((EditText) a.findViewById(R.id.edit_name)).setText("S");
        // A one-letter name is refused as too short.
        submitAndWaitFor(a, a.getString(R.string.error_name_short));
        ((EditText) a.findViewById(R.id.edit_name)).setText("Seed");
        // "Seed" belongs to another user, so the server refuses it with its own message.
        submitAndWaitFor(a, "This nickname is taken");
        // None of the three refusals changed the stored name.
        assertEquals("Set51", ((UserDetailResponse) new UserDetailRequest(uid).executeSync()).user.name);

        // A profile that failed to load is not submitted.
        a.findViewById(R.id.btn_back).performClick();
        Ui.settle();
        // The form is reopened as a uid no user has, so loading the profile fails with "No such
        // user".
        ParamsCache.setUid("nobody");
        a.findViewById(R.id.modify).performClick();
        Ui.toast("No such user");
        ((EditText) a.findViewById(R.id.edit_name)).setText("Set51b");
        a.findViewById(R.id.btn_submit).performClick();
        Ui.settle();
        // The stored name of uid is still the same, so the unloaded form sent nothing.
        assertEquals("Set51", ((UserDetailResponse) new UserDetailRequest(uid).executeSync()).user.name);
    }

    @Test
    public void thePushSwitchIsStoredAndStopsOrResumesPush() throws Exception {
        MeTest.signIn("13400000052", "Set52");
        ActivityController<SettingsActivity> c = settings();
        // Push is on until the user turns it off.
        assertTrue(((ToggleButton) c.get().findViewById(R.id.toggle_push)).isChecked());
        c.get().findViewById(R.id.push).performClick();
        // The switch takes effect once the screen pauses: the preference is stored false and push
        // is stopped.
        c.pause();
        assertFalse(Prefs.getBoolean(c.get(), Prefs.PUSH, true));
        assertTrue(JPushInterface.isPushStopped());
        c.resume();
        // Turning it on again and pausing resumes push.
        c.get().findViewById(R.id.push).performClick();
        c.pause();
        assertFalse(JPushInterface.isPushStopped());
    }

    @Test
    public void theRowsShareScoreAboutHelpAndFeedback() throws Exception {
        MeTest.signIn("13400000053", "Set53");
        SettingsActivity a = settings().get();
        a.findViewById(R.id.share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the share string followed by the server's URL and the /web/app path.
        assertEquals(a.getString(R.string.share_text) + Backend.server().getUrl() + "/web/app",
                share.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.review).performClick();
        assertEquals("market://details?id=com.valvovo.android", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue("sign-out is offered", a.findViewById(R.id.signout).isShown());

        a.findViewById(R.id.about).performClick();
        Ui.settle();
        assertEquals(a.getString(R.string.app_name) + "1.0", Ui.text(a, R.id.version));
        assertEquals(a.getString(R.string.about_qq) + "10000", Ui.text(a, R.id.qq));
        for (int i = 1; i <= 5; i++) {
            assertFalse(Prefs.getBoolean(a, Prefs.SUPERMODE, false));
            a.findViewById(R.id.copyright).performClick();
        }
        assertTrue(Prefs.getBoolean(a, Prefs.SUPERMODE, false));
        a.findViewById(R.id.btn_back).performClick();
        Ui.settle();

        a.findViewById(R.id.help).performClick();
        Ui.settle();
        a.findViewById(R.id.popularity).performClick();
        Ui.settle();
        DialogFragment info = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("popularity");
        // The popularity row of the help screen opens a dialog tagged "popularity" that shows the
        // popularity explanation text.
        assertEquals(a.getString(R.string.popularity_declairity),
                ((TextView) info.getDialog().findViewById(R.id.text)).getText().toString());
    }
}
