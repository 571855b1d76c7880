/*
 * Binds a list of message records to rows of the item_msg layout. getView inflates a row only when
 * no recycled view is offered and caches its child views in a ViewHolder stored as the row's tag.
 * It then calls bind to fill every child from the record at that position. Each bind sets
 * visibility for the award, sign and pass views explicitly, so a recycled row keeps none of the
 * badges or stamps of the record it showed before.
 */
package com.valvovo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.MsgInfo;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.utils.UILUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MsgAdapter extends BaseAdapter{

	/**
	 * Kept as passed in, not copied, so the caller's later changes to it appear once the adapter
	 * is notified.
	 */
	private List<MsgInfo> mList;
	
	public MsgAdapter(List<MsgInfo> list){
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a record when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_msg, parent, false);
			vh = getViewHolder(convertView);
			// The tag lets a recycled row skip the findViewById lookups in getViewHolder.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bind(parent.getContext(), vh, position);
		return convertView;
	}
	
	private void bind(Context cx, ViewHolder vh, int p){
		
		MsgInfo msg = mList.get(p);
		
		vh.title.setText(msg.title);
		// A null content is shown as empty text.
		if(msg.content == null)
			vh.content.setText("");
		else
			vh.content.setText(msg.content);
		vh.count.setText(String.valueOf(msg.count));
		
		if(msg.showCoin){
			vh.sign.setVisibility(View.GONE);
			vh.award.setVisibility(View.VISIBLE);
			// A coin of zero or more gets a plus sign in front, e.g. 5 shows as "+" followed by
			// the award_coin text for 5; negative amounts get no prefix.
			if(msg.coin < 0)
				vh.award.setText(cx.getString(R.string.award_coin, msg.coin));
			else
				vh.award.setText("+" + cx.getString(R.string.award_coin, msg.coin));
		}
		else{
			vh.award.setVisibility(View.GONE);
			vh.sign.setVisibility(View.VISIBLE);
			// TRADE_FINISH reuses the SYS icon; PHOTO_VALID and any type not listed hide the sign
			// even though it was just made visible.
			switch(msg.type){
			case SYS:
				vh.sign.setBackgroundResource(R.drawable.ic_solid_sys);
				break;
			case LIKE:
				vh.sign.setBackgroundResource(R.drawable.ic_solid_heart);
				break;
			case COMMENT:
				vh.sign.setBackgroundResource(R.drawable.ic_solid_comment);
				break;
			case TRADE_ACCEPT:
				vh.sign.setBackgroundResource(R.drawable.ic_solid_ju);
				break;
			case OTHERS_COMMENT:
				vh.sign.setBackgroundResource(R.drawable.ic_hollow_comment);
				break;
			case OTHERS_LIKE:
				vh.sign.setBackgroundResource(R.drawable.ic_hollow_heart);
				break;
			case TRADE_FINISH:
				vh.sign.setBackgroundResource(R.drawable.ic_solid_sys);
				break;
			case PHOTO_VALID:
			default:
				vh.sign.setVisibility(View.GONE);
			}
		}
		
		// The pass stamp shows only for INDETERMINATE or VALID; a null or any other status hides
		// it.
		if(msg.photoStatus == null)
			vh.pass.setVisibility(View.GONE);
		else {
			vh.pass.setVisibility(View.VISIBLE);
			switch(msg.photoStatus){
			case INDETERMINATE:
				vh.pass.setBackgroundResource(R.drawable.ic_unchecked_stamp);
				break;
			case VALID:
				vh.pass.setBackgroundResource(R.drawable.ic_pass_stamp);
				break;
			default:
				vh.pass.setVisibility(View.GONE);
		    }
		}
		
		// The photo is requested on every bind, so the recycled view is pointed at this record's
		// image.
		ImageLoader.getInstance().displayImage(msg.imageUrl, vh.photo, 
				UILUtils.getPhotoOptions());
	}
	
	private ViewHolder getViewHolder(View v){
		ViewHolder vh = new ViewHolder();
		vh.title = (TextView)v.findViewById(R.id.title);
		vh.content = (TextView)v.findViewById(R.id.content);
		vh.photo = (ImageView)v.findViewById(R.id.photo); 
		vh.count = (TextView)v.findViewById(R.id.text_msg_num); 
		vh.award = (TextView)v.findViewById(R.id.award); 
		vh.sign = (ImageView)v.findViewById(R.id.sign); 
		vh.pass = (ImageView)v.findViewById(R.id.pass); 
		return vh;
	}
	
	
	private class ViewHolder{
		public TextView title;
		public TextView content;
		public TextView count;
		public TextView award;
		public ImageView photo;
		public ImageView sign;
		public ImageView pass;
	}
	
}
