/*
 * Holds the application context in a static field for the notification builders, creates the app's
 * notification channel on first use on Android 8.0 and later, and starts a BaseBuilder with the
 * basic fields. Call order is init, then buildSimple, then optional setHeadup or addBtn, then
 * show.
 */
package com.example.utils.Notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.example.utils.Notify.Builder.BaseBuilder;

/**
 * 通知栏工具：init 后用 buildSimple 构造通知，show() 发出
 */
public class NotifyUtil {
    /**
     * Null until init runs; BaseBuilder reads it directly.
     */
    public static Context context;

    public static void init(Context appContext) {
        // Keeps the application context so no activity is held by the static field.
        context = appContext.getApplicationContext();
    }

    /**
     * 通知渠道，id 为包名
     */
    public static String getChannelId() {
        String channelId = context.getPackageName();
        // Channels exist only from Android 8.0; before that the id is just passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created once; later calls find it and skip creation, and its importance cannot be
            // changed by the app once it exists.
            if (manager.getNotificationChannel(channelId) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                manager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH));
            }
        }
        return channelId;
    }

    public static BaseBuilder buildSimple(int id, int smallIcon, CharSequence contentTitle,
                                          CharSequence contentText, PendingIntent contentIntent) {
        // Sets only the base fields; headup and buttons are added by chaining on the returned
        // builder.
        return new BaseBuilder().setBase(id, smallIcon, contentTitle, contentText, contentIntent);
    }
}
