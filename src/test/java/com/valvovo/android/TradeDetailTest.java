/*
 * Tests TradeDetailActivity against the backend and supplies the account and trade helpers that
 * other tests reuse. Accounts come from user(), which switches the ParamsCache uid and the stored
 * Prefs credentials to the new account. Trades and photos are made with synchronous requests as
 * whichever uid ParamsCache holds at the moment, so tests switch users between requests. sNext and
 * sMobile are static and shared by every caller, so numbers keep rising across tests in the same
 * JVM. open() starts the screen and waits for its grid before any test reads views.
 */
package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.valvovo.android.network.CheckPhotoRequest;
import com.valvovo.android.network.FinishTradeRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PublishRequest;
import com.valvovo.android.network.TradeDetailRequest;
import com.valvovo.android.network.TradeDetailResponse;
import com.valvovo.android.network.TradePhotosRequest;
import com.valvovo.android.network.TradePhotosResponse;
import com.valvovo.android.network.UploadRequest;
import com.valvovo.android.network.UserDetailRequest;
import com.valvovo.android.network.UserDetailResponse;
import com.valvovo.android.network.UserTradeRequest;
import com.valvovo.android.network.UserTradeResponse;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.utils.CommonUtils;
import com.valvovo.android.utils.Directories;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The trade detail screen against the stand-in backend. Its helpers make the accounts and trades
 * of the other Trade and Plus tests.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeDetailTest {
    /**
     * Counter behind every account made by user(). It is incremented before use, so the first
     * account is 1, and each name ends with it.
     */
    static int sNext;
    /**
     * Mobile of the account most recently made by user().
     */
    static String sMobile;

    @Before
    public void setUp() {
        Backend.server();
        ParamsCache.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** A new account ("name" + sNext), signed in as the app keeps it; returns its uid. */
    static String user(String name) {
        // %04d pads the counter to four digits: account 5 gets 13500000005. Past 9999 the mobile
        // grows a digit longer.
        sMobile = String.format("1350000%04d", ++sNext);
        String uid = Ui.newUser(sMobile, name + sNext);
        // Both the request uid and the stored credentials move to the new account, so later
        // requests and activities started afterwards act as it.
        ParamsCache.setUid(uid);
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.MOBILE, sMobile);
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.PASSWORD, Ui.PASSWORD);
        return uid;
    }

    /** Publishes as the signed-in user (a beg when target is given); returns the trade id. */
    static String publish(String target, String demand, int count, int price) {
        (target == null ? new PublishRequest(demand, "" + count, "" + price, "1")
                : new PublishRequest(target, demand, "" + count, "" + price, "1")).executeSync();
        // Takes the first trade in the signed-in user's list as the one just published, which
        // relies on the newest trade coming first.
        return ((UserTradeResponse) new UserTradeRequest(ParamsCache.getUid()).executeSync()).trades.get(0).tid;
    }

    /**
     * Uploads n JPEGs from Ui.jpeg() as the signed-in user, one synchronous request each.
     */
    static void upload(String tid, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            new UploadRequest(tid, Ui.jpeg()).executeSync();
        }
    }


    /**
     * Creates the parent folder, then writes a JPEG made by StubServer.jpeg to f.
     */
    static void write(File f) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(StubServer.jpeg(Color.ORANGE, 64));
        out.close();
    }

    static List<PhotoInfo> photos(String tid) {
        return ((TradePhotosResponse) new TradePhotosRequest(tid).executeSync()).photos;
    }

    static TradeInfo trade(String tid) {
        return ((TradeDetailResponse) new TradeDetailRequest(tid).executeSync()).trade;
    }

    /** Passes every photo of the trade, as its signed-in owner. */
    static void passAll(String tid) {
        for (PhotoInfo p : photos(tid)) {
            new CheckPhotoRequest(p.pid).executeSync();
        }
    }

    /** A finished trade of two passed photos, its owner signed in. */
    static String finished(int price) throws IOException {
        // The owner publishes a two-photo trade, Lens uploads both photos, and the owner passes
        // them and finishes. The owner is left as the ParamsCache uid, while sMobile and the
        // stored Prefs still name Lens.
        String owner = user("Own");
        String tid = publish(null, "Harbour", 2, price);
        user("Lens");
        upload(tid, 2);
        ParamsCache.setUid(owner);
        passAll(tid);
        new FinishTradeRequest(tid).executeSync();
        return tid;
    }

    static TradeDetailActivity open(String tid) throws Exception {
        return open(new Intent().putExtra("tid", tid));
    }

    /** Starts the detail screen with the intent and waits for its photo grid. */
    static TradeDetailActivity open(Intent intent) throws Exception {
        // setup() runs the full lifecycle. The grid adapter being set marks the end of the first
        // detail load.
        final TradeDetailActivity a = Robolectric.buildActivity(TradeDetailActivity.class, intent).setup().get();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) a.findViewById(R.id.list)).getAdapter() != null;
            }
        });
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Settles first so a dialog shown by a click is attached, then returns the view of the
     * DialogFragment under tag. An unknown tag ends in a NullPointerException from getView().
     */
    static View dialog(FragmentActivity a, String tag) throws Exception {
        Ui.settle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Takes the next started activity and asserts its class, so each call uses up one intent.
     */
    static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }


    private static void waitForText(final Activity a, final int id, final String text) throws Exception {
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(a, id));
            }
        });
    }

    /**
     * Gives the resource id of the pass view's background: ic_unchecked_stamp or ic_pass_stamp.
     */
    private static int stamp(View cell) {
        return shadowOf(cell.findViewById(R.id.pass).getBackground()).getCreatedFromResId();
    }

    /**
     * Gives the first row of the photo grid. Its cells follow the order photos(tid) returns.
     */
    private static ViewGroup gridRow(Activity a) {
        return (ViewGroup) ((ListView) a.findViewById(R.id.list)).getChildAt(0);
    }

    /**
     * Reads the signed-in user's coin balance fresh from the backend.
     */
    private static int coins() {
        return ((UserDetailResponse) new UserDetailRequest(ParamsCache.getUid()).executeSync()).user.coin;
    }

    @Test
    public void showsTheTradeItsCheckedPhotosAndItsUsers() throws Exception {
        String owner = user("Own");
        String tid = publish(null, "Red doors", 3, 15);
        String lens = user("Lens");
        upload(tid, 2);
        ParamsCache.setUid(owner);
        // Index 1 is the second photo in the trade's list. Passing it as the owner and then
        // viewing as Lens gives an unchecked cell at 0 and a passed cell at 1.
        String older = photos(tid).get(1).pid;
        new CheckPhotoRequest(older).executeSync();
        ParamsCache.setUid(lens);

        TradeDetailActivity a = open(tid);
        assertEquals("Red doors", text(a, R.id.demand));
        assertEquals("3 photos", text(a, R.id.detail_cnt));
        assertEquals("15 coins each", text(a, R.id.detail_price));
        assertEquals("Gathered: 2/3", text(a, R.id.title_gathered));
        assertEquals("(0)", text(a, R.id.text_count_note));
        // The bar spans 24 hours in milliseconds, which is 86,400,000.
        assertEquals(24 * 3600 * 1000, ((ProgressBar) a.findViewById(R.id.pbar)).getMax());
        assertNotEquals(text(a, R.id.create), text(a, R.id.end));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_accept).getVisibility());
        assertEquals("only the owner finishes", View.GONE, a.findViewById(R.id.btn_finish).getVisibility());
        assertEquals("or modifies", View.INVISIBLE, a.findViewById(R.id.btn_modify).getVisibility());
        assertEquals(R.drawable.ic_unchecked_stamp, stamp(gridRow(a).getChildAt(0)));
        assertEquals(R.drawable.ic_pass_stamp, stamp(gridRow(a).getChildAt(1)));

        // Clicking the passed cell opens PhotoActivity with that photo, and clicking the portrait
        // opens the owner's page.
        gridRow(a).getChildAt(1).performClick();
        assertEquals(older, ((PhotoInfo) started(a, PhotoActivity.class).getSerializableExtra("photo")).pid);
        a.findViewById(R.id.portrait).performClick();
        assertEquals(owner, started(a, UserActivity.class).getStringExtra("uid"));
    }

    @Test
    public void begShowsBothUsers() throws Exception {
        String lens = user("Lens");
        user("Fan");
        // Fan begs from Lens, so sNext is Fan's number and Lens's number is one less. Fan stays
        // signed in.
        TradeDetailActivity a = open(publish(lens, "Your cat", 1, 10));
        assertEquals(View.VISIBLE, a.findViewById(R.id.beg).getVisibility());
        assertEquals("Fan" + sNext, text(a, R.id.name_a));
        assertEquals("Lens" + (sNext - 1), text(a, R.id.name_b));
        a.findViewById(R.id.portrait_a).performClick();
        assertNull("not to one's own page", shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.portrait_b).performClick();
        assertEquals(lens, started(a, UserActivity.class).getStringExtra("uid"));
    }

    @Test
    public void uploadsFromCameraAndGalleryThroughTheCrop() throws Exception {
        user("Own");
        String tid = publish(null, "Blue cars", 3, 10);
        user("Lens");
        TradeDetailActivity a = open(tid);

        shadowOf(a).receiveResult(accept(a, 0), Activity.RESULT_CANCELED, null);
        assertNull("a cancelled camera crops nothing", shadowOf(a).getNextStartedActivityForResult());

        Intent camera = accept(a, 0);
        // The JPEG is written to the camera intent's EXTRA_OUTPUT path before the OK result, so
        // the file exists when the result arrives.
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        crop(a);
        waitForText(a, R.id.title_gathered, "Gathered: 1/3");

        // The gallery result carries the picked file as its data Uri.
        shadowOf(a).receiveResult(accept(a, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Ui.jpeg())));
        crop(a);
        waitForText(a, R.id.title_gathered, "Gathered: 2/3");
        assertEquals("Photo uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_unchecked_stamp, stamp(gridRow(a).getChildAt(0)));
        assertEquals(R.drawable.ic_unchecked_stamp, stamp(gridRow(a).getChildAt(1)));
        // The result intent's trade reports finish 2, one for each uploaded photo.
        assertEquals(2, ((TradeInfo) shadowOf(a).getResultIntent().getSerializableExtra("trade")).finish);
    }

    /** Taps accept, then the sheet's action (0 camera, 1 gallery); returns what it started. */
    private static Intent accept(TradeDetailActivity a, int action) throws Exception {
        a.findViewById(R.id.btn_accept).performClick();
        Ui.settle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet)).getChildAt(action).performClick();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Runs the crop screen the app started and hands its result back. */
    private static void crop(TradeDetailActivity a) {
        // Builds the crop activity from the app's own intent, taps done, and hands its result code
        // and intent back as the result of that request.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        c.findViewById(R.id.btn_done).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    @Test
    public void finishWaitsForTheChecksAndAsksWhenPhotosAreMissing() throws Exception {
        String owner = user("Own");
        String tid = publish(null, "Green cars", 3, 10);
        user("Lens");
        upload(tid, 2);
        ParamsCache.setUid(owner);
        TradeDetailActivity a = open(tid);
        // With two photos still unchecked, finish asks through the "indeter" dialog, which names
        // 2. OK there leaves the trade unfinished.
        a.findViewById(R.id.btn_finish).performClick();
        View alert = dialog(a, "indeter");
        assertEquals(a.getString(R.string.alert_indeterminated, 2), text(alert, R.id.text));
        alert.findViewById(R.id.btn_ok).performClick();
        Ui.settle();
        assertNotEquals(TradeInfo.Status.OVER, trade(tid).status);

        // Once both photos pass, finish asks through "incomplete" about the 1 photo still missing
        // of 3. OK finishes the trade, hides finish, shows panel_over and reports OVER in the
        // result intent.
        passAll(tid);
        a = open(tid);
        a.findViewById(R.id.btn_finish).performClick();
        alert = dialog(a, "incomplete");
        assertEquals(a.getString(R.string.alert_collecting, 1), text(alert, R.id.text));
        alert.findViewById(R.id.btn_ok).performClick();
        Ui.toast("Trade finished");
        assertEquals(TradeInfo.Status.OVER, trade(tid).status);
        assertEquals(View.GONE, a.findViewById(R.id.btn_finish).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.panel_over).getVisibility());
        assertEquals(TradeInfo.Status.OVER,
                ((TradeInfo) shadowOf(a).getResultIntent().getSerializableExtra("trade")).status);
    }

    @Test
    public void modifiesTheDemandButNotToNothing() throws Exception {
        user("Own");
        String tid = publish(null, "Old words", 3, 10);
        TradeDetailActivity a = open(tid);
        a.findViewById(R.id.btn_modify).performClick();
        View d = dialog(a, "modify");
        assertEquals("Old words", text(d, R.id.edit_demand));
        ((TextView) d.findViewById(R.id.edit_demand)).setText("");
        d.findViewById(R.id.btn_ok).performClick();
        Ui.toast("Missing description");

        ((TextView) d.findViewById(R.id.edit_demand)).setText("New words");
        d.findViewById(R.id.btn_ok).performClick();
        waitForText(a, R.id.demand, "New words");
        assertEquals("Demand changed", ShadowToast.getTextOfLatestToast());
        assertEquals("New words", trade(tid).content);
    }

    /** The two files a download of the trade writes, deleted first. */
    private static File[] files(String tid) {
        // The folder under Directories.ROOT is the trade's create time formatted as
        // yyyyMMdd-HHmmss. Deleting the files first means the later length checks prove that this
        // download wrote them.
        String dir = new SimpleDateFormat("yyyyMMdd-HHmmss").format(trade(tid).createTime);
        File[] f = { new File(Directories.ROOT, dir + "/1.jpg"), new File(Directories.ROOT, dir + "/2.jpg") };
        f[0].delete();
        f[1].delete();
        return f;
    }

    @Test
    public void downloadsThePhotosAfterTheMobileDataWarningWithoutWatermarksForCoins() throws Exception {
        // Mounted external storage is needed for the download to write under Directories.ROOT.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String tid = finished(10);
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.REMOVE_WATERMARK_PRICE, StubServer.WATERMARK_PRICE);
        int coins = coins();
        File[] files = files(tid);
        TradeDetailActivity a = open(tid);
        a.findViewById(R.id.btn_download_photos).performClick();
        // Without Wi-Fi, the mobile-data "netflow" warning comes before the watermark dialog.
        dialog(a, "netflow").findViewById(R.id.btn_ok).performClick();
        View d = dialog(a, "watermark");
        // For this two-photo trade the dialog quotes 4 coins, and accepting takes exactly 4 from
        // the owner's balance.
        assertEquals(a.getString(R.string.alert_remove_watermark, 4), text(d, R.id.text));
        d.findViewById(R.id.btn_ok).performClick();
        Ui.toast("Saved");
        assertTrue(files[0].length() > 0 && files[1].length() > 0);
        assertEquals(coins - 4, coins());
        assertTrue(trade(tid).removedWatermark);
    }

    @Test
    public void onWifiAWatermarkRemovalShortOfCoinsIsRefusedAndKeepingItDownloads() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network skips the netflow warning, so the watermark dialog comes
        // first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The owner ends with 2 coins, as the last assertion checks, which is short of the 4 that
        // removal costs. The refusal writes no file, and cancelling downloads the watermarked
        // photos without spending.
        String tid = finished(49);
        File[] files = files(tid);
        TradeDetailActivity a = open(tid);
        a.findViewById(R.id.btn_download_photos).performClick();
        dialog(a, "watermark").findViewById(R.id.btn_ok).performClick();
        Ui.toast("Not enough coins: removing the watermarks costs 4");
        assertFalse(files[0].exists());

        a.findViewById(R.id.btn_download_photos).performClick();
        dialog(a, "watermark").findViewById(R.id.btn_cancel).performClick();
        Ui.toast("Saved");
        assertTrue(files[0].length() > 0 && files[1].length() > 0);
        assertEquals(2, coins());
    }

    @Test
    public void aDownloadDialogMadeAnewFromSavedStateClosesItself() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the download waits
        TradeDetailActivity a = open(finished(10));
        a.findViewById(R.id.btn_download_photos).performClick();
        dialog(a, "netflow").findViewById(R.id.btn_ok).performClick();
        dialog(a, "watermark").findViewById(R.id.btn_cancel).performClick();
        Ui.settle();
        // The progress dialog is shown while the paused download waits. The restored activity must
        // not bring it back.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("progress"));
        TradeDetailActivity again = Ui.restore(a);
        Ui.settle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("progress"));
    }

    @Test
    public void sharesTheGalleryLink() throws Exception {
        String tid = finished(10);
        TradeDetailActivity a = open(tid);
        a.findViewById(R.id.btn_share_link).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The expected link has a fixed host and ends with the encrypted publish id of the trade,
        // sent as plain text through a chooser.
        assertEquals("http://127.0.0.1/gallery/" + CommonUtils.encryptPublishId(tid),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
