/*
 * Session manager type with no methods; SessionManagerImpl implements it.
 */
package rpc2.infra.session;

public interface SessionManager {
}
