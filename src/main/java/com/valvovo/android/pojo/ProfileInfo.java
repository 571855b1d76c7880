/*
 * Groups a user with that user's photo and trade lists; nothing here fills or checks the fields.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;
import java.util.List;

public class ProfileInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public UserInfo user;
    public List<PhotoInfo> photos;
    public List<TradeInfo> trades;
}
