/*
 * Listens on a JMS queue through the shared session. For each text request that names a reply
 * destination, it sends the executor's result back with the same correlation id. Start failures
 * and per-message errors are logged, not thrown, so the caller keeps running either way.
 */
package rpc2.server.responder;

import javax.inject.Inject;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.jms.JmsSession;
import rpc2.jms.QueueName;
import rpc2.server.RpcExecutor;

/** Serves a queue on the ActiveMQ broker: each reply goes to JMSReplyTo with the request's JMSCorrelationID. */
public class RpcResponder {
    private static final Logger log = LoggerFactory.getLogger(RpcResponder.class);
    private final JmsSession jmsSession;

    @Inject
    public RpcResponder(JmsSession jmsSession) {
        this.jmsSession = jmsSession;
    }

    public void start(QueueName queueName, RpcExecutor executor) {
        try {
            Session session = jmsSession.open();
            // A producer with no destination takes one at each send, so a single producer serves
            // every reply-to destination.
            MessageProducer producer = session.createProducer(null);
            session.createConsumer(session.createQueue(queueName.getName())).setMessageListener(request -> {
                try {
                    // Caught here so that a failing request, including a non-text message whose
                    // cast throws ClassCastException, is only logged and the listener stays in
                    // place.
                    reply(session, producer, request, executor);
                } catch (Exception ex) {
                    log.error("Request on queue {} failed", queueName.getName(), ex);
                }
            });
            log.info("ActiveMQ RPC server listening on queue {}", queueName.getName());
        } catch (JMSException ex) {
            log.error("ActiveMQ RPC server not started on queue {}: {}", queueName.getName(), ex.getMessage());
        }
    }

    private void reply(Session session, MessageProducer producer, Message request, RpcExecutor executor) throws JMSException {
        // Without a reply destination the request is dropped before the executor runs.
        if (request.getJMSReplyTo() == null) return;
        TextMessage reply = session.createTextMessage(executor.execute(((TextMessage) request).getText()));
        reply.setJMSCorrelationID(request.getJMSCorrelationID());
        producer.send(request.getJMSReplyTo(), reply);
    }
}
