/*
 * Binds rows for the user's own trades, using TradeBaseAdapter with the item_me_trade layout. bind
 * first lets the base class fill the shared fields, then sets a status background and shows either
 * a beg icon or progress views. getViewHolder creates the subclass holder and looks up the two
 * extra views.
 */
package com.valvovo.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.TradeInfo;

import java.util.List;

public class MeTradeAdapter extends TradeBaseAdapter {

	public MeTradeAdapter(Context cx, List<TradeInfo> trades) {
		super(cx, trades, R.layout.item_me_trade);
	}

	@Override
	protected void bind(BaseViewHolder holder, int position) {
		ViewHolder vh = (ViewHolder) holder;
		// The base fields are filled first, and then the views specific to this layout.
		super.bind(vh, position);
		TradeInfo info = mTrades.get(position);
		// OVER gets the over background. Any other status gets the collecting background.
		vh.status.setBackgroundResource((info.status == TradeInfo.Status.OVER) ? R.drawable.wd_over
				: R.drawable.wd_collecting);
		// Beg trades show the beg icon and hide the progress bar and its text. Other types hide
		// the icon and show the progress text.
		if (info.type == TradeInfo.Type.BEG) {
			vh.beg.setVisibility(View.VISIBLE);
			vh.pbarText.setVisibility(View.INVISIBLE);
			vh.pbar.setVisibility(View.INVISIBLE);
		} else {
			vh.beg.setVisibility(View.INVISIBLE);
			vh.pbarText.setVisibility(View.VISIBLE);
		}
		// The icon image is set in every case, inactive when the trade is over and active
		// otherwise, even while the icon is hidden.
		if (info.status == TradeInfo.Status.OVER)
			vh.beg.setImageResource(R.drawable.ic_trade_beg_inactive);
		else
			vh.beg.setImageResource(R.drawable.ic_trade_beg_active);
	}

	@Override
	protected BaseViewHolder getViewHolder(View v) {
		// Only status and beg are looked up here. The other holder fields belong to
		// BaseViewHolder.
		ViewHolder vh = new ViewHolder();
		vh.status = v.findViewById(R.id.status);
		vh.beg = (ImageView) v.findViewById(R.id.beg);
		return vh;
	}

	private class ViewHolder extends BaseViewHolder {
		public View status;
		public ImageView beg;
	}
}
