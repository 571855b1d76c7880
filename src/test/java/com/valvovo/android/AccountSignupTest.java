/*
 * Robolectric tests of the sign-up and forgotten-password flows. setUp opens MainActivity signed
 * out, clicks the plus button so that it starts the sign-in screen for result, and builds that
 * SignupActivity; every test then drives it through the helpers. The screens it starts (camera,
 * gallery and cropper) are answered by handing results to its shadow, and its own result goes back
 * to MainActivity through hand. The server side is checked with direct UserDetailRequest and
 * SigninRequest calls.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.soundcloud.android.crop.CropImageActivity;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.SigninRequest;
import com.valvovo.android.network.SigninResponse;
import com.valvovo.android.network.UserDetailRequest;
import com.valvovo.android.network.UserDetailResponse;
import com.valvovo.android.pojo.UserInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Sign-up in three steps and the forgotten password, from the sign-in screen that MainActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignupTest {

    private MainActivity mMain;
    private IntentForResult mAsked;
    private SignupActivity mSignup;

    @Before
    public void setUp() throws Exception {
        Backend.server();
        ParamsCache.setUid(null);
        mMain = AccountSigninTest.main();
        mMain.findViewById(R.id.btn_plus).performClick();
        mAsked = AccountSigninTest.signinAsked(mMain);
        mSignup = Robolectric.buildActivity(SignupActivity.class, mAsked.intent).setup().get();
    }

    private void click(int id) throws Exception {
        mSignup.findViewById(id).performClick();
        Ui.settle();
    }

    private void type(int id, String text) {
        AccountSigninTest.type(mSignup, id, text);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Step B as the user goes through it: number, code by SMS, the code typed in. */
    private void codeStep(String mobile) throws Exception {
        type(R.id.edit_mobile, mobile);
        click(R.id.btn_code);
        // The code typed is the one the backend holds for this number.
        type(R.id.edit_code, Backend.server().getSmsCode(mobile));
    }

    /** Picks the action of the portrait's sheet; returns what it started for result. */
    private IntentForResult portrait(int action) throws Exception {
        click(R.id.portrait);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet)).getChildAt(action).performClick();
        // The sheet's children are the actions by index, with 0 for the camera and 1 for the
        // gallery in these tests; the value returned is the next start-for-result on the sign-in
        // screen.
        return shadowOf(mSignup).getNextStartedActivityForResult();
    }

    private void hand(IntentForResult started, Activity done) throws Exception {
        // Only the sign-in screen itself was started by main, while the camera, gallery and
        // cropper were started by the sign-in screen; identity with mAsked therefore picks which
        // shadow receives the result.
        shadowOf(started == mAsked ? mMain : mSignup).receiveResult(started.intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Ui.settle();
    }

    private static BufferedImage portraitOf(String uid) throws Exception {
        UserInfo user = ((UserDetailResponse) new UserDetailRequest(uid).executeSync()).user;
        // Follows the portrait URL the server reports and decodes the image with ImageIO, so tests
        // can check its size and colour.
        return ImageIO.read(new URL(user.portrait));
    }

    @Test
    public void signupInThreeStepsWithACameraPortraitEndsWithTheAward() throws Exception {
        click(R.id.btn_signup);
        // The contract opens as a fragment tagged contract, and back returns to the code step.
        click(R.id.btn_contract);
        assertNotNull(mSignup.getSupportFragmentManager().findFragmentByTag("contract"));
        click(R.id.btn_back);
        codeStep("13700000011");
        assertEquals("Code sent by SMS", ShadowToast.getTextOfLatestToast());
        // After the code is sent, the button stays disabled and its text becomes Get code followed
        // by a number in brackets, the countdown.
        assertFalse(mSignup.findViewById(R.id.btn_code).isEnabled());
        assertTrue(text(mSignup, R.id.btn_code).matches("Get code\\(\\d+\\)"));
        click(R.id.btn_submit);

        // The camera writes its JPEG to the EXTRA_OUTPUT path and returns RESULT_OK with no data
        // intent, as a camera given an output URI does.
        IntentForResult camera = portrait(0);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), StubServer.jpeg(Color.GREEN, 1600));
        shadowOf(mSignup).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A camera result makes the sign-in screen start the cropper next, which is run for real
        // and finished with its done button.
        IntentForResult crop = shadowOf(mSignup).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_done).performClick();
        hand(crop, cropper);

        type(R.id.edit_name, "AcNew");
        type(R.id.edit_password, Ui.PASSWORD);
        click(R.id.gender_female);
        type(R.id.edit_city, "Lyon");
        type(R.id.edit_signature, "Hello");
        click(R.id.text_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so month 0 and day 5 appear as 1990-01-05.
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.settle();
        assertEquals("1990-01-05", text(mSignup, R.id.text_birth));
        click(R.id.btn_submit);

        assertTrue(mSignup.isFinishing());
        // The finished sign-in screen's result goes to main, which then shows the award.
        hand(mAsked, mSignup);
        String uid = ParamsCache.getUid();
        assertEquals(uid, JPushInterface.getAlias());
        View award = mMain.getSupportFragmentManager().findFragmentByTag("award").getView();
        assertEquals("Sign-up reward", ((TextView) award.findViewById(R.id.text_title)).getText().toString());
        assertEquals("100", ((TextView) award.findViewById(R.id.text_count)).getText().toString());
        // The award must keep its title and count in the activity that Ui.restore returns.
        award = Ui.restore(mMain).getSupportFragmentManager().findFragmentByTag("award").getView();
        assertEquals("made anew from its saved state", "Sign-up reward", text(award, R.id.text_title));
        assertEquals("100", text(award, R.id.text_count));
        UserInfo user = ((UserDetailResponse) new UserDetailRequest(uid).executeSync()).user;
        assertEquals("AcNew", user.name);
        assertEquals(UserInfo.Gender.FEMALE, user.gender);
        assertEquals("Lyon", user.city);
        assertEquals("1990-01-05", user.birth);
        assertEquals("Hello", user.signature);
        // Whatever the camera image, the stored portrait comes back 1024 pixels square, the width
        // the cropper is asked for.
        assertEquals(1024, portraitOf(uid).getWidth());
        assertEquals(1024, portraitOf(uid).getHeight());
    }

    @Test
    public void profileStepRefusesMissingAndTakenValuesThenSendsTheGalleryPortrait() throws Exception {
        click(R.id.btn_signup);
        codeStep("13700000012");
        click(R.id.btn_submit);
        // A gallery pick returns a content URI as data; the cropper must receive that URI along
        // with a width extra of 1024.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(mSignup).receiveResult(portrait(1).intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(mSignup).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        assertEquals(1024, crop.intent.getIntExtra("width", 0));
        // Here the cropper is not run: a blue JPEG from StubServer is written to a temp file and
        // its path is returned as output_file_path.
        File cropped = File.createTempFile("crop", ".jpg");
        Files.write(cropped.toPath(), StubServer.jpeg(Color.BLUE, 1024));
        shadowOf(mSignup).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("output_file_path", cropped.getPath()));

        type(R.id.edit_password, Ui.PASSWORD);
        // Gender is clicked only after each try, so the first row fails on the missing gender. The
        // second name is one letter long, and the third is one the server already has.
        String[][] tries = { { "AcGal", "Choose a gender" }, { "A", "The nickname is too short" },
                { "Seed", "This nickname is taken" } };
        for (String[] t : tries) {
            type(R.id.edit_name, t[0]);
            click(R.id.btn_submit);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
            click(R.id.gender_male);
        }
        assertFalse(mSignup.isFinishing());
        type(R.id.edit_name, "AcGal");
        click(R.id.btn_submit);
        assertTrue(mSignup.isFinishing());
        // getRGB packs ARGB, so & 0xff is the blue channel of the centre pixel; the delta of 8
        // allows for lossy JPEG compression of the pure blue image.
        assertEquals(255, portraitOf(ParamsCache.getUid()).getRGB(512, 512) & 0xff, 8);
    }

    @Test
    public void codeStepRefusesWrongNumbersAndCodes() throws Exception {
        // Registers this number first, so the second row below hits the already-signed-up refusal.
        Ui.newUser("13700000013", "AcTwice");
        click(R.id.btn_signup);
        // Rows are mobile and expected toast: a six-digit number fails the format check, and a
        // registered one is refused.
        String[][] tries = { { "137000", "Enter a valid mobile number" },
                { "13700000013", "This number is already signed up" } };
        for (String[] t : tries) {
            type(R.id.edit_mobile, t[0]);
            click(R.id.btn_code);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
        codeStep("13700000014");
        // A two-digit code gets the prompt to enter the SMS code, and a four-digit wrong one is
        // refused as wrong. Neither opens step C, whose fragment is tagged signup_c.
        for (String[] t : new String[][] { { "12", "Enter the code from the SMS" }, { "0000", "Wrong check code" } }) {
            type(R.id.edit_code, t[0]);
            click(R.id.btn_submit);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(mSignup.getSupportFragmentManager().findFragmentByTag("signup_c"));

        click(R.id.btn_back);
        // The forgotten-password form refuses a number that has no account.
        click(R.id.text_forget);
        type(R.id.edit_mobile, "13700000016");
        click(R.id.btn_code);
        assertEquals("This mobile number has not signed up yet", ShadowToast.getTextOfLatestToast());
        codeStep("13700000013");
        // The new password must meet the same six-character minimum as sign-in.
        type(R.id.edit_password, "12345");
        click(R.id.btn_submit);
        assertEquals("The password must have at least 6 characters", ShadowToast.getTextOfLatestToast());
        assertFalse(mSignup.isFinishing());

        // The screen goes while a code is asked for: the answer starts no countdown on it.
        synchronized (Backend.server()) {
            mSignup.findViewById(R.id.btn_code).performClick();
            Ui.destroy(mSignup);
        }
        Ui.toast("Code sent by SMS");
        Ui.settle();
    }

    @Test
    public void forgotPasswordSetsTheNewOneAndSignsIn() throws Exception {
        String uid = Ui.newUser("13700000015", "AcForget");
        click(R.id.text_forget);
        // The forgotten-password form hides the contract row that sign-up shows.
        assertEquals(View.GONE, mSignup.findViewById(R.id.layout_contract).getVisibility());
        codeStep("13700000015");
        type(R.id.edit_password, "renewed1");
        click(R.id.btn_submit);

        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertTrue(mSignup.isFinishing());
        hand(mAsked, mSignup);
        // The reset both signs in and stores the new password.
        assertEquals(uid, ParamsCache.getUid());
        assertEquals("renewed1", AccountSigninTest.prefs(Prefs.PASSWORD));
        assertEquals(uid, JPushInterface.getAlias());
        // A direct sign-in with the new password gets status 0 from the server.
        assertEquals(0, ((SigninResponse) new SigninRequest("13700000015", "renewed1").executeSync()).status);
    }
}
