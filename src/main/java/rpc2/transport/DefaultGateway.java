/*
 * Bridges a MessageBox to a remote message server over packet channels. Whenever the client
 * reports a new channel, it logs in, routes incoming SEND packets into the box, and installs a
 * Link that turns the box's subscriptions and posts into outgoing packets. Each new channel's link
 * replaces the previous one, and a channel's close clears the link.
 */
package rpc2.transport;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.net.channel.ClientChannel;
import rpc2.net.channel.PacketChannel;
import rpc2.transport.messaging.Message;
import rpc2.transport.messaging.MessageBox;

/**
 * Logs in on each new channel and then carries messages between the channel and the MessageBox.
 * Packets are UTF-8 text: "LOGIN user token", "SUBSCRIBE queue", "SEND queue replyTo correlationId\nbody".
 */
public class DefaultGateway {
    private static final Logger log = LoggerFactory.getLogger(DefaultGateway.class);
    private final MessageBox msgBox;
    private final ClientChannel client;

    public static class Credentials {
        public String user;
        public String token;
    }

    public DefaultGateway(MessageBox msgBox, ClientChannel client) {
        this.msgBox = msgBox;
        this.client = client;
    }

    public void start(Supplier<Credentials> credentials) {
        client.addChannelListener(channel -> {
            // The supplier is asked once per channel, so each new connection logs in with the
            // credentials current at that moment.
            Credentials login = credentials.get();
            write(channel, "LOGIN " + login.user + " " + login.token);
            log.info("Logged in as {} on {}", login.user, channel.describe());
            channel.setDataListener(packet -> onPacket(new String(packet, StandardCharsets.UTF_8)));
            MessageBox.Link link = new MessageBox.Link() {
                public void subscribe(String queue) {
                    write(channel, "SUBSCRIBE " + queue);
                }

                public void send(Message m) {
                    write(channel, "SEND " + m.queue + " " + m.replyTo + " " + m.correlationId + "\n" + m.body);
                }
            };
            channel.setCloseHandler(() -> msgBox.setLink(null));
            // Set last because setLink replays every subscribed queue through the new link, which
            // must come after LOGIN has been sent.
            msgBox.setLink(link);
        });
    }

    private void onPacket(String packet) {
        // Any packet other than SEND is logged and ignored.
        if (!packet.startsWith("SEND ")) {
            log.warn("Unknown packet {}", packet);
            return;
        }
        int newline = packet.indexOf('\n');
        // Header fields are split on single spaces. For example "SEND q1 r1 c9\nhi" gives queue
        // q1, replyTo r1, correlation id c9 and body hi, and a packet without a newline gets an
        // empty body.
        String[] head = (newline < 0 ? packet : packet.substring(0, newline)).split(" ");
        String body = newline < 0 ? "" : packet.substring(newline + 1);
        msgBox.deliver(new Message(head[1], head[2], head[3], body));
    }

    private static void write(PacketChannel channel, String packet) {
        channel.send(packet.getBytes(StandardCharsets.UTF_8));
    }
}
