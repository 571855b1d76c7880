/*
 * Runs the main screen: three tabs (square, trade, me) plus a top bar with message, plus and
 * settings buttons, and it drives sign-in from the mobile and password saved in Prefs. onCreate
 * fetches config, tries a silent sign-in and runs the first-open checks. onResume registers the
 * push receiver and refreshes the message badge, and onPause undoes the registration. A successful
 * sign-in stores the uid in ParamsCache and runs doAfterSignin, either at once or, when the result
 * comes back through onActivityResult, later in onResumeFragments via mAfterSigninResume. Button
 * clicks and the me tab need a uid; without one they call trySignin(true) instead.
 */
package com.valvovo.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.broadcast.PushReceiver;
import com.valvovo.android.fragment.AwardFragment;
import com.valvovo.android.fragment.MakePhotoFragment;
import com.valvovo.android.fragment.MeFragment;
import com.valvovo.android.fragment.PhotoMeFragment;
import com.valvovo.android.fragment.SquareFragment;
import com.valvovo.android.fragment.TradeFragment;
import com.valvovo.android.fragment.TradeMeFragment;
import com.valvovo.android.fragment.TutorialFragment;
import com.valvovo.android.listener.OnEmptyClickListener;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.MsgCountRequest;
import com.valvovo.android.network.MsgCountResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.SigninRequest;
import com.valvovo.android.network.SigninResponse;
import com.valvovo.android.network.Urls;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.utils.UmengUtils;
import com.valvovo.android.widgets.WaitingSpinner;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		MakePhotoFragment.OnCropListener, OnEmptyClickListener, MeFragment.OnSignOffListener,
		PushReceiver.OnMessageListener {
	/**
	 * FRAGMENTS, TAGS and ICON_IDS are parallel arrays indexed by tab position (0 square, 1 trade,
	 * 2 me); TAGS also serve as fragment tags for findFragmentByTag, and the code refers to tabs
	 * by these hard-coded indexes.
	 */
	private static final Class[] FRAGMENTS = { SquareFragment.class,
			TradeFragment.class, MeFragment.class };
	private static final String[] TAGS = { "square", "trade", "me" };
	private static final int[] ICON_IDS = { R.drawable.ic_tab_square,
			R.drawable.ic_tab_trade, R.drawable.ic_tab_me, };

	private View mBtnMsg, mBtnPlus, mBtnSettings;
	private View mMsgNew;
	private TextView mTextMsgCount;
	private FragmentTabHost mTabHost;
	private PushReceiver mPushReceiver = new PushReceiver();
	private MsgCountRequest mMsgCountRequest;

	/**
	 * Set when a sign-in result arrives in onActivityResult while the activity is not resumed, and
	 * consumed in onResumeFragments, so the award dialog and tutorial transactions run only once
	 * fragments are resumed.
	 */
	private boolean mAfterSigninResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);

		ParamsCache.init(this);

		initViews();
		Prefs.updateConfig(this);
		mAfterSigninResume = false;
		trySignin(false);

		// first open to show welcome activity
		if (Prefs.isVersionFirstOpen(this)) {
			startActivity(new Intent(this, WelcomeActivity.class));
		}

		// first open to clear the push alias
		if (Prefs.isFirstOpen(this)) {
			JPushInterface.setAlias(MainActivity.this, "", null);
		}

		// clear the super mode
		Prefs.set(this, Prefs.SUPERMODE, false);

		// switch off the test server
		Prefs.set(this, Prefs.TEST_SERVER, false);
		Urls.updateServer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		JPushInterface.onResume(this);

		// The receiver exists only between onResume and onPause, so push messages refresh the
		// badge only while this screen is in front.
		IntentFilter filter = new IntentFilter();
		filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		filter.addCategory("com.valvovo.android");
		registerReceiver(mPushReceiver, filter);
		mPushReceiver.setOnMessageListener(this);

		// Does nothing until a uid is cached, so on a fresh launch the badge is filled later by
		// doAfterSignin.
		refreshMsgCount();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (mAfterSigninResume) {
			doAfterSignin();
			mAfterSigninResume = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// The listener is detached before unregistering so no callback reaches the activity while
		// it is paused.
		mPushReceiver.setOnMessageListener(null);
		unregisterReceiver(mPushReceiver);
	}

	private void initViews() {
		mBtnMsg = findViewById(R.id.btn_msg);
		mBtnPlus = findViewById(R.id.btn_plus);
		mBtnSettings = findViewById(R.id.btn_settings);
		mMsgNew = findViewById(R.id.msg_new);
		mTextMsgCount = (TextView) findViewById(R.id.text_msg_num);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Relies on FRAGMENTS, TAGS and ICON_IDS having the same length.
		for (int i = 0; i < FRAGMENTS.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(TAGS[i])
					.setIndicator(getTabItemView(i)), FRAGMENTS[i], null);
		}

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(TAGS[2])) {
					mBtnSettings.setVisibility(View.VISIBLE);
					mBtnPlus.setVisibility(View.GONE);
					// A signed-out user cannot stay on the me tab: sign-in starts and the host
					// switches back to square, which re-enters this listener through the else
					// branch and restores the plus button.
					if (ParamsCache.getUid() == null) {
						trySignin(true);
						mTabHost.setCurrentTabByTag(TAGS[0]);
					}
				} else {
					mBtnSettings.setVisibility(View.GONE);
					mBtnPlus.setVisibility(View.VISIBLE);
				}
			}
		});

		mBtnPlus.setOnClickListener(this);
		mBtnMsg.setOnClickListener(this);
		mBtnSettings.setOnClickListener(this);
	}

	/**
	 * Hides the whole root view behind the error bar; the retry button hides the bar again and
	 * asks the square fragment, if it has been created, to reload.
	 */
	public void showNetworkError() {
		findViewById(R.id.root).setVisibility(View.GONE);
		findViewById(R.id.bar_error_network).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideNetworkError();
				SquareFragment frag = (SquareFragment) getSupportFragmentManager()
						.findFragmentByTag(TAGS[0]);
				if (frag != null) {
					frag.refresh();
				}
			}
		});
	}

	private void hideNetworkError() {
		findViewById(R.id.root).setVisibility(View.VISIBLE);
		findViewById(R.id.bar_error_network).setVisibility(View.GONE);
	}

	/**
	 * With saved credentials a request is always sent, whatever must is; must only matters when
	 * credentials are missing, where true opens SignupActivity and false just clears the uid.
	 */
	public void trySignin(boolean must) {
		String mobile = Prefs.get(this, Prefs.MOBILE);
		String password = Prefs.get(this, Prefs.PASSWORD);
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
			WaitingSpinner.show(this, R.string.waiting);
			new SigninRequest(mobile, password).execute(new HttpRequest.OnResponseListener() {

				@Override
				public void onGetResponse(HttpResponse resp) {
					WaitingSpinner.dismiss();
					SigninResponse r = (SigninResponse) resp;
					// error != 0 is a request failure: the message is shown and the uid cleared,
					// but sign-up is not opened; a non-OK status means the server refused the
					// credentials, so sign-up is opened.
					if (r.error == 0) {
						if (r.status == HttpCommonResponse.OK) {
							ParamsCache.setUid(r.uid);
							// Unlike onActivityResult, this path sets no mAfterSigninResume flag,
							// so a response arriving while paused skips doAfterSignin.
							if (isInResumeState()) {
								doAfterSignin();
							}
						} else {
							ToastUtils.show(r.reason);
							ParamsCache.setUid(null);
							startSignupActivity();
						}
					} else {
						ToastUtils.show(r.errorMsg);
						ParamsCache.setUid(null);
					}
				}
			});
		} else {
			ParamsCache.setUid(null);
			if (must) {
				startSignupActivity();
			}
		}
	}

	/**
	 * Runs once per successful sign-in: binds the push alias to the new uid, refreshes the badge,
	 * and if the launching intent had "msg" true, opens the message screen.
	 */
	private void doAfterSignin() {
		showAward();
		showTutorial();
		JPushInterface.setAlias(MainActivity.this, ParamsCache.getUid(), null);
		refreshMsgCount();
		if (getIntent().getBooleanExtra("msg", false)) {
			startMsgActivity();
		}
	}

	private void showAward() {
		// getAndClearAward empties the cache, so each award is shown at most once.
		String award = AwardCache.getAndClearAward();
		if (award != null) {
			new AwardFragment(AwardCache.getTypeTextId(), award).show(
					getSupportFragmentManager(), "award");
		}
	}

	private void showTutorial() {
		// The TUTORIAL flag is written right after the commit, so the tutorial appears only on the
		// first sign-in; commitAllowingStateLoss lets it commit even if state was already saved.
		if (!Prefs.getBoolean(this, Prefs.TUTORIAL, false)) {
			Fragment frag = new TutorialFragment();
			Bundle b = new Bundle();
			b.putBoolean("toast", true);
			frag.setArguments(b);

			getSupportFragmentManager().beginTransaction().setTransition(
					FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(android.R.id.content,
					frag).addToBackStack(null).commitAllowingStateLoss();
			Prefs.set(this, Prefs.TUTORIAL, true);
		}
	}

	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_tab_main, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_image);
		imageView.setImageResource(ICON_IDS[index]);
		return view;
	}

	/**
	 * A tab's fragment exists only after that tab has been shown once, hence the null checks in
	 * both refresh helpers.
	 */
	private void refreshMe() {
		MeFragment frag = (MeFragment) getSupportFragmentManager()
				.findFragmentByTag(TAGS[2]);
		if (frag != null) {
			frag.refresh();
		}
	}

	private void refreshTrade() {
		TradeFragment frag = (TradeFragment) getSupportFragmentManager()
				.findFragmentByTag(TAGS[1]);
		if (frag != null) {
			frag.setRefresh();
		}
	}

	private void refreshMsgCount() {
		if (ParamsCache.getUid() != null) {
			mMsgCountRequest = new MsgCountRequest();
			mMsgCountRequest.execute(new HttpRequest.OnResponseListener() {

				@Override
				public void onGetResponse(HttpResponse resp) {
					MsgCountResponse r = (MsgCountResponse) resp;
					// The response is dropped on error or when the activity is no longer active; a
					// count of 0 hides the badge, while any other count, e.g. 3, shows it with the
					// text "3".
					if (r.error == 0 && mMsgNew != null
							&& isActive()) {
						if (r.count == 0) {
							mMsgNew.setVisibility(View.INVISIBLE);
						} else {
							mMsgNew.setVisibility(View.VISIBLE);
							mTextMsgCount.setText(String.valueOf(r.count));
						}
					}
				}
			});
		}
	}

	private void startPlusActivity() {
		startActivityForResult(new Intent(this, PlusActivity.class), Constants.REQUEST_PLUS);
		MobclickAgent.onEvent(this, UmengUtils.PLUS_CLICK);
	}

	private void startSettingsActivity() {
		startActivityForResult(new Intent(this, SettingsActivity.class), Constants.REQUEST_SETTINGS);
	}

	private void startSignupActivity() {
		startActivityForResult(new Intent(this, SignupActivity.class), Constants.REQUEST_SIGNIN);
	}

	private void startMsgActivity() {
		// Opening the messages screen hides the badge at once; it reappears on the next
		// refreshMsgCount that returns a nonzero count.
		mMsgNew.setVisibility(View.INVISIBLE);
		startActivity(new Intent(this, MsgActivity.class));
	}

	@Override
	public void onClick(View v) {
		// Any of the three buttons, pressed while signed out, starts sign-in instead of its own
		// action.
		if (ParamsCache.getUid() == null) {
			trySignin(true);
		} else {
			switch (v.getId()) {
			case R.id.btn_plus:
				startPlusActivity();
				break;
			case R.id.btn_settings:
				startSettingsActivity();
				break;
			case R.id.btn_msg:
				startMsgActivity();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and data is then read without a null check, so each listed
		// screen must return an intent with that result.
		if (resultCode == RESULT_OK) {
			if (requestCode == Constants.REQUEST_SETTINGS) {
				if (data.getBooleanExtra("refresh", false)) {
					refreshMe();
					refreshTrade();
				}
				// From settings, "signin" true opens sign-up again.
				if (data.getBooleanExtra("signin", false)) {
					startSignupActivity();
				}
			} else if (requestCode == Constants.REQUEST_PLUS) {
				if (data.getBooleanExtra("refresh", false)) {
					refreshMe();
					refreshTrade();
				}
			} else if (requestCode == Constants.REQUEST_SIGNIN) {
				if (data.getBooleanExtra("refresh", false)) {
					refreshMe();
					refreshTrade();
				}
				// From sign-up, "signin" true means the user is now signed in.
				if (data.getBooleanExtra("signin", false)) {
					if (isInResumeState()) {
						doAfterSignin();
					} else {
						mAfterSigninResume = true;
					}
				}
			}
		}
	}

	@Override
	public void onCrop(String path) {
		MeFragment frag = (MeFragment) getSupportFragmentManager().findFragmentByTag(
				TAGS[2]);
		// Precondition: the me tab's fragment is attached under TAGS[2], since the lookup result
		// is used directly.
		frag.upload(path);
	}

	@Override
	public void onEmptyClick(Fragment frag) {
		// An empty trade list opens the plus screen; an empty photo list switches to the trade
		// tab.
		if (frag instanceof TradeMeFragment) {
			startPlusActivity();
		} else if (frag instanceof PhotoMeFragment) {
			mTabHost.setCurrentTabByTag(TAGS[1]);
		}
	}

	@Override
	public void onSignOff() {
		mTabHost.setCurrentTabByTag(TAGS[0]);
	}

	@Override
	public void onMessageRefresh() {
		// Called by PushReceiver for each received push message while the activity is resumed.
		refreshMsgCount();
	}
}
