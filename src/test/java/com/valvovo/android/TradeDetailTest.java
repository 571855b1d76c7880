package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvovo.android.network.CheckPhotoRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PublishRequest;
import com.valvovo.android.network.UploadRequest;
import com.valvovo.android.network.UserTradeRequest;
import com.valvovo.android.network.UserTradeResponse;
import com.valvovo.android.network.TradePhotosRequest;
import com.valvovo.android.network.TradePhotosResponse;
import com.valvovo.android.pojo.PhotoInfo;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The trade detail screen against the stand-in backend; its helpers serve the other Trade/Plus tests. */
@RunWith(RobolectricTestRunner.class)
public class TradeDetailTest {
    private static int sNext;

    @Before
    public void setUp() {
        Backend.server();
        ParamsCache.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** A new account with a mobile of this prefix; signs it in for requests. */
    static String user(String name) {
        sNext++;
        String uid = Ui.newUser(String.format("1350000%04d", sNext), name + sNext);
        ParamsCache.setUid(uid);
        return uid;
    }

    /** Publishes as the signed-in user; returns the new trade's id. */
    static String publish(String demand, int count, int price) {
        new PublishRequest(demand, "" + count, "" + price, "1").executeSync();
        return ((UserTradeResponse) new UserTradeRequest(ParamsCache.getUid()).executeSync()).trades.get(0).tid;
    }

    static File jpeg(Color c) throws IOException {
        File f = File.createTempFile("pic", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(StubServer.jpeg(c, 64));
        out.close();
        return f;
    }

    static TradeDetailActivity open(String tid) throws Exception {
        final TradeDetailActivity a = Robolectric.buildActivity(TradeDetailActivity.class,
                new Intent().putExtra("tid", tid)).setup().get();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) a.findViewById(R.id.list);
                return list != null && list.getAdapter() != null;
            }
        });
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTradeWithPhotos() throws Exception {
        String owner = user("Own");
        String tid = publish("Red doors", 2, 15);
        String lens = user("Lens");
        new UploadRequest(tid, jpeg(Color.RED)).executeSync();
        new UploadRequest(tid, jpeg(Color.BLUE)).executeSync();
        ParamsCache.setUid(owner);
        PhotoInfo first = ((TradePhotosResponse) new TradePhotosRequest(tid).executeSync()).photos.get(1);
        new CheckPhotoRequest(first.pid).executeSync();
        ParamsCache.setUid(lens);

        TradeDetailActivity a = open(tid);
        assertEquals("Red doors", text(a, R.id.demand));
        System.out.println(text(a, R.id.create) + " | " + text(a, R.id.end) + " | " + text(a, R.id.expire));
        System.out.println(text(a, R.id.detail_cnt) + " | " + text(a, R.id.detail_price) + " | " + text(a, R.id.title_gathered) + " | " + text(a, R.id.text_count_note));
        ProgressBar pbar = (ProgressBar) a.findViewById(R.id.pbar);
        System.out.println(pbar.getMax() + " " + pbar.getProgress());
        ListView list = (ListView) a.findViewById(R.id.list);
        System.out.println(list.getAdapter().getCount() + " rows, children " + list.getChildCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            View pass = row.getChildAt(i).findViewById(R.id.pass);
            System.out.println("cell " + i + " " + (pass == null ? null : shadowOf(pass.getBackground()).getCreatedFromResId()));
        }
        System.out.println(R.drawable.ic_pass_stamp + " " + R.drawable.ic_unchecked_stamp);
        row.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println(next);
        a.findViewById(R.id.portrait).performClick();
        System.out.println(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void uploads() throws Exception {
        user("Own");
        String tid = publish("Blue cars", 3, 10);
        user("Lens");
        TradeDetailActivity a = open(tid);
        a.findViewById(R.id.btn_accept).performClick();
        Ui.settle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.sheet)).getChildAt(1).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println(gallery);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(jpeg(Color.GREEN))));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println(crop + " " + crop.getExtras());
        com.soundcloud.android.crop.CropImageActivity c = Robolectric.buildActivity(com.soundcloud.android.crop.CropImageActivity.class, crop).setup().get();
        c.findViewById(R.id.btn_done).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        Ui.settle();
        System.out.println(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Ui.settle();
        ListView list = (ListView) a.findViewById(R.id.list);
        System.out.println(list.getAdapter().getCount() + " rows " + text(a, R.id.title_gathered));
        System.out.println(shadowOf(a).getResultIntent());
    }
}
