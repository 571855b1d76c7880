/*
 * Shows one trade, named by the "tid" argument, with its photo grid, and lets the viewer act on
 * it. refresh(spinner) fetches the trade into mTradeInfo and then calls requestPhotoList, whose
 * reply fills mPhotos and calls bind() if the view exists; otherwise onCreateView binds later.
 * bind() needs both fields set, and mPhotos is only set after mTradeInfo, so a non-null mPhotos
 * means both are ready. Finishing goes tryFinish, an optional confirm, then requestFinish; saving
 * photos goes savePhotos, the watermark choice, then DownloadTask. Dialog replies come back
 * through onAlertClick, keyed by dialog tag, and each change sends the current trade back through
 * setRefreshResult.
 */
package com.valvovo.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.anetier.NetworkUtils;
import com.valvovo.android.Constants;
import com.valvovo.android.PhotoActivity;
import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.UserActivity;
import com.valvovo.android.adapter.GridListAdapter;
import com.valvovo.android.adapter.PhotoGridAdapter;
import com.valvovo.android.listener.OnAlertListener;
import com.valvovo.android.network.FinishTradeRequest;
import com.valvovo.android.network.FinishTradeResponse;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.RemoveWatermarkRequest;
import com.valvovo.android.network.RemoveWatermarkResponse;
import com.valvovo.android.network.TradeDetailRequest;
import com.valvovo.android.network.TradeDetailResponse;
import com.valvovo.android.network.TradePhotosRequest;
import com.valvovo.android.network.TradePhotosResponse;
import com.valvovo.android.network.UploadRequest;
import com.valvovo.android.network.UploadResponse;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.TradeInfo;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.utils.CommonUtils;
import com.valvovo.android.utils.Directories;
import com.valvovo.android.utils.ImageHelper;
import com.valvovo.android.utils.ImageUtils;
import com.valvovo.android.utils.IntentUtils;
import com.valvovo.android.utils.SDCardException;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.utils.UmengUtils;
import com.valvovo.android.widgets.BubbleView;
import com.valvovo.android.widgets.FramePhoto;
import com.valvovo.android.widgets.WaitingSpinner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class TradeDetailFragment extends BaseFragment 
	implements View.OnClickListener, GridListAdapter.OnCellListener, OnAlertListener {
	
	/**
	 * Column count passed to PhotoGridAdapter in bindPhotos.
	 */
	private static final int COL_NUM 		= 4;
	
	private View mBegLayout;
	private TextView mTextName;
	private FramePhoto mPortrait;
	private TextView mTextNameA;
	private FramePhoto mPortraitA;
	private TextView mTextNameB;
	private FramePhoto mPortraitB;
	private TextView mTextEnd;
	private TextView mTextCreate;
	private TextView mTextDemand;
	private TextView mTextExpire;
	private TextView mTextCnt;
	private TextView mTextPrice;
	private ProgressBar mPbar;	
	private View mTitleDemandLayout;
	private View mTitleExpireLayout;
	private View mTitleDetailLayout;
	private View mTitleGatheredLayout;
	private TextView mTitleDemand;
	private TextView mTitleExpire;
	private TextView mTitleDetail;
	private TextView mTitleGathered;
	/**
	 * Null until the first TradeDetailRequest succeeds; bindViews, updateStatus and most click
	 * handlers dereference it.
	 */
	private TradeInfo mTradeInfo;
	private String mTid;
	private ListView mListView;
	/**
	 * Set only by a successful photo reply; onCreateView tests it for null to decide whether data
	 * can be bound yet.
	 */
	private List<PhotoInfo> mPhotos;
	private PhotoGridAdapter mAdapter;
	private View mBtnBack;
	private View mBtnFinish;	
	private View mBtnAccept;
	private View mDividerNoteRight;
	private View mBlankNoteRight;
	private View mBtnModify;
	private View mBtnNote;
	private View mPanelOver;
	private View mBtnDownloadPhotos;
	private View mBtnShareLink;
	
	private TextView mTextNoteCount;
	
	/**
	 * Comment count taken from the arguments, or -1 when none was passed.
	 */
	private int mCommentCount;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A "count" argument opens the comment screen at once; -1 means the argument was not
		// given. A restored fragment finds that screen already restored.
		mTid = getArguments().getString("tid");
		mCommentCount = getArguments().getInt("count", -1);
		if (mCommentCount != -1 && savedInstanceState == null) {
			startTradeCommentFragment(mCommentCount);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View root = inflater.inflate(R.layout.fragment_trade_detail, 
				container, false);
		initViews(root);
		// Covers a view rebuilt after the data arrived, for example on returning from the comment
		// screen; on first creation the photo reply calls bind() instead.
		if (mPhotos != null) {
			bind();
		}
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		setRefresh();
	}

	private void initViews(View v) {
		mListView = (ListView) v.findViewById(R.id.list);
		// mAdapter is null on first creation, which leaves the list empty; on a rebuilt view the
		// old adapter shows at once until bindPhotos replaces it.
		mListView.setAdapter(mAdapter);
		mBegLayout = v.findViewById(R.id.beg);
		mTextName = (TextView) v.findViewById(R.id.name);
		mPortrait = (FramePhoto) v.findViewById(R.id.portrait);
		mTextNameA = (TextView) v.findViewById(R.id.name_a);
		mPortraitA = (FramePhoto) v.findViewById(R.id.portrait_a);
		mTextNameB = (TextView) v.findViewById(R.id.name_b);
		mPortraitB = (FramePhoto) v.findViewById(R.id.portrait_b);
		mTextDemand = (TextView) v.findViewById(R.id.demand);
		mTextExpire = (TextView) v.findViewById(R.id.expire);
		mTextCreate = (TextView) v.findViewById(R.id.create);
		mTextEnd = (TextView) v.findViewById(R.id.end);
		mTextCnt = (TextView) v.findViewById(R.id.detail_cnt);
		mTextPrice = (TextView) v.findViewById(R.id.detail_price);
		mTitleGathered = (TextView) v.findViewById(R.id.title_gathered);
		mTitleDemand = (TextView) v.findViewById(R.id.title_demand);
		mTitleDetail = (TextView) v.findViewById(R.id.title_detail);
		mTitleExpire = (TextView) v.findViewById(R.id.title_expire);
		mTitleGatheredLayout = v.findViewById(R.id.title_gathered_layout);
		mTitleDemandLayout = v.findViewById(R.id.title_demand_layout);
		mTitleDetailLayout = v.findViewById(R.id.title_detail_layout);
		mTitleExpireLayout = v.findViewById(R.id.title_expire_layout);
		mPbar = (ProgressBar) v.findViewById(R.id.pbar);			
		mBlankNoteRight = v.findViewById(R.id.blank_note_right);
		mDividerNoteRight = v.findViewById(R.id.divider_note_right);		
		mBtnModify = v.findViewById(R.id.btn_modify);
		mBtnNote = v.findViewById(R.id.btn_note);
		mTextNoteCount = (TextView) v.findViewById(R.id.text_count_note);
		mBtnBack = v.findViewById(R.id.btn_back);
		mBtnAccept = v.findViewById(R.id.btn_accept);
		mBtnFinish = v.findViewById(R.id.btn_finish);
		mBtnDownloadPhotos = v.findViewById(R.id.btn_download_photos);
		mPanelOver = v.findViewById(R.id.panel_over);
		mBtnShareLink = v.findViewById(R.id.btn_share_link);		
		ScrollView sv = (ScrollView) v.findViewById(R.id.sv);
		// Starts the scroll view at the top.
		sv.smoothScrollTo(0, 0);
		
		// Only back is wired here; the other listeners are set in bindViews because their handlers
		// read mTradeInfo, so they stay inert until the data is bound.
		mBtnBack.setOnClickListener(this);
		
	}
		
	private void bind() {
		bindViews();		
		bindPhotos();
	}
	
	private void bindViews() {
		mBtnAccept.setVisibility(mTradeInfo.showAccept ? View.VISIBLE : View.GONE);
		if (mTradeInfo.type == TradeInfo.Type.BEG) {
			// Only BEG trades change the title hearts: red while the trade is not OVER, gray once
			// it is.
			showHeart(mTradeInfo.status != TradeInfo.Status.OVER);			
		}		
		mTextDemand.setText(mTradeInfo.content);
		mTextCreate.setText(mTradeInfo.createTimeText);
		mTextEnd.setText(mTradeInfo.endTimeText);
		mTextExpire.setText(mTradeInfo.expireText);
		// Max is the trade's lifetime in ms and progress is the time elapsed since creation.
		// Example: created at 10:00 and expiring at 12:00 gives max 7,200,000; at 11:00 progress
		// is 3,600,000, so the bar is half full.
		mPbar.setMax((int) (mTradeInfo.expireTime.getTime() - mTradeInfo.createTime.getTime()));
		mPbar.setProgress((int) (System.currentTimeMillis() - mTradeInfo.createTime.getTime()));
		mTextCnt.setText(mTradeInfo.entire + getString(R.string.amount));		
		mTextPrice.setText(mTradeInfo.price + getString(R.string.price));
		// Shows gathered over wanted; finish 3 and entire 10 append "3/10" to the label.
		mTitleGathered.setText(getActivity().getString(R.string.gathered) 
				+ mTradeInfo.finish + "/" + mTradeInfo.entire);
		mTextNoteCount.setText("(" + mTradeInfo.countComment + ")");
		
		// NORMAL shows a single poster; every other type shows two parties, A from
		// name/portrait/uid and B from the fields ending in B.
		if (mTradeInfo.type == TradeInfo.Type.NORMAL) {			
			mBegLayout.setVisibility(View.GONE);
			mTextName.setVisibility(View.VISIBLE);
			mPortrait.setVisibility(View.VISIBLE);
			mTextName.setText(mTradeInfo.name);
			mPortrait.setPortrait(mTradeInfo.portrait);
			mPortrait.setBackground(mTradeInfo.decorUrlPortrait);
			mTextName.setCompoundDrawablesWithIntrinsicBounds(
					mTradeInfo.gender == UserInfo.Gender.MALE 
							? R.drawable.ic_male : R.drawable.ic_female, 0, 0, 0);
			mPortrait.setOnClickListener(this);
		} else {						
			mBegLayout.setVisibility(View.VISIBLE);
			mPortrait.setVisibility(View.GONE);
			mTextName.setVisibility(View.GONE);
			mTextNameA.setText(mTradeInfo.name);
			mPortraitA.setPortrait(mTradeInfo.portrait);
			mPortraitA.setBackground(mTradeInfo.decorUrlPortrait);
			mTextNameA.setCompoundDrawablesWithIntrinsicBounds(
					mTradeInfo.gender == UserInfo.Gender.MALE 
							? R.drawable.ic_male : R.drawable.ic_female, 0, 0, 0);
			mPortraitA.setOnClickListener(this);
			mTextNameB.setText(mTradeInfo.nameB);
			mPortraitB.setPortrait(mTradeInfo.portraitB);
			mPortraitB.setBackground(mTradeInfo.decorUrlPortraitB);
			// Same mapping as party A, written the other way round: any gender other than MALE
			// gets the female icon.
			mTextNameB.setCompoundDrawablesWithIntrinsicBounds(
					mTradeInfo.genderB != UserInfo.Gender.MALE 
							? R.drawable.ic_female : R.drawable.ic_male, 0, 0, 0);
			mPortraitB.setOnClickListener(this);
		}		
		
		mBtnFinish.setOnClickListener(this);
		mBtnAccept.setOnClickListener(this);		
		mBtnDownloadPhotos.setOnClickListener(this);
		mBtnShareLink.setOnClickListener(this);
		
		mBtnNote.setOnClickListener(this);
		mBtnModify.setOnClickListener(this);
		
		// In super mode, a long press on the demand title swaps its text for the trade id;
		// returning false leaves the long click unconsumed.
		if (Prefs.getBoolean(getActivity(), Prefs.SUPERMODE, false)) {
			mTitleDemand.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mTitleDemand.setText(mTradeInfo.tid);
					return false;
				}
			});
		}
		
		// updateStatus reads mPhotos.size(), so it depends on mPhotos being set, not on bindPhotos
		// having run.
		updateStatus();
	}
	
	/**
	 * Chooses controls from the status and from whether ParamsCache.getUid() owns the trade. When
	 * OVER, titles are disabled, finish and modify are hidden, and only an owner with at least one
	 * photo gets the download/share panel and its hint bubble. Otherwise the owner gets finish and
	 * modify; any other viewer gets neither, plus a bubble when the status is FULL. requestFinish
	 * calls this again after setting OVER locally.
	 */
	private void updateStatus() {
		if (mTradeInfo.status == TradeInfo.Status.OVER) {
			setTitleEnabled(false);
			mBtnFinish.setVisibility(View.GONE);
			if (mTradeInfo.uid.equals(ParamsCache.getUid())
					&& mPhotos.size() > 0) {
				mPanelOver.setVisibility(View.VISIBLE);
				new BubbleView(getActivity(), BubbleView.Direction.DOWN, 
						0, getString(R.string.bubble_watermark_remove)).mark("remove_watermark", 1)
						.addTo(getView(), BubbleView.Direction.LEFT, 70, BubbleView.Direction.DOWN, 60);
			} else {
				mPanelOver.setVisibility(View.GONE);
			}			
			showModifyBtn(false);
		} else {
			setTitleEnabled(true);	
			mPanelOver.setVisibility(View.GONE);
			if (mTradeInfo.uid.equals(ParamsCache.getUid())) {
				mBtnFinish.setVisibility(View.VISIBLE);
				showModifyBtn(true);
			} else {
				// The inner FULL test decides alone, so the involved flag changes nothing here.
				if (mTradeInfo.involved || mTradeInfo.status == TradeInfo.Status.FULL) {
					if (mTradeInfo.status == TradeInfo.Status.FULL) {
						new BubbleView(getActivity(), BubbleView.Direction.DOWN, 
								2, getString(R.string.bubble_full)).mark("full", 1)
								.addTo(getView(), BubbleView.Direction.LEFT, 50, BubbleView.Direction.DOWN, 60);
					}
				}
				mBtnFinish.setVisibility(View.GONE);
				showModifyBtn(false);
			}
		}
	}
	
	/**
	 * Hiding uses INVISIBLE, so the modify button keeps its space, and the divider and blank are
	 * shown to fill the right side.
	 */
	private void showModifyBtn(boolean show) {
		if (show) {
			mBtnModify.setVisibility(View.VISIBLE);
			mDividerNoteRight.setVisibility(View.GONE);
			mBlankNoteRight.setVisibility(View.GONE);
		} else {
			mBtnModify.setVisibility(View.INVISIBLE);
			mDividerNoteRight.setVisibility(View.VISIBLE);
			mBlankNoteRight.setVisibility(View.VISIBLE);
		}
	}
	
	private void bindPhotos() {
		// A new adapter over the current list on every bind, so a photo reload replaces the grid
		// contents.
		mAdapter = new PhotoGridAdapter(COL_NUM, mPhotos);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnCellListener(this);
	}
			
	private void setTitleEnabled(boolean enabled) {
		mTitleDemandLayout.setEnabled(enabled);
		mTitleExpireLayout.setEnabled(enabled);		
		mTitleDetailLayout.setEnabled(enabled);
		mTitleGatheredLayout.setEnabled(enabled);
	}
	
	/**
	 * Dismisses the spinner shown by refresh(true) or upload. On error only a toast appears and
	 * mPhotos keeps its old value; on success the view is bound if it exists, or later in
	 * onCreateView.
	 */
	private void requestPhotoList() {
		new TradePhotosRequest(mTid).execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				WaitingSpinner.dismiss();
				TradePhotosResponse r = (TradePhotosResponse) resp;
				if (r.error == 0) {
					mPhotos = r.photos;					
					if (isViewCreated()) {
						bind();
					}
				} else {
					ToastUtils.show(r.errorMsg);
				}
			}
		});
	}
	
	private void startUserActivity(String uid) {		
		 // Tapping the current user's own portrait does nothing.
		 if (!uid.equals(ParamsCache.getUid())) {
			Intent intent = new Intent(getActivity(), UserActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
		}
	}
	
	private void accept() {
		// Adds MakePhotoFragment over the whole content with tag "accept_crop" and puts it on the
		// back stack, so back returns here.
		MakePhotoFragment frag = new MakePhotoFragment();
		getFragmentManager().beginTransaction()
				.add(android.R.id.content, frag, "accept_crop")
				.addToBackStack(null)
				.commit();
	}
	
	/**
	 * Sends the file to the trade. error != 0 is a request failure shown with errorMsg, while a
	 * status other than OK is a refusal shown with reason. On success the result is set and the
	 * photos and trade are reloaded.
	 */
	public void upload(String path) {
		WaitingSpinner.show(getActivity(), R.string.waiting);
		new UploadRequest(mTradeInfo.tid, new File(path))
			.execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				WaitingSpinner.dismiss();
				UploadResponse r = (UploadResponse) resp;
				if (r.error == 0) {
					if (r.status == HttpCommonResponse.OK) {
						ToastUtils.show(R.string.upload_ok);
						setRefreshResult();
						requestPhotoList();
						refresh();
					} else {
						ToastUtils.show(r.reason);
					}
				} else {
					ToastUtils.show(r.errorMsg);
				}
			}
		});
	}
	
	/**
	 * Returns the current trade with RESULT_OK; the null check covers replies that arrive after
	 * the fragment is detached.
	 */
	private void setRefreshResult() {
		Intent data = new Intent();
		data.putExtra("trade", mTradeInfo);
		if (getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK, data);
		}
	}
	
	/**
	 * Counts photos whose status is still INDETERMINATE.
	 */
	private int getIndeterminateCount() {
		int cnt = 0;
		for (PhotoInfo photo : mPhotos) {
			if (photo.status == PhotoInfo.Status.INDETERMINATE) {
				cnt++;
			}
		}
		return cnt;
	}

	/**
	 * On success the spinner stays up until requestPhotoList dismisses it. On failure the error is
	 * shown and the hosting activity closes, since there is no trade to show.
	 */
	@Override
	protected void refresh(boolean spinner) {		
		if (spinner) {
			WaitingSpinner.show(getActivity(), R.string.waiting);
		}
		new TradeDetailRequest(mTid).execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				TradeDetailResponse r = (TradeDetailResponse) resp;
				if (r.error == 0) {
					mTradeInfo = r.trade;					
					requestPhotoList();
					setRefreshResult();
				} else {
					WaitingSpinner.dismiss();
					ToastUtils.show(r.errorMsg);
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		});
	}
	
	/**
	 * Indeterminate photos block finishing: that alert has no cancel and no listener, so nothing
	 * more happens. Then, if fewer were gathered than wanted, for example entire 10 and finish 7
	 * giving 3, an "incomplete" confirm appears and OK finishes through onAlertClick; otherwise
	 * the trade finishes at once.
	 */
	private void tryFinish() {
		int cnt = getIndeterminateCount();
		if (cnt > 0) {
			AlertDialogFragment.create()
					.setText(getActivity().getString(R.string.alert_indeterminated, cnt))
					.hideCancel().show(getFragmentManager(), "indeter");
		} else {
			cnt = mTradeInfo.entire - mTradeInfo.finish;
			if (cnt > 0) {
				AlertDialogFragment.create()
						.setText(getActivity().getString(R.string.alert_collecting, cnt))
						.setOnAlertListener(TradeDetailFragment.this)
						.show(getFragmentManager(), "incomplete");
			} else {
				requestFinish();
			}
		}
	}
	
	/**
	 * After success the status is set to OVER locally, with no refetch, and updateStatus switches
	 * the screen to its finished state.
	 */
	private void requestFinish() {
		MobclickAgent.onEvent(getActivity(), UmengUtils.TRADE_FINISH);
		
		WaitingSpinner.show(getActivity(), R.string.waiting);
		new FinishTradeRequest(mTradeInfo.tid).execute(
				new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				WaitingSpinner.dismiss();
				FinishTradeResponse r = (FinishTradeResponse) resp;
				if (r.error == 0) {
					if (r.status == HttpCommonResponse.OK) {
						ToastUtils.show(R.string.finish_ok);
						mTradeInfo.status = TradeInfo.Status.OVER;
						updateStatus();
						setRefreshResult();						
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
	public void onClick(View v) {
		// portrait and portrait_a both open the poster; portrait_b opens the second party.
		switch (v.getId()) {
		case R.id.btn_finish:
			tryFinish();
			break;
		case R.id.btn_accept:			
			accept();
			break;
		case R.id.portrait:
			startUserActivity(mTradeInfo.uid);
			break;
		case R.id.portrait_a:
			startUserActivity(mTradeInfo.uid);
			break;
		case R.id.portrait_b:
			startUserActivity(mTradeInfo.uidB);
			break;
		case R.id.btn_back:
			getActivity().finish();
			break;
		case R.id.btn_modify:
			showModifyDemandDialog();break;
		case R.id.btn_download_photos:
			savePhotos();
			break;
		case R.id.btn_share_link:
			shareLink();
			break;
		case R.id.btn_note:
			// -1 sends no count, so the comment screen gets only the tid.
			startTradeCommentFragment(-1);
			break;
		}
	}
	
	@Override
	public void onCellClick(int position, Object item) {
		PhotoInfo photo = (PhotoInfo) item;			
		Intent intent = new Intent(getActivity(), PhotoActivity.class);
		intent.putExtra("photo", photo);
		startActivity(intent);
		setRefreshResult();
	}
	
	@Override
	public void onAlertClick(Fragment frag, OnAlertListener.AlertButton which) {
		if ("incomplete".equals(frag.getTag())) {
			if (which == OnAlertListener.AlertButton.BTN_OK) {
				requestFinish();
			}
		} else if ("netflow".equals(frag.getTag())) {
			if (which == OnAlertListener.AlertButton.BTN_OK) {
				showRemoveWatermark();
			}
		} else if ("modify".equals(frag.getTag())) {
			if (which == OnAlertListener.AlertButton.BTN_OK) {
				ToastUtils.show(R.string.modify_demand_ok);
				refresh();
				setRefreshResult();
			}
		} else if ("watermark".equals(frag.getTag())) {
			if (which == OnAlertListener.AlertButton.BTN_OK) {
				download(true);
			} else if (which == OnAlertListener.AlertButton.BTN_CANCEL) {
				download(false);				
			}
		}
	}
	
	private void showRemoveWatermark() {
		if (mTradeInfo.removedWatermark) {
			download(true);
		} else {
			// Cost is the per-photo price from Prefs, or the default constant, times the photo
			// count, as an absolute value; price 2 with 5 photos shows 10.
			AlertDialogFragment.create()
					.setText(getString(R.string.alert_remove_watermark, 
							Math.abs(Prefs.getInt(getActivity(), Prefs.REMOVE_WATERMARK_PRICE, Constants.DEFAULT_REMOVE_WATERMARK_PRICE) * mPhotos.size())))
					.setOkIcon(R.drawable.ic_watermark_remove)
					.setCancelIcon(R.drawable.ic_watermark_keep)
					.setOnAlertListener(this)
					.show(getFragmentManager(), "watermark");
		}
	}
	
	/**
	 * The Boolean parameter says whether to remove watermarks; progress values are the 1-based
	 * count of photos saved so far, and the result is an ImageHelper status or ERROR_NETWORK.
	 */
	private class DownloadTask extends AsyncTask<Boolean, Integer, Integer> {
		
		/**
		 * Kept apart from the ImageHelper statuses so that onPostExecute can show the server
		 * message instead of a mapped one.
		 */
		private static final int ERROR_NETWORK = -100;
		
		/**
		 * Created in onPreExecute with the photo count as its total.
		 */
		private DownloadFragment mFrag;
		private String mErrorMsg;	
		
		@Override
		protected void onPreExecute() {
			mFrag = new DownloadFragment(mPhotos.size());
			mFrag.show(getFragmentManager(), "progress");
		}
		
		@Override
		protected Integer doInBackground(Boolean... params) {
			boolean remove = params[0];
			int status = ImageHelper.OK;
			RemoveWatermarkResponse r = null;
			String url;
			// The synchronous request runs on the background thread; r.urls is read by the same
			// index as mPhotos, one URL per photo.
			if (remove) {
				r = (RemoveWatermarkResponse) new RemoveWatermarkRequest(mTid)
						.executeSync();
				if (r.error != 0) {
					mErrorMsg = r.errorMsg;
					status = ERROR_NETWORK;				
					return status;
				}
			}
			// i is 1-based because it names the saved file and is published as the count done;
			// with 3 photos, files 1 to 3 are written and progress goes 1, 2, 3.
			for (int i = 1; i <= mPhotos.size(); i++) {
				if (remove) {
					url = r.urls.get(i - 1);
				} else {
					url = mPhotos.get(i - 1).largeUrl;
				}
				try {
					Bitmap bm = ImageLoader.getInstance().loadImageSync(url);
					// A failed fetch stops the loop; photos already saved stay on disk.
					if (bm == null) {
						status = ImageHelper.ERROR_FETCH;
						break;
					} else {						
						ImageUtils.saveImage(getActivity(), bm, 
								Directories.getFinishedPath(mTradeInfo, i),
								0, Constants.IMAGE_QUALITY, true);		
						publishProgress(i);						
					}
				} catch (SDCardException e) {
					e.printStackTrace();
					status = ImageHelper.ERROR_SDCARD;
					break;
				}				
			}
			// Still OK only if every photo was fetched and saved.
			return status;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mFrag.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {			
			mFrag.dismiss();
			// Only ERROR_NETWORK shows the server's message; every other status, OK included, goes
			// through ImageHelper.getErrorMsg.
			if (result == ERROR_NETWORK) {
				ToastUtils.show(mErrorMsg);
			} else {
				ToastUtils.show(ImageHelper.getErrorMsg(result));
			}
			// Reloads the trade and photos afterwards, with the spinner.
			refresh(true);
		}
		
	}
	
	private void download(boolean removeWatermark) {
		new DownloadTask().execute(removeWatermark);
	}
	
	private void savePhotos() {
		// On Wi-Fi the data-use warning is skipped; otherwise the "netflow" confirm continues
		// through onAlertClick on OK. The analytics event is logged either way, even if the user
		// declines.
		if (NetworkUtils.check(getActivity()) == NetworkUtils.State.WIFI) {			
			showRemoveWatermark();
		} else {
			AlertDialogFragment.create()
					.setText(R.string.alert_netflow)
					.setOnAlertListener(this)
					.show(getFragmentManager(), "netflow");
		}
		MobclickAgent.onEvent(getActivity(), UmengUtils.TRADE_DOWNLOAD);
	}	
	
	private void shareLink() {
		// Link is the configured base URL, or the string-resource default, followed by
		// CommonUtils.encryptPublishId of the trade id.
		String link = Prefs.getString(getActivity(), 
				Prefs.SHARE_GALLERY_URL, getString(R.string.default_share_gallery_url))
				+ CommonUtils.encryptPublishId(mTradeInfo.tid);
		Intent i = IntentUtils.getTextShareIntent(getString(R.string.app_name),
				link);
		startActivity(i);
		MobclickAgent.onEvent(getActivity(), UmengUtils.TRADE_SHARE);
	}
		
	/**
	 * Replaces the content with the comment screen on the back stack. onCreate can call this
	 * before any view exists. A count below zero is left out of the arguments.
	 */
	private void startTradeCommentFragment(int count) {
		setRefresh();
		Fragment frag = new TradeCommentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tid", mTid);
		if (count >= 0) {
			bundle.putInt("count", count);
		}
		frag.setArguments(bundle);
		getFragmentManager().beginTransaction()
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.replace(android.R.id.content, frag)				
				.addToBackStack(null)
				.commit();
	}
	
	/**
	 * Prefilled with the current demand; OK arrives in onAlertClick under "modify", which shows a
	 * toast, refreshes and sets the result.
	 */
	private void showModifyDemandDialog() {
		ModifyDemandDialogFragment.create()
				.setText(mTradeInfo.content)
				.setTid(mTid)
				.setOnAlertListener(this)
				.show(getFragmentManager(), "modify");
	}
	
	private void showHeart(boolean active) {
		// Puts the same icon on both the left and right of all four section titles.
		int id = active ? R.drawable.ic_trade_heart_red : R.drawable.ic_trade_heart_gray;
		mTitleDemand.setCompoundDrawablesWithIntrinsicBounds(id, 0, id, 0);
		mTitleDetail.setCompoundDrawablesWithIntrinsicBounds(id, 0, id, 0);
		mTitleExpire.setCompoundDrawablesWithIntrinsicBounds(id, 0, id, 0);
		mTitleGathered.setCompoundDrawablesWithIntrinsicBounds(id, 0, id, 0);
	}

}
