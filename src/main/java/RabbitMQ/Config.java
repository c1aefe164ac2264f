/*
 * Holds one compile-time constant, a debug flag that is set to false.
 */
package RabbitMQ;

public class Config {
    public static final boolean IS_DEBUG_MODE = false;
}
