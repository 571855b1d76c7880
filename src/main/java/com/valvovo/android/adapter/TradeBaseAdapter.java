/*
 * getView inflates the subclass's layout once per new row and stores the holder as the row's tag.
 * makeViewHolder asks the subclass for its holder and fills the shared fields into it. bind then
 * writes the shared trade data, and a subclass override calls it first, as TradeAdapter does.
 */
package com.valvovo.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.TradeInfo;

import java.util.List;

/**
 * Base for trade lists. The layout given by layoutId must contain pbar, pbar_text, content, price
 * and time, and the subclass supplies its holder.
 */
public abstract class TradeBaseAdapter extends BaseAdapter{
	
	private int mLayoutId;
	private Context mContext;
	/**
	 * Read by subclasses at the same positions in their own bind.
	 */
	protected List<TradeInfo> mTrades;

	public TradeBaseAdapter(Context cx, List<TradeInfo> trades, int layoutId) {
		super();
		mTrades = trades;
		mContext = cx;
		mLayoutId = layoutId;
	}
	
	public Context getContext(){
		return mContext;
	}

	@Override
	public int getCount() {
		return mTrades.size();
	}

	@Override
	public Object getItem(int position) {
		return mTrades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BaseViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
			vh = makeViewHolder(convertView);
			convertView.setTag(vh);
		}
		else
			vh = (BaseViewHolder) convertView.getTag();
		bind(vh, position);
		
		return convertView;
	}
	
	protected BaseViewHolder makeViewHolder(View v){
		// The subclass creates the holder so it can be its own subtype with extra fields; the
		// shared fields are set afterwards on that same object.
		BaseViewHolder vh = getViewHolder(v);
		vh.pbar = (ProgressBar)v.findViewById(R.id.pbar);
		vh.pbarText = (TextView)v.findViewById(R.id.pbar_text);
		vh.content = (TextView)v.findViewById(R.id.content);
		vh.price = (TextView)v.findViewById(R.id.price);
		vh.time = (TextView)v.findViewById(R.id.time);
		return vh;
	}
	
	protected abstract BaseViewHolder getViewHolder(View v);
	
	protected void bind(BaseViewHolder vh, int position){
		TradeInfo info = mTrades.get(position);
		// Max is set before progress so progress is clamped against the new maximum; e.g. finish 3
		// and entire 10 give a bar at 3 of 10 and the text "3/10".
		vh.pbar.setMax(info.entire);
		vh.pbar.setProgress(info.finish);
		vh.pbarText.setText(String.format("%d/%d", info.finish, info.entire));
		vh.content.setText(info.content);
		vh.time.setText(info.createText);
		vh.price.setText(info.price + getContext().getString(R.string.price));
		// Both branches set visibility, color and size, so a recycled row never keeps the other
		// state; INVISIBLE keeps the bar's space in the layout.
		if(info.status == TradeInfo.Status.OVER){
			vh.pbar.setVisibility(View.INVISIBLE);
			vh.pbarText.setTextColor(mContext.getResources().getColor(R.color.text_name));
			// getDimension already returns pixels, so the size is set in px units to avoid scaling
			// it a second time.
			vh.pbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					mContext.getResources().getDimension(R.dimen.text_xs));
		}
		else{
			vh.pbar.setVisibility(View.VISIBLE);
			vh.pbarText.setTextColor(mContext.getResources().getColor(R.color.white));
			vh.pbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
					mContext.getResources().getDimension(R.dimen.text_xxs));
		}
	}
	
	protected class BaseViewHolder{
		public ProgressBar pbar;
		public TextView pbarText;
		public TextView content;
		public TextView price;
		public TextView time;
	}
}
