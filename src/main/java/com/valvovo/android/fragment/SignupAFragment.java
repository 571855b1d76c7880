/*
 * Runs the first screen of the account flow, where a user signs in with a mobile number and
 * password or moves on to SignupBFragment to register (signup true) or reset a password (signup
 * false). Taps arrive in onClick, which ignores them while WaitingSpinner is blocking. signin()
 * pads or checks the number, checks the password length and sends SigninRequest. On success the
 * answer's uid goes to ParamsCache, the mobile and password go to Prefs, an OK result with refresh
 * and signin extras is set, and the activity finishes.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.Constants;
import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.SigninRequest;
import com.valvovo.android.network.SigninResponse;
import com.valvovo.android.network.Urls;
import com.valvovo.android.utils.KeyboardHelper;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.WaitingSpinner;

public class SignupAFragment extends BaseFragment implements View.OnClickListener {
    private View mBtnSignup, mBtnSignin, mBtnForget, mBtnLookAround;
    private EditText mEditMobile, mEditPassword;
    /**
     * Long-press target for switching servers; it gets no click handler.
     */
    private View mTestSwitcher;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup_a, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View v) {
        mBtnSignup = v.findViewById(R.id.btn_signup);
        mBtnSignin = v.findViewById(R.id.btn_signin);
        mBtnForget = v.findViewById(R.id.text_forget);
        mBtnLookAround = v.findViewById(R.id.btn_look_around);
        mBtnSignup.setOnClickListener(this);
        mBtnSignin.setOnClickListener(this);
        mBtnForget.setOnClickListener(this);
        mBtnLookAround.setOnClickListener(this);
        mEditMobile = (EditText) v.findViewById(R.id.edit_mobile);
        mEditPassword = (EditText) v.findViewById(R.id.edit_password);

        // Long press toggles between the configured servers
        mTestSwitcher = v.findViewById(R.id.test_switcher);
        mTestSwitcher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The boolean from updateServer is negated and passed to switchServer, so the
                // other server is chosen; the toast then shows whatever Urls.getServer() reports.
                boolean isTest = Urls.updateServer(getActivity());
                Urls.switchServer(getActivity(), !isTest);
                ToastUtils.show("switch to server: " + Urls.getServer());
                return true;
            }
        });

        // Prefills the number saved by the last successful sign-in, sign-up or reset; with nothing
        // saved the field keeps its layout text.
        String mobile = Prefs.get(getActivity(), Prefs.MOBILE);
        if (!TextUtils.isEmpty(mobile)) {
            mEditMobile.setText(mobile);
        }
    }

    /**
     * SignupBFragment.onCreateView reads this flag: true gives the registration form, false the
     * password-reset form. The new fragment replaces the whole content view and goes on the back
     * stack, so Back returns here.
     */
    private void startSignupBFragment(boolean signup) {
        Fragment frag = new SignupBFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("signup", signup);
        frag.setArguments(bundle);
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(android.R.id.content, frag).addToBackStack(null).commit();
    }

    private void signin() {
        String text = mEditMobile.getText().toString();
        final String mobile;
        // Short input is padded to an 11-digit number starting with "1"
        if (text.length() >= 1 && text.length() <= 3) {
            StringBuilder sb = new StringBuilder();
            // Worked case with MOBILE_LENGTH 11: input "42" gives padLength 9, so "1", eight zeros
            // and "42" make "10000000042", exactly 11 characters. Empty input and lengths 4 to 10
            // or above 11 reach the error toast instead.
            int padLength = Constants.MOBILE_LENGTH - text.length();
            sb.append("1");
            for (int i = 0; i < padLength - 1; ++i) {
                sb.append("0");
            }
            sb.append(text);
            mobile = sb.toString();
        } else if (text.length() == Constants.MOBILE_LENGTH) {
            mobile = text;
        } else {
            ToastUtils.show(R.string.error_mobile);
            return;
        }


        final String password = mEditPassword.getText().toString();
        if (password.length() < Constants.PASSWORD_MIN) {
            ToastUtils.show(R.string.error_password_short);
        } else {
            // The spinner stays up until the response arrives, and onClick drops taps while it
            // blocks.
            WaitingSpinner.show(getActivity(), R.string.waiting);
            new SigninRequest(mobile, password).execute(new HttpRequest.OnResponseListener() {
                @Override
                public void onGetResponse(HttpResponse resp) {
                    WaitingSpinner.dismiss();
                    // A screen left meanwhile takes no answer.
                    if (getActivity() == null) {
                        return;
                    }
                    SigninResponse r = (SigninResponse) resp;
                    // A non-zero error shows errorMsg, and error 0 with any status but OK shows
                    // the reason; only OK signs the user in.
                    if (r.error == 0) {
                        if (r.status == HttpCommonResponse.OK) {
                            ToastUtils.show(R.string.signin_ok);
                            ParamsCache.setUid(r.uid);
                            Prefs.set(getActivity(), Prefs.MOBILE, mobile);
                            Prefs.set(getActivity(), Prefs.PASSWORD, password);
                            // The result has to be set before finish() for the calling activity to
                            // receive it.
                            setRefreshResult();
                            getActivity().finish();
                        } else {
                            ToastUtils.show(r.reason);
                        }
                    } else {
                        ToastUtils.show(r.errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Builds the same refresh and signin extras as the reset path in SignupBFragment and as
     * SignupCFragment.setRefreshResult.
     */
    private void setRefreshResult() {
        Intent i = new Intent();
        i.putExtra("refresh", true);
        i.putExtra("signin", true);
        getActivity().setResult(Activity.RESULT_OK, i);
    }

    @Override
    public void onClick(View v) {
        if (WaitingSpinner.isBlocking()) {
            return;
        }
        // The keyboard is hidden before every action, including ones that then fail validation.
        KeyboardHelper.hideKeyboard(getActivity());
        switch (v.getId()) {
            // Leaves without signing in and without setting a result here.
            case R.id.btn_look_around:
                getActivity().finish();
                break;
            case R.id.btn_signup:
                startSignupBFragment(true);
                break;
            case R.id.btn_signin:
                signin();
                break;
            case R.id.text_forget:
                startSignupBFragment(false);
                break;
            default:
                break;
        }
    }
}
