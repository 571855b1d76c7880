package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvovo.android.R;

/**
 * One welcome page, the layout given by the "layout" argument. Only the last page has btn_enter,
 * which closes the welcome screen.
 */
public class WelcomeFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getArguments().getInt("layout"), container, false);
        View enter = root.findViewById(R.id.btn_enter);
        if (enter != null) {
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        return root;
    }
}
