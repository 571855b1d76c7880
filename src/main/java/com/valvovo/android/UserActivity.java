package com.valvovo.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valvovo.android.fragment.MeFragment;
import com.valvovo.android.listener.OnEmptyClickListener;

/**
 * Another user's profile: MeFragment with the "uid" extra, shown as a secondary page.
 */
public class UserActivity extends BaseActivity implements OnEmptyClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		// After a restart the fragment manager brings back the fragment itself.
		if (savedInstanceState == null) {
			Fragment frag = new MeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", getIntent().getStringExtra("uid"));
			frag.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.user, frag).commit();
		}
	}

	/**
	 * The pages of MeFragment need this listener, but another user's empty lists show no button.
	 */
	@Override
	public void onEmptyClick(Fragment fragment) {
	}
}
