/*
 * Turns a flat list of cells into rows for a list view. Subclasses supply the flat count, the
 * items and one view per cell. This class reports the number of rows and builds one horizontal
 * LinearLayout per row, giving its children equal weight. Unused slots in the last row get empty
 * ImageViews tagged "empty", and the spacing values become margins between rows and columns. Cell
 * taps go to an optional OnCellListener with the flat index and the item.
 */
package com.valvovo.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class GridListAdapter extends BaseAdapter {
	private int mColNum;
	private int mHorizontalSpacing;
	private int mVerticalSpacing;
	private OnCellListener mOnCellListener;

	public abstract int getEntireCount();

	public abstract Object getSingleItem(int position);

	public abstract View getSingleView(int position, View convertView,
			ViewGroup parent);

	public GridListAdapter(int colNum) {
		mColNum = colNum;
	}

	/**
	 * Margins are applied in getView, so a new spacing shows only on rows bound afterwards.
	 */
	public void setHorizontalSpacing(int horizontalSpacing) {
		mHorizontalSpacing = horizontalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		mVerticalSpacing = verticalSpacing;
	}

	@Override
	public int getCount() {
		// This is ceiling division. With 3 columns, 7 cells give (7 + 2) / 3 = 3 rows and 0 cells
		// give 0 rows. The column count must be positive.
		return (getEntireCount() + mColNum - 1) / mColNum;
	}

	@Override
	public Object getItem(int position) {
		// A row's item is a list of up to mColNum cells. The last row can be shorter: with 7 cells
		// and 3 columns, row 2 holds only index 6.
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < mColNum; i++) {
			int index = mColNum * position + i;
			if (index >= getEntireCount())
				break;
			list.add(getSingleItem(index));
		}
		return list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout layout;
		if (convertView == null) {
			// A new LinearLayout is horizontal by default, so its children sit side by side as
			// columns.
			layout = new LinearLayout(parent.getContext());
			layout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT));
		} else {
			layout = (LinearLayout) convertView;
		}
		for (int i = 0; i < mColNum; i++) {
			// This is the flat cell index. With 3 columns, row 2 column 1 maps to index 7.
			final int index = mColNum * position + i;
			// A zero width with weight 1 splits the row equally among all columns, placeholders
			// included, so cells line up with the rows above.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			// The first row gets no top margin and the first column no left margin, so spacing
			// appears only between cells.
			if (position != 0)
				lp.topMargin = mVerticalSpacing;
			if (i != 0)
				lp.leftMargin = mHorizontalSpacing;
			View childConvert = layout.getChildAt(i);
			View v;
			if (index < getEntireCount()) {
				// A placeholder cannot serve as a cell view, so null is passed instead and the
				// subclass inflates a fresh one.
				if (childConvert != null && childConvert.getTag() instanceof String
						&& "empty".equals(childConvert.getTag()))
					v = getSingleView(index, null, layout);
				else
					v = getSingleView(index, childConvert, layout);
				// The listener captures the flat index, so the tap reports the right cell after
				// the row is recycled.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnCellListener != null)
							mOnCellListener.onCellClick(index,
									getSingleItem(index));
					}
				});
			} else {
				// A placeholder keeps the empty column's weighted width. Its "empty" tag lets the
				// next bind recognise it and not pass it to getSingleView.
				v = new ImageView(parent.getContext());
				v.setTag("empty");
			}
			// The child is swapped only when getSingleView returned a different view. A reused
			// child stays in place and takes this row's margins.
			if (childConvert == null)
				layout.addView(v, i, lp);
			else if (childConvert != v) {
				layout.removeViewAt(i);
				layout.addView(v, i, lp);
			} else {
				v.setLayoutParams(lp);
			}
		}
		return layout;
	}

	public void setOnCellListener(OnCellListener l) {
		mOnCellListener = l;
	}

	public interface OnCellListener {
		public void onCellClick(int index, Object cell);
	}
}
