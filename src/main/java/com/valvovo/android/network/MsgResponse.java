/*
 * Builds a MsgInfo for each entry of the messages array, mapping numeric codes to enums and
 * reading page arguments whose keys depend on the page type. An entry whose code falls outside its
 * enum is skipped with a logged stack trace, while a missing required key throws JSONException and
 * ends the whole parse.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.MsgInfo;
import com.valvovo.android.pojo.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgResponse extends HttpCommonResponse {

    public List<MsgInfo> msgs;

    public MsgResponse(byte[] rst, Object tag) {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException {

        JSONArray arr = result.getJSONArray("messages");
        msgs = new ArrayList<>();
        for(int i = 0; i < arr.length(); i++) {
            JSONObject data = arr.getJSONObject(i);

            try {
                MsgInfo msg = new MsgInfo();

                // type is 1-based: type 1 gives values()[0], while 0 or a value past the last
                // constant throws ArrayIndexOutOfBoundsException and drops this message.
                msg.type = MsgInfo.MsgType.values()[data.getInt("type") - 1];
                msg.imageUrl = getStringExist(data, "imgUrl");
                msg.count = data.getInt("number");
                msg.title = data.getString("title");
                msg.content = getStringExist(data, "content");

                // showCoin records whether gold was sent, so a sent value of 0 still shows.
                if(data.has("gold")) {
                    msg.coin = data.getInt("gold");
                    msg.showCoin = true;
                }
                else {
                    msg.coin = 0;
                    msg.showCoin = false;
                }

                if (data.has("photoStatus")) {
                    // Unlike type and pageType, photoStatus is used directly as a 0-based index.
                    msg.photoStatus = PhotoInfo.Status.values()[data.getInt("photoStatus")];
                } else {
                    msg.photoStatus = null;
                }

                msg.pageType = MsgInfo.PageType.values()[data.getInt("pageType") - 1];
                // Without pageArgs, pageId and pageListCount keep whatever MsgInfo sets by
                // default.
                if(data.has("pageArgs") ) {
                    JSONObject page = data.getJSONObject("pageArgs");
                    // Only the trade detail, photo detail and trade comment pages carry a list
                    // count in co; the other listed pages set just a single pageId string.
                    switch (msg.pageType) {
                        case TRADE_DETAIL:
                            msg.pageId = page.getString("pu");
                            msg.pageListCount = page.getInt("co");
                            break;
                        case PHOTO_DETAIL:
                            msg.pageId = page.getString("p");
                            msg.pageListCount = page.getInt("co");
                            break;
                        case USER_DETAIL:
                            msg.pageId = page.getString("u");
                            break;
                        case WEB:
                            msg.pageId = page.getString("ur");
                            break;
                        case LIKE:
                            msg.pageId = page.getString("p");
                            break;
                        case TRADE_COMMENT:
                            msg.pageId = page.getString("pu");
                            msg.pageListCount = page.getInt("co");
                            break;
                        default:
                            break;
                    }
                }

                msgs.add(msg);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }

    }

}
