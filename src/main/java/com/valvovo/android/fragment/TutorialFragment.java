package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvovo.android.R;
import com.valvovo.android.adapter.TutorialAdapter;
import com.valvovo.android.utils.ToastUtils;

/**
 * The tutorial images in a list; a tap on one closes the tutorial. With a true "toast" argument
 * the closing also tells where the tutorial can be found again. Arguments may be absent.
 */
public class TutorialFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ListView list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(new TutorialAdapter(getActivity()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                close();
            }
        });
        return root;
    }

    private void close() {
        getFragmentManager().popBackStack();
        if (getArguments() != null && getArguments().getBoolean("toast", false)) {
            ToastUtils.show(R.string.where_tutorial);
        }
    }
}
