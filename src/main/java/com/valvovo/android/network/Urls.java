/*
 * Holds the server base address and the endpoint paths, and joins them into full URLs. The base
 * lives in one static field shared by every request, so a change made by updateServer or
 * switchServer affects each URL built afterwards. updateServer re-derives the base from stored
 * preferences, and switchServer changes and saves it. Both allow the test server only while super
 * mode is set.
 */
package com.valvovo.android.network;

import android.content.Context;

import com.valvovo.android.Prefs;

public class Urls
{
    private static final String TEST_SERVER       = "https://api.test-server.example";
    // -Dvalvovo.server=http://127.0.0.1:PORT points the app at a server on this machine
    private static final String PUBLIC_SERVER     = System.getProperty("valvovo.server", "https://api.public-server.example");

    /**
     * Starts at the public server; nothing selects the test server until updateServer or
     * switchServer runs.
     */
    private static String       sServer           = PUBLIC_SERVER;

    /**
     * Each path starts with a slash because getUrl appends it to the base with no separator.
     */
    public static final String  REMOVE_WATERMARK  = "/jpdr/jupaiPhoto/getNoWatermarkPhotos.action";
    public static final String  CHECK_BEG         = "/jpdr/jupaiPublish/checkIfCanAskForPhoto.action";
    public static final String  SQUARE_USERS      = "/jpdr/user/rankings.action";
    public static final String  CHECK_PHOTO       = "/jpdr/jupaiPhoto/userAuditPhoto.action";

    public static final String  SMS               = "/jpdr/user/getPhoneCheckCode.action";
    public static final String  VERIFY_SMS        = "/jpdr/user/verifyPhoneCheckCode.action";
    public static final String  SIGNIN            = "/jpdr/user/login.action";
    public static final String  SIGNOUT           = "/jpdr/user/logout.action";
    public static final String  SIGNUP            = "/jpdr/user/register.action";
    public static final String  FORGET            = "/jpdr/user/modifyPassword.action";
    public static final String  CHECK_MOBILE      = "/jpdr/user/checkPhoneNumber.action";

    public static final String  USER_DETAIL       = "/jpdr/user/getUserInfo.action";
    public static final String  USER_PHOTOS       = "/jpdr/jupaiPhoto/getSpecifyUserPhotoList.action";
    public static final String  USER_TRADES       = "/jpdr/jupaiPublish/getSpecifyUserPublishList.action";

    public static final String  SQUARE_NEW        = "/jpdr/jupaiPhoto/list.action";
    public static final String  SQUARE_PHOTOS     = "/jpdr/jupaiPhoto/prettyPhotos.action";

    public static final String  MSG_COUNT         = "/jpdr/message/listCount.action";
    public static final String  MSG_LIST          = "/jpdr/message/list.action";

    public static final String  PHOTO_DETAIL      = "/jpdr/jupaiPhoto/detail.action";
    public static final String  LIKE_LIST         = "/jpdr/jupaiPhoto/getLikeList.action";
    public static final String  COMMENT_LIST      = "/jpdr/jupaiPhoto/getCommentList.action";
    public static final String  LIKE              = "/jpdr/jupaiPhoto/like.action";
    public static final String  COMMENT           = "/jpdr/jupaiPhoto/comment.action";

    public static final String  TRADE_LIST        = "/jpdr/jupaiPublish/list.action";
    public static final String  TRADE_DETAIL      = "/jpdr/jupaiPublish/detail.action";
    public static final String  TRADE_COMMENT     = "/jpdr/jupaiPublish/comment.action";
    public static final String  TRADE_COMMENT_LIST = "/jpdr/jupaiPublish/getCommentList.action";
    public static final String  TRADE_FINISH      = "/jpdr/jupaiPublish/getFinishedList.action";
    public static final String  TRADE_PHOTOS      = "/jpdr/jupaiPhoto/getPhotosByPublishId.action";
    public static final String  UPLOAD            = "/jpdr/jupaiPhoto/upload.action";
    public static final String  CONFIG            = "/jpdr/user/getConfigInfo.action";
    public static final String  PUBLISH           = "/jpdr/jupaiPublish/publish.action";
    public static final String  BEG_LIST          = "/jpdr/jupaiPublish/getAskedForPhotoList.action";
    public static final String  FINISH_TRADE      = "/jpdr/jupaiPublish/confirmPublishFinished.action";

    public static final String  DECOR_LIST        = "/jpdr/user/getDecorationList.action";
    public static final String  DECOR_BUY         = "/jpdr/user/buyDecoration.action";
    public static final String  DECOR_SET         = "/jpdr/user/setDecoration.action";
    public static final String  MODIFY_DEMAND     = "/jpdr/jupaiPublish/modifyPublishInfo.action";
    public static final String  MODIFY_USER       = "/jpdr/user/modifyUserInfo.action";

    /**
     * Returns true only when both super mode and the test-server preference are set. With super
     * mode off, the stored choice is ignored, the public server is used, and the method returns
     * false.
     */
    public static boolean updateServer(Context cx)
    {
        boolean test = false;
        if (Prefs.getBoolean(cx, Prefs.SUPERMODE, false))
        {
            test = Prefs.getBoolean(cx, Prefs.TEST_SERVER, false);
            if (test)
            {
                sServer = TEST_SERVER;
            }
            else
            {
                sServer = PUBLIC_SERVER;
            }
        }
        else
        {
            sServer = PUBLIC_SERVER;
        }
        return test;
    }

    /**
     * Does nothing at all, not even saving the choice, when super mode is off. Otherwise it stores
     * the choice first, so a later updateServer keeps it.
     */
    public static void switchServer(Context cx, boolean test)
    {
        if (Prefs.getBoolean(cx, Prefs.SUPERMODE, false))
        {
            Prefs.set(cx, Prefs.TEST_SERVER, test);
            if (test)
            {
                sServer = TEST_SERVER;
            }
            else
            {
                sServer = PUBLIC_SERVER;
            }
        }
    }

    public static String getServer()
    {
        return sServer;
    }

    /**
     * Concatenates the current base and the path. For example, the base plus
     * /jpdr/user/login.action gives the login URL on whichever server is selected at the moment of
     * the call.
     */
    public static String getUrl(String uri)
    {
        return new StringBuilder(sServer).append(uri).toString();
    }
}
