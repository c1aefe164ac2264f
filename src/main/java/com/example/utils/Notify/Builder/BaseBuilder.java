/*
 * Collects notification settings through chained setters, then build turns them into a fresh
 * NotificationCompat.Builder in cBuilder, and show builds and posts it under id. It reads
 * NotifyUtil's static context and channel id, so NotifyUtil.init must run before build or show.
 * Buttons added with addBtn accumulate in the list and are all attached on every build.
 */
package com.example.utils.Notify.Builder;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.example.utils.Notify.NotifyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 函数描述：通知栏构造器的基类，build() 组装 cBuilder，show() 发出通知
 */
public class BaseBuilder {
    protected int id;
    protected int smallIcon;
    protected CharSequence contentTitle;
    protected CharSequence contentText;
    protected CharSequence summaryText;
    protected PendingIntent contentIntent;
    protected boolean headup;
    protected NotificationCompat.Builder cBuilder;

    /**
     * Never cleared, so each addBtn call adds one more action on every later build.
     */
    private final List<NotificationCompat.Action> btns = new ArrayList<>();

    public BaseBuilder setBase(int id, int smallIcon, CharSequence contentTitle,
                               CharSequence contentText, PendingIntent contentIntent) {
        this.id = id;
        this.smallIcon = smallIcon;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        this.contentIntent = contentIntent;
        return this;
    }

    /**
     * 悬浮（heads-up）通知
     */
    public BaseBuilder setHeadup() {
        this.headup = true;
        return this;
    }

    /**
     * index is passed as the action's icon resource id.
     */
    public BaseBuilder addBtn(int index, CharSequence iconTitle, PendingIntent pendingIntent) {
        btns.add(new NotificationCompat.Action(index, iconTitle, pendingIntent));
        return this;
    }

    public void build() {
        // A new builder each time, so repeated builds start from the fields rather than from an
        // earlier build.
        cBuilder = new NotificationCompat.Builder(NotifyUtil.context, NotifyUtil.getChannelId())
                .setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setAutoCancel(true);
        if (contentIntent != null) {
            cBuilder.setContentIntent(contentIntent);
        }
        if (headup) {
            // Maximum priority plus default sound, vibration and lights lets older Android
            // versions show it heads-up; on Android 8.0 and later the channel's importance
            // decides.
            cBuilder.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        for (NotificationCompat.Action btn : btns) {
            cBuilder.addAction(btn);
        }
    }

    public void show() {
        build();
        NotificationManager manager = (NotificationManager) NotifyUtil.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already shown replaces that notification.
        manager.notify(id, cBuilder.build());
    }
}
