/*
 * Backs a list with one row per comment, inflating item_comment rows and caching their child views
 * in a ViewHolder stored on the row's tag. getView fetches or creates that holder, and bind fills
 * it from the comment at the row's position. A tap on the portrait is passed to an optional
 * OnPortraitClickListener together with the row position and the comment.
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
import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.utils.UILUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommentInfo> mComments;
	private OnPortraitClickListener mOnPortraitClickListener;

	public CommentAdapter(Context cx, List<CommentInfo> comments) {
		mComments = comments;
		mContext = cx;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means a fresh row, which needs inflating and a new holder. A recycled
		// row already carries its holder as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_comment, parent, false);
			vh = makeViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bind(vh, position);
		// A new listener is set on every bind because rows are recycled. The captured final
		// position makes the tap report the comment shown now, not the one the row first held.
		vh.portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after rows were built still
				// receives their taps.
				if (mOnPortraitClickListener != null)
					mOnPortraitClickListener.onPortraitClick(position,
							mComments.get(position));
			}
		});
		return convertView;
	}

	private void bind(ViewHolder vh, int position) {
		CommentInfo info = mComments.get(position);
		// A reply puts the reply_sb text, formatted with replyName, in front of the comment
		// content. A plain comment shows only the content.
		if (info.isReply)
			vh.content.setText(mContext.getString(R.string.reply_sb,
					info.replyName) + info.content);
		else
			vh.content.setText(info.content);
		vh.name.setText(info.name);
		// Only FEMALE gets the female icon. Any other value, including null, shows the male icon.
		if (info.gender == UserInfo.Gender.FEMALE)
			vh.name.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_female, 0, 0, 0);
		else
			vh.name.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_male, 0, 0, 0);
		// The floor number starts at 1: position 0 shows "1" followed by the floor string.
		vh.floor.setText(String.valueOf(position + 1)
				+ mContext.getString(R.string.floor));
		vh.time.setText(info.timeText);
		// Universal Image Loader loads the portrait URL into the view using the shared portrait
		// display options.
		ImageLoader.getInstance().displayImage(info.portrait, vh.portrait,
				UILUtils.getPortraitOptions());
	}

	/**
	 * Looks up each child view once per inflated row, so later binds avoid findViewById.
	 */
	private ViewHolder makeViewHolder(View v) {
		ViewHolder vh = new ViewHolder();
		vh.content = (TextView) v.findViewById(R.id.content);
		vh.name = (TextView) v.findViewById(R.id.comment_name);
		vh.time = (TextView) v.findViewById(R.id.comment_time);
		vh.portrait = (ImageView) v.findViewById(R.id.comment_portrait);
		vh.floor = (TextView) v.findViewById(R.id.floor);
		return vh;
	}

	public void setOnPortraitClickListener(OnPortraitClickListener l) {
		mOnPortraitClickListener = l;
	}

	public interface OnPortraitClickListener {
		public void onPortraitClick(int position, CommentInfo comment);
	}

	private class ViewHolder {
		public TextView content;
		public TextView name;
		public TextView time;
		public ImageView portrait;
		public TextView floor;
	}
}
