package com.valvovo.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valvovo.android.fragment.DecorListFragment;
import com.valvovo.android.pojo.DecorInfo;
import com.valvovo.android.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Coin shop entry: photo frames, portrait frames and the coin exchange page. The frame lists go on
 * the back stack over this screen, and they set the "refresh" result themselves.
 */
public class CoinActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_coin_entry);

		findViewById(R.id.btn_photo).setOnClickListener(this);
		findViewById(R.id.btn_portrait).setOnClickListener(this);
		findViewById(R.id.btn_exchange).setOnClickListener(this);
	}

	/**
	 * DecorListFragment reads the "portrait" argument unguarded, so it is always passed, even when
	 * the extra is null.
	 */
	private void startDecorListFragment(DecorInfo.Type type) {
		Fragment frag = new DecorListFragment(type);
		Bundle bundle = new Bundle();
		bundle.putString("portrait", getIntent().getStringExtra("portrait"));
		bundle.putSerializable("type", type);
		frag.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, frag)
				.addToBackStack(null)
				.commit();
	}

	private void startExchange() {
		// Uses the stored exchange URL, or the bundled default when none is stored.
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", Prefs.getString(this, Prefs.COIN_EXCHANGE_URL,
				getString(R.string.default_coin_exchange_url)));
		startActivity(intent);
		MobclickAgent.onEvent(this, UmengUtils.COIN_EXCHANGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo:
			startDecorListFragment(DecorInfo.Type.PHOTO_FRAME);
			break;
		case R.id.btn_portrait:
			startDecorListFragment(DecorInfo.Type.PORTRAIT_FRAME);
			break;
		case R.id.btn_exchange:
			startExchange();
			break;
		}
	}
}
