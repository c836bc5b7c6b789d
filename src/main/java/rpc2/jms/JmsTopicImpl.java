/*
 * Implements JmsTopic and declares no members of its own.
 */
package rpc2.jms;

public class JmsTopicImpl implements JmsTopic {
}
