/*
 * Describes one banner, built either empty or from a JSON object. The JSON constructor reads the
 * text, a shown flag and a type code, and reads a web URL only for web banners.
 */
package com.valvovo.android.pojo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public enum Type {
        FEEDBACK,
        WEB,
        UNKNOWN
    }
    
    public String text;
    public Type type;
    public String url;
    public boolean show;
    
    public BannerInfo() {
    }
    
    public BannerInfo(JSONObject json) {
        try {
            text = json.getString("bannerText");
            // Only a value of exactly 1 marks the banner as shown.
            show = (json.getInt("bannerIsShown") == 1);
            final int t = json.getInt("bannerType");
            switch(t) {
            case 1: type = BannerInfo.Type.FEEDBACK; break;
            // Type is set to WEB before bannerParams.webUrl is read, so a missing URL still leaves
            // type as WEB while the catch hides the banner.
            case 2: type = BannerInfo.Type.WEB;
                JSONObject params = json.getJSONObject("bannerParams");
                url = params.getString("webUrl");
                break;
            default: type = BannerInfo.Type.UNKNOWN; break;
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure forces show to false so a half-filled banner is hidden. Fields
            // read before the failure keep their values.
            show = false;
        }
    }
}
