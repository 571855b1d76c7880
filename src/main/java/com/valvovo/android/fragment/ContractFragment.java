/*
 * Shows the user agreement layout, with a back button that pops the fragment back stack.
 */
package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvovo.android.R;

/**
 * The user agreement, opened from the signup screen; back returns there.
 */
public class ContractFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_contract, container, false);
        root.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top back-stack entry, so the button closes this page only when it was
                // added with addToBackStack.
                getFragmentManager().popBackStack();
            }
        });
        return root;
    }
}
