package com.valvovo.android;

import android.os.Bundle;

import com.valvovo.android.fragment.SettingsFragment;

/**
 * Hosts SettingsFragment. The fragment sets the result ("refresh", "signin") that MainActivity
 * reads.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a restart the fragment manager brings back the fragments itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
