/*
 * Keeps channel listeners in a copy-on-write list and exposes that live list to subclasses through
 * channelListeners. Listeners added later are therefore seen, while a loop already running over
 * the list works on a fixed snapshot.
 */
package rpc2.net.channel.tcp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import rpc2.net.Source;
import rpc2.net.channel.ChannelBase;
import rpc2.net.channel.PacketChannel;

abstract class ClientConnector implements ChannelBase {
	private final List<Consumer<PacketChannel>> listeners = new CopyOnWriteArrayList<>();
	protected final Source<Consumer<PacketChannel>> channelListeners = () -> listeners;

	@Override
	public void addChannelListener(Consumer<PacketChannel> listener) {
		listeners.add(listener);
	}
}
