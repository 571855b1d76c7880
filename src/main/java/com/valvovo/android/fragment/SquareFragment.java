/*
 * Shows a tabbed screen: a radio group and a ViewPager that follow each other, a banner set up
 * from a stored JSON preference, and two hint bubbles. Checking a radio button moves the pager,
 * and selecting a page checks the matching button. Both listeners use TAB_IDS as the map between
 * button ids and page positions. The banner is read once, when the view is created. A
 * feedback-type banner also syncs the feedback conversation to decide whether to show a "new"
 * marker. A banner click asks for sign-in when no uid is cached; otherwise it opens feedback or a
 * web page, depending on the banner type.
 */
package com.valvovo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvovo.android.FeedbackActivity;
import com.valvovo.android.MainActivity;
import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.WebActivity;
import com.valvovo.android.adapter.SquarePagerAdapter;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.pojo.BannerInfo;
import com.valvovo.android.utils.CommonUtils;
import com.valvovo.android.widgets.BubbleView;
import com.valvovo.android.widgets.BubbleView.Direction;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;

import java.util.List;

import org.json.JSONObject;

public class SquareFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Array order is page order: position 0 is hot, 1 is new, 2 is user. onPageSelected indexes
     * this array by position, so a pager page beyond index 2 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] TAB_IDS = new int[] { R.id.radio_hot, R.id.radio_new, R.id.radio_user };

    private View mBanner;
    private TextView mTextBanner;
    private View mBannerNew;

    private RadioGroup mRadioGroup;
    private ViewPager mPager;
    private SquarePagerAdapter mAdapter;
    /**
     * Set only by updateBanner, and only when a banner JSON is stored; onClick reads its type.
     */
    private BannerInfo mBannerInfo;

    /**
     * Both bubbles stay non-null until the first page selection closes them.
     */
    private BubbleView mBubblePlus;
    private BubbleView mBubbleTrade;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_square, container, false);
        mBanner = root.findViewById(R.id.banner);
        mBanner.setOnClickListener(this);
        mTextBanner = (TextView) root.findViewById(R.id.text_banner);
        mBannerNew = root.findViewById(R.id.banner_new);
        mRadioGroup = (RadioGroup) root.findViewById(R.id.pager_group);

        mPager = (ViewPager) root.findViewById(R.id.square_pager);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // CommonUtils.index maps the checked button id to its page position. For example,
                // radio_new maps to 1. The pager then reports the change back through
                // onPageSelected, which checks the button that is already checked.
                mPager.setCurrentItem(CommonUtils.index(TAB_IDS, checkedId), true);
            }
        });

        // The child fragment manager nests the page fragments inside this fragment's lifecycle.
        mAdapter = new SquarePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mRadioGroup.check(TAB_IDS[position]);
                // The bubbles are closed on the first page change and nulled, so later page
                // changes skip this step.
                if (mBubblePlus != null) {
                    mBubblePlus.close();
                    mBubblePlus = null;
                }
                if (mBubbleTrade != null) {
                    mBubbleTrade.close();
                    mBubbleTrade = null;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Must run after mBanner, mTextBanner and mBannerNew have been looked up, because
        // updateBanner writes to all three.
        updateBanner();

        mBubblePlus = new BubbleView(getActivity(), Direction.UP, 2, getString(R.string.bubble_plus))
                .mark("plus", 1)
                .addTo(root.getRootView(), Direction.RIGHT, 10, Direction.UP, 50);
        mBubbleTrade = new BubbleView(getActivity(), Direction.DOWN, 2, getString(R.string.bubble_trade))
                .mark("trade", 1)
                .addTo(root.getRootView(), Direction.LEFT, 20, Direction.DOWN, 0);

        return root;
    }

    @Override
    public void refresh(boolean spinner) {
        // Delegates to the pager adapter; the spinner flag is not used here.
        mAdapter.refresh();
    }

    private void updateBanner() {
        JSONObject json = Prefs.getJSONObject(getActivity(), Prefs.BANNER);
        // With no stored JSON, the banner keeps the visibility it has in the layout, and
        // mBannerInfo stays null.
        if (json != null) {
            mBannerInfo = new BannerInfo(json);
            if (mBannerInfo.show) {
                mBanner.setVisibility(View.VISIBLE);
                mTextBanner.setText(mBannerInfo.text);

                if (mBannerInfo.type == BannerInfo.Type.FEEDBACK) {
                    updateFeedback();
                }

            } else {
                mBanner.setVisibility(View.GONE);
            }
        }
    }

    private void updateFeedback() {
        final FeedbackAgent fba = new FeedbackAgent(getActivity());
        fba.getDefaultConversation().sync(new SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replyList) {

            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                // Counts every reply in the default conversation, not just the ones in this
                // callback.
                int size = fba.getDefaultConversation().getReplyList().size();
                // The sync can finish after the view is gone; this check keeps the marker from
                // being touched then.
                if (isViewCreated()) {
                    // FEEDBACK_COUNT defaults to -1 when never saved. So with 3 replies and no
                    // saved value the marker shows; with 3 saved and 3 replies it hides; with 0
                    // replies it always hides.
                    if (size != 0 && Prefs.getInt(getActivity(), Prefs.FEEDBACK_COUNT, -1) != size) {
                        mBannerNew.setVisibility(View.VISIBLE);
                    } else {
                        mBannerNew.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Users without a cached uid are sent to sign-in instead of the banner target.
        if (ParamsCache.getUid() == null) {
            ((MainActivity) getActivity()).trySignin(true);
        } else {
            if (mBannerInfo.type == BannerInfo.Type.FEEDBACK) {
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                // The marker is cleared as soon as the feedback screen is opened. Banner types
                // other than FEEDBACK and WEB do nothing on click.
                mBannerNew.setVisibility(View.GONE);
            } else if (mBannerInfo.type == BannerInfo.Type.WEB) {
                Intent i = new Intent(getActivity(), WebActivity.class);
                i.putExtra("url", mBannerInfo.url);
                startActivity(i);
            }
        }
    }
}
