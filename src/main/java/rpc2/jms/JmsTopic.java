/*
 * Interface with no methods; JmsTopicImpl implements it.
 */
package rpc2.jms;

public interface JmsTopic {
}
