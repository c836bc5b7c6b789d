/*
 * Stand-in for the Mercury messaging server: TCP with 4-byte length framing, UTF-8 text packets
 * "LOGIN user token", "SUBSCRIBE queue", "SEND queue replyTo correlationId\nbody".
 * Each SEND goes unchanged to the connection subscribed to its queue.
 * Usage: MercuryServer <port>
 */
package mercury;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MercuryServer {
    private final Map<String, DataOutputStream> subscribers = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = start(Integer.parseInt(args[0]));
        System.out.println("Mercury stand-in listening on port " + port);
    }

    /** Listens on the port (0 picks a free one) and returns the port. */
    public static int start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port);
        MercuryServer mercury = new MercuryServer();
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> mercury.serve(socket)).start();
                } catch (IOException ex) {
                    return;
                }
            }
        }, "mercury-accept").start();
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        DataOutputStream out = null;
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] packet = new byte[in.readInt()];
                in.readFully(packet);
                String text = new String(packet, StandardCharsets.UTF_8);
                String[] head = text.split("\n", 2)[0].split(" ");
                if (head[0].equals("LOGIN")) {
                    System.out.println("LOGIN " + head[1] + " from " + socket.getRemoteSocketAddress());
                } else if (head[0].equals("SUBSCRIBE")) {
                    subscribers.put(head[1], out);
                } else if (head[0].equals("SEND")) {
                    DataOutputStream target = subscribers.get(head[1]);
                    if (target == null) {
                        System.out.println("No subscriber for " + head[1]);
                        continue;
                    }
                    synchronized (target) {
                        target.writeInt(packet.length);
                        target.write(packet);
                    }
                }
            }
        } catch (IOException ex) {
            System.out.println("Connection closed " + socket.getRemoteSocketAddress());
        }
        DataOutputStream closed = out;
        subscribers.values().removeIf(o -> o == closed);
    }
}
