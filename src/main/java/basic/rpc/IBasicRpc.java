/*
 * Marker interface with no methods; Main casts its bound instance to RpcExecutor.
 */
package basic.rpc;

public interface IBasicRpc {
}
