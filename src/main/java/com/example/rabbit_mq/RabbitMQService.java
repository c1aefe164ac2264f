/*
 * Runs a background Android service that consumes messages from a RabbitMQ queue and rebroadcasts
 * each one inside the app. onStartCommand takes connection settings from the start intent's
 * extras, falling back to the DEFAULT_ constants, and builds the consumer on the first start only.
 * createConsumer sets up a direct-exchange consumer, connects it and registers handlers. The
 * message handler decodes each payload as UTF-8 and sends it as a package-scoped broadcast, while
 * consumer errors go to printLog.
 */
package com.example.rabbit_mq;

import RabbitMQ.MessageConsumer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.example.utils.LogUtils;

import java.io.UnsupportedEncodingException;

public class RabbitMQService extends Service {
    private final String TAG = this.getClass().getName();

    /**
     * These settings start from the DEFAULT_ constants, and any matching extra in a start intent
     * replaces them.
     */
    private String mMQ_IP = DEFAULT_IP_ADDRESS;
    private String mMQ_Name = DEFAULT_USER_NAME;
    private String mMQ_Pwd = DEFAULT_USER_PWD;
    private int mMQ_Port = DEFAULT_PORT;
    private String mMQ_Host = DEFAULT_VIRTUAL_HOST;
    private String mMQ_Exchange = DEFAULT_EXCHANGE;
    private String mMQ_Queue = DEFAULT_QUEUE;

    /**
     * Extra keys that a caller puts in the start intent to override each connection setting.
     */
    public final static String RABBIT_MQ_IP_TAG = "RabbitMQIP";
    public final static String RABBIT_MQ_NAME_TAG = "RabbitMQName";
    public final static String RABBIT_MQ_PWD_TAG = "RabbitMQPwd";
    public final static String RABBIT_MQ_PORT_TAG = "RabbitMQPort";
    public final static String RABBIT_MQ_HOST_TAG = "RabbitMQHost";
    public final static String RABBIT_MQ_EXCHANGE_TAG = "RabbitMQExchange";
    public final static String RABBIT_MQ_QUEUE_TAG = "RabbitMQQueue";

    /**
     * Action and extra key of the broadcast that carries the text of each received message.
     */
    public final static String RABBIT_MQ_ACTION= "RabbitMQAction";
    public final static String RABBIT_MQ_MEG_TAG= "RabbitMQContent";

    public final static String DEFAULT_IP_ADDRESS = "192.168.0.150";
    public final static String DEFAULT_USER_NAME = "admin";
    public final static String DEFAULT_USER_PWD = "your_password";
    public final static String DEFAULT_VIRTUAL_HOST = "gzosce";
    public final static int DEFAULT_PORT = 5672;
    public final static String DEFAULT_EXCHANGE = "OSCEChange";
    public final static String DEFAULT_QUEUE = "QueueName";

    private LogUtils mLog = null;

    /**
     * Built on the first start, then reused by later starts.
     */
    private MessageConsumer mConsumer = null;

    public RabbitMQService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves every setting at its current value.
        if (intent != null) {
            if(intent.getStringExtra(RABBIT_MQ_IP_TAG) != null)
                mMQ_IP = intent.getStringExtra(RABBIT_MQ_IP_TAG);

            if(intent.getStringExtra(RABBIT_MQ_NAME_TAG) != null)
                mMQ_Name = intent.getStringExtra(RABBIT_MQ_NAME_TAG);

            if(intent.getStringExtra(RABBIT_MQ_PWD_TAG) != null)
                mMQ_Pwd = intent.getStringExtra(RABBIT_MQ_PWD_TAG);

            // The port is checked with hasExtra because an int extra cannot be null; if the extra
            // has a non-int type, getIntExtra returns DEFAULT_PORT.
            if(intent.hasExtra(RABBIT_MQ_PORT_TAG))
                mMQ_Port = intent.getIntExtra(RABBIT_MQ_PORT_TAG, DEFAULT_PORT);

            if(intent.getStringExtra(RABBIT_MQ_HOST_TAG) != null)
                mMQ_Host = intent.getStringExtra(RABBIT_MQ_HOST_TAG);

            if(intent.getStringExtra(RABBIT_MQ_EXCHANGE_TAG) != null)
                mMQ_Exchange = intent.getStringExtra(RABBIT_MQ_EXCHANGE_TAG);

            if(intent.getStringExtra(RABBIT_MQ_QUEUE_TAG) != null)
                mMQ_Queue = intent.getStringExtra(RABBIT_MQ_QUEUE_TAG);


        }

        // Only the first start builds the consumer; settings from later intents are stored, but
        // the running consumer keeps the values it was created with.
        if(mConsumer == null)
            createConsumer();

        super.onStartCommand(intent, flags, startId);
        // After the system stops the service, it is started again with the last intent.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mConsumer.dispose();
        mConsumer.Dispose();
    }

    private void createConsumer() {
        // The exchange is declared with type "direct", and the queue must be set before connect is
        // called.
        mConsumer = new MessageConsumer(mMQ_IP, mMQ_Name, mMQ_Pwd, mMQ_Port, mMQ_Host, mMQ_Exchange, "direct");
        mConsumer.setQueue(mMQ_Queue);
        mConsumer.connect();

        mConsumer.setOnReceiveMessageHandler(new MessageConsumer.OnReceiveMessageHandler() {
            public void onReceiveMessage(byte[] message) {
                String text = "";
                try {
                    // The payload is decoded as UTF-8, so the bytes 0x68 0x69 become "hi".
                    text = new String(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } finally {
                    // Broadcast the received text, or an empty string if decoding failed
                    Intent intent = new Intent();//创建Intent对象
                    intent.setAction(RABBIT_MQ_ACTION);
                    // Restricting the broadcast to this package means only receivers in this app
                    // get the message.
                    intent.setPackage(getPackageName());
                    intent.putExtra(RABBIT_MQ_MEG_TAG, text.toString());
                    sendBroadcast(intent);
                }
            }
        });

        mConsumer.setOnExceptionListener(new MessageConsumer.OnExceptionListener() {
            @Override
            public void OnExceptionListener(String errMsg) {

                // Consumer errors get a prefix, so "timeout" is logged as "RabbitMQError:timeout".
                printLog("RabbitMQError:"+errMsg);
            }
        });
        Log.i("MQInform", "MQConsumerCreate...");

    }


    /**
     * Shows a short toast centred on screen, using the application context because a service has
     * no activity.
     */
    private void showToast(String msg) {
        Toast  toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    
    public void printLog(String msg) {
    }
}
