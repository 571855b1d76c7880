/*
 * Holds one like record as plain public fields, including the liker's uid, name, gender and
 * portrait data.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;
import java.util.Date;

public class LikeInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public String pid;
	public Date createTime;
	public String uid;
	public String portrait;
	public String didPortrait;
	public String decorPortrait;
	public UserInfo.Gender gender;
	public String name;
	public String lid;
}
