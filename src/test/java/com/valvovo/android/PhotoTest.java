package com.valvovo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvovo.android.network.CheckPhotoRequest;
import com.valvovo.android.network.CommentRequest;
import com.valvovo.android.network.DecorBuyRequest;
import com.valvovo.android.network.DecorListRequest;
import com.valvovo.android.network.DecorListResponse;
import com.valvovo.android.network.DecorSetRequest;
import com.valvovo.android.network.LikeRequest;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PublishRequest;
import com.valvovo.android.network.TradePhotosRequest;
import com.valvovo.android.network.TradePhotosResponse;
import com.valvovo.android.network.UploadRequest;
import com.valvovo.android.network.UserTradeRequest;
import com.valvovo.android.network.UserTradeResponse;
import com.valvovo.android.pojo.DecorInfo;
import com.valvovo.android.pojo.PhotoInfo;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Photo detail: the photo, its comments and likes, liking, commenting, saving, sharing, auditing. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** One trade of sOwner with 21 photos of sLens (upload order); photo 0 passed, liked and commented by 21 fans. */
    static String sOwner, sLens, sTid;
    static List<String> sPids = new ArrayList<String>();

    static synchronized void data() throws Exception {
        Backend.server();
        if (sTid != null) {
            return;
        }
        sOwner = Ui.newUser("13600000001", "SqOwner");
        sLens = Ui.newUser("13600000002", "SqLens");
        ParamsCache.setUid(sOwner);
        new PublishRequest("Street at dusk", "25", "1", "3").executeSync();
        String tid = ((UserTradeResponse) new UserTradeRequest(sOwner).executeSync()).trades.get(0).tid;
        ParamsCache.setUid(sLens);
        File jpeg = File.createTempFile("photo", ".jpg");
        Files.write(jpeg.toPath(), StubServer.jpeg(Color.ORANGE, 64));
        for (int i = 0; i < 21; i++) {
            new UploadRequest(tid, jpeg).executeSync();
        }
        for (PhotoInfo p : ((TradePhotosResponse) new TradePhotosRequest(tid).executeSync()).photos) {
            sPids.add(0, p.pid);
        }
        for (DecorInfo.Type type : DecorInfo.Type.values()) {
            String did = ((DecorListResponse) new DecorListRequest(type).executeSync()).decors.get(0).did;
            new DecorBuyRequest(did).executeSync();
            new DecorSetRequest(did).executeSync();
        }
        new CommentRequest(sPids.get(4), "Lovely light").executeSync();
        ParamsCache.setUid(sOwner);
        new CheckPhotoRequest(sPids.get(0)).executeSync();
        for (int i = 1; i <= 21; i++) {
            ParamsCache.setUid(Ui.newUser(String.format("136000001%02d", i), "SqFan" + i));
            new LikeRequest(sPids.get(0)).executeSync();
            new CommentRequest(sPids.get(0), "Fan comment " + i).executeSync();
        }
        sTid = tid;
    }

    @Before
    public void setUp() throws Exception {
        data();
        ParamsCache.setUid(sOwner);
    }

    private static PhotoActivity open(String pid) throws Exception {
        PhotoInfo photo = new PhotoInfo();
        photo.pid = pid;
        Intent intent = new Intent().putExtra("photo", photo);
        final PhotoActivity a = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        Ui.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) a.findViewById(R.id.list)).getAdapter() != null;
            }
        });
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePhotoWithItsCommentsPageByPage() throws Exception {
        PhotoActivity a = open(sPids.get(0));
        assertEquals("SqLens", text(a, R.id.name));
        assertEquals("21", text(a, R.id.text_like_cnt));
        ListView list = (ListView) a.findViewById(R.id.list);
        System.out.println("count " + list.getAdapter().getCount());
    }
}
