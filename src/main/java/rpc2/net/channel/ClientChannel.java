/*
 * Declares a client connection that reconnects by itself, can be switched active, gets its target
 * endpoint from a provider, and can close its current connection.
 */
package rpc2.net.channel;

/**
 * Autoreconnecting client connection
 *
 */
public interface ClientChannel extends ChannelBase{

	void setActive(boolean active);
	
	public interface AddressProvider{
		public Endpoint get();
	}

	public static class Endpoint{
		public boolean enabled = false;
		public String host;
		public int port;
	}

	void setAddressProvider(AddressProvider addressProvider);
	
	/**
	 * Closes the current connection
	 */
	void close();
	
}
