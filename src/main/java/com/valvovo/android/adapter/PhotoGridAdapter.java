/*
 * Shows photos as grid cells for GridListAdapter, which receives the column count, while this
 * class supplies only the item count, the item and the single-cell view. Each cell loads the photo
 * through ImageLoader and sets a stamp background from the photo's review status.
 */
package com.valvovo.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvovo.android.R;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.utils.UILUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoGridAdapter extends GridListAdapter {

	private List<PhotoInfo> mPhotos;

	public PhotoGridAdapter(int colNum, List<PhotoInfo> photos) {
		super(colNum);
		mPhotos = photos;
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

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_grid_photo, parent,
					false);

			vh = new ViewHolder();
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			// Kept as a plain View since only its background is changed.
			vh.pass = convertView.findViewById(R.id.pass);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		PhotoInfo photo = mPhotos.get(position);

		ImageLoader.getInstance().displayImage(photo.url, vh.image,
				UILUtils.getPhotoOptions());
		// VALID and INDETERMINATE get their stamps; any other status, including null, sets
		// resource 0, which removes the background so a recycled cell drops an old stamp.
		if (photo.status == PhotoInfo.Status.VALID)
			vh.pass.setBackgroundResource(R.drawable.ic_pass_stamp);
		else if (photo.status == PhotoInfo.Status.INDETERMINATE)
			vh.pass.setBackgroundResource(R.drawable.ic_unchecked_stamp);
		else
			vh.pass.setBackgroundResource(0);

		return convertView;
	}

	private class ViewHolder {
		public ImageView image;
		public View pass;
	}

}
