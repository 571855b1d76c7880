/*
 * Handles JPush broadcasts: a registration broadcast stores the push registration id in
 * ParamsCache, and a custom-message broadcast is parsed as JSON. A parsed message is dropped
 * unless its test flag matches the boolean returned by Urls.updateServer. Types 2 to 9 then post a
 * system notification that opens MainActivity, while type 1 and unknown types post nothing. After
 * any matching message, whatever its type, the registered OnMessageListener is told to refresh;
 * other actions are ignored.
 */
package com.valvovo.android.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cn.jpush.android.api.JPushInterface;

import com.valvovo.android.MainActivity;
import com.valvovo.android.R;
import com.valvovo.android.network.ParamsCache;
import com.valvovo.android.network.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Optional callback set through setOnMessageListener; while null, nothing is told about new
     * messages.
     */
    private OnMessageListener mOnMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(JPushInterface.ACTION_REGISTRATION_ID)) {
            String regid = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
            ParamsCache.setPushId(regid);
        } else if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            String msg = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            try {
                JSONObject json = new JSONObject(msg);
                // 推送类型
                int type = json.getInt("t");
                String content = null;
                if (json.has("c")) {
                    content = json.getString("c");
                }
                // 是否是测试服务器的推送
                boolean testVersion = json.has("te") && json.getInt("te") == 1;
                // 与当前服务器不匹配的消息则不处理
                if (testVersion != Urls.updateServer(context)) {
                    return;
                }
                // Without "ti" the title stays null and sendNotification falls back to the app
                // name.
                String title = null;
                if (json.has("ti")) {
                    title = json.getString("ti");
                }
                switch (type) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        sendNotification(context, title, content);
                        break;
                    case 1:
                    default:
                        // do nothing.
                        break;
                }
                if (mOnMessageListener != null) {
                    mOnMessageListener.onMessageRefresh();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an auto-cancelling notification with default sound, vibration and lights, whose tap
     * opens MainActivity with the "msg" extra set to true on top of its parent stack. Notification
     * id 0 and request code 0 are fixed, so each new notification replaces the previous one and
     * FLAG_UPDATE_CURRENT updates the existing PendingIntent.
     */
    private void sendNotification(Context cx, String title, String msg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(cx)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title == null ? cx.getString(R.string.app_name) : title)
                .setContentText(msg).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
        Intent notificationIntent = new Intent(cx, MainActivity.class);
        notificationIntent.putExtra("msg", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(cx);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) cx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }

    public interface OnMessageListener {
        void onMessageRefresh();
    }

    public void setOnMessageListener(OnMessageListener l) {
        this.mOnMessageListener = l;
    }
}
