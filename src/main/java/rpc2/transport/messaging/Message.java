/*
 * Mutable value passed between the MessageBox, the gateway and the servers: target queue, reply
 * queue, correlation id and text body.
 */
package rpc2.transport.messaging;

public class Message {
    public String queue;
    public String replyTo;
    public String correlationId;
    public String body;

    public Message(String queue, String replyTo, String correlationId, String body) {
        this.queue = queue;
        this.replyTo = replyTo;
        this.correlationId = correlationId;
        this.body = body;
    }
}
