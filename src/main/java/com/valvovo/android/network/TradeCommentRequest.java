/*
 * Posts a comment on a trade. It becomes a reply when setReply is called before sending with the
 * id of the comment being answered.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;

import java.util.List;

import org.apache.http.NameValuePair;

public class TradeCommentRequest extends HttpCommonRequest {
	private String mTid;
	private String mContent;
	private String mReplyCid;

	public TradeCommentRequest(String tid, String content) {
		mTid = tid;
		mContent = content;
		mReplyCid = null;
	}

	/**
	 * Without this call, mReplyCid stays null as set in the constructor, and replyCommentId goes
	 * through addIfExsit.
	 */
	public void setReply(String replyCid) {
		mReplyCid = replyCid;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("publishId", mTid));
		params.add(getPair("content", mContent));
		// The signature covers the uid cached in ParamsCache and the trade id, not the content.
		params.add(getPair("sign", getSignature(ParamsCache.getUid(), mTid)));
		addIfExsit(params, "replyCommentId", mReplyCid);
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.TRADE_COMMENT);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new TradeCommentResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
