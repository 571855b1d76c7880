/*
 * Holds one trade as plain public fields, with its type and status enums and the trade's time,
 * price and count values. Equality and hashing use only tid, so two objects for the same trade
 * match even when other fields differ.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;
import java.util.Date;

public class TradeInfo implements Serializable {
	
    private static final long serialVersionUID = 1L;


    public enum Type {
        NORMAL,
        BEG
    }
	
    public enum Status {
        COLLECTING,
        FULL,
        OVER
    }

    public String tid;
    public Type type;
    public String uid;
    public String name;
    public UserInfo.Gender gender;
    public String portrait;
    public String decorUrlPortrait;
    public String didPortrait;
    public String uidB;
    public String nameB;
    public UserInfo.Gender genderB;
    public String portraitB;
    public String decorUrlPortraitB;
    public String didPortraitB;
    public Date createTime;
    public Date expireTime;
    public int price;
    public String content;
    public int entire;
    public int finish;
    /**
     * UserTradeResponse fills expireText and createText, but not this field or createTimeText.
     */
    public String endTimeText;
    public String createTimeText;
    public Status status;
    public boolean involved;
    public boolean removedWatermark;
    public boolean showAccept;
    public String expireText;
    public String createText;
    public int countComment;
    
    
    @Override
    public int hashCode() {
        // Only tid feeds the hash; a null tid yields 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((tid == null) ? 0 : tid.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means subclass instances never equal a TradeInfo.
        if (getClass() != obj.getClass())
            return false;
        TradeInfo other = (TradeInfo) obj;
        // Two null tids count as equal. Status, price and counts are ignored, so an updated copy
        // still equals the old one.
        if (tid == null) {
            if (other.tid != null)
                return false;
        } else if (!tid.equals(other.tid))
            return false;
        return true;
    }
    
    
    
}
