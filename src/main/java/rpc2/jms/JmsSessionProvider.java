package rpc2.jms;

import com.google.inject.ImplementedBy;

import javax.jms.Session;

@ImplementedBy(JmsSession.class)
public interface JmsSessionProvider {
    /** The session in use, or null when none is open. */
    Session getSession();
}
