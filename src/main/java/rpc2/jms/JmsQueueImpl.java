/*
 * Implements JmsQueue and declares no members of its own.
 */
package rpc2.jms;

public class JmsQueueImpl implements JmsQueue {
}
