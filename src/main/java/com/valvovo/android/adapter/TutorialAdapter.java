/*
 * Shows each file in the tutorial assets folder as one image view. The names are listed once in
 * the constructor. getView builds a bare ImageView or reuses the recycled one, then loads the
 * asset through ImageLoader.
 */
package com.valvovo.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvovo.android.utils.UILUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

/**
 * 引导页adapter
 *
 */
public class TutorialAdapter extends BaseAdapter {
	private static final String DIR = "tutorial";
	private static final String PREFIX = "assets://";

	private String[] mFilenames;
	
	public TutorialAdapter(Context cx) {
		try {
			mFilenames = cx.getAssets().list(DIR);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return mFilenames.length;
	}

	@Override
	public Object getItem(int position) {
		return mFilenames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView v;
		if(convertView == null)
			v = new ImageView(parent.getContext());
		else
			v = (ImageView)convertView;
		v.setAdjustViewBounds(true);
		ImageLoader.getInstance().displayImage(PREFIX + DIR + "/" + mFilenames[position], 
				v,UILUtils.getBlankOptions());
		return v;
	}

}
