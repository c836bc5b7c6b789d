package rpc2.transport.messaging;

import java.util.function.Consumer;

/** Where servers subscribe to queues and post messages; a gateway carries both to the Mercury server. */
public interface MessageBox {
    /** The gateway side of the box. */
    interface Link {
        void subscribe(String queue);

        void send(Message message);
    }

    void subscribe(String queue, Consumer<Message> handler);

    void post(Message message);

    /** Hands a message that arrived through the gateway to the handler of its queue. */
    void deliver(Message message);

    /** Sets the gateway link, or null when none is connected; the link gets every subscribed queue. */
    void setLink(Link link);
}
