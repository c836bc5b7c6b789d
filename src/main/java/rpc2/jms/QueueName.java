/*
 * Immutable wrapper around a queue name, passed to the RPC server start methods.
 */
package rpc2.jms;

public class QueueName {
    private final String name;

    public QueueName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
