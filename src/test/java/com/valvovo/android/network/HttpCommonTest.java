/*
 * Exercises the request layer that every job's request is built on: the common query parameters
 * WebHttpCommonRequest.makeUrl adds, the sign parameter a LikeRequest fills in, SigninResponse
 * reading the code, result and msg envelope, and an anonymous HttpCommonRequest whose answer must
 * reach its listener on the main thread. ParamsCache's uid is static and feeds both the URL and
 * the signature, so each test sets it first and signOut clears it afterwards.
 */
package com.valvovo.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.Ui;
import com.valvovo.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request machinery and the response envelope that every job's request rests on. */
@RunWith(RobolectricTestRunner.class)
public class HttpCommonTest {

    @After
    public void signOut() {
        ParamsCache.setUid(null);
    }

    /**
     * Returns the first value under that name, or null when the list has none.
     */
    private static String param(List<NameValuePair> params, String name) {
        for (NameValuePair p : params) {
            if (p.getName().equals(name)) {
                return p.getValue();
            }
        }
        return null;
    }

    @Test
    public void makeUrlAddsTheCommonParametersToTheQuery() {
        ParamsCache.setUid("42");
        String url = new WebHttpCommonRequest("http://127.0.0.1:1/page.html").makeUrl();
        // Signed in, uid comes first in the query, and ct appears between other parameters with
        // the value 0.
        assertTrue(url, url.startsWith("http://127.0.0.1:1/page.html?uid=42&"));
        assertTrue(url, url.contains("&ct=0&"));
        // a value not known yet is sent as the text "null"
        assertTrue(url, url.contains("&guid=" + ParamsCache.getGuid()));

        ParamsCache.setUid(null);
        // signed out: no uid at all
        assertTrue(new WebHttpCommonRequest("http://127.0.0.1:1/p").makeUrl().startsWith("http://127.0.0.1:1/p?version="));
    }

    @Test
    public void signatureIsSha1OfTheSortedArgumentsAndTheSecret() {
        // The uid takes part in the signature: with uid 9 and photo 10 the signed text is "10",
        // then "9", then the secret.
        ParamsCache.setUid("9");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        new LikeRequest("10").fillParams(params);
        assertEquals("10", param(params, "photoId"));
        // "10" sorts before "9" whatever order the request passes them in
        assertEquals(CommonUtils.SHA1("109" + ParamsCache.getSecret()), param(params, "sign"));
    }

    @Test
    public void envelopeGivesResultStatusOrError() throws Exception {
        // Code 0 with a uid in result is a success, with error and status both 0.
        SigninResponse ok = new SigninResponse("{\"code\":0,\"result\":{\"uid\":\"5\"}}".getBytes("UTF-8"), null);
        assertEquals(0, ok.error);
        assertEquals(0, ok.status);
        assertEquals("5", ok.uid);

        // Code 0 with a status in result is a refusal, not an error: status 2 and its reason come
        // through and uid stays null.
        SigninResponse refused = new SigninResponse(
                "{\"code\":0,\"result\":{\"status\":2,\"reason\":\"Wrong password\"}}".getBytes("UTF-8"), null);
        assertEquals(0, refused.error);
        assertEquals(2, refused.status);
        assertEquals("Wrong password", refused.reason);
        assertNull(refused.uid);

        // A nonzero code becomes error and msg becomes errorMsg.
        SigninResponse failed = new SigninResponse("{\"code\":7,\"msg\":\"Busy\"}".getBytes("UTF-8"), null);
        assertEquals(7, failed.error);
        assertEquals("Busy", failed.errorMsg);
    }

    @Test
    public void missingFieldOrUnreadableBodyIsAnError() throws Exception {
        // A success code whose result lacks the uid, and a body that is not JSON, both end as an
        // error with a message instead of an exception from the constructor.
        SigninResponse noUid = new SigninResponse("{\"code\":0,\"result\":{}}".getBytes("UTF-8"), null);
        assertNotEquals(0, noUid.error);
        assertNotNull(noUid.errorMsg);

        SigninResponse notJson = new SigninResponse("<html>502</html>".getBytes("UTF-8"), null);
        assertNotEquals(0, notJson.error);
        assertNotNull(notJson.errorMsg);
    }

    @Test
    public void unreachableServerAnswersOnTheMainThreadWithAnError() throws Exception {
        // One-element arrays let the anonymous listener store the response and its thread for the
        // checks below.
        final HttpResponse[] got = new HttpResponse[1];
        final Thread[] on = new Thread[1];
        new HttpCommonRequest() {
            @Override
            protected String getUrl() {
                // Port 1 on the loopback address, where the test expects the connection to fail.
                return "http://127.0.0.1:1/jpdr/user/login.action";
            }

            @Override
            protected HttpResponse getResponse(byte[] rst, Object tag) {
                return new SigninResponse(rst, tag);
            }

            @Override
            protected int postOrGet() {
                return 1;
            }
        }.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                got[0] = resp;
                on[0] = Thread.currentThread();
            }
        });
        // waitFor runs the main looper between checks, so an answer posted there gets delivered.
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        assertNotEquals(0, got[0].error);
        assertNotNull(got[0].errorMsg);
        // The listener ran on the main looper's thread, not on the thread the request went out on.
        assertEquals(Looper.getMainLooper().getThread(), on[0]);
    }
}
