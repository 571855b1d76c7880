/*
 * Hosts a TradeDetailFragment under tag "trade_detail", built from the intent's extras only on
 * first creation, and sends each cropped image path back to that same fragment to upload.
 */
package com.valvovo.android;

import android.os.Bundle;

import com.valvovo.android.fragment.MakePhotoFragment;
import com.valvovo.android.fragment.TradeDetailFragment;

public class TradeDetailActivity extends BaseActivity implements MakePhotoFragment.OnCropListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			TradeDetailFragment f = new TradeDetailFragment();
			f.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, f,
					"trade_detail").commit();
		}
	}

	@Override
	public void onCrop(String path) {
		TradeDetailFragment frag = (TradeDetailFragment) getSupportFragmentManager()
				.findFragmentByTag("trade_detail");
		// Finds the fragment by the tag given in onCreate; on recreation the restored fragment
		// keeps that tag.
		frag.upload(path);
	}
}
