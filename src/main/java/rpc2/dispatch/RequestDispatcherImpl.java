/*
 * Implements RequestDispatcher without adding any fields or methods.
 */
package rpc2.dispatch;

public class RequestDispatcherImpl implements RequestDispatcher {
}
