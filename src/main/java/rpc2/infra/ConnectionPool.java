/*
 * Interface without methods; ConnectionPoolImpl is its implementation.
 */
package rpc2.infra;

public interface ConnectionPool {
}
