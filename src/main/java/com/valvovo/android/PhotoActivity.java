/*
 * Shows one PhotoFragment filling the content area and gives it the launching intent's extras as
 * arguments; it is added only when savedInstanceState is null, since after recreation the fragment
 * manager restores the existing one.
 */
package com.valvovo.android;

import android.os.Bundle;

import com.valvovo.android.fragment.PhotoFragment;

public class PhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			PhotoFragment pf = new PhotoFragment();
			pf.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, pf)
					.commit();
		}
	}
}
