package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.utils.ToastUtils;

public class AboutFragment extends BaseFragment {
    /**
     * The tap count lives only in this fragment instance, so a new instance starts again at zero.
     */
    private int mCountSuperMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        TextView textVersion = (TextView)root.findViewById(R.id.version);
        textVersion.setText(getActivity().getString(R.string.app_name) + ParamsCache.getVersionName());
        TextView textQq = (TextView)root.findViewById(R.id.qq);
        textQq.setText(getString(R.string.about_qq)
                + Prefs.getString(getActivity(), Prefs.QQ, getString(R.string.default_qq)));
        root.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        root.findViewById(R.id.copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCountSuperMode++;
                // Equality rather than >= means the preference write and toast happen once, on
                // exactly the fifth tap; later taps only keep counting.
                if(mCountSuperMode == 5){
                    Prefs.set(getActivity(), Prefs.SUPERMODE, true);
                    ToastUtils.show("Switch to super mode. Turn it off by relaunch the app.");
                }
            }
        });
        return root;
    }
}
