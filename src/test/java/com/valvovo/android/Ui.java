package com.valvovo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.valvovo.android.network.SignupRequest;
import com.valvovo.android.network.SignupResponse;
import com.valvovo.android.network.SmsRequest;
import com.valvovo.android.network.VerifySmsRequest;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.widgets.WaitingSpinner;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** What the screen tests share: waiting for the network the way a user would, and making accounts. */
public class Ui {

    public static final String PASSWORD = "secret1";

    /** Runs the main looper until the condition holds (requests answer on real threads), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets the requests in flight answer: runs the main looper for a while. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the requests in flight answer, so that no waiting spinner outlives a test: it would block the next one's clicks. */
    public static void spinnerGone() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !WaitingSpinner.isBlocking();
            }
        });
    }

    /** A small JPEG in a temporary file, as the camera or the gallery would give one. */
    public static File jpeg() throws IOException {
        File f = File.createTempFile("pic", ".jpg");
        Files.write(f.toPath(), StubServer.jpeg(Color.ORANGE, 64));
        return f;
    }

    /** The screen made anew from the state it saved, as Android does when its process was gone. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T restore(T a) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, state);
        return Robolectric.buildActivity((Class<T>) a.getClass(), a.getIntent()).setup(state).get();
    }

    /** The screen goes, as when Android takes it down: paused, stopped and destroyed. */
    public static void destroy(Activity a) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnDestroy(a);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the toast with this text. */
    public static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A new account through the app's own requests (SMS code, verify, sign-up); returns its uid. */
    public static String newUser(String mobile, String name) {
        new SmsRequest(mobile, SmsRequest.SIGNUP).executeSync();
        new VerifySmsRequest(mobile, Backend.server().getSmsCode(mobile)).executeSync();
        return ((SignupResponse) new SignupRequest(mobile, PASSWORD, name, UserInfo.Gender.MALE).executeSync()).uid;
    }
}
