/*
 * One two-way byte-packet connection: it sends packets, passes received ones to a data listener,
 * and can be closed or observed closing.
 */
package rpc2.net.channel;

import java.util.function.Consumer;

import rpc2.net.CloseHandler;

public interface PacketChannel {
    String describe();

    void setDataListener(Consumer<byte[]> listener);

    void send(byte[] dataPacket);

    void setCloseHandler(CloseHandler closeHandler);

    void close();
}
