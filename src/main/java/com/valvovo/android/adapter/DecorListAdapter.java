/*
 * Shows decor items in a three-column grid through GridListAdapter. Each cell has an image and a
 * buy control whose look depends on whether the user owns the decor and whether its did matches
 * the one set by setUsed. Taps on the image or the button go to an optional OnDecorListener along
 * with the DecorInfo.
 */
package com.valvovo.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.DecorInfo;
import com.valvovo.android.utils.UILUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DecorListAdapter extends GridListAdapter {
	private static final int DECOR_COLUMNS = 3;
	private List<DecorInfo> mDecors;
	private OnDecorListener mOnDecorListener;
	/**
	 * The did of the decor in use, compared against each owned decor in bind. While it is null, no
	 * owned decor counts as in use.
	 */
	private String mUsedDid;

	public interface OnDecorListener {
		public void onImageClick(DecorInfo decor);

		public void onBuyClick(DecorInfo decor);
	}

	public DecorListAdapter(List<DecorInfo> decors) {
		super(DECOR_COLUMNS);
		mDecors = decors;
	}

	/**
	 * Only stores the id. Cells show the change the next time they are bound.
	 */
	public void setUsed(String did) {
		mUsedDid = did;
	}

	@Override
	public int getEntireCount() {
		return mDecors.size();
	}

	@Override
	public Object getSingleItem(int position) {
		return mDecors.get(position);
	}

	@Override
	public View getSingleView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_decor, parent, false);
			vh = getViewHoder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		bind(vh, mDecors.get(position));
		return convertView;
	}

	private void bind(ViewHolder vh, final DecorInfo decor) {
		ImageLoader.getInstance().displayImage(decor.url, vh.image,
				UILUtils.getPhotoOptions());
		// There are three states. An owned decor in use hides the button and shows the bought
		// marker. An owned decor not in use shows a green button with the bought text. A decor not
		// owned shows an orange button reading the price plus the coin string, so a price of 50
		// reads "50" followed by that string.
		if (decor.own) {
			// Calling equals on decor.did means an owned decor needs a non-null did. A null
			// mUsedDid simply never matches.
			if (decor.did.equals(mUsedDid)) {
				vh.buy.setVisibility(View.GONE);
				vh.bought.setVisibility(View.VISIBLE);
			} else {
				vh.buy.setBackgroundResource(R.drawable.bg_btn_decor_green);
				vh.buy.setVisibility(View.VISIBLE);
				vh.bought.setVisibility(View.GONE);
				vh.buy.setText(R.string.bought);
			}
		} else {
			vh.buy.setBackgroundResource(R.drawable.bg_btn_decor_orange);
			vh.buy.setVisibility(View.VISIBLE);
			vh.bought.setVisibility(View.GONE);
			vh.buy.setText(String.valueOf(decor.price)
					+ vh.buy.getContext().getString(R.string.coin));
		}
		// Both listeners are rebound on every bind and capture this decor, so a recycled cell
		// reports the item it shows now. The buy button also fires for owned decors, and the
		// listener decides what that tap means.
		vh.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDecorListener != null)
					mOnDecorListener.onImageClick(decor);
			}
		});
		vh.buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDecorListener != null)
					mOnDecorListener.onBuyClick(decor);
			}
		});
	}

	/**
	 * Each child view is found once per inflated cell. bought stays a plain View because only its
	 * visibility is changed.
	 */
	private ViewHolder getViewHoder(View v) {
		ViewHolder vh = new ViewHolder();
		vh.image = (ImageView) v.findViewById(R.id.image);
		vh.buy = (TextView) v.findViewById(R.id.btn_buy);
		vh.bought = v.findViewById(R.id.bought);
		return vh;
	}

	public void setOnDecorListener(OnDecorListener l) {
		mOnDecorListener = l;
	}

	private class ViewHolder {
		public ImageView image;
		public TextView buy;
		public View bought;
	}
}
