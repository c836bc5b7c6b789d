/*
 * Returns a TcpClientConnector that creates each socket with new Socket().
 */
package rpc2.net.channel.tcp;

import java.net.Socket;

import rpc2.net.channel.ClientChannel;

public class TcpClientFactory {
	public ClientChannel create() {
		return new TcpClientConnector(Socket::new);
	}
}
