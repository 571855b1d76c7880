/*
 * Edit form for the signed-in user's profile, using the uid from ParamsCache. refresh loads the
 * current details into mUser and the fields. submit compares each field with mUser and sends only
 * the changes. On success it leaves the form and marks the host activity's result with
 * refresh=true. Birth is chosen through the nested DatePickerFragment, which reads and writes
 * mTextBirth of its target fragment as yyyy-MM-dd text.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.Constants;
import com.valvovo.android.R;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ModifyUserRequest;
import com.valvovo.android.network.ModifyUserResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.UserDetailRequest;
import com.valvovo.android.network.UserDetailResponse;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.utils.KeyboardHelper;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.widgets.WaitingSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ModifyFragment extends BaseFragment implements View.OnClickListener {
    private View mBtnName;
    private View mBtnCity;
    private View mBtnBirth;
    private View mBtnSubmit;
    private View mBtnBack;
    private EditText mEditName;
    private EditText mEditCity;
    private EditText mEditSignature;
    private TextView mTextBirth;
    /**
     * Baseline for change detection in submit; null until a load succeeds.
     */
    private UserInfo mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_modify, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View v) {
        mBtnName = v.findViewById(R.id.name);
        mBtnCity = v.findViewById(R.id.city);
        mBtnBirth = v.findViewById(R.id.birth);
        mBtnSubmit = v.findViewById(R.id.btn_submit);
        mBtnBack = v.findViewById(R.id.btn_back);
        mEditCity = (EditText)v.findViewById(R.id.edit_city);
        mEditSignature = (EditText)v.findViewById(R.id.edit_signature);
        mEditName = (EditText)v.findViewById(R.id.edit_name);
        mTextBirth = (TextView)v.findViewById(R.id.text_birth);

        mBtnName.setOnClickListener(this);
        mBtnCity.setOnClickListener(this);
        mBtnBirth.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }

    private void bind(UserInfo user) {
        mEditName.setText(user.name);
        mEditCity.setText(user.city);
        mTextBirth.setText(user.birth);
        mEditSignature.setText(user.signature);
    }

    @Override
    protected void refresh(boolean spinner) {
        // The spinner shows only on request, but the reply dismisses it either way. Failures toast
        // and call setRefresh, and they leave mUser unchanged.
        if (spinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }
        new UserDetailRequest(ParamsCache.getUid()).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();

                UserDetailResponse r = (UserDetailResponse)resp;
                if (r.error == 0) {
                    if (r.status == HttpCommonResponse.OK) {
                        mUser = r.user;
                        if (isViewCreated()) {
                            bind(r.user);
                        }
                    } else {
                        ToastUtils.show(r.reason);
                        setRefresh();
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                    setRefresh();
                }
            }
        });
    }

    /**
     * Sends only fields that differ from the loaded mUser. Birth, city and signature must also be
     * non-empty, so clearing them cannot be sent. Until a load succeeds nothing is sent.
     */
    private void submit() {
        if (mUser == null) {
            return;
        }
        final String name = mEditName.getText().toString();
        // A name shorter than Constants.NAME_MIN is rejected before any request is built.
        if (name.length() < Constants.NAME_MIN) {
            ToastUtils.show(R.string.error_name_short);
            return;
        }

        ModifyUserRequest req = new ModifyUserRequest();
        if (!name.equals(mUser.name)) {
            req.setName(name);
        }

        String birth = mTextBirth.getText().toString();
        if (!birth.equals(mUser.birth) && !TextUtils.isEmpty(birth)) {
            req.setBirth(birth);
        }

        String city = mEditCity.getText().toString();
        if (!city.equals(mUser.city) && !TextUtils.isEmpty(city)) {
            req.setCity(city);
        }

        String signature = mEditSignature.getText().toString();
        if (!signature.equals(mUser.signature) && !TextUtils.isEmpty(signature)) {
            req.setSignature(signature);
        }

        // If no field was set on the request, nothing is sent and the user is told that nothing
        // changed.
        if (!req.isModified()) {
            ToastUtils.show(R.string.error_no_modification);
            return;
        }

        WaitingSpinner.show(getActivity(), R.string.waiting);
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();

                ModifyUserResponse r = (ModifyUserResponse)resp;
                if (r.error == 0) {
                    if (r.status == HttpCommonResponse.OK) {
                        ToastUtils.show(R.string.modify_ok);
                        // A reply arriving after the view is gone only toasts. Otherwise the form
                        // pops itself, hands the activity RESULT_OK with refresh=true so its
                        // caller can reload, and hides the keyboard.
                        if (!isViewCreated()) {
                            return;
                        }
                        getFragmentManager().popBackStack();

                        Intent intent = new Intent();
                        intent.putExtra("refresh", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        KeyboardHelper.hideKeyboard(getActivity());
                    } else {
                        ToastUtils.show(r.reason);
                    }
                }else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while a blocking spinner is up, so a second submit cannot start while
        // one is in flight.
        if (WaitingSpinner.isBlocking()) {
            return;
        }

        switch (v.getId()) {
        case R.id.btn_submit:
            submit();
            break;

        case R.id.btn_back:
            getFragmentManager().popBackStack();
            break;

        case R.id.name:
            // Tapping the name row focuses its field and raises the keyboard.
            KeyboardHelper.showEditKeyboard(mEditName);
            break;

        case R.id.birth:
            showDatePickerDialog();
            break;

        case R.id.city:
            KeyboardHelper.showEditKeyboard(mEditCity);
            break;
        }
    }

    private void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        // The target fragment is what lets DatePickerFragment read and write mTextBirth here.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Static nested, as the framework requires for recreating a fragment. It reaches the form only
     * through getTargetFragment, cast to ModifyFragment.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c;
            // The current birth text is parsed as yyyy-MM-dd. Text that does not parse, such as an
            // empty field before loading, falls back to Constants.BIRTH_DEFAULT.
            String birth = ((ModifyFragment) getTargetFragment()).mTextBirth.getText().toString();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(birth);
                c = new GregorianCalendar();
                c.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
                c = Constants.BIRTH_DEFAULT;
            }

            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no offset is applied.
            return new DatePickerDialog(getActivity(), this,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, like GregorianCalendar's, so year 1990, month 0,
            // day 5 becomes "1990-01-05".
            Calendar c = new GregorianCalendar(year, month, day);
            ((ModifyFragment) getTargetFragment()).mTextBirth.setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }
    }
}
