/*
 * Gives a pager three fragments in a fixed order: photos, trades and begs. All three are created
 * once in the constructor, and each receives the same argument bundle, with "uid" when it is
 * non-null and "secondary" every time. getItem hands back these prebuilt instances, and refresh
 * calls refresh on each one.
 */
package com.valvovo.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvovo.android.fragment.BegMeFragment;
import com.valvovo.android.fragment.PhotoMeFragment;
import com.valvovo.android.fragment.TradeMeFragment;

public class MePagerAdapter extends FragmentPagerAdapter {
	private Fragment[] mFrags;
	/**
	 * This order sets the page positions, and the casts in refresh rely on it.
	 */
	private static final Class[] FRAGS = new Class[] { PhotoMeFragment.class,
			TradeMeFragment.class, BegMeFragment.class };
	private String mUid;
	private boolean mSecondary;

	public MePagerAdapter(FragmentManager fm, String uid, boolean secondary) {
		super(fm);
		mUid = uid;
		mSecondary = secondary;
		mFrags = new Fragment[FRAGS.length];
		// newInstance needs an accessible no-argument constructor. If it fails, the stack trace is
		// printed and that slot and any later ones stay null.
		try {
			for (int i = 0; i < FRAGS.length; i++) {
				mFrags[i] = (Fragment) FRAGS[i].newInstance();
				Bundle bundle = new Bundle();
				// When uid is null the key is left out of the bundle, not stored as null.
				if (mUid != null)
					bundle.putString("uid", mUid);
				bundle.putBoolean("secondary", mSecondary);
				mFrags[i].setArguments(bundle);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Casts by index depend on the order of FRAGS: 0 is the photos fragment, 1 the trades fragment
	 * and 2 the begs fragment.
	 */
	public void refresh() {
		((PhotoMeFragment) mFrags[0]).refresh();
		((TradeMeFragment) mFrags[1]).refresh();
		((BegMeFragment) mFrags[2]).refresh();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the instance built in the constructor, not a new fragment.
		return mFrags[position];
	}

	@Override
	public int getCount() {
		return FRAGS.length;
	}
}
