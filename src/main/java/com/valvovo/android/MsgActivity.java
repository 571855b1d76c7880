package com.valvovo.android;

import android.os.Bundle;

import com.valvovo.android.fragment.MsgFragment;

/**
 * Hosts MsgFragment, which closes this activity from its back button and on a failed load.
 */
public class MsgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a restart the fragment manager brings back the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MsgFragment()).commit();
		}
	}
}
