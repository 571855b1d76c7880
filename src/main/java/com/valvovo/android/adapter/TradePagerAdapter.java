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

	private FragmentManager mFragmentManager;
	private BaseFragment[] mFragments;

	public TradePagerAdapter(FragmentManager fm) {
		super(fm);
		mFragmentManager = fm;
		mFragments = new BaseFragment[] {
				new TradeListFragment(true),
				new TradeListFragment(false)
		};
	}

	/**
	 * Reloads both pages, each at once if resumed or else on its next resume. The pages are taken
	 * from the fragment manager: when TradeFragment's view is rebuilt (e.g. back from another tab)
	 * it makes a new adapter, but the pager keeps showing the pages it added first.
	 */
	public void refresh() {
		for (Fragment f : mFragmentManager.getFragments()) {
			((BaseFragment) f).refresh();
		}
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
