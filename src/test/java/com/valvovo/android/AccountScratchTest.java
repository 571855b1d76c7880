package com.valvovo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.view.View;

import com.valvovo.android.network.ParamsCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class AccountScratchTest {
    @Before
    public void setUp() {
        Backend.server();
        ParamsCache.setUid(null);
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("me");
        Ui.settle();
        System.out.println("tab " + tabs.getCurrentTabTag());
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("started " + (r == null ? null : r.intent + " " + r.requestCode));
        r = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("started " + (r == null ? null : r.intent + " " + r.requestCode));
        android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.square_photo_list);
        System.out.println("list " + list + " children " + list.getChildCount()+ " count " + list.getCount());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println(" child " + list.getChildAt(i));
        main.findViewById(R.id.btn_plus).performClick();
        r = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("plus started " + (r == null ? null : r.intent + " " + r.requestCode));
        String uid = Ui.newUser("13700000099", "Scratch");
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class, r.intent).setup().get();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.edit_mobile)).setText("13700000099");
        ((EditText) s.findViewById(R.id.edit_password)).setText(Ui.PASSWORD);
        s.findViewById(R.id.btn_signin).performClick();
        Ui.waitFor(() -> s.isFinishing());
        System.out.println("result " + shadowOf(s).getResultCode() + " " + shadowOf(s).getResultIntent().getExtras());
        shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        Ui.settle();
        System.out.println("uid " + uid + " " + ParamsCache.getUid() + " alias " + JPushInterface.getAlias());
        System.out.println("frags " + main.getSupportFragmentManager().getFragments());
        System.out.println("msg_new " + main.findViewById(R.id.msg_new).getVisibility());
    }
}
