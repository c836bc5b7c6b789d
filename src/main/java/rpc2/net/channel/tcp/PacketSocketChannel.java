/*
 * Carries length-prefixed packets over one TCP socket. serve() first hands the channel to each
 * registered listener, then reads the socket until end of stream or an error. onBytes reassembles
 * each 4-byte length prefix and its payload across reads and passes each finished packet to the
 * data listener. Once reading stops, serve closes the socket and runs the close handler. send
 * writes the length and then the payload under one lock.
 */
package rpc2.net.channel.tcp;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.net.CloseHandler;
import rpc2.net.Source;
import rpc2.net.channel.PacketChannel;

class PacketSocketChannel implements PacketChannel {
	
	private Socket socket;
	private final Object writeLock = new Object();
	final Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Stands in until setDataListener is called, so packets that arrive earlier are only logged.
	 */
	private Consumer<byte[]> dataListener = new Consumer<byte[]>() {

		@Override
		public void accept(byte[] dataPacket) {
			log.info("onDataPacket() unhandled");
		}
	};

	private static final int INITIAL_PAYLOAD_CAPACITY = 2048;

	private ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
	/**
	 * Is null while a length prefix is being read, and non-null while a payload is being read.
	 */
	private ByteBuffer payloadBuffer;
	/**
	 * Holds the length announced by the last prefix; the payload is complete when this many bytes
	 * are buffered.
	 */
	private int payloadLength;
	private CloseHandler closeHandler = new CloseHandler() {
		
		@Override
		public void accept() {
			log.info("closeChannel() unhandled");
		}
	};

	public PacketSocketChannel(Socket socket) {
		this.socket = socket;
	}

	public void serve(Source<Consumer<PacketChannel>> newChannelListener) {
		
		try {
			newChannelListener.get().forEach(listener->{
				listener.accept(PacketSocketChannel.this);
			});
			
			readLoop();
		}catch(SocketException ex) {
			log.info(String.format("cls=%s msg=%s %s", ex.getClass().getSimpleName(), ex.getMessage(), describe()));
		} catch (Exception ex) {
			log.error("", ex);
		}
		// Runs after a normal end of stream and after any exception, so the close handler always
		// follows a serve call.
		closeSocket();
		closeHandler.accept();
	}

	void readLoop() throws Exception {
		
		// The same array is reused for every read; this works because onBytes uses up all its
		// bytes before the next read.
		ByteBuffer data = ByteBuffer.allocate(2048);
		
		while (true) {
			
			int length = socket.getInputStream().read(data.array());
			if (length == -1)
				break;
				
			// Each read fills the array from index 0, so position is reset and limit set to the
			// byte count.
			data.rewind().limit(length);
			onBytes(data);
		}
	}

	// Splits the stream into packets, each prefixed by its 4-byte length
	private void onBytes(ByteBuffer data) {

		// Also runs once more when a zero-length payload is announced by the last bytes of a read.
		while (data.hasRemaining() || payloadBuffer != null && payloadBuffer.position() == payloadLength) {

			if (this.payloadBuffer == null) {

				copyBytes(data, lengthBuffer);

				if (!lengthBuffer.hasRemaining()) {

					lengthBuffer.flip();
					int length = lengthBuffer.getInt();
					if (length < 0)
						throw new IllegalArgumentException("invalid packet length " + length);
					this.payloadLength = length;
					// The buffer starts at no more than 2048 bytes and grows only as data arrives.
					// A 5000-byte packet starts with 2048 bytes, then grows to 4096, then to 5000.
					this.payloadBuffer = ByteBuffer.allocate(Math.min(length, INITIAL_PAYLOAD_CAPACITY)); 
				}
			} else {
				
				if (!payloadBuffer.hasRemaining() && payloadBuffer.capacity() < payloadLength)
					payloadBuffer = grow(payloadBuffer);

				copyBytes(data, payloadBuffer);

				// Capacity never goes beyond payloadLength, so once this holds the array is
				// exactly the packet and can be passed on without copying.
				if (payloadBuffer.position() == payloadLength) {
					
					byte[] packet=payloadBuffer.array();
					payloadBuffer = null;
					// Sets the length buffer back to position 0 with limit 4, ready for the next
					// prefix.
					lengthBuffer.flip();
					log.debug(String.format("packet received on socket %s packet.length=%d", describe(), packet.length));
					dataListener.accept(packet);
				}
			}
		}
	}

	// Enlarges the payload buffer as data arrives, up to the announced packet length
	private ByteBuffer grow(ByteBuffer buffer) {
		// Doubling is done in long and then capped at the packet length, so it cannot overflow
		// int.
		int capacity = (int) Math.min(payloadLength, buffer.capacity() * 2L);
		ByteBuffer grown = ByteBuffer.allocate(capacity);
		buffer.flip();
		grown.put(buffer);
		return grown;
	}

	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String describe() {
		return String.format("[local=%s remote=%s]", socket.getLocalSocketAddress().toString(),
				socket.getRemoteSocketAddress().toString());
	}

	public static void copyBytes(ByteBuffer src, ByteBuffer dest) {

		int toCopy = Math.min(src.remaining(), dest.remaining());
		for (int i = 0; i < toCopy; i++) {
			dest.put(src.get());
		}
	}

	@Override
	public void setDataListener(Consumer<byte[]> listener) {
		this.dataListener = listener;
	}

	@Override
	public void send(byte[] dataPacket) {

		ByteBuffer result = ByteBuffer.allocate(4);
		// ByteBuffer is big-endian by default, which matches the getInt used when reading.
		result.putInt(dataPacket.length);
		result.flip();
		try {

			// Both writes happen under one lock so that packets from threads sending at the same
			// time do not interleave.
			synchronized (writeLock) {
				socket.getOutputStream().write(result.array());
				socket.getOutputStream().write(dataPacket);
			}

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void setCloseHandler(CloseHandler closeHandler) {
		this.closeHandler = closeHandler;
	}
}
