/*
 * Parses a page of one user's photos into photos plus the hasMore flag. A reply with no photoList
 * key still yields an empty list rather than null. hasMore, however, must be present or parsing
 * fails.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.PhotoInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotosResponse extends HttpCommonResponse
{
    public boolean            more;
    public List<PhotoInfo>    photos;

    public UserPhotosResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject obj) throws JSONException
    {
        more = obj.getBoolean("hasMore");
        photos = new ArrayList<PhotoInfo>();
        if (obj.has("photoList"))
        {
            JSONArray arr = obj.getJSONArray("photoList");
            for (int i = 0; i < arr.length(); i++)
            {
                PhotoInfo photo = new PhotoInfo();
                JSONObject pho = arr.getJSONObject(i);
                photo.pid = pho.getString("photoId");
                photo.tid = pho.getString("publishId");
                photo.url = pho.getString("photoUrl");
                try
                {
                    // An out-of-range status ordinal is logged and turned into INDETERMINATE, so
                    // one bad entry does not drop the page.
                    photo.status = PhotoInfo.Status.values()[pho.getInt("status")];
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                    photo.status = PhotoInfo.Status.INDETERMINATE;
                }
                
                photo.time = new Date(pho.getLong("createTime"));
                // Both the raw timestamp and the server-formatted text are kept; they are read
                // separately and not checked against each other.
                photo.timeText = pho.getString("createTimeStr");
                photos.add(photo);
            }
        }
    }
}
