package com.valvovo.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvovo.android.fragment.BaseFragment;
import com.valvovo.android.fragment.TradeListFragment;

/**
 * The two trade pages: open trades first, past trades second, in the order of TradeFragment's
 * tabs.
 */
public class TradePagerAdapter extends FragmentPagerAdapter {

	private BaseFragment[] mFragments;

	public TradePagerAdapter(FragmentManager fm) {
		super(fm);
		// Created once and kept for the adapter's life, so refresh reaches the pages shown.
		mFragments = new BaseFragment[] {
				new TradeListFragment(true),
				new TradeListFragment(false)
		};
	}

	/**
	 * Reloads both pages, each at once if resumed or else on its next resume.
	 */
	public void refresh() {
		mFragments[0].refresh();
		mFragments[1].refresh();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments[position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

}
