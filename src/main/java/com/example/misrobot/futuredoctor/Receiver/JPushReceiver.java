/*
 * Turns JPush broadcasts into events inside this app. For a received notification on API 26 or
 * above, onReceive creates a high-importance channel named after the app. It then posts a
 * notification whose tap sends a package-restricted broadcast carrying the push's extra string.
 * For an opened notification it sends that same broadcast at once. Both paths use
 * NOTIFICATION_ACTION with the string under NOTIFICATION_CONTENT, so one listener in the app can
 * handle either.
 */
package com.example.misrobot.futuredoctor.Receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.misrobot.futuredoctor.R;

import org.json.JSONObject;

/**
 * Handles JPush broadcasts. On API 26 and above it posts its own notification for a received push.
 * When a notification is opened, it rebroadcasts the push extra to this app under
 * NOTIFICATION_ACTION.
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = JPushReceiver.class.getName();

    private NotificationManager nm;

    /**
     * Action and extra key of the in-app broadcast; a listener must match both strings exactly to
     * receive the push content.
     */
    public static final String NOTIFICATION_ACTION = "JPushNotificationAction";
    public static final String NOTIFICATION_CONTENT = "JPushNotificationContent";

    public JPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every handled branch reads from this bundle, so the JPush intent is expected to carry
        // extras.
        final Bundle extras = intent.getExtras();

        // Only three JPush actions are checked; any other action falls through and does nothing.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Below API 26 this branch posts nothing and returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//版本兼容
                /**
                 * 第一步获取系统通知管理器
                 */
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                /**
                 *第二部获取通知id
                 */
                int id=extras.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                // The package name is the channel id, so every push reuses one channel.
                // Re-creating an existing channel only refreshes its name, and the light,
                // vibration and badge settings from the first creation stay in force.
                String channelId = context.getPackageName();
                String channelName = context.getString(R.string.app_name);
                // High importance lets the system show the notification as a heads-up alert on the
                // screen.
                int importance = NotificationManager.IMPORTANCE_HIGH;//设置等级
                /**
                 * 第三步 创建通知渠道
                 */
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                mChannel.setLightColor(Color.RED);//设置指示灯颜色，前提设备是否支持开启指示灯
                mChannel.enableVibration(true);//开启是否支持震动提醒
                mChannel.setShowBadge(true);//是否在应用屏幕右上角显示一个带有数量的小红点
                //设置震动频率
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                /*
                 * 第四步 注册通知渠道
                 */
                manager.createNotificationChannel(mChannel);
                /**
                 * 第五步 ，创建通知 实例对象
                 */
                Notification notification;

                Notification.Builder builder = new Notification.Builder(context, channelId);
                String message = extras.getString(JPushInterface.EXTRA_ALERT);
                String title = extras.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String nid = extras.getString(JPushInterface.EXTRA_EXTRA);

                /**
                 * 点击通知时发送广播
                 */
                Intent mainIntent = new Intent();
                // Same action and extra as the opened branch below, so a tap on this notification
                // and a JPush open event look identical to the listener.
                mainIntent.setAction(NOTIFICATION_ACTION);
                // Carries the raw EXTRA_EXTRA string unparsed; it is null when the push has no
                // extras.
                mainIntent.putExtra(JPushReceiver.NOTIFICATION_CONTENT, extras.getString(JPushInterface.EXTRA_EXTRA));
                // Only this app receives the push content, and no other app can change the intent.
                mainIntent.setPackage(context.getPackageName());
                // The notification id is the request code, so each notification keeps its own
                // PendingIntent and its tap delivers its own content.
                PendingIntent pi = PendingIntent.getBroadcast(context, id, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                //设置通知显示相关内容
                builder.setContentTitle(title)
                        .setContentText(message)
                        .setWhen(System.currentTimeMillis())  //设置消息什么时候展示
                        .setSmallIcon(R.mipmap.ic_launcher)//设置小图标
                        .setChannelId(channelId) //设置channganel id
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setContentIntent(pi);
                //第六部 创建通知
                notification = builder.build();
                //第七部记得发送通知
                if (manager != null) {
                    // Posting under JPush's own notification id means a later push with the same
                    // id replaces the one already shown.
                    manager.notify(id, notification);
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // An opened notification is forwarded straight away rather than through a
            // PendingIntent, with the same action, extra and package restriction as the tap path.
            Intent mainIntent = new Intent();
            mainIntent.setAction(NOTIFICATION_ACTION);
            mainIntent.putExtra(JPushReceiver.NOTIFICATION_CONTENT, extras.getString(JPushInterface.EXTRA_EXTRA));
            // Restricting the broadcast to this package keeps the push content from reaching
            // receivers in other apps.
            mainIntent.setPackage(context.getPackageName());
            context.sendBroadcast(mainIntent);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        }
    }

    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.d(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.d(TAG, "message : " + message);

        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.d(TAG, "extras : " + extras);
    }

    private void openNotification(Context context, Bundle bundle) {
        String myValue = "";
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject extrasJson = new JSONObject(extras);
            myValue = extrasJson.optString("myKey");
        } catch (Exception e) {
            Log.w(TAG, "Unexpected: extras is not a valid json", e);
            return;
        }
    }

    private int getIntrandom() {
        String digits = "";
        int max_digits = 2;
        for (int i = 0; i < max_digits; i++) {
            digits += (int) (Math.random() * 10);
        }

        return Integer.parseInt(digits);
    }
}
