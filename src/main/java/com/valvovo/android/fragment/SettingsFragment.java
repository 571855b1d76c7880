/*
 * A settings screen with back, help, feedback, modify, push toggle, review, share, about and
 * sign-out entries. Help, modify and about swap in fragments; feedback, review and share start
 * activities; most actions record a MobclickAgent event. The push toggle is written to Prefs.PUSH
 * and applied to JPush only in onPause, so taps on it take effect when the screen pauses. Sign-out
 * clears local state and finishes the activity with a result for the caller.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.FeedbackActivity;
import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.SignoutRequest;
import com.valvovo.android.utils.IntentUtils;
import com.valvovo.android.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
	private View mBtnBack, mBtnFeedback, mBtnModify, mBtnHelp, mBtnReview, mBtnShare, mBtnAbout, mBtnSignout, mBtnPush;
	private ToggleButton mTogglePush;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_settings, container, false);
		initViews(root);
		return root;
	}

	private void initViews(View v) {
		mBtnBack = v.findViewById(R.id.btn_back);
		mBtnFeedback = v.findViewById(R.id.feedback);
		mBtnModify = v.findViewById(R.id.modify);
		mBtnHelp = v.findViewById(R.id.help);
		mBtnReview = v.findViewById(R.id.review);
		mBtnShare = v.findViewById(R.id.share);
		mBtnAbout = v.findViewById(R.id.about);
		mBtnSignout = v.findViewById(R.id.signout);
		mBtnPush = v.findViewById(R.id.push);
		mTogglePush = (ToggleButton) v.findViewById(R.id.toggle_push);
		// When the preference has never been stored, push counts as enabled.
		boolean push = Prefs.getBoolean(getActivity(), Prefs.PUSH, true);
		mTogglePush.setChecked(push);
		mBtnBack.setOnClickListener(this);
		mBtnFeedback.setOnClickListener(this);
		mBtnHelp.setOnClickListener(this);
		mBtnModify.setOnClickListener(this);
		mBtnReview.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnAbout.setOnClickListener(this);
		mBtnSignout.setOnClickListener(this);
		mBtnPush.setOnClickListener(this);
	}

	/**
	 * Local sign-out is done first: the password is cleared and a result asks the caller to sign
	 * in and refresh. The server request's response is ignored, and the activity is finished
	 * before the request is sent. The uid is dropped once the request has taken it.
	 */
	private void signout() {
		Prefs.set(getActivity(), Prefs.PASSWORD, "");
		Intent i = new Intent();
		i.putExtra("signin", true);
		i.putExtra("refresh", true);
		getActivity().setResult(Activity.RESULT_OK, i);
		getActivity().finish();
		new SignoutRequest().execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {}
		});
		ParamsCache.setUid(null);
		JPushInterface.setAlias(getActivity(), "", null);
		MobclickAgent.onEvent(getActivity(), UmengUtils.SETTINGS_SIGNOUT);
	}

	private void startModifyFragment() {
		Fragment frag = new ModifyFragment();
		// Replacing android.R.id.content covers this screen, and addToBackStack(null) lets Back
		// return to it.
		getFragmentManager()
			.beginTransaction()
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.replace(android.R.id.content, frag)
			.addToBackStack(null)
			.commit();
		MobclickAgent.onEvent(getActivity(), UmengUtils.SETTINGS_MODIFY);
	}

	private void startAboutFragment() {
		Fragment frag = new AboutFragment();
		getFragmentManager()
			.beginTransaction()
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.replace(android.R.id.content, frag)
			.addToBackStack(null)
			.commit();
		MobclickAgent.onEvent(getActivity(), UmengUtils.SETTINGS_ABOUT);
	}

	private void startHelpFragment() {
		Fragment frag = new HelpFragment();
		getFragmentManager()
			.beginTransaction()
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.replace(android.R.id.content, frag)
			.addToBackStack(null)
			.commit();
	}

	private void review() {
		// Any exception is swallowed, such as when no app can handle the market intent. The event
		// is recorded only if startActivity returns normally.
		try {
			startActivity(IntentUtils.getMarketIntent(getActivity()));
			MobclickAgent.onEvent(getActivity(), UmengUtils.SETTINGS_SCORE);
		} catch (Exception e) {
		}
	}

	private void feedback() {
		startActivity(new Intent(getActivity(), FeedbackActivity.class));
	}

	private void updatePushStatus() {
		// The preference is saved before JPush is changed. Only turning push off records an
		// analytics event.
		Prefs.set(getActivity(), Prefs.PUSH, mTogglePush.isChecked());
		if (mTogglePush.isChecked()) {
			JPushInterface.resumePush(getActivity());
		} else {
			JPushInterface.stopPush(getActivity());
			MobclickAgent.onEvent(getActivity(), UmengUtils.SETTINGS_PUSH);
		}
	}

	private void share() {
		// The stored share link is used if present, otherwise the default string resource; it is
		// appended directly to the share text.
		String link = Prefs.getString(getActivity(), Prefs.SHARE_APP_URL, getString(R.string.default_share_app_url));
		Intent i = IntentUtils.getTextShareIntent(getString(R.string.share_title), getString(R.string.share_text) + link);
		startActivity(i);
		MobclickAgent.onEvent(getActivity(), UmengUtils.SETTINGS_SHARE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen is what persists and applies the toggle state.
		updatePushStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				getActivity().finish();
				break;
			case R.id.help:
				startHelpFragment();
				break;
			case R.id.feedback:
				feedback();
				break;
			case R.id.modify:
				startModifyFragment();
				break;
			case R.id.push:
				// Tapping the row only flips the toggle; the change is applied in onPause.
				mTogglePush.toggle();
				break;
			case R.id.review:
				review();
				break;
			case R.id.share:
				share();
				break;
			case R.id.about:
				startAboutFragment();
				break;
			case R.id.signout:
				signout();
			default:
				break;
		}
	}
}
