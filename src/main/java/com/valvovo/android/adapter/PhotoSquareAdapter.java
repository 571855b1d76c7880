/*
 * Shows photos with their owner's name and gender icon as cells for GridListAdapter, which
 * receives the column count. The inflater is built once from the constructor's context and reused
 * for each new cell. Recycled cells reuse the ViewHolder kept in their tag.
 */
package com.valvovo.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.widgets.FramePhoto;

import java.util.List;

public class PhotoSquareAdapter extends GridListAdapter{

	private List<PhotoInfo> mPhotos;
	private LayoutInflater mInflater;
	
	public PhotoSquareAdapter(Context cx, int colNum, List<PhotoInfo> photos) {
		super(colNum);
		mPhotos = photos;
		mInflater = LayoutInflater.from(cx);
	}

	@Override
	public int getEntireCount() {
		return mPhotos.size();
	}

	@Override
	public Object getSingleItem(int position) {
		return mPhotos.get(position);
	}

	@Override
	public View getSingleView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_square_photo, parent, false);
			vh = getViewHolder(convertView);
			convertView.setTag(vh);
		} 
		else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		// The decor background and the image url are passed to FramePhoto on every call, whether
		// the cell is new or recycled.
		vh.image.setBackground(mPhotos.get(position).decorUrlPhoto);
		vh.image.setImage(mPhotos.get(position).url);
		vh.text.setText(mPhotos.get(position).name);
		// Any gender other than FEMALE, null included, gets the male icon, placed left of the
		// name.
		vh.text.setCompoundDrawablesWithIntrinsicBounds(mPhotos.get(position).gender == UserInfo.Gender.FEMALE ? 
				R.drawable.ic_female : R.drawable.ic_male, 0, 0, 0);
		return convertView;
	}
	
	private ViewHolder getViewHolder(View v){
		ViewHolder vh = new ViewHolder();
		vh.image = (FramePhoto)v.findViewById(R.id.photo);
		vh.text = (TextView)v.findViewById(R.id.name);
		return vh;
	}
	
	
	private class ViewHolder{
		public FramePhoto image;
		public TextView text;
	}
}
