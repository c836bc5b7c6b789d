/*
 * Implements SessionManager without any fields or methods.
 */
package rpc2.infra.session;

public class SessionManagerImpl implements SessionManager {
}
