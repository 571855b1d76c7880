/*
 * Holds one message as plain public fields. It carries a MsgType, a PageType with a pageId, and
 * optional photo status and coin data.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;

public class MsgInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public enum MsgType {
        SYS,
        LIKE,
        COMMENT,
        TRADE_ACCEPT,
        PHOTO_VALID,
        OTHERS_COMMENT,
        OTHERS_LIKE,
        TRADE_FINISH,
        COMMENT_REPLY,
        TRADE_COMMENT,
        TRADE_COMMENT_REPLY,
        PHOTO_DELETE,
        BEG
    }
    
    public enum PageType {
        NONE,
        TRADE_DETAIL,
        PHOTO_DETAIL,
        USER_DETAIL,
        WEB,
        LIKE,
        TRADE_COMMENT
    }
    
    public MsgType type;
    public int count;
    public int pageListCount;
    public String title;
    public String content;
    public String imageUrl;
    /**
     * pageType is paired with pageId as the page value and its identifier.
     */
    public PageType pageType;
    public String pageId;
    public PhotoInfo.Status photoStatus;
    /**
     * read starts false on each new instance; the other fields keep Java defaults until assigned.
     */
    public boolean read = false;
    public boolean showCoin;
    public int coin;
}
