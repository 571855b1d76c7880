package com.valvovo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvovo.android.network.ParamsCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeScratchTest {
    @Before
    public void setUp() { Backend.server(); }

    static void print(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility();
        if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void me() throws Exception {
        String uid = Ui.newUser("13400000001", "Mia");
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.MOBILE, "13400000001");
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.PASSWORD, Ui.PASSWORD);
        Prefs.set(RuntimeEnvironment.getApplication(), Prefs.TUTORIAL, true);
        ParamsCache.setUid(uid);
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        FragmentTabHost tabs = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("me");
        Ui.settle();
        print(a.getWindow().getDecorView(), "");
    }
}
