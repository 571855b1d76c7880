/*
 * Base for screens that load data: it logs lifecycle steps, reports page start and end to
 * MobclickAgent in onResume and onPause, and runs the subclass's refresh(boolean) when the
 * fragment resumes with a refresh pending. A new fragment starts with a refresh pending, so its
 * first resume loads with a spinner.
 */
package com.valvovo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valvovo.android.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
    private final static String TAG = "BaseFragment";
    /**
     * Pending-refresh flag consumed in onResume; it is set on creation, by setRefresh, and by
     * refresh() when the fragment is not resumed.
     */
    private boolean mNeedRefresh;
    /**
     * Lets async callbacks check whether the view still exists before touching it.
     */
    private boolean mViewCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNeedRefresh = true;
        mViewCreated = false;
        LogUtils.d(TAG, getClass().getSimpleName() + ": created");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewCreated = true;
        LogUtils.d(TAG, getClass().getSimpleName() + ": view created");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, getClass().getSimpleName() + ": resumed");
        MobclickAgent.onPageStart(getClass().getSimpleName());
        if(mNeedRefresh){
            LogUtils.d(TAG, getClass().getSimpleName() + ": refresh");
            // Cleared before the call, so a failing refresh can call setRefresh to arm a retry on
            // the next resume.
            mNeedRefresh = false;
            refresh(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, getClass().getSimpleName() + ": paused");
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(TAG, getClass().getSimpleName() + ": view destroyed");
        mViewCreated = false;
    }

    public boolean isViewCreated() {
        return mViewCreated;
    }

    public final void setRefresh() {
        LogUtils.d(TAG, getClass().getSimpleName() + ": setRefresh");
        mNeedRefresh = true;
    }

    /**
     * Runs refresh(true) at once if the fragment is resumed; otherwise defers it to the next
     * onResume.
     */
    public final void refresh() {
        LogUtils.d(TAG, getClass().getSimpleName() + ": refresh");
        if (isResumed()) {
            LogUtils.d(TAG, getClass().getSimpleName() + ": refresh immediately");
            refresh(true);
        } else {
            LogUtils.d(TAG, getClass().getSimpleName() + ": refresh delay");
            mNeedRefresh = true;
        }
    }

    protected void refresh(boolean spinner) {}
}
