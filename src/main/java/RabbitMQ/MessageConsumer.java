/*
 * Consumes messages from one queue on the exchange set up by the base class. connect runs
 * connectToRabbitMQ on a background task; that declares the queue, binds it with an empty key for
 * fanout, subscribes with manual acks, sets Running and posts mConsumeRunner, whose Consume starts
 * a worker thread. The worker blocks for each delivery, posts the body to the receive handler on
 * mMessageHandler's thread, then acks it. dispose clears Running and removes the fanout binding.
 */
package RabbitMQ;

import android.os.AsyncTask;
import android.os.Handler;

import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MessageConsumer extends IConnectToRabbitMQ {
    /**
     * Fanout类型的交换器，pub/sub广而告之
     */
    public static final String FANOUT_EXCHANGE_TYPE = "fanout";
    /**
     * 根据routeKey进行转发
     */
    public static final String DIRECT_EXCHANGE_TYPE = "direct";
    public static final String DEFAULT_EXCHANGE_TYPE = FANOUT_EXCHANGE_TYPE;

    /**
     * Read by connect, the bindings and the resubscribe, so set it with setQueue before
     * connecting.
     */
    private String mQueue = "DefaultQueueName";


    private OnReceiveMessageHandler mOnReceiveMessageHandler = null;
    private OnExceptionListener mOnExceptionListener = null;


    private QueueingConsumer MySubscription = null;

    /**
     * 启动消费线程
     */
    final Runnable mConsumeRunner = new Runnable() {
        public void run() {
            Consume();
        }
    };

    /**
     * Both handlers bind to the Looper of the thread that builds this object, so construct it on a
     * thread with a Looper, such as the main thread; received messages run there.
     */
    private Handler mMessageHandler = new Handler();
    private Handler mConsumeHandler = new Handler();

    public MessageConsumer(String server,
                           String user,
                           String pwd,
                           int port,
                           String virtualHost,
                           String exchange,
                           String exchangeType
    ) {
        super(server, user, pwd, port, virtualHost, exchange, exchangeType);
    }

    public void setOnReceiveMessageHandler(OnReceiveMessageHandler l) {
        mOnReceiveMessageHandler = l;
    }

    public void setOnExceptionListener(OnExceptionListener l) {
        mOnExceptionListener = l;
    }

    public void setQueue(String name) {
        mQueue = name;
    }

    public boolean connectToRabbitMQ() {

        if (super.connectToRabbitMQ()) {
            try {
                // Non-durable, non-exclusive queue that is not auto-deleted, with no extra
                // arguments.
                mChannel.queueDeclare(mQueue, false, false, false, null);

                MySubscription = new QueueingConsumer(mChannel);//创建一个Queuing的消费者实例

                // Fanout ignores routing keys, so one empty-key binding is enough; for direct
                // exchanges the caller adds keys with AddBinding.
                if (FANOUT_EXCHANGE_TYPE.equals(MyExchangeType)) {
                    AddBinding("");
                }
                // autoAck false keeps each message unacknowledged until the worker's basicAck; the
                // empty tag lets the broker generate one.
                mChannel.basicConsume(mQueue, false, "", MySubscription);
                // Set before the loop is posted, so the new thread sees it.
                Running = true;
                //在消费线程中循环从队列取消息，交给客户端处理
                mConsumeHandler.post(mConsumeRunner);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                if (mOnExceptionListener != null) {
                    mOnExceptionListener.OnExceptionListener(e.getMessage());
                }
                return false;
            }


        }
        return false;
    }

    private void Consume() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // nextDelivery blocks, so clearing Running ends the loop only after the current
                // wait returns with a message or an exception.
                while (Running) {
                    try {
                        boolean isBroken = MessageConsumer.this.isBroken;
                        if (mChannel.isOpen()) {

                            // Throws ShutdownSignalException when the channel or connection closes
                            // and ConsumerCancelledException when the consumer is cancelled; both
                            // are handled below.
                            QueueingConsumer.Delivery delivery = MySubscription.nextDelivery();//从消费者获取下一条消息
                            final byte[] msg = delivery.getBody();

                            mMessageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Called without a null check, so setOnReceiveMessageHandler
                                    // must be set before messages arrive.
                                    mOnReceiveMessageHandler.onReceiveMessage(msg);
                                }
                            });

                            try {
                                printLog(new String(msg, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                printLog("MQ Generate String failure...");
                            }
                            // Acks right after posting, without waiting for the callback; with
                            // prefetch 1 this releases the next message. false acks only this tag.
                            mChannel.basicAck(delivery.getEnvelope().getDeliveryTag(), false);

                        }
                    } catch (ShutdownSignalException e) {
                        e.printStackTrace();//打印错误ShutdownSignalException
                        // 通道仍可用时，重新创建MySubscription实例并重新订阅队列，继续监听消息
                        // A reconnect after Dispose drops the closed channel before it opens a
                        // new one, so the field can be null here.
                        try {
                            if (mChannel != null && mChannel.isOpen()) {
                                MySubscription = new QueueingConsumer(mChannel);//重新新建实例
                                mChannel.basicConsume(mQueue, false, MySubscription);//参数分别是：队列名 是否自动应答 消费者

                                isBroken = false;
                            }
                        } catch (IOException e1) {
                            isBroken = true;
                            e1.printStackTrace();
                        }


                    } catch (ConsumerCancelledException e) {
                        e.printStackTrace();
                        if (mOnExceptionListener != null) {
                            mOnExceptionListener.OnExceptionListener("MQException" + e.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mOnExceptionListener != null) {
                            mOnExceptionListener.OnExceptionListener("MQException" + e.getMessage());
                        }
                    }
                }
            }
        }
                .start();
    }

    /**
     * Needs a channel from a successful connect, since mChannel is used directly.
     */
    public void AddBinding(String key) throws IOException {
        mChannel.queueBind(mQueue, mExchange, key);//参数分别是：队列名 交换机名 路由关键字
    }

    public void RemoveBinding(String key) throws IOException {
        mChannel.queueUnbind(mQueue, mExchange, key);
    }

    //判断是否断开连接
    boolean isBroken = false;

    /**
     * Unlike the inherited Dispose, this leaves the connection and channel open; it stops the
     * worker loop and, for fanout, removes the empty-key binding.
     */
    public void dispose() {
        Running = false;
        try {
            if (FANOUT_EXCHANGE_TYPE.equals(MyExchangeType)) {
                RemoveBinding("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printLog(String s) {
    }

    public interface OnReceiveMessageHandler {
        void onReceiveMessage(byte[] message);
    }

    public interface OnExceptionListener {
        void OnExceptionListener(String message);
    }

    /**
     * Runs connectToRabbitMQ off the main thread, where Android forbids network calls; the boolean
     * result is discarded.
     */
    private class consumerConnect extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            try {
                connectToRabbitMQ();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * AsyncTask requires execute to be called on the main thread; each call starts another task.
     */
    public void connect() {

        new consumerConnect().execute();
    }
}
