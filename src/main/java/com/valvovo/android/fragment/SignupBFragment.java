/*
 * Runs the second step of the account flow in registration or password-reset mode, chosen by the
 * "signup" argument. The code button runs checkNumber, which sends CheckMobileRequest and, when
 * the number's status suits the mode, chains into getCode to request an SMS; a sent code locks the
 * button for 60 seconds through freeze. Submit runs verify, which checks the mobile and the code.
 * In registration mode it confirms the code with VerifySmsRequest and moves on to SignupCFragment.
 * In reset mode it also checks the new password and sends ForgetRequest, which on success stores
 * uid and credentials, sets an OK result and finishes the activity.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.Constants;
import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.network.CheckMobileRequest;
import com.valvovo.android.network.CheckMobileResponse;
import com.valvovo.android.network.ForgetRequest;
import com.valvovo.android.network.ForgetResponse;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.SmsRequest;
import com.valvovo.android.network.SmsResponse;
import com.valvovo.android.network.VerifySmsRequest;
import com.valvovo.android.network.VerifySmsResponse;
import com.valvovo.android.utils.KeyboardHelper;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.WaitingSpinner;

public class SignupBFragment extends BaseFragment implements View.OnClickListener {
    private EditText mEditMobile, mEditCode, mEditPassword;
    private View mLayoutContract, mBtnSubmit, mBtnContract, mBtnBack;
    private TextView mBtnCode;
    /**
     * Countdown for the current code lockout; it stays null until the first SMS succeeds and is
     * cancelled in onDestroyView.
     */
    private CountDownTimer mTimer;
    /**
     * True for registration and false for password reset; it is set once in onCreateView and every
     * branch below reads it.
     */
    private boolean mSignup;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup_b, container, false);
        // Read before initViews, which shows or hides fields by this flag; the arguments bundle
        // comes from SignupAFragment.
        mSignup = getArguments().getBoolean("signup");
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks, whose onTick calls getActivity() and writes to mBtnCode after the
        // view is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void initViews(View v) {
        mBtnSubmit = v.findViewById(R.id.btn_submit);
        mBtnContract = v.findViewById(R.id.btn_contract);
        mBtnCode = (TextView) v.findViewById(R.id.btn_code);
        mEditPassword = (EditText) v.findViewById(R.id.edit_password);
        mLayoutContract = v.findViewById(R.id.layout_contract);
        mBtnBack = v.findViewById(R.id.btn_back);
        mEditMobile = (EditText) v.findViewById(R.id.edit_mobile);
        mEditCode = (EditText) v.findViewById(R.id.edit_code);

        mBtnBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnContract.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);

        // Registration shows the contract link and asks for the password later in SignupCFragment;
        // reset hides the contract and asks for the new password here.
        if (mSignup) {
            mLayoutContract.setVisibility(View.VISIBLE);
            mEditPassword.setVisibility(View.GONE);
        } else {
            mLayoutContract.setVisibility(View.GONE);
            mEditPassword.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The number is passed on as SignupCFragment's "mobile" argument, under which the account is
     * then registered.
     */
    private void startSignupCFragment(String mobile) {
        Fragment frag = new SignupCFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        frag.setArguments(bundle);
        // This runs from a network callback; commitAllowingStateLoss commits even after the
        // activity has saved its state, where commit() would throw.
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(android.R.id.content, frag, "signup_c")
                .addToBackStack(null).commitAllowingStateLoss();
    }

    private void checkNumber() {
        final String mobile = mEditMobile.getText().toString();
        // Only the exact length passes here; unlike SignupAFragment, short input is not padded.
        if (mEditMobile.getText().length() != Constants.MOBILE_LENGTH) {
            ToastUtils.show(R.string.error_mobile);
        } else {
            // Branches that chain into getCode leave the spinner up for getCode's callback to
            // dismiss; every other branch dismisses it here.
            WaitingSpinner.show(getActivity(), R.string.waiting);
            new CheckMobileRequest(mobile).execute(new HttpRequest.OnResponseListener() {
                @Override
                public void onGetResponse(HttpResponse resp) {
                    CheckMobileResponse r = (CheckMobileResponse) resp;
                    if (r.error == 0) {
                        // Registration goes on only on OK and reset only on USED; the opposite
                        // status in either mode, or any other status, ends with a toast.
                        if (r.status == HttpCommonResponse.OK) {
                            if (mSignup) {
                                getCode();
                            } else {
                                ToastUtils.show(R.string.error_mobile_not_signup);
                                WaitingSpinner.dismiss();
                            }
                        } else if (r.status == CheckMobileResponse.USED) {
                            if (mSignup) {
                                ToastUtils.show(r.reason);
                                WaitingSpinner.dismiss();
                            } else {
                                getCode();
                            }
                        } else {
                            ToastUtils.show(r.reason);
                            WaitingSpinner.dismiss();
                        }
                    } else {
                        ToastUtils.show(r.errorMsg);
                        WaitingSpinner.dismiss();
                    }
                }
            });
        }
    }

    private void getCode() {
        // Reads the field again rather than reusing the number checkNumber tested; the SIGNUP or
        // FORGET type follows the mode.
        new SmsRequest(mEditMobile.getText().toString(), mSignup ? SmsRequest.SIGNUP : SmsRequest.FORGET).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                SmsResponse r = (SmsResponse) resp;
                if (r.error == 0) {
                    if (r.status == HttpCommonResponse.OK) {
                        // A view destroyed meanwhile has no button to count down on.
                        if (isViewCreated()) {
                            freeze();
                        }
                        ToastUtils.show(R.string.get_code_ok);
                    } else {
                        ToastUtils.show(r.reason);
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    private void freeze() {
        mBtnCode.setEnabled(false);
        // Locks for 60 s with a 1 s tick, and the label shows the whole seconds left by integer
        // division, so 42700 ms shows "(42)".
        mTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnCode.setText(getActivity().getString(R.string.get_code) + "(" + millisUntilFinished / 1000L + ")");
            }

            @Override
            public void onFinish() {
                // Turns the button back on so a new code can be requested.
                mBtnCode.setEnabled(true);
                mBtnCode.setText(R.string.get_code);
            }
        };
        mTimer.start();
    }

    /**
     * Returns the number, or null after a toast when its length is not MOBILE_LENGTH; callers stop
     * on null.
     */
    private String checkMobile() {
        String mobile = mEditMobile.getText().toString();
        if (mobile.length() != Constants.MOBILE_LENGTH) {
            ToastUtils.show(R.string.error_mobile);
            mobile = null;
        }
        return mobile;
    }

    /**
     * Only the minimum length SMS_MIN is checked; shorter input returns null after a toast.
     */
    private String checkSms() {
        String sms = mEditCode.getText().toString();
        if (sms.length() < Constants.SMS_MIN) {
            ToastUtils.show(R.string.error_sms);
            sms = null;
        }
        return sms;
    }

    /**
     * Same null-on-failure contract as the two checks above, with PASSWORD_MIN as the floor.
     */
    private String checkPassword() {
        String password = mEditPassword.getText().toString();
        if (password.length() < Constants.PASSWORD_MIN) {
            ToastUtils.show(R.string.error_password_short);
            password = null;
        }
        return password;
    }

    private void verify() {
        // The checks run in this order (mobile, code, then the password in reset mode only) and
        // stop at the first failure, so at most one error toast appears.
        final String mobile = checkMobile();
        if (mobile == null) {
            return;
        }
        String sms = checkSms();
        if (sms == null) {
            return;
        }
        if (mSignup) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
            new VerifySmsRequest(mobile, sms).execute(new HttpRequest.OnResponseListener() {
                @Override
                public void onGetResponse(HttpResponse resp) {
                    WaitingSpinner.dismiss();
                    // A screen left meanwhile takes no answer.
                    if (getActivity() == null) {
                        return;
                    }
                    VerifySmsResponse r = (VerifySmsResponse) resp;
                    if (r.error == 0) {
                        if (r.status == HttpCommonResponse.OK) {
                            // Nothing is stored yet in registration mode; only the verified number
                            // moves on.
                            startSignupCFragment(mobile);
                        } else {
                            ToastUtils.show(r.reason);
                        }
                    } else {
                        ToastUtils.show(r.errorMsg);
                    }
                }
            });
        } else {
            final String password = checkPassword();
            if (password == null) {
                return;
            }
            WaitingSpinner.show(getActivity(), R.string.waiting);
            // The new password and the SMS code go in one request, and the result extras below
            // match SignupAFragment.setRefreshResult.
            new ForgetRequest(mobile, password, sms).execute(new HttpRequest.OnResponseListener() {
                @Override
                public void onGetResponse(HttpResponse resp) {
                    WaitingSpinner.dismiss();
                    // A screen left meanwhile takes no answer.
                    if (getActivity() == null) {
                        return;
                    }
                    ForgetResponse r = (ForgetResponse) resp;
                    if (r.error == 0) {
                        if (r.status == HttpCommonResponse.OK) {
                            ToastUtils.show(R.string.modify_password_ok);
                            // A successful reset signs the user straight in: uid and new
                            // credentials are stored just as after a sign-in.
                            ParamsCache.setUid(r.uid);
                            Prefs.set(getActivity(), Prefs.MOBILE, mobile);
                            Prefs.set(getActivity(), Prefs.PASSWORD, password);
                            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("refresh", true).putExtra("signin", true));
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

    private void showContractFragment() {
        Fragment frag = new ContractFragment();
        // The contract replaces this form and goes on the back stack, so Back returns to it.
        getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(android.R.id.content, frag, "contract")
                .addToBackStack(null).commit();
    }

    @Override
    public void onClick(View v) {
        if (WaitingSpinner.isBlocking()) {
            return;
        }
        KeyboardHelper.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.btn_back:
                // Pops the transaction that showed this form, which returns to SignupAFragment.
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_submit:
                verify();
                break;
            case R.id.btn_code:
                checkNumber();
                break;
            case R.id.btn_contract:
                showContractFragment();
                break;
            default:
                break;
        }
    }
}
