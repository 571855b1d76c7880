/*
 * A two-tab trade screen, with a radio group and a ViewPager kept in step through TAB_IDS. The
 * pages come from TradePagerAdapter on the child fragment manager, and refresh is passed on to
 * that adapter.
 */
package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.valvovo.android.R;
import com.valvovo.android.adapter.TradePagerAdapter;
import com.valvovo.android.utils.CommonUtils;

public class TradeFragment extends BaseFragment {
    /**
     * Array order is page order: 0 is new, 1 is past. onPageSelected indexes this array by
     * position.
     */
    private static final int[] TAB_IDS = new int[] { R.id.radio_new, R.id.radio_past };

    private RadioGroup mRadioGroup;
    private ViewPager mPager;
    private TradePagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trade, container, false);
        mRadioGroup = (RadioGroup) root.findViewById(R.id.pager_group);
        mPager = (ViewPager) root.findViewById(R.id.trade_pager);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // CommonUtils.index turns the checked id into a page position, for example
                // radio_past into 1.
                mPager.setCurrentItem(CommonUtils.index(TAB_IDS, checkedId), true);
            }
        });

        mAdapter = new TradePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mRadioGroup.check(TAB_IDS[position]);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return root;
    }

    @Override
    public void refresh(boolean showSpinner) {
        // The showSpinner flag is ignored; the adapter decides how its pages refresh.
        mAdapter.refresh();
    }
}
