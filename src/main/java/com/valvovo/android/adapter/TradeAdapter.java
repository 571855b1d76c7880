/*
 * Binds trades to item_trade rows on top of TradeBaseAdapter, which inflates the row and fills the
 * shared progress, content, price and time views. This class adds holder fields for the portrait,
 * name, involved badge and panel, and colors the row by status and price.
 */
package com.valvovo.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.widgets.FramePhoto;

import java.util.List;

public class TradeAdapter extends TradeBaseAdapter{
	
	public TradeAdapter(Context cx, List<TradeInfo> trades) {
		super(cx, trades, R.layout.item_trade);
	}

	@Override
	protected void bind(BaseViewHolder vholder, int p) {
		ViewHolder vh = (ViewHolder) vholder;
		// Shared views are filled by the base first; this method then adds the row-specific parts,
		// including the price color the base leaves alone.
		super.bind(vh, p);
		TradeInfo info = mTrades.get(p);
		
		vh.name.setText(info.name);
		vh.name.setCompoundDrawablesWithIntrinsicBounds(info.gender == UserInfo.Gender.FEMALE ? 
				R.drawable.ic_female : R.drawable.ic_male, 0, 0, 0);
		vh.involved.setVisibility(info.involved ? View.VISIBLE : View.GONE);
		vh.portrait.setPortrait(info.portrait);
		vh.portrait.setBackground(info.decorUrlPortrait);
		// An OVER trade gets the gray panel and muted colors; every other status takes the white
		// panel.
		if(info.status == TradeInfo.Status.OVER){
			vh.layout.setBackgroundResource(R.drawable.bg_panel_gray);
			vh.involved.setBackgroundColor(getContext().getResources().getColor(R.color.dark_gray));
			vh.price.setTextColor(getContext().getResources().getColor(R.color.text_name));
		}
		else{
			vh.layout.setBackgroundResource(R.drawable.bg_panel_white);
			vh.involved.setBackgroundColor(getContext().getResources().getColor(R.color.orange));
			int colorId;
			// Price picks a color band with inclusive upper bounds: 15 gives trade_1, 30 gives
			// trade_2, 45 gives trade_3 and 46 gives trade_4.
			if(info.price <= 15)
				colorId = R.color.trade_1;
			else if(info.price <= 30)
				colorId = R.color.trade_2;
			else if(info.price <= 45)
				colorId = R.color.trade_3;
			else
				colorId = R.color.trade_4;
			vh.price.setTextColor(getContext().getResources().getColor(colorId));
		}
		
	}
	
	@Override
	protected BaseViewHolder getViewHolder(View v){
		ViewHolder vh = new ViewHolder();
		vh.portrait = (FramePhoto)v.findViewById(R.id.portrait);
		vh.name = (TextView)v.findViewById(R.id.name);
		vh.involved = (TextView)v.findViewById(R.id.involved);
		vh.layout = v.findViewById(R.id.layout_trade_item);
		return vh;
	}
	
	
	private class ViewHolder extends BaseViewHolder{
		public FramePhoto portrait;
		public TextView name;
		public TextView involved;
		public View layout;
	}

}
