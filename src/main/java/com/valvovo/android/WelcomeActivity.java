/*
 * Shows a four-page welcome pager tied to a radio group of page indicators. Swiping to a page
 * checks its radio button, and checking a button moves the pager to the index of that button's id
 * through CommonUtils.index. PAGER and PAGER_IDS are parallel arrays, so a page is added by
 * extending both together.
 */
package com.valvovo.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.valvovo.android.fragment.WelcomeFragment;
import com.valvovo.android.utils.CommonUtils;

public class WelcomeActivity extends BaseActivity {
	private static final int[] PAGER = { R.layout.fragment_welcome_1,
			R.layout.fragment_welcome_2, R.layout.fragment_welcome_3,
			R.layout.fragment_welcome_4 };
	/**
	 * Position i of the pager matches PAGER_IDS[i]; both arrays must keep the same length and
	 * order.
	 */
	private static final int[] PAGER_IDS = { R.id.first, R.id.second, R.id.third,
			R.id.fourth };
	private ViewPager mPager;
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		mPager = (ViewPager) findViewById(R.id.welcome_pager);
		mPager.setAdapter(new WelcomeAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// mRadioGroup is assigned below, before any page can be selected; checking here
				// fires onCheckedChanged, which asks the pager for the page it already shows.
				mRadioGroup.check(PAGER_IDS[position]);
			}
		});

		mRadioGroup = (RadioGroup) findViewById(R.id.pager_group);
		// The first button is checked before the change listener is attached, so this initial
		// check does not move the pager.
		mRadioGroup.check(PAGER_IDS[0]);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mPager.setCurrentItem(CommonUtils.index(PAGER_IDS, checkedId), true);
			}
		});
	}

	private class WelcomeAdapter extends FragmentPagerAdapter {

		public WelcomeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a WelcomeFragment that receives its layout id under "layout";
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for that
			// position.
			Bundle bundle = new Bundle();
			bundle.putInt("layout", PAGER[position]);
			Fragment frag = new WelcomeFragment();
			frag.setArguments(bundle);
			return frag;
		}

		@Override
		public int getCount() {
			return PAGER.length;
		}

	}
}
