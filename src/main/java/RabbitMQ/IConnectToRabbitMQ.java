/*
 * Base for RabbitMQ clients: the constructor stores the broker settings and builds one
 * ConnectionFactory with short timeouts, heartbeats and automatic recovery. connectToRabbitMQ
 * opens or reuses a connection and a channel, declares the durable exchange and limits prefetch to
 * one message. Subclasses call it first and then add their queue setup on the shared mChannel.
 * Dispose clears the Running flag read by consumer loops and releases the connection.
 */
package RabbitMQ;

import android.util.Log;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.ExceptionHandler;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.rabbitmq.client.TopologyRecoveryException;

import java.io.IOException;

public abstract class IConnectToRabbitMQ {

    private static final int DEFAULT_PORT = 5672;

    /**
     * Built once in the constructor, so changing the m* fields afterwards does not change where
     * later connects go.
     */
    private ConnectionFactory mConnectionFactory = null;

    protected String mUserName = null;
    protected String mUserPwd = null;
    protected int mPort = DEFAULT_PORT;
    protected String mVirtualHost = null;
    protected String mServer = null;
    protected String mExchange = null;

    protected Channel mChannel = null;
    protected Connection mConnection = null;
    /**
     * Loop flag for consumer threads; volatile so a clear made on another thread is seen by the
     * loop.
     */
    protected volatile boolean Running = false;

    /**
     * Passed to exchangeDeclare, for example "fanout" or "direct"; subclasses compare it to choose
     * their binding setup.
     */
    protected String MyExchangeType = null;

    /**
     * Closing the connection also closes its channels. abort then discards any errors from the
     * channel close. A connection that is already closed is not closed again, and the closed
     * connection is dropped, so a later connectToRabbitMQ opens a new one.
     */
    public void Dispose() {
        Running = false;//队列消费者线程停止标志

        try {
            if (mConnection != null && mConnection.isOpen()) {
                mConnection.close();
            }
            mConnection = null;
            if (mChannel != null) {
                mChannel.abort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logging hook; this body discards the text and subclasses may override it.
     */
    public void printLog(String s) {
    }

    /**
     * Returns true at once while the channel is open, without redeclaring anything. Otherwise it
     * drops a closed channel, reuses mConnection if set (with no isOpen check) or opens one, then
     * creates a channel and redoes exchange and QoS setup. Any exception is printed and gives
     * false.
     */
    public boolean connectToRabbitMQ() {
        if (mChannel != null) {
            if (mChannel.isOpen()) return true;
            else {
                try {
                    mChannel.abort();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the closed channel is dropped even when abort throws.
                    mChannel = null;
                }
            }
        }

        try {
            if (mConnection == null) {
                mConnection = mConnectionFactory.newConnection();
            }
            if (mChannel == null) {
                mChannel = mConnection.createChannel();
            }
            // Durable exchange; if the broker already has this name with another type or
            // durability, the declare throws and the method returns false.
            mChannel.exchangeDeclare(mExchange, MyExchangeType, true);
            // Prefetch of 1: the broker sends at most one unacknowledged message to this channel,
            // so the next one arrives only after the current one is acked.
            mChannel.basicQos(1);

            mConnection.addShutdownListener(new ShutdownListener() {
                @Override
                public void shutdownCompleted(ShutdownSignalException cause) {
                    Log.w("MQWarning", "Connection closed!");
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public IConnectToRabbitMQ(String server,
                              String user,
                              String pwd,
                              int port,
                              String virtualHost,
                              String exchange,
                              String exchangeType) {
        mServer = server;
        mUserName = user;
        mUserPwd = pwd;
        mPort = port;
        mVirtualHost = virtualHost;
        mExchange = exchange;
        MyExchangeType = exchangeType;

        mConnectionFactory = new ConnectionFactory();
        mConnectionFactory.setHost(mServer);
        mConnectionFactory.setUsername(mUserName);
        mConnectionFactory.setPassword(mUserPwd);
        mConnectionFactory.setPort(mPort);
        mConnectionFactory.setVirtualHost(mVirtualHost);
        // Both timeouts are in milliseconds, so a broker that does not answer within one second
        // fails the connect.
        mConnectionFactory.setConnectionTimeout(1000);
        mConnectionFactory.setHandshakeTimeout(1000);
        mConnectionFactory.setAutomaticRecoveryEnabled(true);//启动后自动重连
        // Recovery reopens connection and channels but not exchanges, queues, bindings or
        // consumers, so that setup has to be redone by a new connect.
        mConnectionFactory.setTopologyRecoveryEnabled(false);//不自动恢复绑定
        mConnectionFactory.setNetworkRecoveryInterval(10000);//每10秒重连一次
        mConnectionFactory.setRequestedHeartbeat(5);//5秒发送一次信号来保持连接。

        // Every callback here is empty, so errors the client reports through this handler,
        // including consumer and recovery failures, are not logged.
        mConnectionFactory.setExceptionHandler(new ExceptionHandler() {
            @Override
            public void handleUnexpectedConnectionDriverException(Connection connection, Throwable exception) {

            }

            @Override
            public void handleReturnListenerException(Channel channel, Throwable exception) {

            }

            @Override
            public void handleConfirmListenerException(Channel channel, Throwable exception) {

            }

            @Override
            public void handleBlockedListenerException(Connection connection, Throwable exception) {

            }

            @Override
            public void handleConsumerException(Channel channel, Throwable exception, Consumer consumer, String consumerTag, String methodName) {

            }

            @Override
            public void handleConnectionRecoveryException(Connection conn, Throwable exception) {

            }

            @Override
            public void handleChannelRecoveryException(Channel ch, Throwable exception) {

            }

            @Override
            public void handleTopologyRecoveryException(Connection conn, Channel ch, TopologyRecoveryException exception) {

            }

            @Override
            public void handleFlowListenerException(Channel channel, Throwable exception) {

            }
        });
    }
}
