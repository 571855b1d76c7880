/*
 * Parses a comment page into CommentInfo objects, accepting replies that lack hasMore or
 * photoCommentList, and offers a mock that fills ten fixed comments. Inside each entry every field
 * is required, so a missing key throws JSONException and ends parsing with only the entries read
 * so far.
 */
package com.valvovo.android.network;

import com.valvovo.android.pojo.CommentInfo;
import com.valvovo.android.pojo.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListResponse extends HttpCommonResponse
{
    public List<CommentInfo> comments;
    public boolean more;

    public CommentListResponse(byte[] rst, Object tag)
    {
        super(rst, tag);
    }

    @Override
    protected void procResult(JSONObject result) throws JSONException
    {
        // Created first so comments is non-null even when the list key is absent and the method
        // returns early.
        comments = new ArrayList<CommentInfo>();
        
        if(result.has("hasMore"))
        {
        	more = result.getBoolean("hasMore");
        }
        else
        {
        	more = false;
        }
        
        // A missing list key means an empty page, not an error.
        if(!result.has("photoCommentList")) 
        {
            return;
        }
        
        JSONArray array = result.getJSONArray("photoCommentList");

        for (int i = 0; i < array.length(); ++i)
        {
            JSONObject obj = array.getJSONObject(i);

            CommentInfo c = new CommentInfo();
            c.cid = obj.getString("commentId");
            c.uid = obj.getString("publisherUid");
            c.content = obj.getString("content");
            c.pid = obj.getString("photoId");
            c.time = new Date(obj.getLong("createTime"));
            c.timeText = obj.getString("createTimeStr");
            c.gender = obj.getInt("sex") == 0 ? UserInfo.Gender.FEMALE : UserInfo.Gender.MALE;
            c.name = obj.getString("nickname");
            c.portrait = getStringExist(obj, "avatarUrl");
            // Any non-zero isReply, e.g. 1, marks a reply and makes the three reply fields below
            // required.
            c.isReply = obj.getInt("isReply") != 0;
            
            if(c.isReply)
            {
                c.replyCid = obj.getString("replyCommentId");
                c.replyUid = obj.getString("replyUid");
                c.replyName = obj.getString("replyUserNickname");
            }
            
            comments.add(c);
        }
    }
    
    /**
     * Builds canned data: after super.mock, error is set to 0 and ten identical comments are
     * added; cid, time, the reply fields and more stay at their defaults.
     */
    @Override
    protected void mock()
    {
        super.mock();
        error = 0;
        
        comments = new ArrayList<CommentInfo>();
        
        for(int i = 0; i < 10; ++i)
        {
            CommentInfo info = new CommentInfo();
            info.content = "弗兰克大姐夫了的凯撒解放路SD卡飓风桑迪浪费就冻死了会计分录SD卡积分离开十大减肥的刷卡发生的离开";
            info.name = "美哒哒";
            info.portrait = "http://c.hiphotos.baidu.com/image/h%3D360/sign=15190e060955b31983f9847373a88286/503d269759ee3d6def21c5cc40166d224e4aded6.jpg";
            info.gender = UserInfo.Gender.FEMALE;
            info.timeText = "10分钟前";
            info.uid = "1";
            info.pid = "1";
            
            comments.add(info);
        }
    }
}
