package com.valvovo.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.widgets.WaitingSpinner;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of every screen. Keeps the request parameters across a process restart and reports the
 * session to Umeng. It sets no content view: subclasses put theirs or a fragment in
 * android.R.id.content.
 */
public class BaseActivity extends FragmentActivity {
	private boolean mInResumeState = false;
	private boolean mActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null on a first start, so the cached values are only restored after a restart.
		ParamsCache.fromBundle(savedInstanceState);
		mActive = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInResumeState = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mInResumeState = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ParamsCache.toBundle(outState);
	}

	@Override
	protected void onDestroy() {
		mActive = false;
		WaitingSpinner.dismiss(this);
		super.onDestroy();
	}

	/**
	 * True from onResume until onPause. Fragments and dialogs can be added only then.
	 */
	public boolean isInResumeState() {
		return mInResumeState;
	}

	/**
	 * True from onCreate until onDestroy, while the views can be touched.
	 */
	public boolean isActive() {
		return mActive;
	}
}
