/*
 * Callback set on a PacketChannel; DefaultGateway uses it to clear its link.
 */
package rpc2.net;

public interface CloseHandler {
    void accept();
}
