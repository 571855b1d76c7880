/*
 * Shows a user profile: the signed-in user's own when no "uid" argument is given, otherwise the
 * given user's, called the secondary page here. A call to refresh fetches that user's details,
 * stores them in mUser and, if the view exists, bindViews fills the header and reveals the root
 * view, which initViews keeps hidden until then. A three-page ViewPager and a RadioGroup are kept
 * in step in both directions through PAGER_IDS. Clicks open the portrait viewer or photo maker,
 * the coin shop, or a beg flow that asks the server before launching PlusActivity. Activity
 * results carrying a "refresh" extra reload the profile.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.CoinActivity;
import com.valvovo.android.Constants;
import com.valvovo.android.MainActivity;
import com.valvovo.android.PlusActivity;
import com.valvovo.android.R;
import com.valvovo.android.adapter.MePagerAdapter;
import com.valvovo.android.network.CheckBegRequest;
import com.valvovo.android.network.CheckBegResponse;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ModifyUserRequest;
import com.valvovo.android.network.ModifyUserResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.UserDetailRequest;
import com.valvovo.android.network.UserDetailResponse;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.utils.CommonUtils;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.utils.UmengUtils;
import com.valvovo.android.widgets.FramePhoto;
import com.valvovo.android.widgets.WaitingSpinner;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tab radio ids in page order: index i here pairs with page i of the pager, both when a page
     * is selected and when a radio is checked.
     */
    private static final int[] PAGER_IDS = {
            R.id.radio_photo, R.id.radio_trade, R.id.radio_beg
    };

    /**
     * Null when no "uid" argument was given; getUid then falls back to the signed-in user's id
     * from ParamsCache.
     */
    private String mUid;
    private View mRootView;
    /**
     * Last successful user-detail result; null until refresh succeeds. onCreateView binds it when
     * present, so a recreated view shows the cached profile at once.
     */
    private UserInfo mUser;
    /**
     * True exactly when mUid is set; it decides the beg/shop button visibility, the starting tab
     * and what a portrait click opens.
     */
    private boolean mSecondaryPage;
    private FramePhoto mPortrait;
    private TextView mTextName;
    private TextView mTextCoin;
    private TextView mTextCity;
    private TextView mTextBirth;
    private TextView mTextPopular;
    private TextView mTextSignature;
    private View mBtnBeg;
    private View mBtnShop;
    private ViewPager mPager;
    private MePagerAdapter mAdapter;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioBeg;
    /**
     * Set only when the host activity is MainActivity; otherwise it stays null and refresh skips
     * the sign-off callback.
     */
    private OnSignOffListener mOnSignOffListener;

    public interface OnSignOffListener {
        void onSignOff();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mOnSignOffListener = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUid = null;
        Bundle args = getArguments();
        if (args != null) {
            mUid = args.getString("uid");
        }
        if (mUid == null) {
            mSecondaryPage = false;
        } else {
            mSecondaryPage = true;
        }

        // Built in onCreate rather than onCreateView, so one adapter with the same uid and mode
        // outlives view recreation and is reattached to each new pager.
        mAdapter = new MePagerAdapter(getChildFragmentManager(), mUid, mSecondaryPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_me, container, false);
        // initViews hides the root; it becomes visible only through bindViews, here or after a
        // later successful refresh.
        initViews(mRootView);
        if (mUser != null) {
            bindViews();
        }
        return mRootView;
    }

    /**
     * Sends the image file at path as the new portrait with ModifyUserRequest; on success it
     * toasts and reloads the profile so the new portrait is shown, otherwise it toasts the
     * server's error message.
     */
    public void upload(String path) {
        ModifyUserRequest req = new ModifyUserRequest();
        req.setPortrait(new File(path));
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                ModifyUserResponse r = (ModifyUserResponse)resp;
                if (r.error == 0) {
                    ToastUtils.show(R.string.modify_portrait_ok);
                    refresh();
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    private String getUid() {
        return mUid == null ? ParamsCache.getUid() : mUid;
    }

    private void initViews(View v) {
        // Hidden until bindViews has user data, so the header never shows empty fields.
        v.setVisibility(View.GONE);
        mTextName = (TextView)v.findViewById(R.id.name);
        mTextCity = (TextView)v.findViewById(R.id.city);
        mTextBirth = (TextView)v.findViewById(R.id.birth);
        mTextCoin = (TextView)v.findViewById(R.id.coin);
        mTextSignature = (TextView)v.findViewById(R.id.signature);
        mTextPopular = (TextView)v.findViewById(R.id.popularity);
        mBtnShop = v.findViewById(R.id.btn_shop);
        mBtnBeg = v.findViewById(R.id.btn_beg);
        mPortrait = (FramePhoto)v.findViewById(R.id.portrait);

        mPager = (ViewPager)v.findViewById(R.id.me_pager);
        mRadioGroup = (RadioGroup)v.findViewById(R.id.pager_group);
        mRadioBeg = (RadioButton)v.findViewById(R.id.radio_beg);
        // The beg tab label shows a count of 0 until bindViews supplies mUser.cntBeg.
        mRadioBeg.setText(getString(R.string.tab_me_beg, 0));

        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page to radio: selecting page 1 checks PAGER_IDS[1], the trade tab.
                mRadioGroup.check(PAGER_IDS[position]);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Checked before the change listener is attached, so this default does not call
        // setCurrentItem.
        mRadioGroup.check(PAGER_IDS[0]);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio to page: CommonUtils.index maps the checked id back to its position in
                // PAGER_IDS, e.g. radio_beg gives 2.
                mPager.setCurrentItem(CommonUtils.index(PAGER_IDS, checkedId), true);
            }
        });

        // For another user the beg button shows and the shop button hides. For the own profile the
        // third tab is checked after the listener is attached, so the pager also moves to page 2.
        if (mSecondaryPage) {
            mBtnBeg.setVisibility(View.VISIBLE);
            mBtnShop.setVisibility(View.GONE);
        } else {
            mRadioGroup.check(PAGER_IDS[2]);
        }
    }

    private void bindViews() {
        mRootView.setVisibility(View.VISIBLE);
        mTextName.setText(mUser.name);
        mTextName.setCompoundDrawablesWithIntrinsicBounds(
                mUser.gender == UserInfo.Gender.MALE ? R.drawable.ic_male : R.drawable.ic_female,
                0, 0, 0);
        mTextPopular.setText(String.valueOf(mUser.popularity));
        mTextCoin.setText(String.valueOf(mUser.coin));
        mTextCity.setText(mUser.city  == null ? "" : mUser.city);
        mTextBirth.setText(mUser.birth == null ? "" : mUser.birth);
        mTextSignature.setText(mUser.signature == null ? "" : mUser.signature);
        mPortrait.setPortrait(mUser.portrait);
        mPortrait.setBackground(mUser.decorUrlPortrait);
        mRadioBeg.setText(getString(R.string.tab_me_beg, mUser.cntBeg));

        // Click listeners are attached only here, after mUser is set, so clickPortrait and
        // startCoinActivity, which read mUser, never run without a loaded user.
        mPortrait.setOnClickListener(this);
        mBtnBeg.setOnClickListener(this);
        mBtnShop.setOnClickListener(this);

        mAdapter.refresh();
    }

    /**
     * For another user, opens PortraitFragment with the large portrait URL, but only when a
     * portrait exists. For the own profile, opens MakePhotoFragment with the portrait crop length.
     * Both are laid over android.R.id.content and pushed on the back stack, so Back returns here.
     */
    private void clickPortrait() {
        if (mSecondaryPage) {
            if (!TextUtils.isEmpty(mUser.portrait)) {
                Fragment frag = new PortraitFragment();

                Bundle bundle = new Bundle();
                bundle.putString("url", mUser.largePortrait);
                frag.setArguments(bundle);

                getFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, frag)
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            Fragment frag = new MakePhotoFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("crop_length", Constants.PORTRAIT_LENGTH);
            frag.setArguments(bundle);

            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, frag)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Opens PlusActivity for the viewed uid; its result comes back to onActivityResult under
     * REQUEST_BEG.
     */
    private void plus() {
        Intent intent = new Intent(getActivity(), PlusActivity.class);
        intent.putExtra("uid", mUid);
        startActivityForResult(intent, Constants.REQUEST_BEG);
    }

    /**
     * Asks the server whether the viewed user may be begged from before opening PlusActivity; a
     * refusal toasts the server's reason. The isViewCreated check keeps a late reply from starting
     * the activity after the view is gone.
     */
    private void checkBeg() {
        WaitingSpinner.show(getActivity(), R.string.waiting);
        new CheckBegRequest(mUid).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                CheckBegResponse r = (CheckBegResponse)resp;
                if (r.error == 0) {
                    if (r.status == HttpCommonResponse.OK) {
                        if (isViewCreated()) {
                            plus();
                        }
                    } else {
                        ToastUtils.show(r.reason);
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                }
            }
        });
    }

    @Override
    protected void refresh(boolean spinner) {
        // With no uid at all, nobody is signed in: the listener is told and no request is made.
        if (getUid() == null) {
            if (mOnSignOffListener != null) {
                mOnSignOffListener.onSignOff();
            }
            setRefresh();
            return;
        }

        WaitingSpinner.show(getActivity(), R.string.waiting);
        // On success mUser is replaced and bound if the view exists; both failure paths toast the
        // message and call setRefresh.
        new UserDetailRequest(getUid()).execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                UserDetailResponse r = (UserDetailResponse)resp;
                if (r.error == 0) {
                    if (r.status == HttpCommonResponse.OK) {
                        mUser = r.user;
                        if (isViewCreated()) {
                            bindViews();
                        }
                    } else {
                        ToastUtils.show(r.reason);
                        setRefresh();
                    }
                } else {
                    ToastUtils.show(r.errorMsg);
                    setRefresh();
                }
            }
        });
    }

    private void startCoinActivity() {
        Intent intent = new Intent(getActivity(), CoinActivity.class);
        // Passes the current portrait URL; the result returns under REQUEST_SHOP.
        intent.putExtra("portrait", mUser.portrait);
        startActivityForResult(intent, Constants.REQUEST_SHOP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes reload only on RESULT_OK with a true "refresh" extra; cancelled
        // results and other codes do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_SHOP) {
                if (data.getBooleanExtra("refresh", false)) {
                    refresh();
                }
            } else if (requestCode == Constants.REQUEST_BEG) {
                if (data.getBooleanExtra("refresh", false)) {
                    refresh();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.portrait:
            clickPortrait();
            break;
        case R.id.btn_shop:
            // The shop and beg clicks log an analytics event through MobclickAgent before acting.
            MobclickAgent.onEvent(getActivity(), UmengUtils.SHOP);
            startCoinActivity();
            break;
        case R.id.btn_beg:
            MobclickAgent.onEvent(getActivity(), UmengUtils.BEG);
            checkBeg();
            break;
        default:
            break;
        }
    }
}
