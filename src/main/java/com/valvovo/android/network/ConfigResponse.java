/*
 * Copies app settings out of the config reply; the JSON keys differ from the field names, e.g.
 * sharePublishUrl fills shareGalleryUrl and goldExplainUrl fills coinExchangeUrl.
 */
package com.valvovo.android.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse extends HttpCommonResponse 
{
    public String qq;
    public String shareAppUrl;
    public String shareGalleryUrl;
    public String coinExchangeUrl;
    public int removeWateramrkPrice;
    public JSONObject banner;

    public ConfigResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }
    
    @Override
    protected void procResult(JSONObject result) throws JSONException
    {
        qq = result.getString("qq");
        shareAppUrl = result.getString("shareAppUrl");
        shareGalleryUrl = result.getString("sharePublishUrl");
        coinExchangeUrl = result.getString("goldExplainUrl");
        // The price is nested: goldCount must be an object that holds photoCleanWatermark.
        removeWateramrkPrice = result.getJSONObject("goldCount").getInt("photoCleanWatermark");
        
        // banner is optional and stays null when absent.
        if (result.has("banner")) 
        {
            banner = result.getJSONObject("banner");
        }
    }
}
