/*
 * Static helpers whose only shared state is one padding slot. SHA1 hashes a string and formats the
 * digest through convertToHex, and encryptPublishId turns a numeric id into a digit string. px2dp
 * and dp2px convert sizes using the screen density. savePaddings copies a view's padding into a
 * static Rect, which restorePaddings later writes back.
 */
package com.valvovo.android.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
    private static final int MULTIPLIER = 5;

    /**
     * Emits two lowercase hex digits per byte, high nibble first. The do-while runs exactly twice
     * because two_halfs is tested before it is incremented, so byte 0xAB yields "ab" and a 20-byte
     * SHA-1 digest yields 40 characters.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append(((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10))));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Returns the empty string when either exception is caught, so callers see no exception on
     * failure.
     */
    public static String SHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 gives at most one byte per char: a pair such as an emoji becomes one byte.
            byte[] bytes = text.getBytes("iso-8859-1");
            md.update(bytes, 0, bytes.length);
            byte[] sha1hash = md.digest();
            return convertToHex(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Returns the index of the first equal element, or -1 when none matches or the array is empty.
     */
    public static int index(int[] arr, int value) {
        for (int i = 0; i < arr.length; i++) {
            if (value == arr[i])
                return i;
        }
        return -1;
    }

    /**
     * Parses tid, multiplies it by 5 and appends the char code of each decimal character: "12"
     * gives 60, '6' is 54 and '0' is 48, so the result is "5448". A non-numeric tid throws
     * NumberFormatException. Ids above Integer.MAX_VALUE / 5 wrap around in int arithmetic, and a
     * negative product adds 45 for its minus sign.
     */
    public static String encryptPublishId(String tid) {
        int publishId = Integer.parseInt(tid);
        String n = String.valueOf(publishId * MULTIPLIER);
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < n.length(); i++) {
            str.append((int) n.charAt(i));
        }
        return str.toString();
    }

    /**
     * Convert px to dp according to device density
     */
    public static int px2dp(Context cx, int px) {
        // At density 2.0, 100 px gives 50 dp; at 1.5, 150 px gives 100 dp.
        final float pxfor1dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                cx.getResources().getDisplayMetrics());
        return (int) (px / pxfor1dp);
    }

    /**
     * Convert dp to px according to device density
     */
    public static int dp2px(Context cx, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, cx
                .getResources().getDisplayMetrics());
    }

    /**
     * Single shared slot: each savePaddings overwrites it, so restorePaddings applies the most
     * recent save, whichever view it came from.
     */
    private static Rect sPadding = new Rect();

    public static void savePaddings(View v) {
        sPadding.left = v.getPaddingLeft();
        sPadding.top = v.getPaddingTop();
        sPadding.right = v.getPaddingRight();
        sPadding.bottom = v.getPaddingBottom();
    }

    public static void restorePaddings(View v) {
        v.setPadding(sPadding.left, sPadding.top, sPadding.right, sPadding.bottom);
    }
}
