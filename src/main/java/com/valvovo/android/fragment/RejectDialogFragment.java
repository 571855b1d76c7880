/*
 * A dialog that collects a reject reason, either typed or picked from a preset list in
 * R.array.array_reject. The list starts hidden and appears whenever the text changes; picking an
 * entry fills the text and hides the list again. OK with non-empty text stores the reason and
 * notifies the listener, which can read it through getReason. Every other click path dismisses the
 * dialog and hides the keyboard.
 */
package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.valvovo.android.R;
import com.valvovo.android.listener.OnAlertListener;
import com.valvovo.android.utils.KeyboardHelper;
import com.valvovo.android.utils.ToastUtils;

public class RejectDialogFragment extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private View mBtnCancel, mBtnOk, mDivider;
	private EditText mEditReject;
	private ListView mListView;
	private OnAlertListener mOnAlertListener;
	private String mReason;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// These calls remove the dialog's title and frame and make the window background
		// transparent.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
		View root = inflater.inflate(R.layout.fragment_dialog_reject, container, false);
		initViews(root);
		hideList();
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The window's width is set to match its parent here, in onStart, after the dialog has
		// been created.
		setDialogStyle();
	}

	public static RejectDialogFragment create() {
		return new RejectDialogFragment();
	}

	private void initViews(View v) {
		mBtnCancel = v.findViewById(R.id.btn_cancel);
		mBtnOk = v.findViewById(R.id.btn_ok);
		mEditReject = (EditText) v.findViewById(R.id.edit_reason);
		KeyboardHelper.showKeyboard(getActivity());
		mDivider = v.findViewById(R.id.reject_divider);
		mListView = (ListView) v.findViewById(R.id.reject_list);
		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_reject, R.id.reject_text,
				getResources().getStringArray(R.array.array_reject)));
		mListView.setOnItemClickListener(this);
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mEditReject.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change shows the list, including the one made by setText in onItemClick.
				showList();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setDialogStyle() {
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(lp);
	}

	private void hideList() {
		mListView.setVisibility(View.GONE);
		mDivider.setVisibility(View.GONE);
	}

	private void showList() {
		mListView.setVisibility(View.VISIBLE);
		mDivider.setVisibility(View.VISIBLE);
	}

	public String getReason() {
		return mReason;
	}

	public RejectDialogFragment setOnAlertListener(OnAlertListener l) {
		mOnAlertListener = l;
		return this;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, neither button reports anything, and OK then dismisses even when
		// the text is empty.
		if (mOnAlertListener != null) {
			switch (v.getId()) {
				case R.id.btn_cancel:
					mOnAlertListener.onAlertClick(this, OnAlertListener.AlertButton.BTN_CANCEL);
					break;
				case R.id.btn_ok:
					// Empty text shows a toast and returns early, so the dialog stays open.
					if (mEditReject.getText().toString().length() == 0) {
						ToastUtils.show(R.string.error_reject_reason);
						return;
					}
					mReason = mEditReject.getText().toString();
					mOnAlertListener.onAlertClick(this, OnAlertListener.AlertButton.BTN_OK);
					break;
				default:
					break;
			}
		}
		KeyboardHelper.hideKeyboard(getDialog());
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String s = (String) mListView.getItemAtPosition(position);
		mEditReject.setText(s);
		// The cursor is placed at the end of the chosen text.
		mEditReject.setSelection(s.length());
		// This must come after setText, because setText fires onTextChanged, which would otherwise
		// leave the list visible.
		hideList();
	}
}
