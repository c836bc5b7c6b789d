package rpc2.net.channel;

import java.util.function.Consumer;

public interface ChannelBase {
    /** The listener gets each new connection's channel before any of its packets. */
    void addChannelListener(Consumer<PacketChannel> listener);
}
