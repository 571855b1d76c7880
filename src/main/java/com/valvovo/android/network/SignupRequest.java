/*
 * Builds the account creation request. Phone, password, nickname and gender are required by the
 * constructor. Portrait, birthday, city and signature are optional and set with chained setters
 * before sending. fillParams signs the phone number only.
 */
package com.valvovo.android.network;

import com.calberix.lib.anetier.HttpResponse;
import com.valvovo.android.pojo.UserInfo;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public class SignupRequest extends HttpCommonRequest {
	public static final int FAILED_PASSWORD = 2;
	public static final int FAILED_NAME = 3;

	private String mMobile;
	private String mPassword;
	private String mName;
	private String mGender;
	private File mPortrait;
	private String mBirth;
	private String mCity;
	private String mSignature;

	public SignupRequest(String mobile, String password, String name, UserInfo.Gender gender) {
		mMobile = mobile;
		mPassword = password;
		mName = name;
		// FEMALE is sent as "0"; MALE and null both become "1".
		mGender = gender == UserInfo.Gender.FEMALE ? "0" : "1";
	}

	/**
	 * Besides storing the file, this registers it for upload under avatar, and that also changes
	 * what postOrGet returns.
	 */
	public SignupRequest setPortrait(File portrait) {
		mPortrait = portrait;
		addFile("avatar", portrait);
		return this;
	}

	public SignupRequest setBirth(String birth) {
		mBirth = birth;
		return this;
	}

	public SignupRequest setCity(String city) {
		mCity = city;
		return this;
	}

	public SignupRequest setSignature(String signature) {
		mSignature = signature;
		return this;
	}

	@Override
	protected void fillParams(List<NameValuePair> params) {
		super.fillParams(params);
		params.add(getPair("phoneNumber", mMobile));
		params.add(getPair("password", mPassword));
		params.add(getPair("nickname", mName));
		params.add(getPair("sex", mGender));
		params.add(getPair("sign", getSignature(mMobile)));
		// Optional fields go through addIfExsit; setters that were never called leave their values
		// null here.
		addIfExsit(params, "birthday", mBirth);
		addIfExsit(params, "city", mCity);
		addIfExsit(params, "signature", mSignature);
	}

	@Override
	protected String getUrl() {
		return Urls.getUrl(Urls.SIGNUP);
	}

	@Override
	protected HttpResponse getResponse(byte[] rst, Object tag) {
		return new SignupResponse(rst, tag);
	}

	@Override
	protected int postOrGet() {
		// Returns 0 only when setPortrait received a non-null file, and 1 otherwise.
		return mPortrait == null ? 1 : 0;
	}
}
