/*
 * Dispatcher type with no methods; RequestDispatcherImpl implements it.
 */
package rpc2.dispatch;

public interface RequestDispatcher {
}
