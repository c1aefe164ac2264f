/*
 * Runs MessageConsumer against a broker on 127.0.0.1. Each test deletes its queue, connects a
 * consumer whose handler stores every message as UTF-8 text in received, publishes through a
 * separate channel and waits until the text appears. The fanout test also checks that Dispose
 * closes the connection and that connecting again works; the direct test checks routing by binding
 * key.
 */
package RabbitMQ;

import static com.example.misrobot.futuredoctor.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The consumer as a library, on the broker that .ci/run starts (RabbitMQService's defaults).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageConsumerTest {
    private Connection connection;
    private Channel publisher;
    /**
     * A thread-safe list, read by the waitUntil conditions while messages are being added.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** A connection to the local broker with RabbitMQService's user, password and vhost. */
    public static Connection broker() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        factory.setUsername("admin");
        factory.setPassword("your_password");
        factory.setVirtualHost("gzosce");
        // The same host, user, password and vhost are passed to MessageConsumer in consumer().
        return factory.newConnection();
    }

    @Before
    public void connect() throws Exception {
        connection = broker();
        publisher = connection.createChannel();
    }

    @After
    public void close() throws Exception {
        // Closing the connection also closes the publisher channel.
        connection.close();
    }

    private MessageConsumer consumer(String exchange, String type, String queue) {
        MessageConsumer consumer = new MessageConsumer("127.0.0.1", "admin", "your_password", 5672, "gzosce", exchange, type);
        consumer.setQueue(queue);
        consumer.setOnReceiveMessageHandler(message -> received.add(new String(message, StandardCharsets.UTF_8)));
        return consumer;
    }

    private void publish(String exchange, String key, String text) throws Exception {
        publisher.basicPublish(exchange, key, null, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void fanoutConsumerBindsItselfAndDisposeClosesTheConnection() throws Exception {
        // Deleting the queue first keeps messages left over from an earlier run out of received.
        publisher.queueDelete("TestFanoutQueue");
        MessageConsumer consumer = consumer("TestFanout", MessageConsumer.FANOUT_EXCHANGE_TYPE, "TestFanoutQueue");
        assertTrue(consumer.connectToRabbitMQ());
        publish("TestFanout", "", "考站已开放");
        waitUntil("the fanout message", () -> received.contains("考站已开放"));

        Connection first = consumer.mConnection;
        // mConnection is kept in first so the test can check that Dispose closed that exact
        // connection.
        consumer.Dispose();
        assertFalse(first.isOpen());
        assertFalse(consumer.Running);

        // Disposed twice, then connected again on a new connection.
        consumer.Dispose();
        assertTrue(consumer.connectToRabbitMQ());
        publish("TestFanout", "", "第二场开放");
        waitUntil("the message after reconnecting", () -> received.contains("第二场开放"));
        consumer.Dispose();
    }

    @Test
    public void directConsumerRoutesByItsBindings() throws Exception {
        publisher.queueDelete("TestDirectQueue");
        MessageConsumer consumer = consumer("TestDirect", MessageConsumer.DIRECT_EXCHANGE_TYPE, "TestDirectQueue");
        assertTrue(consumer.connectToRabbitMQ());
        consumer.AddBinding("room.301");
        // room.302 has no binding, so the final assertion expects it never arrives.
        publish("TestDirect", "room.302", "not mine");
        publish("TestDirect", "room.301", "mine");
        waitUntil("the routed message", () -> received.contains("mine"));
        consumer.RemoveBinding("room.301");
        publish("TestDirect", "room.301", "after unbinding");
        // After unbinding there is nothing to wait for, so the test sleeps 300 ms to give a
        // wrongly routed message time to arrive before it checks that received holds only mine.
        Thread.sleep(300);
        waitUntil("the looper", () -> true);
        assertEquals(List.of("mine"), received);
        // Both dispose and Dispose are called, and the test expects neither to throw after the
        // other.
        consumer.dispose();
        consumer.Dispose();
    }
}
