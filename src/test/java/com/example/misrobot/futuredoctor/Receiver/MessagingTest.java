/*
 * Drives the app's two incoming-message paths end to end, plus the notification builders they rely
 * on. The first test starts the main screen and rebuilds the RabbitMQ service from the intent the
 * screen started. It runs that service against a real broker queue, with this test using a
 * separate connection to publish. The test checks the broadcasts, notifications and toasts each
 * message produces, and that the consumer stops with the service. The second test feeds JPush
 * intents straight into the receiver and follows the notification tap back to a broadcast. The
 * third posts each builder style and reads back the posted notification's extras.
 */
package com.example.misrobot.futuredoctor.Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.example.misrobot.futuredoctor.Activity.MainActivity;
import com.example.misrobot.futuredoctor.Activity.LoginActivity;
import com.example.misrobot.futuredoctor.AppRun;
import com.example.misrobot.futuredoctor.R;
import com.example.rabbit_mq.RabbitMQService;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import RabbitMQ.MessageConsumerTest;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends AppRun {

    /**
     * Robolectric shadows this system service, so every posted notification can be read back
     * through shadowOf.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void brokerMessagesReachTheMainScreenUntilTheServiceStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored site is what lets the main screen start the messaging service; the user info
        // extra must be present, and an empty JSON object is enough.
        storeSite("北京协和医院");
        Intent main = new Intent(app, MainActivity.class).putExtra(LoginActivity.USER_INFO_TAG, "{}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The service is not run by the activity start; the test takes the recorded start intent
        // and builds the service from it below, so the same extras reach onStartCommand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RabbitMQService.class.getName(), started.getComponent().getClassName());
        assertEquals("127.0.0.1", started.getStringExtra(RabbitMQService.RABBIT_MQ_IP_TAG));
        // Collects the raw message body of every broadcast the service sends on its action; the
        // list is filled on the main looper, which waitUntil lets run.
        List<String> broadcasts = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra(RabbitMQService.RABBIT_MQ_MEG_TAG));
            }
        }, new IntentFilter(RabbitMQService.RABBIT_MQ_ACTION));

        // A separate connection to the same broker, used only to inspect and feed the service's
        // queue; it is closed in the finally block.
        Connection connection = MessageConsumerTest.broker();
        try {
            Channel channel = connection.createChannel();
            // The declare arguments must match the service's own declaration (not durable, not
            // exclusive, not auto-delete) or the broker rejects it; the purge drops messages left
            // by earlier runs so the counts below start from zero.
            channel.queueDeclare(RabbitMQService.DEFAULT_QUEUE, false, false, false, null);
            channel.queuePurge(RabbitMQService.DEFAULT_QUEUE);
            // Two start commands in a row model the system delivering the intent again; the "built
            // once" check below proves the second one does not subscribe a second consumer.
            ServiceController<RabbitMQService> service = Robolectric.buildService(RabbitMQService.class, started).create().startCommand(0, 1);
            service.startCommand(0, 2);
            // A service the system stops is started again with its last intent.
            assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(started, 0, 3));
            // consumerCount throws while the queue or channel is not ready, so an exception counts
            // as "not yet" rather than failing the wait.
            waitUntil("the consumer", () -> {
                try {
                    return channel.consumerCount(RabbitMQService.DEFAULT_QUEUE) == 1;
                } catch (Exception e) {
                    return false;
                }
            });
            // The pause gives any second subscription time to reach the broker, so a count of
            // exactly one is meaningful.
            Thread.sleep(200);
            assertEquals("built once", 1, channel.consumerCount(RabbitMQService.DEFAULT_QUEUE));

            // A well-formed message must produce both a broadcast of the exact body and one
            // notification; the title and text asserted are fixed values, not the message's
            // content field.
            String json = "{\"command\":\"exam/notice\",\"content\":\"第一考站开始\"}";
            channel.basicPublish("", RabbitMQService.DEFAULT_QUEUE, null, json.getBytes(StandardCharsets.UTF_8));
            waitUntil("the notification", () -> shadowOf(notifications()).getAllNotifications().size() == 1);
            assertEquals(json, broadcasts.get(0));
            Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
            assertEquals("标题", posted.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("内容", posted.extras.getString(Notification.EXTRA_TEXT));

            // A body that is not JSON is still broadcast, which is why two broadcasts are counted
            // at the end, and the toast is a fixed prefix followed by the raw body.
            channel.basicPublish("", RabbitMQService.DEFAULT_QUEUE, null, "not json".getBytes(StandardCharsets.UTF_8));
            waitUntil("the parse toast", () -> "MQ消息解析出错!not json".equals(ShadowToast.getTextOfLatestToast()));

            // Destroying the service must cancel its consumer; the wait polls until the broker
            // reports none left.
            service.destroy();
            waitUntil("the consumer to go", () -> {
                try {
                    return channel.consumerCount(RabbitMQService.DEFAULT_QUEUE) == 0;
                } catch (Exception e) {
                    return false;
                }
            });
            // With no consumer, this message should neither be broadcast nor leave the queue: the
            // pause plus one pass of waitUntil gives a late delivery time to show up, the
            // broadcast count stays at two and the queue holds exactly this one message.
            channel.basicPublish("", RabbitMQService.DEFAULT_QUEUE, null, "later".getBytes(StandardCharsets.UTF_8));
            Thread.sleep(200);
            waitUntil("the looper", () -> true);
            assertEquals(2, broadcasts.size());
            assertEquals(1, channel.messageCount(RabbitMQService.DEFAULT_QUEUE));
        } finally {
            // Closing in finally keeps a failed assertion from leaving the broker connection open
            // for later tests.
            connection.close();
        }
        activity.finish();
    }

    @Test
    public void pushesPostANotificationWhoseTapReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Records the NOTIFICATION_CONTENT extra of every in-app broadcast on the receiver's
        // action, both from a notification tap and from an opened push.
        List<String> opened = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent.getStringExtra(JPushReceiver.NOTIFICATION_CONTENT));
            }
        }, new IntentFilter(JPushReceiver.NOTIFICATION_ACTION));

        JPushReceiver receiver = new JPushReceiver();
        // A custom message, as opposed to a notification push, posts nothing.
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

        // Two notification pushes with ids 42 and 43; only 42 carries a title and alert, and only
        // 42 is read back, keyed by the push's notification id.
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "考试通知")
                .putExtra(JPushInterface.EXTRA_ALERT, "请到第三考站")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"station\":\"3\"}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 42));
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"station\":\"5\"}").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 43));
        Notification posted = shadowOf(notifications()).getNotification(42);
        assertNotNull(posted);
        // The notification channel id is the app's package name, and the tap intent is immutable
        // and restricted to this package, so only in-app receivers get the content.
        assertEquals(app.getPackageName(), posted.getChannelId());
        assertEquals("考试通知", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请到第三考站", posted.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        assertEquals(app.getPackageName(), shadowOf(posted.contentIntent).getSavedIntent().getPackage());
        // Sending the tap intent must deliver exactly the extra JSON of push 42, not that of the
        // later push 43.
        posted.contentIntent.send();
        waitUntil("the tap", () -> !opened.isEmpty());
        assertEquals("{\"station\":\"3\"}", opened.get(0));

        // An opened-notification intent is turned straight into the same in-app broadcast carrying
        // its own extra, and that broadcast too is limited to the app package.
        receiver.onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "{\"station\":\"4\"}"));
        waitUntil("the opened push", () -> opened.size() == 2);
        assertEquals("{\"station\":\"4\"}", opened.get(1));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
    }

    @Test
    public void notifyBuildersPostTheirStyles() {
        Application app = RuntimeEnvironment.getApplication();
        // A bitmap given to the big-picture builder must appear unchanged in the picture extra;
        // its width of 40 identifies it.
        com.example.utils.Notify.Builder.BigPicBuilder bitmapPic = new com.example.utils.Notify.Builder.BigPicBuilder();
        bitmapPic.setBitmap(android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888))
                .setBase(8, R.mipmap.ic_launcher, "图片", "考站照片", null).show();
        Notification big = shadowOf(notifications()).getNotification(8);
        assertEquals(Notification.BigPictureStyle.class.getName(), big.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(40, ((android.graphics.Bitmap) big.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        // A drawable resource id is turned into a picture as well, so the picture extra exists
        // without a bitmap being passed in.
        com.example.utils.Notify.Builder.BigPicBuilder resourcePic = new com.example.utils.Notify.Builder.BigPicBuilder();
        resourcePic.setPicRes(R.drawable.sign_pressed).setBase(9, R.mipmap.ic_launcher, "图片", "资源", null).show();
        assertTrue(shadowOf(notifications()).getNotification(9).extras.containsKey(Notification.EXTRA_PICTURE));

        com.example.utils.Notify.Builder.MediaBuilder media = new com.example.utils.Notify.Builder.MediaBuilder();
        // The pending intent is only a target for the button; the check is that one action with
        // this title ends up on notification 10.
        android.app.PendingIntent play = android.app.PendingIntent.getBroadcast(app, 1, new Intent("play"), 0);
        media.addBtn(R.mipmap.ic_launcher, "播放", play).setBase(10, R.mipmap.ic_launcher, "视频", "示范操作", null).show();
        Notification withButton = shadowOf(notifications()).getNotification(10);
        assertEquals(1, withButton.actions.length);
        assertEquals("播放", withButton.actions[0].title.toString());
    }
}
