/*
 * Feeds a PacketSocketChannel a byte stream of three length-prefixed packets (5000 bytes, two
 * bytes, then empty) over a loopback socket in four separate writes, and checks that the data
 * listener receives each packet whole and in order.
 */
package rpc2.net.channel.tcp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PacketSocketChannelTest {
    @Test
    void packetsAreReassembledAcrossSplitReads() throws Exception {
        byte[] big = new byte[5000];
        // The cast wraps every 256 bytes, so the payload is not uniform and a shifted or misplaced
        // chunk would fail the comparison.
        for (int i = 0; i < big.length; i++) big[i] = (byte) i;
        // Each packet is a 4-byte prefix plus its payload: 4+5000, 4+2 and 4 for the empty packet,
        // 5014 bytes in all.
        ByteBuffer stream = ByteBuffer.allocate(4 + big.length + 4 + 2 + 4);
        stream.putInt(big.length).put(big).putInt(2).put(new byte[] {7, 8}).putInt(0);
        BlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
            // The channel wraps the server's accepted end of the connection, and the test writes
            // through the client end.
            PacketSocketChannel channel = new PacketSocketChannel(server.accept());
            channel.setDataListener(packets::add);
            new Thread(() -> channel.serve(List::of)).start();
            OutputStream out = client.getOutputStream();
            // split inside the first length prefix, inside the payload and inside the second prefix;
            // the last read ends with the prefix of an empty packet
            int[] cuts = {2, 3000, 5006, stream.capacity()};
            int from = 0;
            for (int cut : cuts) {
                out.write(stream.array(), from, cut - from);
                out.flush();
                // The pause is there so that each chunk is likely read on its own rather than
                // merged with the next.
                Thread.sleep(50);
                from = cut;
            }
            // poll returns null after five seconds without a packet, which fails the comparison.
            assertArrayEquals(big, packets.poll(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[] {7, 8}, packets.poll(5, TimeUnit.SECONDS));
            assertArrayEquals(new byte[0], packets.poll(5, TimeUnit.SECONDS));
        }
    }
}
