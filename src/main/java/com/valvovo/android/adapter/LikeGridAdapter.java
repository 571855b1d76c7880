/*
 * Shows likes as grid cells through GridListAdapter, with the number of columns chosen by the
 * caller. Each cell shows a framed portrait with a decor background and the name with a gender
 * icon.
 */
package com.valvovo.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.LikeInfo;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.widgets.FramePhoto;

import java.util.List;

public class LikeGridAdapter extends GridListAdapter {
	private List<LikeInfo> mLikes;

	/**
	 * colNum is the divisor GridListAdapter uses for rows and cell indexes, so it must be
	 * positive.
	 */
	public LikeGridAdapter(int colNum, List<LikeInfo> likes) {
		super(colNum);
		mLikes = likes;
	}

	@Override
	public int getEntireCount() {
		return mLikes.size();
	}

	@Override
	public Object getSingleItem(int position) {
		return mLikes.get(position);
	}

	@Override
	public View getSingleView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates item_like once per new cell and caches the portrait and name views on its tag.
		// Recycled cells reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_like, parent, false);
			vh = new ViewHolder();
			vh.portrait = (FramePhoto) convertView
					.findViewById(R.id.like_portrait);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		LikeInfo like = mLikes.get(position);
		vh.portrait.setPortrait(like.portrait);
		vh.portrait.setBackground(like.decorPortrait);
		vh.name.setText(like.name);
		// Only MALE gets the male icon. Every other gender value shows the female icon.
		vh.name.setCompoundDrawablesWithIntrinsicBounds(
				(like.gender == UserInfo.Gender.MALE) ? R.drawable.ic_male
						: R.drawable.ic_female, 0, 0, 0);
		return convertView;
	}

	private class ViewHolder {
		public FramePhoto portrait;
		public TextView name;
	}
}
