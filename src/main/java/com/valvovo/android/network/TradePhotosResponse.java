/*
 * Turns one trade's photo list into PhotoInfo objects in the photos field, keeping the server's
 * order. mock skips parsing and fills the field with a fixed list of twenty sample images.
 */
package com.valvovo.android.network;

import com.valvovo.android.SamplePhotos;
import com.valvovo.android.pojo.PhotoInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradePhotosResponse extends HttpCommonResponse
{
    public List<PhotoInfo>    photos;

    public TradePhotosResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject obj) throws JSONException
    {
        JSONArray arr = obj.getJSONArray("photoList");
        photos = new ArrayList<PhotoInfo>();
        for (int i = 0; i < arr.length(); i++)
        {
            JSONObject pic = arr.getJSONObject(i);
            PhotoInfo photo = new PhotoInfo();
            photo.url = pic.getString("photoUrl");
            photo.largeUrl = pic.getString("photoUrlForDownload");
            photo.time = new Date(pic.getLong("createTime"));
            photo.pid = pic.getString("photoId");
            photo.uid = pic.getString("uploaderUid");
            photo.tid = pic.getString("publishId");
            try
            {
                // Status is looked up by ordinal. A code outside the PhotoInfo.Status range throws
                // and becomes INDETERMINATE instead of failing the list.
                photo.status = PhotoInfo.Status.values()[pic.getInt("status")];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                e.printStackTrace();
                photo.status = PhotoInfo.Status.INDETERMINATE;
            }

            photos.add(photo);
        }
    }

    @Override
    protected void mock()
    {
        super.mock();
        // error is set to 0 after the base mock runs, overriding whatever value it left.
        error = 0;

        photos = new ArrayList<PhotoInfo>();
        for (int i = 0; i < 20; i++)
        {
            PhotoInfo photo = new PhotoInfo();
            // Only url is set. The index wraps with modulo, so with, say, 8 sample images, photo 8
            // reuses image 0.
            photo.url = SamplePhotos.IMAGES[i % SamplePhotos.IMAGES.length];
            photos.add(photo);
        }
    }
}
