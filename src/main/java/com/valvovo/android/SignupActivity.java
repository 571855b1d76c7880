/*
 * Starts the sign-up flow with SignupAFragment under tag "signup_a", passing the intent's extras
 * to it. Crop results are sent to the fragment tagged "signup_c", which must already be attached
 * when the crop finishes.
 */
package com.valvovo.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valvovo.android.fragment.MakePhotoFragment;
import com.valvovo.android.fragment.SignupAFragment;
import com.valvovo.android.fragment.SignupCFragment;
import com.valvovo.android.utils.ToastUtils;

public class SignupActivity extends BaseActivity implements MakePhotoFragment.OnCropListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			Fragment frag = new SignupAFragment();
			frag.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag,
					"signup_a").commit();
		}

		// Sits outside the savedInstanceState check, so the not-signed-in toast shows again
		// whenever the activity is recreated, e.g. on rotation.
		ToastUtils.show(R.string.error_nosign);
	}

	@Override
	public void onCrop(String path) {
		SignupCFragment frag = (SignupCFragment) getSupportFragmentManager()
				.findFragmentByTag("signup_c");
		frag.upload(path);
	}
}
