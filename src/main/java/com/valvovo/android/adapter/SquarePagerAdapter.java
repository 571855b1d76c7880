/*
 * Pages three fragments: two photo squares fed by different URLs and one user square. All three
 * are built once in the constructor, and getItem hands back those same instances, which is what
 * lets refresh reach them by index.
 */
package com.valvovo.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvovo.android.fragment.PhotoSquareFragment;
import com.valvovo.android.fragment.UserSquareFragment;
import com.valvovo.android.network.Urls;

/**
 * 广场模块的页面adapter
 *
 */
public class SquarePagerAdapter extends FragmentPagerAdapter {

	private Fragment[] mFragments;
	
	public SquarePagerAdapter(FragmentManager fm) {
		super(fm);
		// refresh casts by index, so this order must stay as it is: photo, photo, user.
		mFragments = new Fragment[] {
				new PhotoSquareFragment(Urls.SQUARE_PHOTOS),
				new PhotoSquareFragment(Urls.SQUARE_NEW),
				new UserSquareFragment()
		};
	}

	/**
	 * 重载所有Fragment的数据
	 */
	public void refresh(){
		((PhotoSquareFragment)getItem(0)).refresh(true);
		((PhotoSquareFragment)getItem(1)).refresh(true);
		((UserSquareFragment)getItem(2)).refresh(true);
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
