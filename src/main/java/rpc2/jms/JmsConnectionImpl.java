/*
 * Builds one ActiveMQ connection from broker.url on the first request, starts it, and returns that
 * same connection to every later caller.
 */
package rpc2.jms;

import core.CoreConfig;

import javax.inject.Inject;
import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

/** The started connection to the ActiveMQ broker at the broker url of core.properties. */
public class JmsConnectionImpl implements JmsConnection {
    private final CoreConfig core;
    private Connection connection;

    @Inject
    public JmsConnectionImpl(CoreConfig core) {
        this.core = core;
    }

    @Override
    public synchronized Connection getConnection() throws JMSException {
        if (connection == null) {
            String url = core.getBrokerUrl();
            if (url == null) throw new JMSException("broker.url is not set");
            Connection created = new ActiveMQConnectionFactory(url).createConnection();
            created.start();
            // Stored only after start() succeeds, so a missing url, a failed creation or a failed
            // start leaves the field null and the next call tries again.
            connection = created;
        }
        return connection;
    }
}
