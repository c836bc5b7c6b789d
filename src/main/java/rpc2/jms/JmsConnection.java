/*
 * Hands out a JMS connection; JmsConnectionImpl builds it from broker.url.
 */
package rpc2.jms;

import javax.jms.Connection;
import javax.jms.JMSException;

public interface JmsConnection {
    Connection getConnection() throws JMSException;
}
