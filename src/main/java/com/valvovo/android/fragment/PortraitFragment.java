/*
 * Shows a full-screen image loaded from the "url" argument, using the portrait display options.
 * Tapping anywhere pops the back stack.
 */
package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvovo.android.R;
import com.valvovo.android.utils.UILUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PortraitFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_portrait, container, false);
		// The arguments must contain "url"; getArguments() is not checked for null.
		String url = getArguments().getString("url");
		ImageView v = (ImageView) root.findViewById(R.id.portrait);
		ImageLoader.getInstance().displayImage(url, v, UILUtils.getPortraitOptions());
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		return root;
	}
}
