/*
 * Keeps a client TCP connection open to whatever endpoint the address provider returns.
 * setAddressProvider starts a named loop thread that runs connectLoop. Each pass makes a new
 * socket, polls the provider once a second until an enabled endpoint appears, connects, and serves
 * the channel until it closes. It then waits ten seconds and goes on while active is true.
 */
package rpc2.net.channel.tcp;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.net.channel.ClientChannel;
import rpc2.net.util.LoopThread;
import rpc2.net.util.Sleeper;

class TcpClientConnector extends ClientConnector implements ClientChannel {

	final Logger log = LoggerFactory.getLogger(getClass());
	private AddressProvider addressProvider;
	private volatile boolean active;
	private SocketFactory socketFactory;
	private String localSuffix;
	/**
	 * Points to the channel of the latest connection; it is replaced on each reconnect.
	 */
	PacketSocketChannel channel;

	public TcpClientConnector(SocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}
	
	@Override
	public void setActive(boolean active) {
		this.active = active;
	}
	
	@Override
	public void setAddressProvider(AddressProvider addressProvider) {
		// Adds a short random suffix to the thread name so that clients of the same endpoint can
		// be told apart.
		this.localSuffix = UUID.randomUUID().toString().substring(0, 4);
		this.addressProvider = addressProvider;
		new LoopThread().start(describeAddress(addressProvider.get()), () -> {
			try {
				connectLoop();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			
		});
	}
	
	@Override
	public void close() {
		try {
			// Exceptions are ignored here, including when no connection exists yet and channel is
			// null.
			channel.close();
		}catch(Exception ex) {
			
		}
	}
	
	private String describeAddress(Endpoint address) {
		return String.format("tcpClient of %s:%d - %s", address.host, address.port, localSuffix);
	}

	void connectLoop() {
		int count = 0;
		// Because this is a do-while, one attempt always runs; further attempts happen only if
		// setActive(true) has been called by the time the attempt ends.
		do {
			try {
				Socket socket = this.socketFactory.create();
				Endpoint endpoint;

				// Wait until the address provider reports an enabled endpoint, then serve it
				do {
					endpoint = this.addressProvider.get();
					if (endpoint.enabled) {
						socket.connect(new InetSocketAddress(endpoint.host, endpoint.port));
						channel = new PacketSocketChannel(socket);
						if (count > 0)
							log.info("Client socket connection reestablished " + channel.describe());

						// Blocks until the connection ends, so reconnecting begins only after the
						// channel is closed.
						channel.serve(channelListeners);
						break;
					}
					
					if (log.isDebugEnabled())
						log.debug("Sleeping 1s...");

					Sleeper.sleep(1000L);
				} while (true);

			} catch (Exception ex) {
				log.error(ex.getClass().getSimpleName() + " " + ex.getMessage());
			}

			count++;

			log.info("Retrying to open a new tcpChannel in few seconds...");
			Sleeper.sleep(10000L);
		} while (this.active);
	}

}
