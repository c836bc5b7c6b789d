/*
 * Subscribes to a queue on the MessageBox and answers each delivered message by running the
 * executor on its body.
 */
package rpc2.server.mercury;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.jms.QueueName;
import rpc2.server.RpcExecutor;
import rpc2.transport.messaging.Message;
import rpc2.transport.messaging.MessageBox;

/** Serves a queue over Mercury: each reply goes to the request's replyTo with its correlation id. */
public class MercuryRpcServer {
    private static final Logger log = LoggerFactory.getLogger(MercuryRpcServer.class);
    private final MessageBox msgBox;

    @Inject
    public MercuryRpcServer(MessageBox msgBox) {
        this.msgBox = msgBox;
    }

    public void start(QueueName queueName, RpcExecutor executor) {
        String queue = queueName.getName();
        // The reply goes to the request's replyTo queue, names the served queue as its own replyTo
        // and copies the correlation id. It runs on whichever thread called deliver.
        msgBox.subscribe(queue, request ->
                msgBox.post(new Message(request.replyTo, queue, request.correlationId, executor.execute(request.body))));
        log.info("Mercury RPC server listening on queue {}", queue);
    }
}
