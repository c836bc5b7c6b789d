/*
 * Creates one non-transacted, auto-acknowledged session on the shared connection at the first
 * open() and returns it on every later call. getSession() only reads the field, so it gives null
 * before any open().
 */
package rpc2.jms;

import javax.inject.Inject;
import javax.jms.JMSException;
import javax.jms.Session;

public class JmsSessionImpl implements JmsSession {
    private final JmsConnection connection;
    private Session session;

    @Inject
    public JmsSessionImpl(JmsConnection connection) {
        this.connection = connection;
    }

    @Override
    public synchronized Session open() throws JMSException {
        if (session == null) session = connection.getConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
        return session;
    }

    @Override
    public synchronized Session getSession() {
        return session;
    }
}
