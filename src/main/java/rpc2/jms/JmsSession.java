/*
 * Opens the JMS session and, through JmsSessionProvider, reports the current one.
 */
package rpc2.jms;

import javax.jms.JMSException;
import javax.jms.Session;

public interface JmsSession extends JmsSessionProvider {
    Session open() throws JMSException;
}
