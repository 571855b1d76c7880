/*
 * A form for publishing a demand with a count, a unit price and an expiry in days, which shows the
 * user's coin balance, the cost and the balance left after it. onCreate sets default values and
 * reads an optional "uid" argument. When a uid is given, the request carries it, the count stays
 * fixed and heart icons mark the titles. refresh loads the signed-in user's coins into mSum and
 * then calls bind, which wires the controls. The number pickers report back through onNumberSet,
 * which updates the fields and recomputes the shown totals through update. A successful publish
 * sets a "refresh" result and finishes the activity.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.R;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PublishRequest;
import com.valvovo.android.network.PublishResponse;
import com.valvovo.android.network.UserDetailRequest;
import com.valvovo.android.network.UserDetailResponse;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.utils.UmengUtils;
import com.valvovo.android.widgets.WaitingSpinner;

public class PlusFragment extends BaseFragment implements
		View.OnClickListener, NumberPickerFragment.OnNumberSetListener {
	/**
	 * The pickers offer counts 1 to 20, expiry of 1 to 3 days, and 19 prices running from 10 to
	 * 100 in steps of 5 (i*5+5 for i = 1..19).
	 */
	private static final int MAX_COUNT = 20, MAX_EXPIRE = 3, MAX_PRICE_COUNT = 19;
	private View mBtnBack, mBtnPublish;
	private TextView mDetailCnt, mDetailPrice, mTextExpire, mTextSum, mTextCost, mTextReminder;
	private TextView mTitleDemand, mTitleExpire, mTitleDetail, mTitleCoin;
	private EditText mEditDemand;
	private ImageView mHead;
	private String mUid;
	private int mCount, mPrice, mExpire, mSum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mUid = getArguments().getString("uid");
		}
		// Defaults of count 1, price 10 and 1 day match position 0 of each picker.
		mCount = 1;
		mPrice = 10;
		mExpire = 1;
		// Integer.MIN_VALUE means the balance has not loaded yet; onCreateView checks for it
		// before binding.
		mSum = Integer.MIN_VALUE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_plus, container, false);
		initViews(root);
		// If the balance is not known yet, refresh's callback calls bind once the response
		// arrives, provided the view exists by then.
		if (mSum != Integer.MIN_VALUE) bind();
		return root;
	}

	private void initViews(View v) {
		mBtnBack = v.findViewById(R.id.btn_back);
		mBtnPublish = v.findViewById(R.id.btn_publish);
		mDetailPrice = (TextView) v.findViewById(R.id.detail_price);
		mDetailCnt = (TextView) v.findViewById(R.id.detail_cnt);
		mTextSum = (TextView) v.findViewById(R.id.sum);
		mTextCost = (TextView) v.findViewById(R.id.cost);
		mTextReminder = (TextView) v.findViewById(R.id.reminder);
		mEditDemand = (EditText) v.findViewById(R.id.demand);
		mTextExpire = (TextView) v.findViewById(R.id.expire);
		mTitleDemand = (TextView) v.findViewById(R.id.title_demand);
		mTitleCoin = (TextView) v.findViewById(R.id.title_coin);
		mTitleDetail = (TextView) v.findViewById(R.id.title_detail);
		mTitleExpire = (TextView) v.findViewById(R.id.title_expire);
		mHead = (ImageView) v.findViewById(R.id.head);
		if (mUid != null) {
			mHead.setImageResource(R.drawable.ic_plus_beg);
		}
	}

	/**
	 * Click listeners are attached only here, so the controls do nothing until the coin balance is
	 * known.
	 */
	private void bind() {
		mDetailPrice.setOnClickListener(this);
		// With a uid, the count row gets no listener and loses its drawables, so mCount keeps its
		// default of 1.
		if (mUid == null) {
			mDetailCnt.setOnClickListener(this);
		} else {
			mDetailCnt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		mBtnBack.setOnClickListener(this);
		mBtnPublish.setOnClickListener(this);
		mTextExpire.setOnClickListener(this);
		mTextExpire.setText(String.valueOf(mExpire) + getString(R.string.day));
		mTextSum.setText(getActivity().getString(R.string.sum) + '\n'
				+ String.valueOf(mSum));
		if (mUid != null) showHeart();
		update();
	}

	@Override
	protected void refresh(boolean spinner) {
		if (spinner) WaitingSpinner.show(getActivity(), R.string.waiting);
		// The balance comes from the uid held in ParamsCache, not from the optional mUid argument.
		new UserDetailRequest(ParamsCache.getUid())
				.execute(new HttpRequest.OnResponseListener() {
					@Override
					public void onGetResponse(HttpResponse resp) {
						WaitingSpinner.dismiss();
						UserDetailResponse r = (UserDetailResponse) resp;
						// error == 0 means a response arrived; status OK means the server accepted
						// it. Either kind of failure shows its message and falls through to finish
						// the activity, because the form cannot run without a balance.
						if (r.error == 0) {
							if (r.status == HttpCommonResponse.OK) {
								mSum = r.user.coin;
								if (isViewCreated()) bind();
								return;
							} else {
								ToastUtils.show(r.reason);
							}
						} else {
							ToastUtils.show(r.errorMsg);
						}
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				});
	}

	private void publish() {
		String demand = mEditDemand.getText().toString();
		// An empty demand only shows a toast; nothing is sent.
		if (TextUtils.isEmpty(demand)) {
			ToastUtils.show(R.string.error_empty_demand);
		} else {
			UmengUtils.onPlusPub(getActivity(), mExpire, mPrice, mCount);
			WaitingSpinner.show(getActivity(), R.string.waiting);
			PublishRequest req;
			if (mUid == null) {
				req = new PublishRequest(demand, String.valueOf(mCount),
						String.valueOf(mPrice), String.valueOf(mExpire));
			} else {
				req = new PublishRequest(mUid, demand, String.valueOf(mCount),
						String.valueOf(mPrice), String.valueOf(mExpire));
			}
			req.execute(new HttpRequest.OnResponseListener() {
				@Override
				public void onGetResponse(HttpResponse resp) {
					WaitingSpinner.dismiss();
					PublishResponse r = (PublishResponse) resp;
					if (r.error == 0) {
						if (r.status == HttpCommonResponse.OK) {
							ToastUtils.show(R.string.publish_ok);
							// The activity can be gone by the time the response arrives; the
							// result is set only while it is still attached.
							if (getActivity() != null) {
								setRefreshResult();
								getActivity().finish();
							}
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
		// Clicks are ignored while WaitingSpinner.isBlocking() reports true.
		if (!WaitingSpinner.isBlocking()) {
			switch (v.getId()) {
			case R.id.btn_back:
				getActivity().finish();
				break;
			case R.id.expire:
				showExpirePicker();
				break;
			case R.id.detail_cnt:
				showDetailCntPicker();
				break;
			case R.id.detail_price:
				showDetailPricePicker();
				break;
			case R.id.btn_publish:
				publish();
				break;
			default:
				break;
			}
		}
	}

	private void setRefreshResult() {
		Intent i = new Intent();
		i.putExtra("refresh", true);
		getActivity().setResult(Activity.RESULT_OK, i);
	}

	private void showExpirePicker() {
		NumberPickerFragment frag = new NumberPickerFragment();
		Bundle bundle = new Bundle();
		String[] values = new String[MAX_EXPIRE];
		for (int i=1;i<=MAX_EXPIRE;i++) {
			values[i-1] = String.valueOf(i) + getString(R.string.day);
		}
		bundle.putStringArray("values", values);
		// The picker is zero-based, so the day value minus one is the position to select.
		bundle.putInt("position", mExpire-1);
		frag.setArguments(bundle);
		frag.show(getChildFragmentManager(), "expire");
		// The tags "expire", "count" and "price" let onNumberSet tell the pickers apart.
		frag.setOnNumberSetListener(this);
	}

	private void showDetailCntPicker() {
		NumberPickerFragment frag = new NumberPickerFragment();
		Bundle bundle = new Bundle();
		String[] values = new String[MAX_COUNT];
		for (int i=1;i<=MAX_COUNT;i++) {
			values[i-1] = String.valueOf(i) + getActivity().getString(R.string.amount);
		}
		bundle.putStringArray("values", values);
		bundle.putInt("position", mCount-1);
		frag.setArguments(bundle);
		frag.show(getChildFragmentManager(), "count");
		frag.setOnNumberSetListener(this);
	}

	private void showDetailPricePicker() {
		NumberPickerFragment frag = new NumberPickerFragment();
		Bundle bundle = new Bundle();
		String[] values = new String[MAX_PRICE_COUNT];
		for (int i=1;i<=MAX_PRICE_COUNT;i++) {
			values[i-1] = String.valueOf(i*5+5) + getActivity().getString(R.string.price);
		}
		bundle.putStringArray("values", values);
		// This is the inverse of onNumberSet's price formula; for example, 10 maps to position 0
		// and 100 maps to position 18.
		bundle.putInt("position", mPrice/5-2);
		frag.setArguments(bundle);
		frag.show(getChildFragmentManager(), "price");
		frag.setOnNumberSetListener(this);
	}

	@Override
	public void onNumberSet(String tag, int position, String value) {
		// Any tag other than "count" or "price" is treated as the expiry.
		if ("count".equals(tag)) {
			mCount = position+1;
		} else if ("price".equals(tag)) {
			// For example, position 3 gives (3+1)*5+5 = 25.
			mPrice = (position+1)*5+5;
		} else {
			// The expiry text is set from the picker's label here, because update does not write
			// it.
			mTextExpire.setText(value);
			mExpire = position+1;
		}
		update();
	}

	private void update() {
		mDetailCnt.setText(String.valueOf(mCount)+getActivity().getString(R.string.amount));
		mDetailPrice.setText(String.valueOf(mPrice)+getActivity().getString(R.string.price));
		// Cost is count times price; for example, 3 × 25 = 75.
		mTextCost.setText(getActivity().getString(R.string.cost) + '\n' + String.valueOf(mCount*mPrice));
		// The remainder is the balance minus the cost, shown as it is, including negative values;
		// for example, 100 − 75 = 25.
		mTextReminder.setText(getActivity().getString(R.string.reminder) + '\n' + String.valueOf(mSum-mCount*mPrice));
	}

	private void showHeart() {
		int id = R.drawable.ic_trade_heart_red;
		// The heart is drawn on both the left and right of each of the four titles.
		mTitleDemand.setCompoundDrawablesWithIntrinsicBounds(id, 0, id, 0);
		mTitleDetail.setCompoundDrawablesWithIntrinsicBounds(id, 0, id, 0);
		mTitleExpire.setCompoundDrawablesWithIntrinsicBounds(id, 0, id, 0);
		mTitleCoin.setCompoundDrawablesWithIntrinsicBounds(id, 0, id, 0);
	}
}
