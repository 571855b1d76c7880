/*
 * Shows a ranked user list in item_square_user rows, with name, gender icon, popularity count,
 * rank number and portrait. Rows are inflated only when no recycled view is offered, and their
 * child views are cached in a ViewHolder kept as the row's tag.
 */
package com.valvovo.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.widgets.FramePhoto;

import java.util.List;

public class UserSquareAdapter extends BaseAdapter{

	private List<UserInfo> mUsers;
	
	public UserSquareAdapter(List<UserInfo> users) {
		mUsers = users;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_square_user, parent,false);
			vh = getViewHolder(convertView);
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder)convertView.getTag();
		bind(vh, position);
		return convertView;
	}

	private void bind(ViewHolder vh, int position){
		
		UserInfo info = mUsers.get(position);
		vh.name.setText(info.name);
		// Any gender other than FEMALE, including null, gets the male icon.
		vh.name.setCompoundDrawablesWithIntrinsicBounds(info.gender == UserInfo.Gender.FEMALE ? 
				R.drawable.ic_female : R.drawable.ic_male, 0, 0, 0);
		vh.popularity.setText(String.valueOf(info.popularity));
		// The rank comes from the list position, not from the user record, so the list order is
		// the ranking shown; position 0 is shown as 1.
		vh.rank.setText(String.valueOf(position + 1));
		
		int id;
		// Positions 0, 1 and 2 each get their own popularity icon; from position 3 on, all rows
		// share the plain one.
		switch(position){
		case 0:
			id = R.drawable.ic_user_popularity_small_1;
			break;
		case 1:
			id = R.drawable.ic_user_popularity_small_2;
			break;
		case 2:
			id = R.drawable.ic_user_popularity_small_3;
			break;
		default:
			id = R.drawable.ic_user_popularity_small;
		}
		
		// The icon goes in the top slot, the second of the four drawable arguments, so it sits
		// above the popularity number.
		vh.popularity.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
		// Portrait and decor background are passed to FramePhoto on every bind, whether the row is
		// new or recycled.
		vh.portrait.setPortrait(info.portrait);
		vh.portrait.setBackground(info.decorUrlPortrait);
	}
	
	private ViewHolder getViewHolder(View v){
		ViewHolder vh = new ViewHolder();
		vh.name = (TextView)v.findViewById(R.id.name);
		vh.popularity = (TextView)v.findViewById(R.id.popularity);
		vh.rank = (TextView)v.findViewById(R.id.rank);
		vh.portrait = (FramePhoto)v.findViewById(R.id.portrait);
		return vh;
	}
	
	private class ViewHolder{
		public TextView name;
		public TextView popularity;
		public TextView rank;
		public FramePhoto portrait;
	}

}
