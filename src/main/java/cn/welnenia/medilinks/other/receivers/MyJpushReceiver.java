/*
 * Handles JPush broadcasts by checking the intent action. A custom message is parsed from its JSON
 * extras and shown as a local notification that opens MainActivity, carrying a video id when the
 * message has one. A tap on a JPush notification opens MainActivity with go set to "video" but no
 * video id. Registration and notification-received broadcasts, like unknown actions, are only
 * logged.
 */
package cn.welnenia.medilinks.other.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.jpush.android.api.JPushInterface;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {

    private static final String TAG = "MyJpushReceiver";
    /**
     * Fetched on the first broadcast and kept for later ones; processMessage fetches its own
     * manager instead.
     */
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");
            Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            processMessage(context, bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start one from here.
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("go", "video");
            context.startActivity(i);
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }

    }

    private void processMessage(Context context, String extra) {
        try {
            // Both keys are optional and a missing key leaves its value null; text that is not
            // valid JSON is caught below and no notification is posted.
            JSONObject jsonObject = new JSONObject(extra);
            String content = null, vid = null;
            if (jsonObject.has("content")) {
                content = jsonObject.getString("content");
            }
            if (jsonObject.has("videoInfold")) {
                vid = jsonObject.getString("videoInfold");
            }

            // The content text can be null when the message had no "content" key.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(content)
                            .setAutoCancel(true);


            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Without a video id the notification just opens MainActivity with no extras.
            if (!TextUtils.isEmpty(vid)) {
                resultIntent.putExtra("go", "video");
                resultIntent.putExtra("video", vid);
            }

            // The notification's random id is its request code too, so each notification keeps its
            // own PendingIntent and a tap opens its own video.
            int id = new Random().nextInt(10000);
            // FLAG_UPDATE_CURRENT means that if two messages draw the same id in 0 to 9999, the
            // later intent's extras replace the earlier ones.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            context,
                            id,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();

            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same random id also makes a colliding message replace the
            // notification already shown.
            mNotifyMgr.notify(id, notification);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
