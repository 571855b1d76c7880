/*
 * Help screen with three buttons: back pops the back stack, tutorial swaps in the tutorial screen,
 * and popularity shows an explanation dialog. The last two also log an analytics event through
 * MobclickAgent after acting.
 */
package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvovo.android.R;
import com.valvovo.android.utils.UmengUtils;
import com.umeng.analytics.MobclickAgent;

public class HelpFragment extends BaseFragment implements View.OnClickListener {
    private View mBtnBack;
    private View mBtnPopularity;
    private View mBtnTutorial;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_help, container, false);
        initViews(root);

        return root;
    }

    /**
     * All three buttons share this fragment as listener, and onClick tells them apart by id.
     */
    private void initViews(View v) {
        mBtnBack = v.findViewById(R.id.btn_back);
        mBtnPopularity = v.findViewById(R.id.popularity);
        mBtnTutorial = v.findViewById(R.id.tutorial);

        mBtnBack.setOnClickListener(this);
        mBtnTutorial.setOnClickListener(this);
        mBtnPopularity.setOnClickListener(this);
    }

    private void startTutorialFragment() {
        Fragment frag = new TutorialFragment();
        // replace takes this screen's view away while the tutorial shows, and addToBackStack lets
        // back bring the help screen back.
        getFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(android.R.id.content, frag)
                .addToBackStack(null)
                .commit();

        MobclickAgent.onEvent(getActivity(), UmengUtils.SETTINGS_TUTORIAL);
    }

    private void showPopularity() {
        // The dialog gets text only, with hideCancel and no listener, so it just shows the
        // explanation.
        AlertDialogFragment.create()
                .hideCancel()
                .setText(R.string.popularity_declairity)
                .show(getFragmentManager(), "popularity");

        MobclickAgent.onEvent(getActivity(), UmengUtils.SETTINGS_POPULARITY);
    }

    @Override
    public void onClick(View v) {
        // An id other than these three does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.tutorial:
                startTutorialFragment();
                break;
            case R.id.popularity:
                showPopularity();
                break;
        }
    }
}
