/*
 * Creates a socket on demand; TcpClientFactory passes the Socket constructor as one.
 */
package rpc2.net.channel.tcp;

import java.io.IOException;
import java.net.Socket;

interface SocketFactory {
	Socket create() throws IOException;
}
