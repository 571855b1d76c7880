/*
 * Builds a trade publish request from description, quantity, price per unit and validity, all
 * passed as strings. The constructor chosen fixes the trade type. Without a uid it is NORMAL; with
 * one it is BEG, and the uid is sent as the params value.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.pojo.TradeInfo;

import java.util.List;

import org.apache.http.NameValuePair;

public class PublishRequest extends HttpCommonRequest {
	private String mDesc;
	private String mAmount;
	private String mPrice;
	private String mExpire;
	private TradeInfo.Type mType;
	private String mUid;

	public PublishRequest(String desc, String amount, String price,
			String expire) {
		mType = TradeInfo.Type.NORMAL;
		mDesc = desc;
		mAmount = amount;
		mPrice = price;
		mExpire = expire;
	}

	public PublishRequest(String uid, String desc, String amount, String price,
			String expire) {
		mUid = uid;
		mType = TradeInfo.Type.BEG;
		mDesc = desc;
		mAmount = amount;
		mPrice = price;
		mExpire = expire;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("description", mDesc));
		params.add(getPair("quantity", mAmount));
		params.add(getPair("perGold", mPrice));
		params.add(getPair("validity", mExpire));
		// NORMAL is sent as 1 and every other type as 2, so BEG becomes 2.
		params.add(getPair("type", mType == TradeInfo.Type.NORMAL ? 1 : 2));
		addIfExsit(params, "params", mUid);
		// The signature covers the uid cached in ParamsCache and the quantity, not the uid given
		// to the BEG constructor.
		params.add(getPair("sign", getSignature(ParamsCache.getUid(), mAmount)));
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.PUBLISH);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new PublishResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		return 1;
	}

}
