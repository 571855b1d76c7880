/*
 * Renders trade entries as cells of a three-column grid. It gives GridListAdapter the total count,
 * each item and one cell view per trade, and GridListAdapter groups those cells into rows. Each
 * cell shows a framed portrait, the price followed by a unit string, the name with a gender icon,
 * and a status badge chosen from the trade status.
 */
package com.valvovo.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.widgets.FramePhoto;

import java.util.List;

public class BegGridAdapter extends GridListAdapter {
	/**
	 * GridListAdapter divides by this to count rows, so 7 trades become (7 + 2) / 3 = 3 rows.
	 */
	private static final int NUM_COL = 3;
	private List<TradeInfo> mTrades;

	public BegGridAdapter(List<TradeInfo> trades) {
		super(NUM_COL);
		mTrades = trades;
	}

	@Override
	public int getEntireCount() {
		return mTrades.size();
	}

	@Override
	public Object getSingleItem(int position) {
		return mTrades.get(position);
	}

	@Override
	public View getSingleView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new cell is inflated once and its child views are cached on its tag. A recycled cell
		// reads them back instead of calling findViewById again.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_beg, parent, false);
			vh = new ViewHolder();
			vh.portrait = (FramePhoto) convertView
					.findViewById(R.id.like_portrait);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.price = (TextView) convertView.findViewById(R.id.price);
			vh.status = (ImageView) convertView.findViewById(R.id.status);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TradeInfo trade = mTrades.get(position);
		vh.portrait.setPortrait(trade.portrait);
		vh.portrait.setBackground(trade.decorUrlPortrait);
		// The number is joined to R.string.price, so a price of 20 shows "20" followed by that
		// string.
		vh.price.setText(String.valueOf(trade.price)
				+ convertView.getContext().getString(R.string.price));
		vh.name.setText(trade.name);
		// Only MALE gets the male icon. Every other gender value shows the female icon.
		vh.name.setCompoundDrawablesWithIntrinsicBounds(
				(trade.gender == UserInfo.Gender.MALE) ? R.drawable.ic_male
						: R.drawable.ic_female, 0, 0, 0);
		// Each case sets visibility explicitly, because a recycled cell may still show the badge
		// of the trade it held before.
		switch (trade.status) {
		case COLLECTING:
			vh.status.setVisibility(View.GONE);
			break;
		case FULL:
			vh.status.setVisibility(View.VISIBLE);
			vh.status.setImageResource(R.drawable.ic_beg_involved);
			break;
		case OVER:
			vh.status.setVisibility(View.VISIBLE);
			vh.status.setImageResource(R.drawable.ic_beg_finished);
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		public FramePhoto portrait;
		public TextView name;
		public TextView price;
		public ImageView status;
	}
}
