/*
 * Keeps one handler per queue and at most one gateway link. Subscriptions go to the current link,
 * posts leave through it, and each delivery runs the queue's handler on the caller's thread.
 */
package rpc2.transport.messaging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageBoxImpl implements MessageBox {
    private static final Logger log = LoggerFactory.getLogger(MessageBoxImpl.class);
    /**
     * A second subscribe to the same queue replaces its handler.
     */
    private final Map<String, Consumer<Message>> handlers = new ConcurrentHashMap<>();
    private volatile Link link;

    @Override
    public synchronized void subscribe(String queue, Consumer<Message> handler) {
        handlers.put(queue, handler);
        // Synchronized together with setLink, so a queue subscribed during a link change reaches
        // the new link either here or in setLink's replay.
        if (link != null) link.subscribe(queue);
    }

    @Override
    public void post(Message message) {
        Link current = link;
        if (current == null) log.warn("No gateway connected, message to {} dropped", message.queue);
        else current.send(message);
    }

    @Override
    public void deliver(Message message) {
        Consumer<Message> handler = handlers.get(message.queue);
        if (handler == null) log.warn("No subscriber for queue {}", message.queue);
        else handler.accept(message);
    }

    @Override
    public synchronized void setLink(Link link) {
        this.link = link;
        if (link != null) handlers.keySet().forEach(link::subscribe);
    }
}
