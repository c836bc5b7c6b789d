/*
 * Implements ConnectionPool and declares nothing of its own.
 */
package rpc2.infra;

public class ConnectionPoolImpl implements ConnectionPool {
}
