package com.valvovo.android;

import android.os.Bundle;

import com.valvovo.android.fragment.LikeFragment;

/**
 * Hosts LikeFragment with the launching intent's extras as its arguments; the fragment needs a
 * "pid" extra.
 */
public class LikeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a restart the fragment manager brings back the fragment itself.
		if (savedInstanceState == null) {
			LikeFragment frag = new LikeFragment();
			frag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, frag).commit();
		}
	}
}
