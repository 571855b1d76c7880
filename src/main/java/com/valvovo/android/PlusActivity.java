package com.valvovo.android;

import android.os.Bundle;

import com.valvovo.android.fragment.PlusFragment;

/**
 * Hosts PlusFragment with the launching intent's extras as its arguments: a "uid" extra makes the
 * demand a request to that user. The fragment sets the "refresh" result.
 */
public class PlusActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a restart the fragment manager brings back the fragment itself.
		if (savedInstanceState == null) {
			PlusFragment frag = new PlusFragment();
			frag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, frag).commit();
		}
	}
}
