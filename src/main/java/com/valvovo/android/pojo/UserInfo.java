/*
 * Holds a user's profile values as plain public fields, including gender, portrait URLs and the
 * counters coin, popularity and cntBeg.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;

public class UserInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * UserTradeResponse maps sex code 0 to FEMALE and every other code to MALE.
     */
    public enum Gender {
        MALE, 
        FEMALE,
    }

    public String uid;
    public String name;
    public Gender gender;
    public String birth;
    public String signature;
    public String city;
    public String portrait;
    public String decorUrlPortrait;
    public String didPortrait;
    public String largePortrait;
    public int coin;
    public int popularity;
    public int cntBeg;
}
