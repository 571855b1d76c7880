/*
 * Runs the last step of registration: it collects a profile for the number passed in as "mobile"
 * and sends SignupRequest. Tapping the portrait adds MakePhotoFragment over this screen. upload()
 * takes a picture path, shows a preview and keeps the path for the request. The birth field opens
 * DatePickerFragment, which writes the chosen date into mTextBirth. Submit runs signup(), where
 * name, password and gender are required and city, signature, birth and portrait are sent only
 * when present. On success the uid and credentials are stored, an OK result with refresh and
 * signin is set, and the activity finishes.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.Constants;
import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.SignupRequest;
import com.valvovo.android.network.SignupResponse;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.utils.KeyboardHelper;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.FramePhoto;
import com.valvovo.android.widgets.WaitingSpinner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SignupCFragment extends BaseFragment implements View.OnClickListener {
    private View mBtnSubmit, mBtnBack, mPasswordCorrect, mNameCorrect;
    private FramePhoto mPortrait;
    private RadioGroup mGenderGroup;
    private EditText mEditCity, mEditSignature, mEditName, mEditPassword;
    private TextView mTextBirth;
    /**
     * mPortraitPath stays null until upload() runs, and while it is null no portrait is sent.
     */
    private String mPortraitPath, mMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup_c, container, false);
        initViews(root);
        // The number verified by SMS in SignupBFragment; every SignupRequest uses it.
        mMobile = getArguments().getString("mobile");
        return root;
    }

    public void upload(String path) {
        // The preview takes a file URI string built from the path.
        mPortrait.setPortrait(Uri.fromFile(new File(path)).toString());
        mPortraitPath = path;
    }

    private void initViews(View v) {
        mBtnSubmit = v.findViewById(R.id.btn_submit);
        mPortrait = (FramePhoto) v.findViewById(R.id.portrait);
        mGenderGroup = (RadioGroup) v.findViewById(R.id.gender_group);
        mEditName = (EditText) v.findViewById(R.id.edit_name);
        mEditPassword = (EditText) v.findViewById(R.id.edit_password);
        mEditCity = (EditText) v.findViewById(R.id.edit_city);
        mEditSignature = (EditText) v.findViewById(R.id.edit_signature);
        mTextBirth = (TextView) v.findViewById(R.id.text_birth);
        mBtnBack = v.findViewById(R.id.btn_back);
        mNameCorrect = v.findViewById(R.id.image_name_correct);
        mPasswordCorrect = v.findViewById(R.id.image_password_correct);

        // Placeholder image shown until upload() sets a picture.
        mPortrait.setPortrait(R.drawable.ic_portrait_plus);

        mBtnBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mPortrait.setOnClickListener(this);
        mTextBirth.setOnClickListener(this);
    }

    private void showActionSheet() {
        Fragment frag = new MakePhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("crop_length", Constants.PORTRAIT_LENGTH);
        frag.setArguments(bundle);
        // add rather than replace keeps this fragment and its filled-in fields under the new one;
        // PORTRAIT_LENGTH is passed as crop_length.
        getFragmentManager().beginTransaction().add(android.R.id.content, frag).addToBackStack(null).commit();
    }

    private String checkName() {
        String name = mEditName.getText().toString();
        if (name.length() < Constants.NAME_MIN) {
            ToastUtils.show(R.string.error_name_short);
            name = null;
        }
        return name;
    }

    private String checkPassword() {
        String password = mEditPassword.getText().toString();
        if (password.length() < Constants.PASSWORD_MIN) {
            ToastUtils.show(R.string.error_password_short);
            password = null;
        }
        return password;
    }

    private UserInfo.Gender checkGender() {
        UserInfo.Gender gender;
        // getCheckedRadioButtonId returns -1 when no button is checked, which lands in the null
        // branch with a toast.
        int id = mGenderGroup.getCheckedRadioButtonId();
        if (id == R.id.gender_female) {
            gender = UserInfo.Gender.FEMALE;
        } else if (id == R.id.gender_male) {
            gender = UserInfo.Gender.MALE;
        } else {
            gender = null;
            ToastUtils.show(R.string.error_gender);
        }
        return gender;
    }

    private void signup() {
        // All three checks run before the combined test, so every invalid field shows its own
        // toast, not just the first.
        final String name = checkName();
        final String password = checkPassword();
        final UserInfo.Gender gender = checkGender();
        final String city = mEditCity.getText().toString();
        // Holds the yyyy-MM-dd text written by the date picker; empty text means no birth is sent.
        final String birth = mTextBirth.getText().toString();
        final String signature = mEditSignature.getText().toString();
        if (name != null && password != null && gender != null) {
            SignupRequest req = new SignupRequest(mMobile, password, name, gender);
            if (!TextUtils.isEmpty(city)) {
                req.setCity(city);
            }
            if (!TextUtils.isEmpty(signature)) {
                req.setSignature(signature);
            }
            if (!TextUtils.isEmpty(birth)) {
                req.setBirth(birth);
            }
            if (mPortraitPath != null) {
                req.setPortrait(new File(mPortraitPath));
            }
            // The spinner blocks onClick until the response arrives.
            WaitingSpinner.show(getActivity(), R.string.waiting);
            req.execute(new HttpRequest.OnResponseListener() {
                @Override
                public void onGetResponse(HttpResponse resp) {
                    WaitingSpinner.dismiss();
                    // A screen left meanwhile takes no answer.
                    if (getActivity() == null) {
                        return;
                    }
                    SignupResponse r = (SignupResponse) resp;
                    if (r.error == 0) {
                        if (r.status == HttpCommonResponse.OK) {
                            ToastUtils.show(R.string.signup_ok);
                            ParamsCache.setUid(r.uid);
                            Prefs.set(getActivity(), Prefs.MOBILE, mMobile);
                            Prefs.set(getActivity(), Prefs.PASSWORD, password);
                            // The result is set before finish() so the calling activity receives
                            // it.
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

    @Override
    public void onClick(View v) {
        if (WaitingSpinner.isBlocking()) {
            return;
        }
        KeyboardHelper.hideKeyboard(getActivity());

        switch (v.getId()) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.portrait:
                showActionSheet();
                break;
            case R.id.text_birth:
                showDatePickerDialog();
                break;
            case R.id.btn_submit:
                signup();
                break;
            default:
                break;
        }
    }

    private void setRefreshResult() {
        Intent i = new Intent();
        i.putExtra("refresh", true);
        i.putExtra("signin", true);
        getActivity().setResult(Activity.RESULT_OK, i);
    }

    private void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        // The target is how onDateSet finds this fragment to write the chosen date.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Being public and static lets the fragment manager re-create this dialog. It opens on the
     * date held in Constants.BIRTH_DEFAULT.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), this, Constants.BIRTH_DEFAULT.get(Calendar.YEAR),
                    Constants.BIRTH_DEFAULT.get(Calendar.MONTH),
                    Constants.BIRTH_DEFAULT.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, as GregorianCalendar's are, so they pass straight
            // through: month index 0 becomes "01" in the yyyy-MM-dd text written to the target's
            // mTextBirth.
            GregorianCalendar c = new GregorianCalendar(year, month, day);
            ((SignupCFragment) getTargetFragment()).mTextBirth.setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }
    }
}
