/*
 * Builds a paged request for a trade's comments. The constructor fixes the trade id, the page size
 * and includeBefore. Calling setLastCid before sending adds lastCommentId, so the page continues
 * from a known comment.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class TradeCommentListRequest extends HttpCommonRequest {
	private String mLastCid;
	private String mTid;
	private int mCount;
	private boolean mIncludeBefore;

	public TradeCommentListRequest(String tid, int count,
			boolean includeBefore) {
		mTid = tid;
		mCount = count;
		mIncludeBefore = includeBefore;
	}

	public void setLastCid(String lastCid) {
		mLastCid = lastCid;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("publishId", mTid));
		params.add(getPair("count", mCount));
		// The signature covers count as text and then the trade id; for example, count 20 signs
		// "20" together with tid.
		params.add(getPair("sign", getSignature(String.valueOf(mCount), mTid)));
		// true is sent as 1 and false as 0.
		params.add(getPair("includeBefore", mIncludeBefore ? 1 : 0));
		addIfExsit(params, "lastCommentId", mLastCid);
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.TRADE_COMMENT_LIST);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new TradeCommentListResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
