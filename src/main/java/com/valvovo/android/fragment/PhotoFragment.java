/*
 * Shows one photo with its author, status, like count and a paged comment list. It lets the user
 * like, comment or reply, and save or share the image. While the photo is undetermined, the user
 * whose uid matches the trade's can pass or delete it. Data arrives through refresh: a detail
 * request replaces mPhotoInfo, then a comment request fills mComments and mHasMore, and bind()
 * runs if the view already exists. onCreateView also calls bind() when comments are already
 * loaded, so the screen ends up bound whichever comes first, the view or the reply. Later actions
 * each send one request behind WaitingSpinner and update state and views in their reply callbacks.
 */
package com.valvovo.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberix.lib.anetier.HttpRequest;
import com.calberix.lib.anetier.HttpResponse;
import com.calberix.lib.jlistview.JListView;
import com.valvovo.android.Constants;
import com.valvovo.android.LikeActivity;
import com.valvovo.android.Prefs;
import com.valvovo.android.R;
import com.valvovo.android.TradeDetailActivity;
import com.valvovo.android.UserActivity;
import com.valvovo.android.adapter.CommentAdapter;
import com.valvovo.android.listener.OnAlertListener;
import com.valvovo.android.network.CheckPhotoRequest;
import com.valvovo.android.network.CheckPhotoResponse;
import com.valvovo.android.network.CommentListRequest;
import com.valvovo.android.network.CommentListResponse;
import com.valvovo.android.network.CommentRequest;
import com.valvovo.android.network.CommentResponse;
import com.valvovo.android.network.HttpCommonResponse;
import com.valvovo.android.network.LikeRequest;
import com.valvovo.android.network.LikeResponse;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.PhotoDetailRequest;
import com.valvovo.android.network.PhotoDetailResponse;
import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.pojo.PhotoInfo;
import com.valvovo.android.pojo.UserInfo;
import com.valvovo.android.utils.CommonUtils;
import com.valvovo.android.utils.Directories;
import com.valvovo.android.utils.ImageHelper;
import com.valvovo.android.utils.IntentUtils;
import com.valvovo.android.utils.KeyboardHelper;
import com.valvovo.android.utils.ToastUtils;
import com.valvovo.android.utils.UILUtils;
import com.valvovo.android.utils.UmengUtils;
import com.valvovo.android.widgets.ActionSheet;
import com.valvovo.android.widgets.BubbleView;
import com.valvovo.android.widgets.FooterController;
import com.valvovo.android.widgets.FramePhoto;
import com.valvovo.android.widgets.WaitingSpinner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class PhotoFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		CommentAdapter.OnPortraitClickListener,
		KeyboardHelper.OnKeyboardVisibilityListener,
		FooterController.OnLoadMoreListener,
		OnAlertListener {

    private JListView mListView;
	private PhotoInfo mPhotoInfo;
	/**
	 * Loaded comments in display order; stays null until the first comment-list reply succeeds,
	 * which is why onCreateView checks it before binding.
	 */
	private List<CommentInfo> mComments;
	private FooterController mFooterController;
	/**
	 * True while the server reports further comment pages; drives the footer's load-more state and
	 * decides whether a newly posted comment is appended locally.
	 */
	private boolean mHasMore;
	private CommentAdapter mAdapter;

	private View mBtnBack, mBtnComment, mBtnLike, mBtnSend, mBtnTradeDetail;
	private View mLayoutInput;
	private EditText mEditComment;
    private View mRootView;
    private KeyboardHelper mKeyboardHelper;
    private View mBtnDelete;
    private View mBtnPass;
    private FramePhoto mImagePortrait;
    private FramePhoto mImagePhoto;

    private AnimationSet mPulseAnim;
    private AnimationSet mPlusAnim;

    private View mPlusOne;
	private TextView mTextLikeCnt;
    private TextView mTextTime;
    private TextView mTextReminder;
    private TextView mTextName;
    private TextView mTextStatus;

    private ActionSheet mActionSheet;
	/**
	 * When true the like count is drawn on an orange outline instead of gray; cleared once the
	 * user opens the like list.
	 */
	private boolean mEnlightLike;

	/**
	 * Comment being replied to, or null for a top-level comment; set by tapping another user's
	 * comment and cleared by the comment button.
	 */
	private CommentInfo mReplyCommentInfo;
	/**
	 * Number of comments asked for on the first load and list position selected afterwards; 0
	 * means the default request size and no scrolling.
	 */
	private int mInitialCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		mPhotoInfo = (PhotoInfo) data.getSerializable("photo");
		// A passed count is raised by two, so "count" 5 gives 7, which becomes both the requested
		// comment count and the list position to select.
		if (data.containsKey("count")) {
			mInitialCount = data.getInt("count", 0) + 2;
		} else {
			mInitialCount = 0;
		}
		mEnlightLike = data.getBoolean("enlight_like", false);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
        // Views are inflated and wired every time, but data is bound only if comments have already
        // arrived; otherwise requestComments binds later.
        mRootView = inflater.inflate(R.layout.fragment_photo, container, false);

        initViews(inflater, mRootView);

        if (mComments != null) {
            bind();
        }
        return mRootView;
	}

	/**
	 * Looks up every view and builds the animations and action sheet, but sets only the back
	 * button's listener; the other click handlers are attached in bind once data exists.
	 */
	private void initViews(LayoutInflater inflater, View root) {
		mLayoutInput = root.findViewById(R.id.input_layout);
        mLayoutInput.setVisibility(View.GONE);
		mBtnSend = root.findViewById(R.id.btn_send);
		mEditComment = (EditText) root.findViewById(R.id.comment_edit);

        mListView = (JListView) root.findViewById(R.id.list);
        mBtnTradeDetail = root.findViewById(R.id.btn_trade_detail);
        mFooterController = new FooterController(mListView, R.layout.footer);
        // The header is inflated against the list for its layout parameters but not attached,
        // because addHeaderView adds it itself.
        View header = inflater.inflate(R.layout.header_photo, mListView, false);
        mListView.addHeaderView(header);

        mPlusOne = root.findViewById(R.id.plus_one);
        mTextTime = (TextView) root.findViewById(R.id.time);
        mBtnBack = root.findViewById(R.id.btn_back);
        mBtnComment = root.findViewById(R.id.btn_comment);
        mBtnLike = root.findViewById(R.id.btn_like);
        mBtnDelete = root.findViewById(R.id.btn_delete);
        mBtnPass = root.findViewById(R.id.btn_pass);
        mImagePortrait = (FramePhoto) root.findViewById(R.id.portrait);
        mImagePhoto = (FramePhoto) root.findViewById(R.id.photo);
        mTextLikeCnt = (TextView) root.findViewById(R.id.text_like_cnt);
        mTextReminder = (TextView) root.findViewById(R.id.text_reminder);
        mTextName = (TextView) root.findViewById(R.id.name);
        mTextStatus = (TextView) root.findViewById(R.id.text_status);

        mPulseAnim = new AnimationSet(true);
        mPulseAnim.addAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));

        mPlusAnim = new AnimationSet(true);
        mPlusAnim.addAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.plus_one));

        mPlusOne.setVisibility(View.GONE);
        mBtnBack.setOnClickListener(this);

        mActionSheet = new ActionSheet(getActivity());
        // The drawable ids double as action identifiers: the sheet's click callback compares
        // "which" against R.drawable.ic_share.
        mActionSheet.addAction(R.drawable.ic_save)
                .addAction(R.drawable.ic_share);

        BubbleView bubble = new BubbleView(getActivity(), BubbleView.Direction.DOWN, 2, getString(R.string.bubble_beg));
        bubble.mark("beg", 1)
                .addTo(mRootView,
                        BubbleView.Direction.LEFT, 35,
                        BubbleView.Direction.UP, 10);
	}

	/**
	 * Requires mPhotoInfo and mComments to be set; the three steps fill the fixed views, the
	 * comment list and the like area.
	 */
	private void bind() {
		bindViews();
		bindComments();
        bindLike();
	}

	private void bindViews() {
		mImagePortrait.setOnClickListener(this);
		mBtnTradeDetail.setOnClickListener(this);
        mImagePhoto.setOnClickListener(this);
        // In super mode a long press on the photo swaps the time text for the photo id.
        if (Prefs.getBoolean(getActivity(), Prefs.SUPERMODE, false)) {
            mImagePhoto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mTextTime.setText(String.valueOf(mPhotoInfo.pid));
                    return true;
                }
            });
        }

		mBtnComment.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
        mBtnPass.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);

        mTextName.setText(mPhotoInfo.name);
        // Any gender other than MALE gets the female icon.
        mTextName.setCompoundDrawablesWithIntrinsicBounds(mPhotoInfo.gender == UserInfo.Gender.MALE ? R.drawable.ic_male : R.drawable.ic_female, 0, 0, 0);
        mTextTime.setText(mPhotoInfo.timeText);

        mFooterController.setOnLoadMoreListener(this);
        updateStatus();

        mImagePortrait.setPortrait(mPhotoInfo.portrait);
        mImagePortrait.setBackground(mPhotoInfo.decorUrlPortrait);

        mImagePhoto.setPhotoMode();
        mImagePhoto.setBackground(mPhotoInfo.decorUrlPhoto);
        // The save/share listener is installed only once the bitmap has finished loading, because
        // both actions write that bitmap to a file.
        ImageLoader.getInstance().displayImage(mPhotoInfo.url, mImagePhoto.getPhotoView(), UILUtils.getPhotoOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap bm) {
                setActionSheet(bm);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });

        // Keyboard visibility changes come back through onVisibilityChanged, which hides the
        // comment input when the keyboard closes.
        mKeyboardHelper = new KeyboardHelper();
        mKeyboardHelper.setKeyboardListener(getActivity(), this);
	}

    /**
     * Sets which buttons and texts are visible for each of the three photo states; a status
     * outside these cases leaves the views unchanged.
     */
    private void updateStatus() {
        switch (mPhotoInfo.status) {
            case INDETERMINATE:
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.status_indeterminated);
                mBtnLike.setVisibility(View.GONE);
                mBtnComment.setVisibility(View.VISIBLE);
                // The comment button is the only action here, so it is centered in its parent.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBtnComment.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mBtnComment.setLayoutParams(lp);

                mTextLikeCnt.setVisibility(View.GONE);
                mTextReminder.setVisibility(View.VISIBLE);
                mTextReminder.setTextColor(getResources().getColor(R.color.text_name));
                mTextReminder.setText(getString(R.string.reminder_watermark));

                // Pass and delete appear only when the current user's uid equals the trade's uid.
                if (ParamsCache.getUid().equals(mPhotoInfo.tradeUid)) {
                    mBtnDelete.setVisibility(View.VISIBLE);
                    mBtnPass.setVisibility(View.VISIBLE);
                } else {
                    mBtnDelete.setVisibility(View.GONE);
                    mBtnPass.setVisibility(View.GONE);
                }
                break;
            case VALID:
                mTextLikeCnt.setVisibility(View.VISIBLE);
                mTextReminder.setVisibility(View.GONE);
                mTextStatus.setVisibility(View.GONE);
                mBtnLike.setVisibility(View.VISIBLE);
                mBtnComment.setVisibility(View.VISIBLE);
                // Passing 0 to addRule removes the centering rule left by an earlier undetermined
                // state before aligning the button left.
                lp = (RelativeLayout.LayoutParams) mBtnComment.getLayoutParams();
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mBtnComment.setLayoutParams(lp);
                mBtnDelete.setVisibility(View.GONE);
                mBtnPass.setVisibility(View.GONE);
                break;
            case INVALID:
                mTextLikeCnt.setVisibility(View.GONE);
                mTextReminder.setVisibility(View.VISIBLE);
                // For a rejected photo the reminder line shows the rejection reason in orange and
                // neither like nor comment is offered.
                mTextReminder.setTextColor(getResources().getColor(R.color.orange));
                mTextReminder.setText(mPhotoInfo.rejectReason);
                mTextStatus.setVisibility(View.VISIBLE);
                mTextStatus.setText(R.string.status_invalid);
                mBtnLike.setVisibility(View.GONE);
                mBtnComment.setVisibility(View.GONE);
                mBtnDelete.setVisibility(View.GONE);
                mBtnPass.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Both actions first save the bitmap to a new image path; the save result's message is toasted
     * either way, and sharing starts only if the save returned ImageHelper.OK.
     */
    private void setActionSheet(final Bitmap bm) {
        mActionSheet.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                WaitingSpinner.show(getActivity(), R.string.waiting);
                new ImageHelper().save(getActivity(), bm, Directories.createImagePath(), 0, Constants.IMAGE_QUALITY, new ImageHelper.OnSaveListener() {
                    @Override
                    public void onSave(int error, String errorMsg, String path) {
                        WaitingSpinner.dismiss();
                        ToastUtils.show(errorMsg);
                        if (which == R.drawable.ic_share) {
                            if (error == ImageHelper.OK) {
                                Intent intent = IntentUtils.getImageShareIntent(path, getActivity().getString(R.string.share_title), getString(R.string.share_text));
                                startActivityForResult(intent, Constants.REQUEST_SHARE);
                            }
                            MobclickAgent.onEvent(getActivity(), UmengUtils.PHOTO_SHARE);
                        } else {
                            MobclickAgent.onEvent(getActivity(), UmengUtils.PHOTO_SAVE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Refreshes the like counter and button from mPhotoInfo; the button is disabled once the user
     * has liked, so a like can only be sent once per load.
     */
    private void bindLike() {
        // Setting a background resource can replace the view's padding with the drawable's, so
        // padding is saved before and restored after.
        CommonUtils.savePaddings(mTextLikeCnt);
        if (mEnlightLike) {
            mTextLikeCnt.setBackgroundResource(R.drawable.bg_panel_orange_hollow);
        } else {
            mTextLikeCnt.setBackgroundResource(R.drawable.bg_panel_gray_hollow);
        }
        CommonUtils.restorePaddings(mTextLikeCnt);

        mTextLikeCnt.setText(String.valueOf(mPhotoInfo.likeCnt));
        mTextLikeCnt.setOnClickListener(this);
        mBtnLike.setEnabled(!mPhotoInfo.like);
        mBtnLike.setOnClickListener(this);
    }

	/**
	 * The reminder line is changed only for a valid photo, because the other states use that line
	 * for their own message.
	 */
	private void bindComments() {
        if (mPhotoInfo.status == PhotoInfo.Status.VALID) {
            if (mComments.size() == 0) {
                mTextReminder.setVisibility(View.VISIBLE);
                mTextReminder.setTextColor(getResources().getColor(R.color.text_name));
                mTextReminder.setText(getString(R.string.empty_comment));
            } else {
                mTextReminder.setVisibility(View.GONE);
            }
        }

        // A new adapter is built over the same mComments list, so later additions only need
        // notifyDataSetChanged.
        mAdapter = new CommentAdapter(getActivity(), mComments);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnPortraitClickListener(this);
        mListView.setOnItemClickListener(this);
        updateMoreStatus();
    }

    /**
     * Plays a pulse on the like button and a floating "+1"; the count and disabled state are
     * redrawn only when the pulse ends, so the new number appears after the animation.
     */
    private void animLike() {
        mBtnLike.startAnimation(mPulseAnim);
        mPulseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                bindLike();
            }
        });

        mPlusOne.setVisibility(View.VISIBLE);
        mPlusOne.startAnimation(mPlusAnim);
        mPlusAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPlusOne.setVisibility(View.GONE);
            }
        });
    }
	
	/**
	 * The footer's load-more trigger is active only while the server reports more pages.
	 */
	private void updateMoreStatus() {
		mFooterController.enable(mHasMore);
	}

    /**
     * Reloads the photo detail and then its comments; a failed detail request closes the activity,
     * and the spinner stays up until the comment request answers.
     */
    @Override
    protected void refresh(boolean spinner) {
        // The id is captured before the request and written onto the returned PhotoInfo, so later
        // requests keep using the same id whatever the response holds.
        final String pid = mPhotoInfo.pid;
        if (spinner) {
            WaitingSpinner.show(getActivity(), R.string.waiting);
        }

        PhotoDetailRequest req = new PhotoDetailRequest(pid);
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                PhotoDetailResponse detailResp = (PhotoDetailResponse) resp;
                if (detailResp.error == 0) {
                    mPhotoInfo = detailResp.photoInfo;
                    mPhotoInfo.pid = pid;
                    requestComments();
                } else {
                    WaitingSpinner.dismiss();
                    ToastUtils.show(detailResp.errorMsg);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * First page load: a success replaces mComments and mHasMore and binds only if the view
     * exists, while a failure toasts and closes the activity.
     */
    private void requestComments() {
		CommentListRequest req = new CommentListRequest(mPhotoInfo.pid, mInitialCount, true);
		req.execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
				CommentListResponse listResp = (CommentListResponse) resp;
				if (listResp.error == 0) {
					mComments = listResp.comments;
					mHasMore = listResp.more;
                    if (isViewCreated()) {
                        bind();
                        if (mInitialCount != 0) {
                            // Scrolls to the position given by mInitialCount; with count 3 the
                            // list selects row 5, and header rows count toward that position.
                            mListView.setSelection(mInitialCount);
                        }
                    }
				} else {
					ToastUtils.show(listResp.errorMsg);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
				}
			}
		});
	}
	
	/**
	 * Requests the next page using the number already loaded as offset and the last comment's id
	 * as anchor, then appends the reply to the existing list.
	 */
	private void loadMore() {
		CommentListRequest req = new CommentListRequest(mPhotoInfo.pid, mComments.size(), false);
		CommentInfo info = mComments.get(mComments.size()-1);
		req.setLastCid(info.cid);
		req.execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
				// The footer is reset before the result is checked, so a failed page still lets
				// the user try loading again.
				mFooterController.done();
				CommentListResponse listResp = (CommentListResponse) resp;
				if (listResp.error == 0) {
					mHasMore = listResp.more;
					mComments.addAll(listResp.comments);
					mAdapter.notifyDataSetChanged();
					updateMoreStatus();
				} else {
					ToastUtils.show(listResp.errorMsg);
				}
			}
		});
	}
	
	private void startUserActivity(String uid) {
		// Tapping one's own portrait opens nothing.
		if (!uid.equals(ParamsCache.getUid())) {
			Intent intent = new Intent(getActivity(), UserActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
		}
	}

	private void startTradeDetailActivity(String tid) {
        MobclickAgent.onEvent(getActivity(), UmengUtils.PHOTO_TO_TRADE);
		Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
		intent.putExtra("tid", tid);
		startActivity(intent);
	}

	private void startLikeActivity(String pid) {
		MobclickAgent.onEvent(getActivity(), UmengUtils.LIKE_LIST);
		Intent intent = new Intent(getActivity(), LikeActivity.class);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}

    private void showCommentEdit(String name) {
        mLayoutInput.setVisibility(View.VISIBLE);
        KeyboardHelper.showEditKeyboard(mEditComment);
        // An empty or null name gives the plain comment hint; otherwise the hint names the person
        // being replied to.
        if (TextUtils.isEmpty(name)) {
            mEditComment.setHint(getString(R.string.comment));
        } else {
            mEditComment.setHint(getString(R.string.reply_sb, name));
        }
    }

    private void hideCommentEdit() {
        mLayoutInput.setVisibility(View.GONE);
        KeyboardHelper.hideKeyboard(getActivity());
    }

	/**
	 * Local state changes only when the request succeeds and the status is OK; the count is raised
	 * by one there rather than reloaded from the server.
	 */
	private void like() {
        WaitingSpinner.show(getActivity(), R.string.waiting);
		LikeRequest req = new LikeRequest(mPhotoInfo.pid);
		req.execute(new HttpRequest.OnResponseListener() {
			@Override
			public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
				LikeResponse likeResp = (LikeResponse) resp;
				if (likeResp.error == 0) {
					if (likeResp.status == HttpCommonResponse.OK) {
						mPhotoInfo.like = true;
						mPhotoInfo.likeCnt++;
                        animLike();
					} else {
						ToastUtils.show(likeResp.reason);
					}
				} else {
					ToastUtils.show(likeResp.errorMsg);
				}
			}
		});
	}

    /**
     * Waits COMMENT_ITEM_DELAY, then scrolls down by one comment row's height converted from dp,
     * over 100 ms, so a comment just added comes into view.
     */
    private void moveOneItem() {
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollBy(CommonUtils.dp2px(getActivity(), Constants.COMMENT_ITEM_HEIGHT), 100);
            }
        }, Constants.COMMENT_ITEM_DELAY);
	}
	
	private void comment() {
        final String content = mEditComment.getText().toString();

		// Empty text is refused locally and nothing is sent.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.show(R.string.error_comment_empty);
		} else {
            WaitingSpinner.show(getActivity(), R.string.waiting);
			CommentRequest req = new CommentRequest(mPhotoInfo.pid, content);
            if (mReplyCommentInfo != null) {
                req.setReply(mReplyCommentInfo.cid);
            }
            req.execute(new HttpRequest.OnResponseListener() {
				@Override
				public void onGetResponse(HttpResponse resp) {
                    WaitingSpinner.dismiss();
					CommentResponse commentResp = (CommentResponse) resp;
					if (commentResp.error == 0) {
						if (commentResp.status == HttpCommonResponse.OK) {
							ToastUtils.show(R.string.comment_ok);
                            hideCommentEdit();
                            mEditComment.setText("");
                            // The posted comment is appended locally only when no further page
                            // remains; while more pages remain, the local list is left unchanged.
                            if (!mHasMore) {
                                mComments.add(commentResp.comment);
                                mAdapter.notifyDataSetChanged();
                                // For a valid photo the "no comments" reminder is hidden now that
                                // at least one comment exists.
                                if (mPhotoInfo.status == PhotoInfo.Status.VALID) {
                                    mTextReminder.setVisibility(View.GONE);
                                }
                                moveOneItem();
                            }
						} else {
							ToastUtils.show(commentResp.reason);
						}
					} else {
						ToastUtils.show(commentResp.errorMsg);
					}
				}
			});
		}
	}

    /**
     * A VALID target sends a pass with no reason and any other target sends a delete with the
     * given reason; on success a pass reloads the screen and a delete closes the activity.
     */
    private void requestCheckPhoto(final PhotoInfo.Status status, String reason) {
        MobclickAgent.onEvent(getActivity(), UmengUtils.PHOTO_STATUS, status == PhotoInfo.Status.INVALID ? UmengUtils.PHOTO_STATUS_DELETE : UmengUtils.PHOTO_STATUS_PASS);
        WaitingSpinner.show(getActivity(), R.string.waiting);
        CheckPhotoRequest req;
        if (status == PhotoInfo.Status.VALID) {
            req = new CheckPhotoRequest(mPhotoInfo.pid);
        } else {
            req = new CheckPhotoRequest(mPhotoInfo.pid, reason);
        }
        req.execute(new HttpRequest.OnResponseListener() {
            @Override
            public void onGetResponse(HttpResponse resp) {
                WaitingSpinner.dismiss();
                CheckPhotoResponse checkResp = (CheckPhotoResponse) resp;
                if (checkResp.error == 0) {
                    if (checkResp.status == HttpCommonResponse.OK) {
                        if (status == PhotoInfo.Status.VALID) {
                            ToastUtils.show(R.string.pass_ok);
                            refresh();
                        } else {
                            ToastUtils.show(R.string.delete_ok);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    } else {
                        ToastUtils.show(checkResp.reason);
                    }
                } else {
                    ToastUtils.show(checkResp.errorMsg);
                }
            }
        });
    }

    private void showDeleteDialog() {
        RejectDialogFragment.create()
                .setOnAlertListener(this)
                .show(getFragmentManager(), "delete");
    }

    /**
     * The "pass" tag given to show() is what onAlertClick matches to route the confirmation here.
     */
    private void showPassDialog() {
        AlertDialogFragment.create()
                .setOnAlertListener(this)
                .setText(R.string.alert_pass)
                .setOkIcon(R.drawable.ic_pass)
                .setOnAlertListener(this)
                .show(getFragmentManager(), "pass");
    }

	@Override
	public void onClick(View v) {
        // Every click is ignored while WaitingSpinner reports it is blocking.
        if (!WaitingSpinner.isBlocking()) {
            switch (v.getId()) {
                case R.id.btn_back:
                    getActivity().finish();
                    break;
                case R.id.btn_send:
                    comment();
                    break;
                case R.id.portrait:
                    startUserActivity(mPhotoInfo.uid);
                    break;
                case R.id.btn_trade_detail:
                    startTradeDetailActivity(mPhotoInfo.tid);
                    break;
                case R.id.btn_comment:
                    showCommentEdit(null);
                    // Clearing the reply target makes the next send a top-level comment.
                    mReplyCommentInfo = null;
                    break;
                case R.id.btn_delete:
                    showDeleteDialog();
                    break;
                case R.id.btn_like:
                    like();
                    break;
                case R.id.btn_pass:
                    showPassDialog();
                    break;
                case R.id.photo:
                    // The save/share sheet is not offered for an undetermined photo.
                    if (mPhotoInfo.status != PhotoInfo.Status.INDETERMINATE) {
                        mActionSheet.show();
                    }
                    break;
                case R.id.text_like_cnt:
                    startLikeActivity(mPhotoInfo.pid);
                    // Opening the like list turns the orange highlight back to gray.
                    mEnlightLike = false;
                    bindLike();
                    break;
            }
        }
	}

	@Override
	public void onPortraitClick(int position, CommentInfo info) {
		if (!ParamsCache.getUid().equals(info.uid)) {
			startUserActivity(info.uid);
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (!visible) {
            hideCommentEdit();
		}
	}
	
	@Override
	public void onLoadMore() {
		loadMore();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAlertClick(Fragment frag, AlertButton which) {
        if ("delete".equals(frag.getTag())) {
            if (which == AlertButton.BTN_OK) {
                requestCheckPhoto(PhotoInfo.Status.INVALID, ((RejectDialogFragment)frag).getReason());
            }
        } else if ("pass".equals(frag.getTag())) {
            if (which == AlertButton.BTN_OK) {
                requestCheckPhoto(PhotoInfo.Status.VALID, null);
            }
        }
    }

    /**
     * Header rows added with addHeaderView carry null data, so the null check skips them; tapping
     * one's own comment does nothing, and any other comment becomes the reply target.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommentInfo info = (CommentInfo) mListView.getItemAtPosition(position);
        if (info != null) {
            if (!info.uid.equals(ParamsCache.getUid())) {
                mReplyCommentInfo = info;
                showCommentEdit(mReplyCommentInfo.name);
            }
        }
    }

}
