/*
 * Holds one photo with its owner, trade link, decoration, like and comment counts as plain public
 * fields. Status has three values: INDETERMINATE, VALID and INVALID.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;
import java.util.Date;

public class PhotoInfo implements Serializable{
	
    private static final long serialVersionUID = 1L;


    public enum Status {
		INDETERMINATE,
		VALID,
		INVALID,
	}
	
	public String pid;
	public String tid;
	public String tradeUid;
	public String uid;
	public String name;
	public Date time;
	public String timeText;
	public String url;
	public int commentCnt;
	public String portrait;
	public UserInfo.Gender gender;
	public String decorUrlPortrait;
	public String didPortrait;
	public String decorUrlPhoto;
	public String didPhoto;
	public boolean like;
	public int likeCnt;
	public String rejectReason;
	/**
	 * Takes one of the three Status values above, and is the same type MsgInfo.photoStatus uses.
	 */
	public PhotoInfo.Status status;
	public String largeUrl;
}
