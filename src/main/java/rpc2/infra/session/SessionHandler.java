/*
 * Implements SessionKey, which has no methods, and adds none.
 */
package rpc2.infra.session;

public class SessionHandler implements SessionKey {
}
